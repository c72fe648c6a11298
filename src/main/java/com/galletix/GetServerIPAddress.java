/*
 * Fetches a geolocation text page over HTTP and copies the IP address, country, region and city
 * out of it into static fields. The constructor does the whole job synchronously on the calling
 * thread. It skips the fetch while VPN_Service.startGetServerRegion is already true, and the fetch
 * clears that flag when it finishes. Each field is cut from the text between a key such as "city:"
 * and a fixed marker that starts with "</br>".
 */
package com.galletix;

import android.content.Context;

import com.calnetra.server.VPN_Service;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetServerIPAddress {
	/**
	 * These are shared statics, overwritten by each successful parse and set to null when their
	 * own parse throws. They keep their old values when the response is not HTTP 200 or the
	 * request fails.
	 */
	public static String serverIPaddress = "";
    public static String routerCity = "";
    public static String routerCountry = "";
    public static String routerRegion = "";
    public static HttpURLConnection conn = null;
	
	public GetServerIPAddress(Context context, int list_selected, int timeout ) {		
			if (!VPN_Service.startGetServerRegion) {
				VPN_Service.startGetServerRegion = true;
				get_IP_Address(timeout);			
			}
			// Runs whether or not a fetch happened, passing the caller's list_selected along.
			VPN_Service.sendbroad(context,list_selected);
	}
        
	private  void get_IP_Address(int timeout){
			try {
	    		if(conn!=null){
	    			conn.disconnect();
	    			conn=null;
	    		}
			} catch (Exception e) {	
				e.printStackTrace();
			}
			BufferedReader in = null;
			try {
				URL localURL = new URL("http://updates.example:10000/geoip.php");
				
				conn = (HttpURLConnection)localURL.openConnection();
				conn.setConnectTimeout(timeout);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:0.9.4)");
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in_withcode = conn.getInputStream();
		
					StringBuffer sb = new StringBuffer();
					in = new BufferedReader(new InputStreamReader(in_withcode,"UTF-8"));
					String readerLine = "";
					while ((readerLine = in.readLine()) != null) {
						sb.append(readerLine).append("\n");
					}
					String sources = sb.toString();
					conn.disconnect();
					get_IP(sources);
					get_country(sources);
					get_city(sources);
					get_region(sources);
					
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				if (in != null){
					try {
						in.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			finally{
				// Clearing the flag in finally lets the next constructor call fetch again, even
				// after a failure.
				VPN_Service.startGetServerRegion = false;
			}
	}

    private void get_city(String sources) {
        try {
            String str="city:";
            // If "city:" is absent, indexOf gives -1 and start becomes 4. If the end marker is
            // also absent, end is -1, substring throws, and routerCity becomes null.
            int start = sources.indexOf(str) + str.length();
            int end = sources.indexOf("</br>postal_code:");
            routerCity = sources.substring(start, end).trim();
        } catch (Exception e) {
            e.printStackTrace();
            routerCity = null;
        }
    }

    private void get_region(String sources) {
        try {
            String str="region_name:";
            int start = sources.indexOf(str) + str.length();
            int end = sources.indexOf("</br>city:");
            routerRegion = sources.substring(start, end).trim();
        } catch (Exception e) {
            e.printStackTrace();
            routerRegion = null;
        }
    }

    private void get_country(String sources) {
        try {
            String str="country_name:";
            int start = sources.indexOf(str) + str.length();
            int end = sources.indexOf("</br>region_code:");
            routerCountry = sources.substring(start, end).trim();
        } catch (Exception e) {
            e.printStackTrace();
            routerCountry = null;
        }
    }

    /**
     * Example: for "ipaddr: A</br>...", start is 0 + 7 = 7, end is the first "</br>" at 9, and
     * substring(7, 9) trimmed gives "A". Because end is the first "</br>" anywhere in the text,
     * this relies on ipaddr coming before every other field.
     */
    private void get_IP(String sources) {
		try {
			String str="ipaddr:";
			int start= sources.indexOf(str) + str.length();
			int end = sources.indexOf("</br>");
            serverIPaddress = sources.substring(start, end).trim();
		} catch (Exception e) {
			e.printStackTrace();
            serverIPaddress = null;
		}
	} 
}
