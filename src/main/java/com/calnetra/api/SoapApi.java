/*
 * Builds SOAP requests for svpn operations, sends each one through a ConnectionVpn and reports the
 * result to the app as a broadcast. Every soap_ method wraps its operation element in
 * constructSoapMessage and hands the text to request_soap. request_soap blocks on the network
 * call, then passes the SoapResponse to sendbroad tagged with the caller's UI_VALUE. Receivers
 * therefore get results from the broadcast, whatever the method returns. With a null conn nothing
 * is sent and no broadcast is made.
 */
package com.calnetra.api;

import android.content.Context;
import android.content.Intent;

public class SoapApi {

	public static final String VPN_BROADCAST_ACTION = "VPN_BROADCAST";
	public static final String VPN_BROADCAST_VALUE = "VPN_BROADCAST_VALUE";
	public static final String VPN_BROADCAST_RESPONSE = "VPN_BROADCAST_RESPONSE";
	public static ConnectionVpn connection;

	/**
	 * This runs synchronously: the response exists, and the broadcast goes out, only after the
	 * HTTP exchange ends or fails. Failures such as code 9001 are broadcast too, so receivers must
	 * check responseCode.
	 */
	public static SoapResponse request_soap(ConnectionVpn conn,
			String soapcontent, int time, Context context, int UI_VALUE) {
		SoapResponse response = conn.httpUrlConnection(soapcontent,
				time);
		sendbroad(context, UI_VALUE, response);
		return response;
	}

