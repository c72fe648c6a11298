/*
 * Exercises JalsaRelLoginActivity against a RouterStub created with the password "password". A
 * login's outcome is read from the static JalsaRelMainActivity.loginRouterSuccess flag, the
 * broadcast actions Robolectric recorded, the latest toast, and whether the screen is finishing.
 * setUp resets the static port and flag so no value carries over between tests. The last test
 * covers what the screen keeps in the "jalsarel_login_password" SharedPreferences across restarts.
 */
package com.jalsarel.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calnetra.Login_soap;
import com.jalsarel.Wait;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class JalsaRelLoginActivityTest {

	private RouterStub router;
	private Application app;

	@Before
	public void setUp() throws Exception {
		router = new RouterStub("password").start();
		app = RuntimeEnvironment.getApplication();
		Login_soap.SOAP_PORTAL = 5000;
		JalsaRelMainActivity.loginRouterSuccess = false;
	}

	@After
	public void tearDown() {
		router.stop();
	}

	/**
	 * Gathers every action broadcast so far, in order; the tests only check whether an action is
	 * present.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	/**
	 * Each call builds a new, resumed screen, types the password and clicks OK. The result arrives
	 * later from a background reply, so callers must wait for it.
	 */
	private JalsaRelLoginActivity loginWith(String password) {
		JalsaRelLoginActivity activity = Robolectric.buildActivity(JalsaRelLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.jalsarel_login_password_edittext)).setText(password);
		activity.findViewById(R.id.jalsarel_login_ok_btn).performClick();
		return activity;
	}

	@Test
	public void rightPasswordLogsInAndClosesTheScreen() throws Exception {
		JalsaRelLoginActivity activity = loginWith("password");
		// "click_event_jump" is awaited as the sign that the login completed; the other two
		// success broadcasts must be present by then.
		Wait.until("the jump after the login", () -> broadcasts().contains("click_event_jump"));
		assertTrue(JalsaRelMainActivity.loginRouterSuccess);
		assertTrue(broadcasts().contains("main_login_success"));
		assertTrue(broadcasts().contains("login_login_success"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginAfterThePausedScreenResumesStillClosesIt() throws Exception {
		ActivityController<JalsaRelLoginActivity> screen = Robolectric.buildActivity(JalsaRelLoginActivity.class).setup();
		// The screen is paused and resumed before the click, and must still finish once the jump
		// is broadcast.
		screen.pause().resume();
		screen.get().findViewById(R.id.jalsarel_login_ok_btn).performClick();
		Wait.until("the jump after the login", () -> broadcasts().contains("click_event_jump"));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void wrongPasswordShowsItsToast() throws Exception {
		String text = app.getString(R.string.jalsarel_login_failpassword_text);
		JalsaRelLoginActivity activity = loginWith("not the password");
		Wait.until("the wrong-password toast", () -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(JalsaRelMainActivity.loginRouterSuccess);
		assertTrue(broadcasts().contains("login_login_fail"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyPasswordShowsItsToastAndSendsNothing() throws Exception {
		loginWith("");
		// An empty password is rejected without a network round trip, so a short sleep and one
		// idle are enough. No progress dialog may appear, and neither login result may be
		// broadcast.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.jalsarel_login_password_empty_text), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(broadcasts().contains("login_login_fail"));
		assertFalse(broadcasts().contains("login_login_success"));
	}

	/**
	 * Remember-password and skip-login must survive a destroyed screen. A skip time stored 31 days
	 * in the past, in the "yyyy-MM-dd HH:mm:ss" format, must turn skip-login off on the next
	 * start.
	 */
	@Test
	public void rememberedPasswordAndSkipLoginLastThirtyDays() throws Exception {
		ActivityController<JalsaRelLoginActivity> first = Robolectric.buildActivity(JalsaRelLoginActivity.class).setup();
		((EditText) first.get().findViewById(R.id.jalsarel_login_password_edittext)).setText("kept secret");
		((CheckBox) first.get().findViewById(R.id.jalsarel_remember_password_chb)).setChecked(true);
		((CheckBox) first.get().findViewById(R.id.jalsarel_skip_login_chb)).setChecked(true);
		// The full pause, stop and destroy cycle makes the screen save its choices as it would
		// when closed.
		first.pause().stop().destroy();

		JalsaRelLoginActivity second = Robolectric.buildActivity(JalsaRelLoginActivity.class).setup().get();
		assertEquals("kept secret", ((EditText) second.findViewById(R.id.jalsarel_login_password_edittext)).getText().toString());
		assertTrue(((CheckBox) second.findViewById(R.id.jalsarel_remember_password_chb)).isChecked());
		assertTrue(((CheckBox) second.findViewById(R.id.jalsarel_skip_login_chb)).isChecked());

		SharedPreferences spf = app.getSharedPreferences("jalsarel_login_password", 0);
		// 31 days is 31*24*60*60*1000 = 2,678,400,000 ms. That exceeds int's maximum of about 2.1
		// billion, so the L suffix keeps the product in long arithmetic.
		Date thirtyOneDaysAgo = new Date(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
		spf.edit().putString("remeber_skip_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(thirtyOneDaysAgo)).commit();
		JalsaRelLoginActivity third = Robolectric.buildActivity(JalsaRelLoginActivity.class).setup().get();
		assertFalse(((CheckBox) third.findViewById(R.id.jalsarel_skip_login_chb)).isChecked());

		((CheckBox) third.findViewById(R.id.jalsarel_remember_password_chb)).setChecked(false);
		// After unchecking remember-password and cancelling, the stored entry must read
		// "password", not the "kept secret" typed on the first screen.
		third.findViewById(R.id.jalsarel_login_cancel_btn).performClick();
		assertEquals("password", spf.getString("password", null));
	}
}
