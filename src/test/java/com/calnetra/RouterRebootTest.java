/*
 * Drives Router_reboot against a stub router on a bare Robolectric activity. setUp sets both
 * SOAP_PORTAL fields to 5000 and clears the static login flag so it does not carry over between
 * tests. confirmReboot opens the confirmation, checks its message and presses the positive button.
 * The tests cover a logged-in reboot's countdown and its end, and the refusal toast without a
 * login, with no router, and with a reply that has no code.
 */
package com.calnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.jalsarel.Wait;
import com.jalsarel.uiview.JalsaRelMainActivity;
import com.jalsarel.uiview.R;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class RouterRebootTest {

	private RouterStub router;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		router = new RouterStub("password").start();
		Login_soap.SOAP_PORTAL = 5000;
		Router_reboot.SOAP_PORTAL = 5000;
		JalsaRelMainActivity.loginRouterSuccess = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		router.stop();
	}

	private Router_reboot confirmReboot() {
		Router_reboot reboot = new Router_reboot(activity);
		reboot.isreboot();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.router_reboot_info), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return reboot;
	}

	@Test
	public void acceptedRebootShowsTheCountdownFrom120UntilItEnds() throws Exception {
		// The login completes asynchronously, so the test waits on the static flag rather than on
		// the constructor.
		new Login_soap(activity, "password");
		Wait.until("the login", () -> JalsaRelMainActivity.loginRouterSuccess);
		Router_reboot reboot = confirmReboot();
		// The countdown starts at 120, so its first message is the rebooting text followed
		// directly by 120.
		String countdown = activity.getString(R.string.router_rebooting) + 120;
		Wait.until("the countdown", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof ProgressDialog && dialog.isShowing()
					&& countdown.equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the count as it stands 120 seconds later
		Field seconds = Router_reboot.class.getDeclaredField("seconds");
		seconds.setAccessible(true);
		// Setting the private counter to zero lets the next tick end the countdown without two
		// minutes of real waiting.
		seconds.setInt(reboot, 0);
		Wait.until("the countdown's end", () -> !dialog.isShowing());
		// A short pause followed by an idle main looper shows that no further timer ticks are
		// queued after the dialog closes.
		Thread.sleep(1500);
		assertTrue("the timer still ticks", shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void rebootWithoutLoginIsRefused() throws Exception {
		confirmReboot();
		String refused = activity.getString(R.string.router_reboot_no);
		Wait.until("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreachableRouterOrAReplyWithoutACodeIsRefused() throws Exception {
		router.stop();
		String refused = activity.getString(R.string.router_reboot_no);
		confirmReboot();
		// Counting toasts tells the two refusals apart, since both show the same text.
		Wait.until("the refusal", () -> ShadowToast.shownToastCount() == 1 && refused.equals(ShadowToast.getTextOfLatestToast()));

		// A bare server on the same port answers 200 with no body, so the reply carries no code to
		// read.
		HttpServer noCode = HttpServer.create(new InetSocketAddress(Router_reboot.SOAP_PORTAL), 0);
		noCode.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		noCode.start();
		try {
			confirmReboot();
			Wait.until("the second refusal", () -> ShadowToast.shownToastCount() == 2 && refused.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			noCode.stop(0);
		}
	}
}
