/*
 * Two process-wide static maps whose values are per-version string maps; every class that touches
 * them shares the same instances for the life of the process.
 */
package com.galletix;

import java.util.HashMap;

/**
 * Holds the update descriptor that ParseXmlService reads: routermap by version + "~!@#" + upper-case
 * machine type, androidmap by version.
 */
public class UpdateManager {
	public static HashMap<String, HashMap<String, String>> routermap = new HashMap<String, HashMap<String, String>>();
	public static HashMap<String, HashMap<String, String>> androidmap = new HashMap<String, HashMap<String, String>>();
}
