/*
 * Three buttons: the process list opens its own activity, and the chat replaces this page with
 * CustomerChatFragment on the back stack. Reboot asks for confirmation at once after a successful
 * login; otherwise it records which button wanted the login and opens the login screen. The
 * receiver registered in onCreateView and removed in onDestroyView hears "click_event_jump" after
 * that login and resumes the reboot.
 */
package com.jalsarel.uiview;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnetra.Login_soap;
import com.calnetra.Router_reboot;

/**
 * The set page: the router's process list, its reboot (after a login when needed) and the chat.
 */
public class JalsaRelSetFragment extends Fragment {

	public static String router_Version = "";

	/** Follows a login that a click on reboot asked for with the reboot confirmation. */
	private BroadcastReceiver jumpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both must hold: the pending click is this reboot button and the login succeeded. The
			// value is reset first so a second broadcast does not ask again.
			if (Login_soap.CLICK_BTN_LOGIN_STATE_VALUE == R.id.jalsarel_reboot_router_imagebtn
					&& JalsaRelMainActivity.loginRouterSuccess) {
				Login_soap.CLICK_BTN_LOGIN_STATE_VALUE = 0;
				new Router_reboot(getActivity()).isreboot();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jalsarel_set_info, container, false);
		view.findViewById(R.id.jalsarel_router_process_list_imagebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BigVpnRouterProcessListActivity.class));
			}
		});
		view.findViewById(R.id.jalsarel_reboot_router_imagebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A finished login reboots at once; otherwise the button's id is saved so
				// jumpReceiver can resume after the login, and while startedLoginActivity is set a
				// further click does nothing.
				if (JalsaRelMainActivity.loginRouterSuccess) {
					new Router_reboot(getActivity()).isreboot();
				} else if (!JalsaRelMainActivity.startedLoginActivity) {
					Login_soap.CLICK_BTN_LOGIN_STATE_VALUE = R.id.jalsarel_reboot_router_imagebtn;
					startActivity(new Intent(getActivity(), JalsaRelLoginActivity.class));
				}
			}
		});
		view.findViewById(R.id.jalsarel_chat_imagebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().beginTransaction().replace(R.id.main_viewpager, new CustomerChatFragment())
						.addToBackStack(null).commit();
			}
		});
		// Registered once per view and unregistered in onDestroyView, so every registration has
		// its matching unregister.
		getActivity().registerReceiver(jumpReceiver, new IntentFilter("click_event_jump"));
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(jumpReceiver);
		super.onDestroyView();
	}
}
