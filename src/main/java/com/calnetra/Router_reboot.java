/*
 * Asks the user to confirm a router reboot, sends two SOAP POST requests from a background task,
 * and shows progress dialogs on the handler's thread. The confirm button in isreboot starts
 * Rebootsoap. Rebootsoap posts TIMESHOW while seconds is -1 to show a wait dialog, then sends a
 * ConfigurationStarted request followed by a Reboot request. Each request is retried once on the
 * other port when its HTTP status is not 200, and the task ends by posting TIMEEND and SOAPEND.
 * The handler reads the shared response field: a ResponseCode of 0 starts a 120-second countdown
 * driven by a Timer, and anything else shows a toast.
 */
package com.calnetra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.jalsarel.uiview.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class Router_reboot {
	// 重启请求结束
	public static final int SOAPEND = 2;
	// 倒计时结束
	public static final int TIMEEND = 1;
	// 倒计时显示
	public static final int TIMESHOW = 0;
	/**
	 * Embedded in both envelopes below: in the SOAP header of the Reboot request and as
	 * NewSessionID in the body of the ConfigurationStarted request.
	 */
	private static final String m_SessionID = "A7D88AE69687E58D9A00";
	/**
	 * Static, so a port switch made by one retry carries over to every later request and instance
	 * until it is toggled back.
	 */
	public static int SOAP_PORTAL = 5000;
	/**
	 * Milliseconds, used for both the connect and the read timeout, so one attempt may wait up to
	 * 60 s to connect and 60 s more to read.
	 */
	public static int timeout = 60 * 1000;
	public static String soaprebootaction = "urn:NETGEAR-ROUTER:service:DeviceConfig:1#Reboot";
	public static String soapstartaction = " urn:NETGEAR-ROUTER:service:DeviceConfig:1#ConfigurationStarted";

	/**
	 * Both envelopes are built once at class load, because they are concatenated from constants.
	 */
	public static String rebootsoapApi = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><SOAP-ENV:Envelope xmlns:SOAPSDK1=\"http://www.w3.org/2001/XMLSchema\" xmlns:SOAPSDK2=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAPSDK3=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Header><SessionID>"
			+ m_SessionID
			+ "</SessionID></SOAP-ENV:Header><SOAP-ENV:Body><M1:Reboot xmlns:M1=\"urn:NETGEAR-ROUTER:service:DeviceConfig:1\"></M1:Reboot></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	public static String startapi = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><SOAP-ENV:Envelope xmlns:SOAPSDK1=\"http://www.w3.org/2001/XMLSchema\" xmlns:SOAPSDK2=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAPSDK3=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><M1:ConfigurationStarted xmlns:M1=\"urn:NETGEAR-ROUTER:service:DeviceConfig:1\"><NewSessionID>"
			+ m_SessionID
			+ "</NewSessionID></M1:ConfigurationStarted></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	// 倒计时
	private Timer settimer = null;
	private TimerTask task = null;
	/**
	 * Remaining countdown seconds. The value -1 means the requests are still running, which makes
	 * TIMESHOW show the plain wait text instead of a number.
	 */
	private int seconds = 2 * 60;
	// 用户等待界面
	private Context context = null;
	private ProgressDialog progressSetDialog = null;

	private Button cancelButton;

	private AlertDialog dialog;

	public Router_reboot(Context context) {
		this.context = context;
	}

	private AlertDialog m_AlertDialog = null;

	/**
	 * A Handler made without a Looper argument binds to the thread that constructs this object.
	 * Router_reboot must therefore be created on a thread with a Looper, normally the UI thread,
	 * and all dialog work here runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMESHOW:
				// Updates the open dialog in place, or opens one when none exists. The first
				// TIMESHOW from doInBackground, with seconds at -1 and no dialog, opens the wait
				// dialog; at seconds 119 the text reads the rebooting string followed by 119.
				if (null != progressSetDialog) {
					if (seconds == -1) {
						progressSetDialog.setMessage(context.getResources()
								.getString(R.string.pleasewait)
								+ "... ");
						progressSetDialog.setProgress(seconds);
					} else {
						progressSetDialog.setMessage(context.getResources()
								.getString(R.string.router_rebooting)
								+ seconds);
						progressSetDialog.setProgress(seconds);
					}

				} else {
					if (seconds == -1) {
						progressSetDialog = ProgressDialog.show(context, null,
								context.getResources().getString(
										R.string.pleasewait), true, false);
					} else {
						progressSetDialog = ProgressDialog.show(context, null,
								context.getResources().getString(
										R.string.router_rebooting)
										+ seconds, true, false);
					}

				}
				break;
			// Sent both when the requests finish and on the timer's last tick, once the count has
			// reached 0. The null check makes repeats harmless.
			case TIMEEND:
				if (null != progressSetDialog) {
					progressSetDialog.dismiss();
					progressSetDialog = null;
				}
				break;
			case SOAPEND:
				// Holds only the Reboot request's result, since doInBackground overwrites the
				// start request's result before posting SOAPEND.
				if (null != response) {
					if (response.aSoapType == 0) {
						// Resets from the -1 set by doInBackground so the countdown starts at 120.
						seconds = 120;
						
						ShowCountdownDialog();
					} else {
						// Any aSoapType other than 0 ends here, including the -1 left by a failed
						// request or an unparsed ResponseCode.
						Toast.makeText(context, R.string.router_reboot_no,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	/**
	 * 重启显示120秒倒计时
	 */
	public void ShowCountdownDialog() {
		// 重启路由器显示进度条
		if (null != progressSetDialog) {
			// Dismissed first so the countdown dialog replaces the wait dialog, or any other open
			// one.
			progressSetDialog.dismiss();
			progressSetDialog = null;
		}

		progressSetDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.router_rebooting)
				+ seconds, true, false);
		// The timer thread only changes seconds and posts messages. The first tick comes after one
		// second, so 120 ticks bring the count to 0; the tick after that ends the timer.
		settimer = new Timer();
		task = new TimerTask() {
			public void run() {
				try {
					if (seconds > 0) {
						seconds--;
						handler.sendEmptyMessage(TIMESHOW);
					} else {
						handler.sendEmptyMessage(TIMEEND);
						settimer.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		settimer.schedule(task, 1000, 1000);
	}

	/**
	 * Only the positive button starts a Rebootsoap task; the negative one just closes the dialog.
	 */
	public void isreboot() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
				R.string.router_reboot_info));
		builder.setPositiveButton(
				context.getResources().getString(R.string.jalsarel_okbtn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Rebootsoap reb = new Rebootsoap();
						reb.execute();

					}

				});
		builder.setNegativeButton(
				context.getResources().getString(R.string.jalsarel_cancelbtn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

					}

				});
		builder.show();
	}

	private class Rebootsoap extends AsyncTask {

		public String SERVER_URL = "";
		private URL serverUrl;
		public boolean isChangePort = false;

		@Override
		protected Object doInBackground(Object... params) {
			// Puts the handler into wait mode before any network work. The message is queued, so
			// the dialog appears on the handler's thread while this thread goes on.
			seconds = -1;
			handler.sendEmptyMessage(TIMESHOW);
			response = rebootsoapapi(startapi, soapstartaction);
			if (null != response) {
				if (response.aHttpResponseCode != HttpURLConnection.HTTP_OK) {
					// Switches between the two ports before a single retry: 5000 becomes 80, and
					// 80 or any other value becomes... 80 becomes 5000 and any other value becomes
					// 80.
					SOAP_PORTAL = (SOAP_PORTAL == 80 ? 5000 : 80);
					// 换端口连接
					response = rebootsoapapi(startapi, soapstartaction);
				}
			}
			// Sent whatever the start request returned. Its result replaces response, so SOAPEND
			// judges the reboot alone.
			response = rebootsoapapi(rebootsoapApi, soaprebootaction);
			if (null != response) {
				if (response.aHttpResponseCode != HttpURLConnection.HTTP_OK) {
					SOAP_PORTAL = (SOAP_PORTAL == 80 ? 5000 : 80);
					// 换端口连接
					response = rebootsoapapi(rebootsoapApi, soaprebootaction);

				}
			}
			// Order matters: TIMEEND dismisses the wait dialog first. SOAPEND, handled after it,
			// may then open the countdown dialog without TIMEEND closing it.
			handler.sendEmptyMessage(TIMEEND);
			handler.sendEmptyMessage(SOAPEND);
			return null;
		}

		/**
		 * 发送SOAP请求并解析ResponseCode
		 */
		private RequestInfo rebootsoapapi(String requestString, String soapaction) {

			// Failures are reported through the returned object's fields rather than thrown; each
			// catch below puts the error text into aResponse.
			RequestInfo retRequestInfo = new RequestInfo();
			// -1 until a ResponseCode is read, so that a failed request is not taken for code 0.
			retRequestInfo.aSoapType = -1;
			HttpURLConnection urlCon = null;
			OutputStream os = null;
			InputStream is = null;
			InputStreamReader isReader = null;
			BufferedReader buffReader = null;
			DataOutputStream dos = null;

			try {
				// These are process-wide properties, set again on each call. With http.keepAlive
				// set to false, HttpURLConnection opens a fresh connection instead of reusing a
				// pooled one.
				System.setProperty("networkaddress.cache.ttl", "0");
				System.setProperty("networkaddress.cache.negative.ttl", "0");
				System.setProperty("http.keepAlive", "false");
				// Rebuilt on every call from SOAP_PORTAL, so a port switch in doInBackground takes
				// effect on the retry.
				SERVER_URL = "http://routerlogin.net:" + SOAP_PORTAL
						+ "/soap/server_sa/";
				URL serverUrl = new URL(SERVER_URL);
				serverUrl.getHost();
				urlCon = (HttpURLConnection) serverUrl.openConnection();
				urlCon.setDoOutput(true);
				urlCon.setDoInput(true);
				urlCon.setUseCaches(false);
				urlCon.setRequestMethod("POST");
				int responseCode = -2;// 默认的返回值
				// Encoded once so that Content-Length counts bytes rather than characters.
				byte[] requestStringBytes = requestString.getBytes("UTF-8");
				urlCon.setRequestProperty("Accept", "text/xml");
				urlCon.setRequestProperty("SOAPAction", soapaction);
				urlCon.setRequestProperty("Content-Type",
						"text/xml; charset=utf-8");
				urlCon.setRequestProperty("Cache-Control", "no-cache");
				urlCon.setRequestProperty("Pragma", "no-cache");
				urlCon.setRequestProperty("Connection", "Keep-Alive");
				urlCon.setRequestProperty("Accept-Encoding", "gzip");
				urlCon.setRequestProperty("Accept-Language", "zh-CN,en,*");
				urlCon.setRequestProperty("Content-Length",
						Integer.toString(requestStringBytes.length));
				urlCon.setConnectTimeout(timeout);
				urlCon.setReadTimeout(timeout);
				os = urlCon.getOutputStream();
				os.write(requestStringBytes);
				os.flush();
				os.close();
				try {
					// If reading the status fails, aHttpResponseCode keeps -2, which
					// doInBackground treats as non-200, so it retries on the other port.
					responseCode = urlCon.getResponseCode();
				} catch (Exception ex) {
					retRequestInfo.aHttpResponseCode = responseCode;
					retRequestInfo.aResponseCode = ex.getMessage();
					retRequestInfo.aResponse = (ex.getMessage() == null) ? (ex
							.toString()) : (ex.getMessage());
					return retRequestInfo;
				}
				retRequestInfo.aHttpResponseCode = responseCode;
				if (HttpURLConnection.HTTP_OK != responseCode) {
					// For example, status 500 gives "http return:500", and aSoapType stays -1.
					retRequestInfo.aResponse = "http return:" + responseCode;
					return retRequestInfo;
				} else {
					StringBuffer recString = new StringBuffer();
					String secline;
					buffReader = new BufferedReader(new InputStreamReader(
							Soap.replyBody(urlCon), "UTF-8"));
					// Reads the whole body line by line, adding a newline after each line, before
					// any parsing.
					while (null != (secline = buffReader.readLine())) {
						recString.append(secline).append("\n");
					}
					buffReader.close();
					String soapRepCode = getXMLText(recString.toString(),
							"<ResponseCode>", "</ResponseCode>");
					// Traced example: a body containing <ResponseCode>000</ResponseCode> yields
					// "000", which parses to 0 and counts as success. Text that is not a number
					// leaves -1.
					int soapresponsecode = -1;
					if (null != soapRepCode) {
						try {
							soapresponsecode = Integer.valueOf(soapRepCode);
						} catch (Exception ex1) {
							ex1.printStackTrace();
						}
					}
					retRequestInfo.aSoapType = soapresponsecode;
					if (soapresponsecode == 0) {
						retRequestInfo.aResponseCode = soapRepCode;
						retRequestInfo.aResponse = recString.toString();
						return retRequestInfo;
					} else {
						retRequestInfo.aResponse = recString.toString();
						return retRequestInfo;
					}

				}

			} catch (ConnectException ex) {
				retRequestInfo.aResponse = ex.getMessage();
				ex.printStackTrace();
				return retRequestInfo;
			} catch (UnknownHostException ex) {
				retRequestInfo.aResponse = "java.net.UnknownHostException: "
						+ ex.getMessage();
				ex.printStackTrace();
				return retRequestInfo;
			} catch (SocketException ex) {
				retRequestInfo.aResponse = ex.getMessage();
				ex.printStackTrace();
				return retRequestInfo;
			} catch (Exception ex) {
				retRequestInfo.aResponse = ex.getMessage();
				ex.printStackTrace();
				return retRequestInfo;
			} finally {
				closeAll(urlCon, dos, os, is, buffReader, isReader);
			}

		}

		/**
		 * Closes each resource that is not null and swallows each close error, so one failing
		 * close does not skip the rest. The connection is disconnected last, after the streams.
		 */
		private void closeAll(HttpURLConnection urlCon, DataOutputStream dos,
				OutputStream os, InputStream is, BufferedReader buffReader,
				InputStreamReader isReader) {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception ex) {
				}
			}
			// 确保输入输出流关闭
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}

			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (Exception e1) {
				}
			}

			if (isReader != null) {
				try {
					isReader.close();
				} catch (Exception e1) {
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			// 记得把连接关闭
			if (urlCon != null) {
				try {
					urlCon.disconnect();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Returns the text between the first tagS and the first tagE, or null for a null or empty
		 * source. For example, "<R><ResponseCode>1</ResponseCode></R>" gives "1".
		 */
		public String getXMLText(String source, String tagS, String tagE) {
			int posS;
			int posE;
			String value = null;
			if (null != source) {
				if (0 != source.length()) {
					posS = source.indexOf(tagS);
					posE = source.indexOf(tagE);
					value = source.substring(posS + tagS.length(), posE);
				}
			}
			return value;
		}
	}

	/**
	 * Written by the background task and read by the handler on SOAPEND. SOAPEND is posted after
	 * doInBackground's last assignment, so the handler sees the Reboot result.
	 */
	public RequestInfo response = null;

}
