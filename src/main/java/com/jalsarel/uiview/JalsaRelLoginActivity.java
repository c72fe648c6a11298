/*
 * Router login screen that pre-fills the password from the "jalsarel_login_password" preferences
 * and tracks remember-password and 30-day skip-login check boxes. Both settings are written back
 * to the same preferences in onPause, and the password is also written when Cancel is pressed. OK
 * starts a Login_soap with the trimmed password, and a "login_login_success" broadcast closes the
 * screen. The activity sets JalsaRelMainActivity.startedLoginActivity to true in onCreate and to
 * false in onDestroy. Back, the back key and Cancel send "click_update_router_jump_cancel" only
 * when Login_soap.CLICK_BTN_LOGIN_STATE_VALUE equals 2506.
 */
package com.jalsarel.uiview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.calnetra.Login_soap;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: 登录路由器
 * @FileName: JalsaRelLoginActivity.java
 * @Package com.jalsarel.uiview
 * 
 */
public class JalsaRelLoginActivity extends Activity {

	private EditText passwordEditText = null;
	private CloseLoginInterfaceReceiver receiver = null;
	/**
	 * Mirrors the remember-password box; savePassword reads it to decide what to store.
	 */
	private boolean rememberPasswordFlag = false;
	/**
	 * Holds the time the skip-login box was checked, formatted as "yyyy-MM-dd HH:mm:ss", or ""
	 * when unchecked; onPause persists it.
	 */
	private String rememberSkipDate = "";
	private CheckBox rememberTimeSkip = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JalsaRelMainActivity.startedLoginActivity = true;
		setContentView(R.layout.jalsarel_login_router);
		initControls();
	}

	private void initControls() {
		passwordEditText = (EditText) findViewById(R.id.jalsarel_login_password_edittext);
		SharedPreferences spf = getSharedPreferences(
				"jalsarel_login_password", Context.MODE_PRIVATE);

		// The default "password" is the same placeholder that savePassword stores when remembering
		// is off.
		String pass = spf.getString("password", "password");
		rememberPasswordFlag = spf.getBoolean("isChecked", false);
		rememberSkipDate = spf.getString("remeber_skip_time", "");

		passwordEditText.setText(pass);
		passwordEditText.setSelection(pass.length());

		// 返回 
		findViewById(R.id.jalsarel_login_back).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
						if (Login_soap.CLICK_BTN_LOGIN_STATE_VALUE == 2506) {
							sendBroadcast(new Intent("click_update_router_jump_cancel"));
						}
					}
				});

		((CheckBox) findViewById(R.id.jalsarel_show_password_chb))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both branches move the cursor back to the end after the input type
						// changes.
						if (isChecked) {
							passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							passwordEditText.setSelection(passwordEditText
									.getText().length());
						} else {
							passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							passwordEditText.setSelection(passwordEditText
									.getText().length());
						}

					}
				});

		// 记住密码
		CheckBox rememberPasswordCheckBox = (CheckBox) findViewById(R.id.jalsarel_remember_password_chb);
		rememberPasswordCheckBox.setChecked(rememberPasswordFlag);
		rememberPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				rememberPasswordFlag = isChecked;
			}
		});

		boolean rememberTimeSkipState = false;

		// 一个月以内的免登陆
		try {
			if (rememberSkipDate != null && !rememberSkipDate.equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date();
				// Adds 30 days in milliseconds, 2,592,000,000, which exceeds the int maximum of
				// 2,147,483,647; the long cast keeps the product from overflowing.
				Date saveDate = new Date(df.parse(rememberSkipDate).getTime()+ (long) 1000 * 60 * 60 * 24 * 30);

				// The skip box starts checked only while the current time is before the saved time
				// plus 30 days; a parse failure leaves it unchecked.
				if (curDate.before(saveDate)) {
					rememberTimeSkipState = true;
				} else {
					rememberTimeSkipState = false;
				}
			}
		} catch (Exception e) {
			rememberTimeSkipState = false;
			e.printStackTrace();
		}

		rememberTimeSkip = (CheckBox) findViewById(R.id.jalsarel_skip_login_chb);
		rememberTimeSkip.setChecked(rememberTimeSkipState);
		rememberTimeSkip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box stamps the current time, which restarts the 30-day window.
				if (isChecked) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					rememberSkipDate = df.format(date);
				} else {
					rememberSkipDate = "";
				}
			}
		});

		// 取消
		findViewById(R.id.jalsarel_login_cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						savePassword();
						finish();
						 if(Login_soap.CLICK_BTN_LOGIN_STATE_VALUE == 2506){
							 sendBroadcast(new Intent("click_update_router_jump_cancel"));
						 }
					}
				});

		// 登录
		findViewById(R.id.jalsarel_login_ok_btn).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						loginRouterHandle();
					}
				});

		// One receiver handles both the success and the failure action. It is unregistered in
		// onDestroy.
		receiver = new CloseLoginInterfaceReceiver();
		registerReceiver(receiver, new IntentFilter(
				"login_login_success"));
		registerReceiver(receiver, new IntentFilter(
				"login_login_fail"));

	}

	// 记住密码
	private void savePassword() {
		// With remembering on, an empty field leaves the stored values unchanged; with it off, the
		// stored password is reset to the placeholder.
		if (rememberPasswordFlag) {
			String pwd = passwordEditText.getText().toString();
			if (pwd != null && !pwd.equals("")) {
				SharedPreferences sp = getSharedPreferences(
						"jalsarel_login_password", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("password", pwd);
				ed.putBoolean("isChecked", rememberPasswordFlag);
				ed.commit();
			}
		} else {
			SharedPreferences sp = getSharedPreferences(
					"jalsarel_login_password", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("password", "password");
			ed.putBoolean("isChecked", rememberPasswordFlag);
			ed.commit();
		}
	}

	@Override
	protected void onPause() {
		savePassword();
		saveRememberSkipDate();
		super.onPause();
	}

	/**
	 * 登录路由器
	 */
	private void loginRouterHandle() {
		String password = passwordEditText.getText().toString();
		// Only a non-empty field starts a login, and the text is trimmed before it is passed on.
		if (password != null && !password.equals("")) {
			new Login_soap(this, password.trim());
		} else {
			Toast.makeText(this,
					getString(R.string.jalsarel_login_password_empty_text),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		JalsaRelMainActivity.startedLoginActivity = false;
		if ( receiver!=null )	{
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finishing, the key event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Login_soap.CLICK_BTN_LOGIN_STATE_VALUE == 2506) {
				sendBroadcast(new Intent("click_update_router_jump_cancel"));
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存时间
	 */
	private void saveRememberSkipDate() {
		SharedPreferences spf = getSharedPreferences(
				"jalsarel_login_password", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString("remeber_skip_time", rememberSkipDate);
		ed.commit();
	}

	class CloseLoginInterfaceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Success closes the screen and broadcasts "click_event_jump"; the failure action
			// leaves the screen open.
			if (action != null && !action.equals("")) {
				if (action.equals("login_login_success")) {
					finish();
					sendBroadcast(new Intent("click_event_jump"));
				} else if (action.equals("login_login_fail")) {

				}
			}
		}

	}

}
