/*
 * Public mutable holder for a request and its result; Login_soap fills only aResponse,
 * aResponseCode, aSoapType and aHttpResponseCode, and unset ints stay 0.
 */
package com.calnetra;

import java.util.ArrayList;

public class RequestInfo {

	public	String aActionLabel; 
	public	String aMethod; 
	public	boolean aNeedParser ; 
	public	boolean aNeedwrap; 
	 
	public	int aSmartType;
	public	String aRequestLabel; 
	public	ArrayList<String> aElement; 
	 
	public	int aOpenDNSType ;
	public	int aHttpType ;

	 
	public	String aServer;
	public  int aTimeout;
	 
	public	String aResponse; 
	public	String aResponseCode; 
	public	int aSoapType; 
	public	int aHttpResponseCode;
	public	int errorcode;
}
