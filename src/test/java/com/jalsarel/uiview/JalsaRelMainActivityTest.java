/*
 * Launches JalsaRelMainActivity against a RouterStub and walks its buttons in one test. It checks
 * the services the screen starts, its default page and the process-list button. It then follows
 * the reboot button through its login screen to the reboot confirmation, and switches to the chat
 * page and back. setUp sets both SOAP port fields and clears the login flag because they are
 * static.
 */
package com.jalsarel.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.calnetra.Login_soap;
import com.calnetra.Router_reboot;
import com.calnetra.server.VPN_Service;
import com.jalsarel.Wait;
import com.welvelix.XmppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import stubs.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class JalsaRelMainActivityTest {

	private RouterStub router;

	@Before
	public void setUp() throws Exception {
		router = new RouterStub("password").start();
		Login_soap.SOAP_PORTAL = 5000;
		Router_reboot.SOAP_PORTAL = 5000;
		JalsaRelMainActivity.loginRouterSuccess = false;
	}

	@After
	public void tearDown() {
		router.stop();
	}

	@Test
	public void startShowsTheSetPageAndJoinsTheRouterScreensAndTheChat() throws Exception {
		JalsaRelMainActivity main = Robolectric.buildActivity(JalsaRelMainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		// Started services come back in the order they were started, so VPN_Service must be
		// started before XmppService.
		assertEquals(VPN_Service.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		assertEquals(XmppService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_viewpager) instanceof JalsaRelSetFragment);

		main.findViewById(R.id.jalsarel_router_process_list_imagebtn).performClick();
		assertEquals(BigVpnRouterProcessListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Without a router login, the reboot button opens JalsaRelLoginActivity instead of
		// rebooting.
		main.findViewById(R.id.jalsarel_reboot_router_imagebtn).performClick();
		Intent login = shadow.getNextStartedActivity();
		assertEquals(JalsaRelLoginActivity.class.getName(), login.getComponent().getClassName());
		JalsaRelLoginActivity loginScreen = Robolectric.buildActivity(JalsaRelLoginActivity.class, login).setup().get();
		// A second press while that login screen is up must start nothing, so no second login
		// screen is stacked.
		main.findViewById(R.id.jalsarel_reboot_router_imagebtn).performClick();
		assertNull(shadow.getNextStartedActivity());
		// Logging in on that screen must lead the main screen to show the reboot confirmation,
		// which is matched by its message text.
		loginScreen.findViewById(R.id.jalsarel_login_ok_btn).performClick();
		String confirm = main.getString(R.string.router_reboot_info);
		Wait.until("the reboot confirmation", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && confirm.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});

		main.findViewById(R.id.jalsarel_chat_imagebtn).performClick();
		// Idling runs the posted fragment transaction before the page is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_viewpager) instanceof CustomerChatFragment);
		// what Back does on a device; Robolectric's own onBackPressed only finishes
		assertTrue(main.getFragmentManager().popBackStackImmediate());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_viewpager) instanceof JalsaRelSetFragment);
	}
}
