/*
 * Callback contract through which update logic drives a view: update text, switch state and
 * animation, hiding update buttons, version display, service shutdown.
 */
package com.calnetra;

public interface UpdateSwitch {
	public void setUpdateText(String appInfor);
	public void setSwitch();
	public void startSwitchAnimation();
	public void endSwitchAnimation();
	public void hideUpdateAndroidButton(boolean outerRingShow);
	public void hideUpdateRouterButton(boolean outerRingShow);
	public void showAppVersionInfo(String appVersionInfo,String appLatestVersionInfo);
	public void closeService();
}
