/*
 * Holds one request's outcome: responseCode is the HTTP status or a 9000-range local failure code,
 * and soapResCode is the trimmed body on 200. It is Serializable so it can travel in broadcast
 * intents.
 */
package com.calnetra.api;

import java.io.Serializable;

public class SoapResponse implements Serializable {
	public static final int RESPONSECODE_OK = 200;
	public static final int RESPONSECODE_NO_SUPPORT = 500;
	public static final int RESPONSECODE_CONNEXCEPTION = 9001;
	public static final int RESPONSECODE_UNKNOWNHOST = 9002;
	public static final int RESPONSECODE_SOCKETEXCEPTION = 9003;
	public static final int RESPONSECODE_IOEXCEPTION = 9004;
	public static final int RESPONSECODE_OTHERERROR = 9009;
	
	public int responseCode = -2;
	public String soapResCode = "";
}
