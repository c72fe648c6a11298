/*
 * Declares four no-argument callbacks that implementers provide; no behaviour lives here.
 */
package com.calnetra;

public interface OperateVpnService {
 
	public void updateAndroid();
	public void updateRouter();
	public void switchFragment();
	public void getRouterRegionLocation();
}
