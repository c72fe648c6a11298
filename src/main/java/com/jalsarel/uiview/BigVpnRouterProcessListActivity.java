/*
 * Shows the router's process list with per-status counts and lets the user ask for a reboot of one
 * selected process. Loading goes through the handler: SEND_PROCESS_LIST shows a wait dialog and
 * asks VPN_Service for the list. The reply arrives as a broadcast to SoapReceiver, which posts
 * GET_PROCESS_LIST, and processSoapResponse parses it into dataList before the dialog closes. The
 * receiver is registered only between onResume and onPause, so replies arriving outside that
 * window are not handled. dataList is shared with ProcessAdapter, which is why loadData refills it
 * in place and then notifies the adapter.
 */
package com.jalsarel.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarel.customview.ProcessAdapter;
import com.jalsarel.customview.ProcessObj;
import com.calnetra.api.ConnectionVpn;
import com.calnetra.api.SoapApi;
import com.calnetra.api.SoapResponse;
import com.calnetra.server.VPN_Service;

import java.util.ArrayList;
import java.util.List;

public class BigVpnRouterProcessListActivity extends Activity {
	public static final String TAG = "BigVpnRouterProcessListActivity";
	public static final int SEND_PROCESS_LIST = 0;
	public static final int GET_PROCESS_LIST = 1;
	private Button bt_back;
	private Button bt_reboot;
	private Button bt_refresh;
	private SoapReceiver receiver;
	private ListView lv_process;
	private List<ProcessObj> dataList;
	
	private ProgressDialog waitLoadingProgressDialog = null;
	private ProcessAdapter processAdapter;
	/**
	 * Position of the selected row in dataList, or -1 for none; set by list clicks, reset on each
	 * reload, and the reboot button acts only while it is in range.
	 */
	private int index = -1;
	private TextView status_error = null, status_warn = null,
			status_normal = null;
	/**
	 * Tallies shown in the three status labels, recounted from zero on every load.
	 */
	private int error_number = 0,
			warn_number = 0, normal_number = 0;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_PROCESS_LIST:
				ShowBrowseProgressDialog();
				sendProcessListData();
				break;
			case GET_PROCESS_LIST:
				SoapResponse response = (SoapResponse) msg.obj;
				processSoapResponse(response);
				CancelBrowseProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void CancelBrowseProgressDialog()
	{
		if(waitLoadingProgressDialog != null)
		{
			if(waitLoadingProgressDialog.isShowing())
			{
				waitLoadingProgressDialog.dismiss();
			}
			waitLoadingProgressDialog = null;
		}
	}
	
