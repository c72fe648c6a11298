/*
 * Posts one request body to a fixed router host on the port in Soap.m_RequestPort and packs the
 * outcome into a SoapResponse. httpUrlConnection keeps the open connection in m_httpConn, writes
 * the body, then reads the status and, on 200, the text reply. cancelhttpUrlConnection clears that
 * field before each request, after each error and in the finally block. A new call therefore drops
 * any connection the instance still holds.
 */
package com.calnetra.api;

import com.calnetra.Soap;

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

	public SoapResponse httpUrlConnection(String requestString,
			int timeout) {
		SoapResponse soapResponse = new SoapResponse();
		try {
			cancelhttpUrlConnection();
			String pathUrl = "http://routerlogin.net:"+Soap.m_RequestPort;
			m_url = new URL(pathUrl);
			m_httpConn = (HttpURLConnection) m_url.openConnection();
			m_httpConn.setDoOutput(true);
			m_httpConn.setDoInput(true);
			m_httpConn.setUseCaches(false);
			m_httpConn.setRequestMethod("POST");

			// The length is counted in UTF-8 bytes, not characters, so Content-length matches what
			// is written: "aé" gives 3.
			byte[] requestStringBytes = requestString.getBytes("UTF-8");

			m_httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			m_httpConn.setRequestProperty("Content-length", ""
					+ requestStringBytes.length);
			m_httpConn.setRequestProperty("Connection", "Keep-Alive");
			m_httpConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			m_httpConn.setRequestProperty("Accept-Language", "zh-CN,en,*");
			m_httpConn.setConnectTimeout(timeout);
			m_httpConn.setReadTimeout(timeout);
			m_httpConn.connect();
			OutputStream outputStream = m_httpConn.getOutputStream();
			outputStream.write(requestStringBytes);
			outputStream.close();
			int responseCode = -2;
			// A failure to read the status is reported as 9000 instead of going to the outer
			// catches. The early return still passes through finally, which disconnects.
			try {
				responseCode = m_httpConn.getResponseCode();
			} catch (Exception e) {
				// the HTTP status could not be read
				soapResponse.responseCode  = 9000;
				return soapResponse;
			}
			soapResponse.responseCode = responseCode;
			// Only a 200 reply has its body read; for any other status soapResCode keeps its
			// default empty string.
			if (SoapResponse.RESPONSECODE_OK == responseCode) {
				StringBuffer recString = new StringBuffer();
				BufferedReader responseReader = new BufferedReader(
						new InputStreamReader(Soap.replyBody(m_httpConn), "UTF-8"));
				String readLine;
				while ((readLine = responseReader.readLine()) != null) {
					recString.append(readLine).append("\n");
				}
				// readLine drops line endings, the lines are rejoined with "\n", and trim removes
				// the last one, so "<a>\n<b>\n" becomes "<a>\n<b>".
				soapResponse.soapResCode = recString.toString().trim();
			}
		} catch (ConnectException ex) {
			// ConnectException comes before SocketException, its superclass, and all three network
			// types come before IOException, so each failure gets its most specific code.
			soapResponse.responseCode = SoapResponse.RESPONSECODE_CONNEXCEPTION;
			ex.printStackTrace();
			cancelhttpUrlConnection();
		} catch (UnknownHostException ex) {
			soapResponse.responseCode = SoapResponse.RESPONSECODE_UNKNOWNHOST;
			ex.printStackTrace();
			cancelhttpUrlConnection();
		} catch (SocketException ex) {
			soapResponse.responseCode = SoapResponse.RESPONSECODE_SOCKETEXCEPTION;
			ex.printStackTrace();
			cancelhttpUrlConnection();
		} catch (IOException ex) {
			soapResponse.responseCode = SoapResponse.RESPONSECODE_IOEXCEPTION;
			ex.printStackTrace();
			cancelhttpUrlConnection();
		} catch (Exception ex) {
			soapResponse.responseCode = SoapResponse.RESPONSECODE_OTHERERROR;
			ex.printStackTrace();
			cancelhttpUrlConnection();
		} finally {
			cancelhttpUrlConnection();
		}
		return soapResponse;
	}

	/**
	 * This can be called when nothing is open, in which case it only clears the fields.
	 */
	public void cancelhttpUrlConnection() {
		if (m_httpConn!=null) {
			m_httpConn.disconnect();
		}
		m_httpConn = null;
		m_url = null;
	}
}
