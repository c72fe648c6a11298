package com.calnetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.jalsarel.Wait;
import com.jalsarel.uiview.JalsaRelMainActivity;
import com.jalsarel.uiview.R;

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

	private void confirmReboot() {
		new Router_reboot(activity).isreboot();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.router_reboot_info), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void acceptedRebootShowsTheCountdownFrom120() throws Exception {
		new Login_soap(activity, "password");
		Wait.until("the login", () -> JalsaRelMainActivity.loginRouterSuccess);
		confirmReboot();
		String countdown = activity.getString(R.string.router_rebooting) + 120;
		Wait.until("the countdown", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof ProgressDialog && dialog.isShowing()
					&& countdown.equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
		});
	}

	@Test
	public void rebootWithoutLoginIsRefused() throws Exception {
		confirmReboot();
		String refused = activity.getString(R.string.router_reboot_no);
		Wait.until("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
	}
}
