/*
 * Starts the RouterStub, GeoIpStub and ServerListStub, then launches the main screen. It creates
 * and starts every service the screen asked for, polls about ten seconds for the chat account, and
 * prints the result and all visible text of the view tree. The finally block destroys the created
 * services and stops the stubs even when a step throws.
 */
package com.jalsarel.uiview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelix.XmppService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.GeoIpStub;
import stubs.RouterStub;
import stubs.ServerListStub;

/**
 * The app's start with Robolectric as its host (README: "Start"), not part of the test suite: the
 * stand-ins up, JalsaRelMainActivity launched, the services it starts created, the main screen's
 * words printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Visibility is checked per view and not inherited, so children of a hidden group are still
	 * visited and a visible TextView inside one is printed.
	 */
	private static void printWords(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printWords(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception {
		RouterStub router = new RouterStub("password").start();
		GeoIpStub geo = new GeoIpStub("stubs/geoip.csv").start();
		ServerListStub list = new ServerListStub("stubs/xmppservers.txt").start();
		List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
		try {
			JalsaRelMainActivity main = Robolectric.buildActivity(JalsaRelMainActivity.class).setup().get();
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				// startCommand(0, 1) passes no flags and start id 1, so onStartCommand runs as
				// well as onCreate, unlike the tests that only call create. Each controller is
				// added before printing so finally can destroy it.
				services.add(Robolectric.buildService(type, started).create().startCommand(0, 1));
				System.out.println("started " + type.getSimpleName());
			}
			// One hundred rounds of idling plus 100 ms of sleep give about ten seconds. The loop
			// stops early once the account is set; a timeout prints "not connected" instead of
			// failing.
			for (int i = 0; i < 100 && XmppService.jalsarelAccount == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			System.out.println("chat: " + (XmppService.jalsarelAccount == null ? "not connected"
					: XmppService.ownaccount + "@" + XmppService.jalsarelServer + " talks to " + XmppService.jalsarelAccount));
			System.out.println(main.getTitle() + ", main screen:");
			printWords(main.getWindow().getDecorView());
		} finally {
			for (ServiceController<? extends Service> service : services) {
				service.destroy();
			}
			router.stop();
			geo.stop();
			list.stop();
		}
	}
}
