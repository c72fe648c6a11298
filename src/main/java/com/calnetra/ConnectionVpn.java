/*
 * Sends one form-encoded POST to routerlogin.net on the port held in Soap.m_RequestPort and
 * returns either the trimmed response body or a localized error message. Each call first tears
 * down any connection left in the shared m_httpConn and m_url fields, and the finally block tears
 * it down again, so no connection outlives a call. Calls on one instance must not overlap, because
 * both share those fields and each would disconnect the other.
 */
package com.calnetra;

import android.content.Context;

import com.jalsarel.uiview.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class ConnectionVpn {

	private HttpURLConnection m_httpConn = null;
	private URL m_url = null;

	/**
	 * On HTTP 200 it returns the body with line breaks turned into \n and trimmed. It returns the
	 * fail string when the status can't be read, the refused-connection or unknown-host string for
	 * those exceptions, and an empty string for any other status or failure. timeout is in
	 * milliseconds and applies to the connect and to each read separately.
	 */
	public String httpUrlConnection(String requestString, int timeout, Context context) {

		String soapResCode = "";

		try {

			cancelhttpUrlConnection();

			String pathUrl = "http://routerlogin.net:" + Soap.m_RequestPort;

			m_url = new URL(pathUrl);

			m_httpConn = (HttpURLConnection) m_url.openConnection();

			m_httpConn.setDoOutput(true);
			m_httpConn.setDoInput(true);
			m_httpConn.setUseCaches(false);
			m_httpConn.setRequestMethod("POST");
			byte[] requestStringBytes = requestString.getBytes("UTF-8");
			m_httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			m_httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
			m_httpConn.setRequestProperty("Connection", "Keep-Alive");
			m_httpConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			m_httpConn.setRequestProperty("Accept-Language", "zh-CN,en,*");
			m_httpConn.setConnectTimeout(timeout);
			m_httpConn.setReadTimeout(timeout);
			m_httpConn.connect();
			OutputStream outputStream = m_httpConn.getOutputStream();
			outputStream.write(requestStringBytes);
			outputStream.close();

			// -2 is kept when getResponseCode throws, so the HTTP_OK check below is skipped and
			// the fail message set in the catch is what gets returned.
			int responseCode = -2;

			try {
				responseCode = m_httpConn.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
				soapResCode = context.getResources().getString(R.string.jalsarel_soap_response_value_fail);
			}

			if (HttpURLConnection.HTTP_OK == responseCode) {

				StringBuffer recString = new StringBuffer();

				BufferedReader responseReader = new BufferedReader(new InputStreamReader(Soap.replyBody(m_httpConn),
						"UTF-8"));

				String readLine = null;

				while ((readLine = responseReader.readLine()) != null) {
					recString.append(readLine).append("\n");
				}

				soapResCode = recString.toString().trim();
			}

		} catch (ConnectException ex) {

			soapResCode = context.getResources().getString(R.string.jalsarel_soap_server_refuse_connect);

			ex.printStackTrace();
			cancelhttpUrlConnection();

		} catch (UnknownHostException ex) {

			soapResCode = context.getResources().getString(R.string.jalsarel_internet_connect_question);

			ex.printStackTrace();
			cancelhttpUrlConnection();

		} catch (SocketException ex) {

			ex.printStackTrace();
			cancelhttpUrlConnection();

		} catch (IOException ex) {

			ex.printStackTrace();
			cancelhttpUrlConnection();

		} catch (Exception ex) {

			ex.printStackTrace();
			cancelhttpUrlConnection();

		} finally {

			cancelhttpUrlConnection();

		}

		return soapResCode;
	}

	public void cancelhttpUrlConnection() {

		if (m_httpConn != null) {
			m_httpConn.disconnect();
		}
		m_httpConn = null;
		m_url = null;
	}

}
