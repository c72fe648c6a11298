/*
 * Logs in to the router over SOAP with a given password and reports the outcome to the rest of the
 * app. The constructor starts a background task at once. That task asks the handler to show a
 * progress dialog, puts the password into the envelope template and POSTs it. If the HTTP status
 * isn't 200 it retries once on the other port, then maps the SOAP ResponseCode to a success,
 * wrong-password or generic failure message. The handler acts on those messages on the thread that
 * built this object.
 */
package com.calnetra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalsarel.uiview.R;
import com.jalsarel.uiview.JalsaRelMainActivity;
import com.jalsarel.uiview.JalsaRelSetFragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Login_soap {

	private Context context = null;

	public static final int STARTLOGIN = 0;
	public static final int LOGINSUCCESS = 1;
	public static final int LOGINFAIL = 2;
	public static final int LOGINFAILPASSWORD = 3;

	public static int CLICK_BTN_LOGIN_STATE_VALUE = 0;
	/**
	 * Port for the next request; the retry in doInBackground toggles it between 5000 and 80 and
	 * leaves it there, so later instances start on whichever port was tried last.
	 */
	public static int SOAP_PORTAL = 5000;
	/**
	 * In milliseconds, used as both connect and read timeout, so one attempt can wait up to a
	 * minute per phase and a retried login longer still.
	 */
	public static int timeout = 60000;

	public static String soaprebootaction = "urn:NETGEAR-ROUTER:service:DeviceConfig:1#Reboot";
	public static String soapstartaction = "urn:NETGEAR-ROUTER:service:DeviceConfig:1#ConfigurationStarted";
	public static String soaplogin = "urn:NETGEAR-ROUTER:service:ParentalControl:1#Authenticate";

	/**
	 * Request template where "@@@@" is the slot for the escaped password; the session ID in the
	 * header is fixed.
	 */
	public static String loginsoapApi = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
			+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
			+ "<SOAP-ENV:Header>\n"
			+ "<SessionID xsi:type=\"xsd:string\" xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\">A7D88AE69687E58D9A00</SessionID>\n"
			+ "</SOAP-ENV:Header>\n" + "<SOAP-ENV:Body>\n" + "<Authenticate>\n" + "  <NewUsername>admin</NewUsername>\n"
			+ "  <NewPassword>@@@@</NewPassword>\n" + "</Authenticate>\n" + "</SOAP-ENV:Body>\n"
			+ "</SOAP-ENV:Envelope>";

	private static final String m_SessionID = "A7D88AE69687E58D9A00";

	private ProgressDialog progressSetDialog = null;

	public RequestInfo response = null;
	public String password = "";

	/**
	 * Must be called on a thread with a Looper, because the handler field is bound to the
	 * constructing thread and the task posts to it; the login starts as soon as the object exists.
	 */
	public Login_soap(Context context, String password) {

		this.context = context;

		this.password = password;

		Loginsoap loginTask = new Loginsoap();

		loginTask.execute();
	}

	private class Loginsoap extends AsyncTask {
		public String SERVER_URL = "";

		@Override
		protected Object doInBackground(Object... params) {

			handler.sendEmptyMessage(STARTLOGIN);

			response = null;

			// literal replacement with the password escaped for the XML body
			String login_soap = loginsoapApi.replace("@@@@", TextUtils.htmlEncode(password));

			response = loginsoapapi(login_soap, soaplogin);

			// loginsoapapi never returns null, so this check always runs. aHttpResponseCode stays
			// 0 after a connect or host exception and is -2 when the status can't be read, so
			// those failures also trigger the port retry.
			if (response != null) {
				if (response.aHttpResponseCode != HttpURLConnection.HTTP_OK) {
					// retry once on the other port
					SOAP_PORTAL = (SOAP_PORTAL == 80) ? 5000 : 80;
					response = null;
					response = loginsoapapi(login_soap, soaplogin);
				}
			}

			try {
				if (response != null) {
					// If getXMLText throws, for example because the closing tag is missing, or
					// returns null for a null body, the result is LOGINFAIL; "000" means success
					// and "401" a wrong password.
					String re_str = getXMLText(response.aResponse, "<ResponseCode>", "</ResponseCode>");
					if ("000".equals(re_str)) {
						handler.sendEmptyMessage(LOGINSUCCESS);
					} else if ("401".equals(re_str)) {
						handler.sendEmptyMessage(LOGINFAILPASSWORD);
					} else {
						handler.sendEmptyMessage(LOGINFAIL);
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(LOGINFAIL);
			}
			return null;
		}

		/**
		 * Builds a RequestInfo for one POST to /soap/server_sa/. On HTTP 200 it holds the whole
		 * body, the status and the parsed ResponseCode in aSoapType (-1 if absent or non-numeric,
		 * e.g. "000" gives 0); aResponseCode is set only when that code is 0. Otherwise aResponse
		 * carries "http return:" plus the status, or the exception message.
		 */
		private RequestInfo loginsoapapi(String request, String SoapAction) {
			HttpURLConnection urlCon = null;
			RequestInfo retRequestInfo = new RequestInfo();
			OutputStream outputStream = null;
			DataOutputStream dos = null;
			InputStream is = null;
			InputStreamReader isReader = null;
			BufferedReader buffReader = null;
			try {

				// These are process-wide settings, so they also affect other network use in this
				// process, not only this request.
				System.setProperty("networkaddress.cache.ttl", "0");
				System.setProperty("networkaddress.cache.negative.ttl", "0");
				System.setProperty("http.keepAlive", "false");

				SERVER_URL = "http://routerlogin.net:" + SOAP_PORTAL + "/soap/server_sa/";
				URL url = new URL(SERVER_URL);
				url.getHost();
				byte[] requestStringBytes = request.getBytes("UTF-8");
				urlCon = (HttpURLConnection) url.openConnection();
				urlCon.setDoOutput(true);
				urlCon.setDoInput(true);
				urlCon.setUseCaches(false);
				urlCon.setRequestMethod("POST");

				urlCon.setRequestProperty("Accept", "text/xml");
				urlCon.setRequestProperty("SOAPAction", SoapAction);
				urlCon.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				urlCon.setRequestProperty("Cache-Control", "no-cache");
				urlCon.setRequestProperty("Pragma", "no-cache");
				urlCon.setRequestProperty("Connection", "Keep-Alive");
				urlCon.setRequestProperty("Accept-Encoding", "gzip");
				urlCon.setRequestProperty("Accept-Language", "zh-CN,en,*");
				urlCon.setRequestProperty("Content-Length", Integer.toString(requestStringBytes.length));
				urlCon.setConnectTimeout(timeout); // 60s
				urlCon.setReadTimeout(timeout);
				outputStream = urlCon.getOutputStream();
				outputStream.write(requestStringBytes);
				outputStream.flush();
				outputStream.close();

				int responseCode = -2;

				// When the status can't be read, the method returns early with -2 and the
				// exception text, falling back to toString() when the message is null.
				try {
					responseCode = urlCon.getResponseCode();

				} catch (Exception e) {
					retRequestInfo.aHttpResponseCode = responseCode;
					retRequestInfo.aResponseCode = e.getMessage();

					String exMSG = e.getMessage();
					if (exMSG == null) {
						retRequestInfo.aResponse = e.toString();
					} else {
						retRequestInfo.aResponse = e.getMessage();
					}

					return retRequestInfo;
				}

				retRequestInfo.aHttpResponseCode = responseCode;

				if (HttpURLConnection.HTTP_OK == responseCode) {
					StringBuffer recString = new StringBuffer();
					String readLine = null;

					buffReader = new BufferedReader(new InputStreamReader(Soap.replyBody(urlCon), "UTF-8"));
					while ((readLine = buffReader.readLine()) != null) {
						recString.append(readLine).append("\n");
					}
					buffReader.close();

					// If the 200 body lacks the closing ResponseCode tag, this throws. The general
					// catch then stores the exception message while the status stays 200, so no
					// port retry happens.
					String soapRepCode = getXMLText(recString.toString(), "<ResponseCode>", "</ResponseCode>");

					retRequestInfo.aSoapType = -1;
					if (soapRepCode != null) {
						try {
							retRequestInfo.aSoapType = Integer.valueOf(soapRepCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (retRequestInfo.aSoapType == 0) { // success

						retRequestInfo.aResponseCode = soapRepCode;
						retRequestInfo.aResponse = recString.toString();

					} else {
						retRequestInfo.aResponse = recString.toString();
					}

				} else {
					retRequestInfo.aResponse = "http return:" + responseCode;
				}

			} catch (java.net.ConnectException e1) {
				retRequestInfo.aResponse = e1.getMessage();
				e1.printStackTrace();

			} catch (java.net.UnknownHostException e2) {

				retRequestInfo.aResponse = "java.net.UnknownHostException: " + e2.getMessage();
				e2.printStackTrace();

			} catch (java.net.SocketException e3) {
				retRequestInfo.aResponse = e3.getMessage();
				e3.printStackTrace();

			} catch (Exception e4) {
				retRequestInfo.aResponse = e4.getMessage();
				e4.printStackTrace();
			} finally {
				closeAll(urlCon, dos, outputStream, is, buffReader, isReader);
			}
			return retRequestInfo;
		}

		/**
		 * Each resource is closed in its own try so one failure doesn't stop the others; the
		 * connection is disconnected last.
		 */
		private void closeAll(HttpURLConnection urlCon, DataOutputStream dos, java.io.OutputStream os, InputStream is,
				BufferedReader buffReader, InputStreamReader isReader) {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e1) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (Exception e) {
				}
			}
			if (isReader != null) {
				try {
					isReader.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (urlCon != null) {
				try {
					urlCon.disconnect();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Returns the text between the first start tag and the first end tag, or null for a null
		 * or empty source. Example: "<ResponseCode>401</ResponseCode>" gives m=0, a start of 14
		 * and n=17, so "401". A missing end tag makes n -1, and substring throws.
		 */
		public String getXMLText(String source, String tag_s, String tag_e) {
			String s = null;
			if ((source != null) && (0 != source.length())) {
				int m = source.indexOf(tag_s);
				int n = source.indexOf(tag_e);
				s = source.substring(m + tag_s.length(), n);
			}
			return s;
		}
	}

	/**
	 * Runs on the constructing thread's looper, so the dialog, toasts and broadcasts happen there.
	 * Both failure kinds send the same two fail broadcasts and clear loginRouterSuccess. They
	 * differ only in toast text and in the password case also resetting router_Version.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGINSUCCESS:
				closeDialog();
				JalsaRelMainActivity.loginRouterSuccess = true;

				Intent mainSuccessIntent = new Intent("main_login_success");
				Intent loginSuccessIntent = new Intent("login_login_success");

				context.sendBroadcast(mainSuccessIntent);
				context.sendBroadcast(loginSuccessIntent);

				break;
			case LOGINFAIL:
				closeDialog();

				Intent mainFailIntent = new Intent("main_login_fail");
				Intent loginFailIntent = new Intent("login_login_fail");

				context.sendBroadcast(mainFailIntent);
				context.sendBroadcast(loginFailIntent);

				JalsaRelMainActivity.loginRouterSuccess = false;

				Toast.makeText(context, context.getString(R.string.jalsarel_login_fail_text), Toast.LENGTH_SHORT)
						.show();

				break;

			case LOGINFAILPASSWORD:
				closeDialog();
				JalsaRelMainActivity.loginRouterSuccess = false;

				Intent mainPasswordFailIntent = new Intent("main_login_fail");
				Intent loginPasswordFailIntent = new Intent("login_login_fail");

				context.sendBroadcast(mainPasswordFailIntent);
				context.sendBroadcast(loginPasswordFailIntent);
				JalsaRelSetFragment.router_Version = "";

				Toast.makeText(context, context.getString(R.string.jalsarel_login_failpassword_text),
						Toast.LENGTH_SHORT).show();

				break;
			case STARTLOGIN:

				ShowDialog();
				break;

			default:
				break;
			}

		}

	};

	public void closeDialog() {
		if (null != progressSetDialog) {
			progressSetDialog.dismiss();
			progressSetDialog = null;
		}
	}

	/**
	 * Dismisses any earlier dialog first so only one is showing; the new one is indeterminate and
	 * can be cancelled by the user.
	 */
	public void ShowDialog() {
		closeDialog();

		progressSetDialog = ProgressDialog.show(context, "", context.getString(R.string.jalsarel_logining_txt)
				+ "...", true, true);

	}

}
