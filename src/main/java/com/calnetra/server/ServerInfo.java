/*
 * Serializable holder for one server row: a region label, a quality value, a selection flag, and
 * four test-result strings that are shown only when the test panel is enabled.
 */
package com.calnetra.server;

import java.io.Serializable;

public class ServerInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * ServerListAdapter.getView compares this with 1 to pick the green selected background; any
	 * other value draws black.
	 */
	private int selectFlag;
	private String serverArea;
	private String serverNetworkQuality;
	/**
	 * When false, the adapter hides the test panel and never reads the four test strings.
	 */
	private boolean showTestRateItem;
	/**
	 * Test results are kept as display text; null or empty values show as "0" for times and "0.0"
	 * for speeds.
	 */
	private String testWebSpeed;
	private String testWebTime;
	private String testVideoSpeed;
	private String testVideoTime;
	
	public String getTestWebTime() {
		return testWebTime;
	}
	public void setTestWebTime(String testWebTime) {
		this.testWebTime = testWebTime;
	}
	public String getTestWebSpeed() {
		return testWebSpeed;
	}
	public void setTestWebSpeed(String testWebSpeed) {
		this.testWebSpeed = testWebSpeed;
	}
	public String getTestVideoTime() {
		return testVideoTime;
	}
	public void setTestVideoTime(String testVideoTime) {
		this.testVideoTime = testVideoTime;
	}
	public String getTestVideoSpeed() {
		return testVideoSpeed;
	}
	public void setTestVideoSpeed(String testVideoSpeed) {
		this.testVideoSpeed = testVideoSpeed;
	}
	public boolean isShowTestRateItem() {
		return showTestRateItem;
	}
	public void setShowTestRateItem(boolean showTestRateItem) {
		this.showTestRateItem = showTestRateItem;
	}
	public String getServerArea() {
		return serverArea;
	}
	public void setServerArea(String serverArea) {
		this.serverArea = serverArea;
	}
	public String getServerNetworkQuality() {
		return serverNetworkQuality;
	}
	public void setServerNetworkQuality(String serverNetworkQuality) {
		this.serverNetworkQuality = serverNetworkQuality;
	}
	public int getSelectFlag() {
		return selectFlag;
	}
	public void setSelectFlag(int selectFlag) {
		this.selectFlag = selectFlag;
	}
	
}
