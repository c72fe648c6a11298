/*
 * onCreate records the Wi-Fi BSSID as the router MAC in a static field that the chat send reads,
 * starts both background services, and adds the set page only on a first creation.
 */
package com.jalsarel.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.calnetra.server.VPN_Service;
import com.welvelix.XmppService;

/**
 * The launcher: starts the router and chat services and shows the set page.
 */
public class JalsaRelMainActivity extends Activity {

	public static boolean loginRouterSuccess = false;
	public static boolean startedLoginActivity = false;
	/** The router's MAC, the BSSID of the Wi-Fi connection. */
	public static String serverMacAddress = null;
	public static XmppService xmppService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jalsarel_main_page);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// With no connection info the MAC stays null, and sendMessage then refuses to send and
		// shows a toast.
		serverMacAddress = (wifiInfo != null) ? wifiInfo.getBSSID() : null;
		startService(new Intent(this, VPN_Service.class));
		startService(new Intent(this, XmppService.class));
		// On a re-creation the fragment manager restores the page itself, so it is only added when
		// there is no saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.main_viewpager, new JalsaRelSetFragment()).commit();
		}
	}
}
