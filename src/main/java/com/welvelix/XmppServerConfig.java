/*
 * Mutable holder of one server entry; XmppService connects using only the domain and the plain
 * port with security disabled, so sslPort and area are kept but not read there.
 */
package com.welvelix;

/**
 * One XMPP server of the server list: "domain;port;sslport;area".
 */
public class XmppServerConfig {
	private String domain;
	private int port;
	private int sslPort;
	private String area;

	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getSslPort() {
		return sslPort;
	}
	public void setSslPort(int sslPort) {
		this.sslPort = sslPort;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