	/**
	 * The envelope declares the svpn namespace prefix, which makes the svpn: elements built by the
	 * callers valid inside the Body. For example, "<svpn:get-username></svpn:get-username>" is
	 * placed between the Body tags unchanged.
	 */
	public static String constructSoapMessage(String soapContent) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:svpn=\"urn:svpn\"><SOAP-ENV:Body>"
				+ soapContent + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	/**
	 * Along with soap_get_used, this is the only method that returns the SoapResponse itself, or
	 * null when conn is null. The same object is also broadcast.
	 */
	public static SoapResponse soap_get_status(ConnectionVpn conn,
			int timeout, Context context, int UI_VALUE) {
		SoapResponse response = null;
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-status>");
			soapContent.append("</svpn:get-status>");
			String soap_content = constructSoapMessage(soapContent.toString());
			response = request_soap(conn, soap_content, timeout, context,
					UI_VALUE);
		}
		return response;
	}

	/**
	 * This sends an empty get-used element and gives the same return and broadcast as
	 * soap_get_status.
	 */
	public static SoapResponse soap_get_used(ConnectionVpn conn, int timeout, Context context, int UI_VALUE) {
		SoapResponse response = null;
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-used>");
			soapContent.append("</svpn:get-used>");
			String soap_content = constructSoapMessage(soapContent.toString());
			response = request_soap(conn, soap_content, timeout, context,
					UI_VALUE);
		}
		return response;
	}
	
	/**
	 * Sends get-vpn-info with an empty username element. It returns "" once the request is sent
	 * and null when conn is null; the reply itself arrives only through the broadcast.
	 */
	public static String soap_get_vpn_info(ConnectionVpn conn, int timeout, Context context, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-vpn-info>");
			soapContent.append("<username>"); 
			soapContent.append("</username>");
			soapContent.append("</svpn:get-vpn-info>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	/**
	 * This is the same get-vpn-info operation as soap_get_vpn_info, except that params fills the
	 * username element.
	 */
	public static String soap_get_other_vpn_info(ConnectionVpn conn, int timeout, Context context, String params, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-vpn-info>");
			soapContent.append("<username>");
			soapContent.append(params);
			soapContent.append("</username>");
			soapContent.append("</svpn:get-vpn-info>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	/**
	 * Asks for the server list with an empty request element; the list arrives only in the
	 * broadcast.
	 */
	public static String soap_get_vpn_server_list(ConnectionVpn conn, int timeout, Context context, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-vpn-server-list>");
			soapContent.append("</svpn:get-vpn-server-list>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	
	/**
	 * params fills a vpnitem element under get-vpn-server-test, so the item format must match what
	 * the router expects for that operation.
	 */
	public static String soap_get_test_speed(ConnectionVpn conn, int timeout, Context context, String params, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-vpn-server-test>");
			soapContent.append("<vpnitem>");
			soapContent.append(params);
			soapContent.append("</vpnitem>");
			soapContent.append("</svpn:get-vpn-server-test>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	
	/**
	 * Despite the method name, the operation sent is set-vpn-server-selected, with params as the
	 * vpnitem.
	 */
	public static String soap_set_vpn_server_list(ConnectionVpn conn, int timeout, Context context, String params, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:set-vpn-server-selected>");
			soapContent.append("<vpnitem>");
			soapContent.append(params);
			soapContent.append("</vpnitem>");
			soapContent.append("</svpn:set-vpn-server-selected>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	
	/**
	 * params must hold at least two entries: params[0] becomes process-name and params[1] becomes
	 * stat. Extra entries are ignored, and a shorter array throws before anything is sent.
	 */
	public static String soap_set_router_process_status(ConnectionVpn conn, int timeout, Context context, String[] params, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:set-router-process-status>");
			soapContent.append("<process-name>");
			soapContent.append(params[0]);
			soapContent.append("</process-name>");
			soapContent.append("<stat>");
			soapContent.append(params[1]);
			soapContent.append("</stat>");
			soapContent.append("</svpn:set-router-process-status>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	
	/**
	 * Sends get-router-process-status with no arguments; its reply is the list form of the value
	 * that soap_set_router_process_status changes.
	 */
	public static String soap_get_router_process_status_list(ConnectionVpn conn, int timeout, Context context, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-router-process-status>");
			soapContent.append("</svpn:get-router-process-status>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	
	/**
	 * Takes no arguments and returns "" or null like the other getters.
	 */
	public static String soap_get_vpn_netstat(ConnectionVpn conn, int timeout, Context context, int UI_VALUE ) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-vpn-netstat>");
			soapContent.append("</svpn:get-vpn-netstat>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
			return "";
		}
		return null;
	}
	
	/**
	 * The cmd element always carries the same fixed value, while enable and type are inserted as
	 * given. Unlike the getters above, this method returns "" even when conn is null.
	 */
	public static String soap_set_enable(ConnectionVpn conn, int timeout, Context context, String enable, String type, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:set-enable>");
			soapContent.append("<cmd>r");
			soapContent.append("</cmd>");
			soapContent.append("<enable>");
			soapContent.append(enable);
			soapContent.append("</enable>");
			soapContent.append("<type>");
			soapContent.append(type);
			soapContent.append("</type>");
			soapContent.append("</svpn:set-enable>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
		}
		return "";
	}
	
	/**
	 * url and md5Value are each placed in their own element under set-dow-url. The method returns
	 * "" whether or not a request was sent.
	 */
	public static String soap_set_dow_url(ConnectionVpn conn, int timeout, Context context, String url, String md5Value, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:set-dow-url>");
			soapContent.append("<url>");
			soapContent.append(url);
			soapContent.append("</url>");
			soapContent.append("<md5Value>");
			soapContent.append(md5Value);
			soapContent.append("</md5Value>");
			soapContent.append("</svpn:set-dow-url>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
		}
		return "";
	}
	
	/**
	 * The element sent is get-route-info, not a name matching the method. It returns "" even with
	 * a null conn.
	 */
	public static String soap_get_router_info(ConnectionVpn conn, int timeout, Context context, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-route-info>");
			soapContent.append("</svpn:get-route-info>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
		}
		return "";
	}
	
	/**
	 * Returns "" in all cases; the username can only be read from the broadcast reply.
	 */
	public static String soap_get_username(ConnectionVpn conn, int timeout, Context context, int UI_VALUE) {
		if (conn != null) {
			StringBuffer soapContent = new StringBuffer("");
			soapContent.append("<svpn:get-username>");
			soapContent.append("</svpn:get-username>");
			String soap_content = constructSoapMessage(soapContent.toString());
			request_soap(conn, soap_content, timeout, context, UI_VALUE);
		}
		return "";
	}
	
	/**
	 * setPackage limits delivery to receivers in this app. The SoapResponse travels as a
	 * Serializable extra, and the value extra tells receivers which request produced it.
	 */
	public static void sendbroad(Context context, int value, SoapResponse response) {
		Intent intent = new Intent(VPN_BROADCAST_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(VPN_BROADCAST_VALUE, value);
		intent.putExtra(VPN_BROADCAST_RESPONSE, response);
		context.sendBroadcast(intent);
	}

}