	private void ShowBrowseProgressDialog()
	{
		CancelBrowseProgressDialog();
		// Back cancels the dialog but a touch outside does not; cancelling only drops the dialog,
		// and the reply is still applied when it arrives.
		waitLoadingProgressDialog = ProgressDialog.show(this, "", getString(R.string.jalsarel_server_list_loading_txt)
				+ "..." , true, true, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						CancelBrowseProgressDialog();
					}
				});
		waitLoadingProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bitvpn_router_process_status);
		this.initUI();
		// Loading goes through the handler instead of a direct call, so startup and the refresh
		// button take the same path.
		handler.sendEmptyMessage(SEND_PROCESS_LIST);
	}

	private void initUI() {
		bt_back = (Button) findViewById(R.id.bigvpn_router_process_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigVpnRouterProcessListActivity.this.finish();
			}
		});

		bt_refresh = (Button) findViewById(R.id.bigvpn_router_process_refresh);
		bt_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(SEND_PROCESS_LIST);
			}
		});

		bt_reboot = (Button) findViewById(R.id.jalsarel_reboot_btn);
		bt_reboot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dataList != null && index < dataList.size() && index >= 0) {
					// Sends the selected process name with the set-status request; SoapReceiver
					// only logs the reply and the list is not refreshed.
					VPN_Service.getInstance().send_get_soap(new ConnectionVpn(), VPN_Service.UI_SET_ROUTER_PROCESS_STATUS,
							10000, dataList.get(index).getProcessName());
				}
			}
		});

		lv_process = (ListView) findViewById(R.id.jalsarel_server_listview);
		if (dataList == null)
			dataList = new ArrayList<ProcessObj>();
		processAdapter = new ProcessAdapter(this, dataList);
		lv_process.setAdapter(processAdapter);
		lv_process.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// index is read back from the adapter after setting it, so the activity and
				// adapter agree on the selection.
				processAdapter.setSelectId((int) id);
				index = processAdapter.getSelectId();
				Log.e(TAG,"lv_process.setOnItemClickListener -- index = " + index);
			}
		});
		
		status_error = (TextView) findViewById(R.id.status_error);
		status_warn = (TextView) findViewById(R.id.status_warn);
		status_normal = (TextView) findViewById(R.id.stauts_normal);
	}

	private void processSoapResponse(SoapResponse response) {
		if (response != null) {
			switch (response.responseCode) {
			case SoapResponse.RESPONSECODE_OK:
				String errorCode = JalsaRelUtils.getTagValue(
						response.soapResCode, "<result>", "</result>");
				String info = JalsaRelUtils.getTagValue(response.soapResCode,
						"<string>", "</string>");
				// The list is loaded only when the result tag is 0 and the string tag is not
				// blank; any other result leaves the current list and counts unchanged with no
				// message.
				if (errorCode != null && "0".equals(errorCode.trim())) {
					if (info != null && !"".equals(info.trim())) {
						loadData(info);
					}
				}
				break;
			// Connection-level failures share one toast; any other response code falls to the
			// default toast below.
			case SoapResponse.RESPONSECODE_CONNEXCEPTION:
			case SoapResponse.RESPONSECODE_UNKNOWNHOST:
			case SoapResponse.RESPONSECODE_SOCKETEXCEPTION:
			case SoapResponse.RESPONSECODE_IOEXCEPTION:
			case SoapResponse.RESPONSECODE_OTHERERROR:
				JalsaRelUtils
						.showToastMsg(
								this,
								getString(R.string.jalsarel_load_server_list_fail));
				break;
			default:
				JalsaRelUtils
						.showToastMsg(
								this,
								getString(R.string.jalsarel_not_support_select_server_txt));
				break;
			}
		}
	}

	private void loadData(String info) {
		if (info != null && !info.equals("")) {
			info = info.replace("&lt;", "<");
			// Records are separated by ';' and fields by ','; for example
			// "proc,0.125,1.5,running,x" yields name proc, cpu 0.12%, memory 1.5%, status running
			// and description x.
			String[] processArr = info.split(";");

			if (dataList == null)
				dataList = new ArrayList<ProcessObj>();
			dataList.clear();
			
			error_number = 0;
			warn_number = 0;
			normal_number = 0;
			index = -1;
			
			if (processArr.length > 0) {
				for (int i = 0; i < processArr.length; i++) {
					String[] itemArr = processArr[i].split(",");
					// Records with fewer than four fields are skipped and count toward no status.
					if (itemArr.length < 4)
						continue;
					ProcessObj obj = new ProcessObj();
					obj.setProcessName(itemArr[0]);// 0
					obj.setCpu(itemArr[1].substring(0, itemArr[1].length() > 4 ? 4 : itemArr[1].length()) + "%");// 1
					obj.setMemory(itemArr[2].substring(0, itemArr[2].length() > 4 ? 4 : itemArr[2].length())+ "%");// 2
					obj.setStatu(itemArr[3]);// 3
					obj.setStatuText(itemArr[3]);// 3
					obj.setIsTrue(getIsTrue(itemArr[3]));//3
					
					// Only a record with exactly five fields gets a description; six or more
					// fields leave it empty.
					if (itemArr.length == 5)
						obj.setDesc(itemArr[4]);// 4
					else
						obj.setDesc("");

					// Status words are compared exactly: idle and running count as normal,
					// suspending and traced as warning, and any other text, including another
					// letter case, as error.
					if(itemArr[3].equals("idle") || itemArr[3].equals("running")){
						normal_number++;
					}else if(itemArr[3].equals("suspending") || itemArr[3].equals("traced")){
						warn_number++;
					}else{
						error_number++;
					}
					
					dataList.add(obj);
				}
			}
			
			String str_error = getResources().getString(R.string.jalsarel_router_process_status_error);
			String str_warn = getResources().getString(R.string.jalsarel_router_process_status_warn);
			String str_normal = getResources().getString(R.string.jalsarel_router_process_status_normal);
			status_error.setText(str_error + "(" + error_number + ")");
			status_warn.setText(str_warn + "(" + warn_number + ")");
			status_normal.setText(str_normal + "(" + normal_number + ")");
			
			processAdapter.notifyDataSetChanged();
		}
	}
	
	private String formatStatu(String statu) {
		if (statu != null) {
			if (statu.startsWith("R") || statu.startsWith("S")
					|| statu.startsWith("D")) {
				statu += "\n (Normal)";
			} else if (statu.startsWith("T") || statu.startsWith("Z")
					|| statu.startsWith("X")) {
				statu += "\n (Abnormal)";
			}
		}
		return statu;
	}
	
	/**
	 * Looks only at the first character, case-sensitively: R, S or D give Normal, T, Z or X give
	 * Abnormal, and anything else or null gives an empty string, so running yields empty.
	 */
	private String getIsTrue(String statu){
		if (statu != null) {
			if (statu.startsWith("R") || statu.startsWith("S")
					|| statu.startsWith("D")) {
				return "Normal";
			} else if (statu.startsWith("T") || statu.startsWith("Z")
					|| statu.startsWith("X")) {
				return "Abnormal";
			}
		}
		return "";
	}

	private void sendProcessListData() {
		ConnectionVpn con_vpn = new ConnectionVpn();
		// Passes no process name, unlike the reboot request.
		VPN_Service.getInstance().send_get_soap(con_vpn,
				VPN_Service.UI_GET_ROUTER_PROCESS_STATUS,
				10000, null);
	}

	@Override
	protected void onPause() {
		unregistBroadcastReceiver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		registBroadcastReceiver();
		super.onResume();
	}

	/**
	 * 注册Receiver
	 */
	private void registBroadcastReceiver() {
		// Any existing receiver is removed first so the activity never holds two registrations.
		if (null != receiver) {
			unregistBroadcastReceiver();
		}

		receiver = new SoapReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SoapApi.VPN_BROADCAST_ACTION);
		this.registerReceiver(receiver, filter);
	}

	/**
	 * 注销Receiver
	 */
	private void unregistBroadcastReceiver() {
		if (null != receiver) {
			this.unregisterReceiver(receiver);
		}
		// Clearing the field makes a second call do nothing and lets registBroadcastReceiver tell
		// whether one is active.
		receiver = null;
	}

	class SoapReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				// valueType says which request the reply belongs to; replies of other types are
				// ignored.
				int valueType = bundle.getInt(SoapApi.VPN_BROADCAST_VALUE);

				SoapResponse response = (SoapResponse) bundle
						.getSerializable(SoapApi.VPN_BROADCAST_RESPONSE);

				switch (valueType) {
				case VPN_Service.UI_SET_ROUTER_PROCESS_STATUS:
					if (response != null)
						Log.e(TAG, "onReceive -- " + response.soapResCode);
					break;
				case VPN_Service.UI_GET_ROUTER_PROCESS_STATUS:
					// The response is handed to the handler, so parsing and the dialog dismissal
					// happen together in handleMessage.
					Message msg = new Message();
					msg.what = GET_PROCESS_LIST;
					msg.obj = response;
					handler.sendMessage(msg);
					break;
				}
			}
		}
	}

}
