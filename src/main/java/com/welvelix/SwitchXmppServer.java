/*
 * Chooses a reachable XMPP server and remembers it in the "server" shared preferences.
 * getEnableXmppServer first probes the cached server with a timed TCP connect. If that fails, it
 * fetches a location text and a semicolon-separated server list over HTTP, tries servers whose
 * area appears in the location, then servers tagged "singapore", and caches the first one that
 * connects. Caching clears XmppService.allowGetIpAddress; while that flag is true, a successful
 * cached probe starts a background refresh through updateServerToCache. Every network call here
 * blocks the calling thread.
 */
package com.welvelix;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SwitchXmppServer {
	private static final String TAG = "SwitchXmppServer";

	/**
	 * Returns the milliseconds from just after DNS lookup until the socket connects. It returns -1
	 * on a lookup failure, a connect failure or timeout beyond 5000 ms, or a failed close.
	 * Socket.connect returns only once connected, so the loop normally ends on its first pass. A 0
	 * ms result still counts as success, because only -1 means failure.
	 */
	private long connectXmppServerTest(String xmppAddress, int port) {
		Socket socket = null;
		InetAddress addr = null;
		long time = -1;// 返回连接时间
		long timeOut = 5000;// 5秒超时
		try {
			if (socket == null) {
				addr = InetAddress.getByName(xmppAddress);
				time = System.currentTimeMillis();
				socket = new Socket();
				socket.connect(new InetSocketAddress(addr, port), (int) timeOut);
				boolean isConnect = false;// 是否连接成功
				while (true) {
					isConnect = socket.isConnected();
					if (isConnect) {
						time = System.currentTimeMillis() - time;
						break;
					} else if ((System.currentTimeMillis() - time) > timeOut) {
						return -1;
					}
				}
			}
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return -1;
			}
			return time;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	// 获取备份的xmpp地址
	private String getServerListString() {
		// Returns the list body only on HTTP 200; any other status or exception yields null, which
		// callers treat as no list. Connect and read timeouts are 30 s, and redirects are
		// followed.
		String strResult = null;
		try {
			// 设置请求参数项
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			// 设置客户端要求重定向
			HttpClientParams.setRedirecting(httpParameters, true);
			// 创建http请求客户端Client

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpRequest = new HttpGet(
					"https://backup.example/payment/xmppbackup.jsp");
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			strResult = null;
			e.printStackTrace();
		} catch (IOException e) {
			strResult = null;
			e.printStackTrace();
		} catch (Exception e) {
			strResult = null;
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * Splits the body on "</br>" and keeps only pieces with exactly one colon, so a value
	 * containing a colon is dropped. Example: "country_name:Japan</br>city:Osaka" gives
	 * "Country:Japan\nRegion:\nCity:Osaka\n", because the read loop appends a newline to the last
	 * piece. A non-200 status or any exception gives "".
	 */
	private String getAreaFromUrl() {
		try {
			URL url = new URL("http://geoip.example:10000/geoip.php");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			int resCode = conn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				StringBuffer buf = new StringBuffer();// 接收结果
				String readLine = "";
				BufferedReader responseReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				while ((readLine = responseReader.readLine()) != null) {
					buf.append(readLine).append("\n");
				}
				String sources = buf.toString();
				conn.disconnect();
				String Country = "";
				String Region = "";
				String City = "";
				if (sources != null && !sources.equals("")) {
					String[] itemArr = sources.split("</br>");
					if (itemArr != null && itemArr.length > 0) {
						for (int i = 0; i < itemArr.length; i++) {
							String[] childItemArr = itemArr[i].split(":");
							if (childItemArr != null && childItemArr.length == 2) {
								if (childItemArr[0].equals("country_name")) {
									Country = childItemArr[1];
								}
								if (childItemArr[0].equals("region_name")) {
									Region = childItemArr[1];
								}
								if (childItemArr[0].equals("city")) {
									City = childItemArr[1];
								}
							}
						}
					}
				}
				// Callers search this whole labelled text with contains, so the label words take
				// part in area matching.
				sources = "Country:" + Country + "\nRegion:" + Region
						+ "\nCity:" + City;
				return sources;
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Returns the cached server if it still connects. Otherwise it returns the first reachable
	 * server from the fetched list, or null when nothing connects or the list is missing or
	 * malformed.
	 */
	public XmppServerConfig getEnableXmppServer(final Context context) {
		XmppServerConfig server = null;
		XmppServerConfig cachedServer = getServerFromCache(context);
		if ((cachedServer != null)
				&& connectXmppServerTest(cachedServer.getDomain(), cachedServer.getPort()) != -1) {
			// setServerToCache clears this flag, so after any cache write, later successful cached
			// probes skip the refresh.
			if (XmppService.allowGetIpAddress) {
				new Thread() {
					public void run() {
						updateServerToCache(context);
					}
				}.start();
			}
			server = cachedServer;
		} else {
			String country = getAreaFromUrl();
			String configString = getServerListString();
			try {
				if (configString != null && configString.startsWith("xmppaddress")) {
					// Keeps only the text between the first and second "=", read as repeating
					// four-field groups: domain;port;sslPort;area. For example,
					// "xmppaddress=a.example;5222;5223;japan;b.example;5222;5223;singapore" yields
					// two servers.
					configString = configString.split("=")[1];
					String[] serverItems = configString.split(";");

					List<XmppServerConfig> areaServerList = new ArrayList<XmppServerConfig>();
					List<XmppServerConfig> defaultServerList = new ArrayList<XmppServerConfig>();
					for (int i = 0; i < serverItems.length; i++) {
						XmppServerConfig listedServer = new XmppServerConfig();
						listedServer.setDomain(serverItems[i]);
						// Each ++i steps to the next field. A trailing incomplete group ends
						// parsing without being added, and a non-numeric port throws into the
						// catch, which returns null.
						if (++i >= serverItems.length) {
							break;
						}
						listedServer.setPort(Integer.valueOf(serverItems[i]));
						if (++i >= serverItems.length) {
							break;
						}
						listedServer.setSslPort(Integer.valueOf(serverItems[i]));
						if (++i >= serverItems.length) {
							break;
						}
						listedServer.setArea(serverItems[i]);
						// Matching is a lowercase substring test, so "japan" matches location text
						// containing "Japan", and an empty area matches any non-empty location.
						// Every parsed server also goes into the default list.
						if (country != null
								&& !country.equals("")
								&& country.toLowerCase().contains(
										listedServer.getArea().toLowerCase())) {
							areaServerList.add(listedServer);
						}
						defaultServerList.add(listedServer);
					}
					if (areaServerList != null && areaServerList.size() > 0) {
						for (int i = 0; i < areaServerList.size(); i++) {
							server = areaServerList.get(i);
							if (server.getDomain() != null
									&& !server.getDomain().equals("")
									&& !server.getDomain().equals("null")) {
								long time = connectXmppServerTest(
										server.getDomain(), server.getPort());
								if (time != -1) {
									setServerToCache(context, server);
									break;
								}
							}
							// Reset after each failed candidate, so a fully failed area pass
							// leaves server null and lets the singapore fallback run.
							server = null;
						}
					}
					if (server == null && defaultServerList != null
							&& defaultServerList.size() > 0) {
						// The fallback tries only areas that equal "singapore" exactly
						// (case-sensitive), in list order, including entries the area pass already
						// tried.
						for (int i = 0; i < defaultServerList.size(); i++) {
							if (defaultServerList.get(i).getArea()
									.equals("singapore")) {
								XmppServerConfig listedServer = defaultServerList
										.get(i);
								if (listedServer.getDomain() != null
										&& !listedServer.getDomain().equals("")
										&& !listedServer.getDomain().equals("null")) {
									long time = connectXmppServerTest(
											listedServer.getDomain(),
											listedServer.getPort());
									if (time != -1) {
										setServerToCache(context, listedServer);
										server = listedServer;
										break;
									}
								}
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				server = null;
			}
		}
		return server;
	}

	/**
	 * Rebuilds the cached server only when the domain is non-empty and the port is not -1; a
	 * missing sslPort gives -1 and a missing area gives "".
	 */
	private XmppServerConfig getServerFromCache(Context context) {
		SharedPreferences settings = context.getSharedPreferences("server",
				context.MODE_PRIVATE);
		if (settings != null) {
			String domain = settings.getString("domain", "");
			int port = settings.getInt("port", -1);
			int sslPort = settings.getInt("sslPort", -1);
			String area = settings.getString("area", "");
			XmppServerConfig xmppServerConfig = new XmppServerConfig();
			if (!domain.equals("") && port != -1) {
				xmppServerConfig.setDomain(domain);
				xmppServerConfig.setPort(port);
				xmppServerConfig.setArea(area);
				xmppServerConfig.setSslPort(sslPort);
				return xmppServerConfig;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Rejects null, empty and literal "null" domains, then commits domain, area, port and sslPort.
	 * A successful write also stops later background refreshes; any exception returns false.
	 */
	private boolean setServerToCache(Context context,
			XmppServerConfig xmppServerConfig) {
		boolean flag = false;
		try {
			if (xmppServerConfig != null && xmppServerConfig.getDomain() != null
					&& !xmppServerConfig.getDomain().equals("null")
					&& !xmppServerConfig.getDomain().equals("")) {
				SharedPreferences settings = context.getSharedPreferences(
						"server", context.MODE_PRIVATE);
				settings.edit()
						.putString("domain", xmppServerConfig.getDomain())
						.commit();
				settings.edit().putString("area", xmppServerConfig.getArea())
						.commit();
				settings.edit().putInt("port", xmppServerConfig.getPort())
						.commit();
				settings.edit()
						.putInt("sslPort", xmppServerConfig.getSslPort())
						.commit();
				flag = true;
				XmppService.allowGetIpAddress = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Runs the same selection as getEnableXmppServer, but its result is seen only through the
	 * cache. It tries singapore entries only when no area entry was parsed, not when every area
	 * entry fails. It also accepts an empty location, which then matches only servers with an
	 * empty area.
	 */
	private void updateServerToCache(Context context) {
		String country = getAreaFromUrl();
		String configString = getServerListString();
		try {
			if (configString != null && configString.startsWith("xmppaddress")) {
				configString = configString.split("=")[1];
				String[] serverItems = configString.split(";");
				List<XmppServerConfig> areaServerList = new ArrayList<XmppServerConfig>();
				List<XmppServerConfig> defaultServerList = new ArrayList<XmppServerConfig>();
				for (int i = 0; i < serverItems.length; i++) {
					XmppServerConfig server = new XmppServerConfig();
					server.setDomain(serverItems[i]);
					if (++i >= serverItems.length) {
						break;
					}
					server.setPort(Integer.valueOf(serverItems[i]));
					if (++i >= serverItems.length) {
						break;
					}
					server.setSslPort(Integer.valueOf(serverItems[i]));
					if (++i >= serverItems.length) {
						break;
					}
					server.setArea(serverItems[i]);
					if (country != null
							&& country.toLowerCase().contains(
									server.getArea().toLowerCase())) {
						areaServerList.add(server);
					}
					defaultServerList.add(server);
				}

				if (areaServerList != null && areaServerList.size() > 0) {
					for (int i = 0; i < areaServerList.size(); i++) {
						XmppServerConfig server = areaServerList.get(i);
						if (server.getDomain() != null
								&& !server.getDomain().equals("")
								&& !server.getDomain().equals("null")) {
							long time = connectXmppServerTest(
									server.getDomain(), server.getPort());
							if (time != -1) {
								setServerToCache(context, server);
								break;
							}
						}
					}
				} else if (defaultServerList != null
						&& defaultServerList.size() > 0) {
					for (int i = 0; i < defaultServerList.size(); i++) {
						if (defaultServerList.get(i).getArea()
								.equals("singapore")) {
							XmppServerConfig server = defaultServerList.get(i);
							if (server.getDomain() != null
									&& !server.getDomain().equals("")
									&& !server.getDomain().equals("null")) {
								long time = connectXmppServerTest(
										server.getDomain(), server.getPort());
								if (time != -1) {
									setServerToCache(context, server);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
