/*
 * A started service with no binding that keeps a static reference to itself from onCreate until
 * onDestroy, so getInstance returns null once it is gone. send_get_soap starts a new thread for
 * each request and picks the SoapApi call by uiValue. It passes the service as the context and the
 * same uiValue on, so the resulting broadcast can be matched to the request that caused it.
 */
package com.calnetra.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calnetra.api.ConnectionVpn;
import com.calnetra.api.SoapApi;

/**
 * Runs the router's svpn requests off the main thread; every answer comes back as the
 * VPN_BROADCAST broadcast that SoapApi sends with the request's UI value.
 */
public class VPN_Service extends Service {

	public static final int UI_SET_ROUTER_PROCESS_STATUS = 8003;
	public static final int UI_GET_ROUTER_PROCESS_STATUS = 8004;

	public static boolean startGetServerRegion = false;

	private static VPN_Service instance = null;

	public static VPN_Service getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The VPN_BROADCAST broadcast with value and no response. */
	public static void sendbroad(Context context, int value) {
		SoapApi.sendbroad(context, value, null);
	}

	/**
	 * params is the process name for UI_SET_ROUTER_PROCESS_STATUS, which asks the router to
	 * restart it; UI_GET_ROUTER_PROCESS_STATUS takes none.
	 */
	public void send_get_soap(final ConnectionVpn conn, final int uiValue, final int timeout, final String params) {
		new Thread() {
			public void run() {
				// Any other uiValue matches no case, so the thread ends without a request and no
				// broadcast is sent.
				switch (uiValue) {
				case UI_SET_ROUTER_PROCESS_STATUS:
					SoapApi.soap_set_router_process_status(conn, timeout, VPN_Service.this,
							new String[] { params, "restart" }, uiValue);
					break;
				case UI_GET_ROUTER_PROCESS_STATUS:
					SoapApi.soap_get_router_process_status_list(conn, timeout, VPN_Service.this, uiValue);
					break;
				}
			}
		}.start();
	}
}
