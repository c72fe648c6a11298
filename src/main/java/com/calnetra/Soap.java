/*
 * Keeps, as static fields, the raw resource ids of request templates for router queries and
 * settings, a request port, and a table of ring drawables, plus two helpers used around those
 * requests. replyBody wraps a connection's input stream in a gzip or zlib inflater chosen by the
 * reply's Content-Encoding header. inputErrorLog turns a textual status code into a localized
 * message: it stores the given Context in a shared static field, parses the code, then hands the
 * number to the private printErrorCodeLog, which logs and returns the matching string. That lookup
 * reads only the static Context, so it depends on inputErrorLog having set it just before.
 */
package com.calnetra;

import android.content.Context;

import com.jalsarel.uiview.R;
import com.jalsarel.uiview.JalsaRelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Static holder for request template resource ids, the request port, error-code text lookup, the
 * reply body's decoding and the outer ring frames; every member is static, so nothing needs an
 * instance.
 */
public class Soap {
	
	/**
	 * Written on every inputErrorLog call and read by printErrorCodeLog, so it holds the last
	 * caller's Context for the life of the class; if a null Context is passed, the lookup throws
	 * NullPointerException at its first getResources call.
	 */
	private static Context context = null;
	/**
	 * Public and not final, so any caller can change the port that later requests read; it starts
	 * at 13000.
	 */
	public static int	m_RequestPort = 13000;
	//get_status
	public static int get_status =R.raw.smtvpn_get_status_req;
	//vpn_enable
	public static int pro_get_enable = R.raw.smtvpn_get_enable_req;
	//pro_get_user_name
	public static int pro_get_user_name = R.raw.smtvpn_get_username_req;
	//shang wang dao ji shi
	public static int pro_get_timeout = R.raw.smtvpn_get_timeout_req;
	/**
	 * Raw resource id of the timeout-writing request template, the write counterpart of
	 * pro_get_timeout above.
	 */
	public static int pro_set_timeout = R.raw.smtvpn_set_timeout_req;
	//vpn xie yi xuan ze
	public static int pro_get_vpn_type = R.raw.smtvpn_get_vpn_type_req;
	//get vpn user name and password
	public static int pro_get_vpn_info = R.raw.smtvpn_get_vpn_info_req;
	//set vpn_enable
	public static int pro_set_enable = R.raw.smtvpn_set_enable_req;
	
	/**
	 * Raw template id for writing the whitelist; pro_get_white_list below is the matching read
	 * template.
	 */
	public static int pro_set_white_url = R.raw.smtvpn_set_whitelist_req;
	//get the time used  网络使用时间
	public static int pro_get_used = R.raw.smtvpn_get_used_req;
	//get the router version information 
	public static int get_router_version_info = R.raw.smtvpn_get_route_info_req;
	
	public static int send_download_router = R.raw.smtvpn_set_dow_url_req;
	
	/**
	 * These ints are ids into res/raw, not request text, so the template body must still be read
	 * from resources through a Context before it can be sent.
	 */
	public static int get_router_current_update_progress = R.raw.smtvpn_get_schedule_req;
	
	/**
	 * Holds the literal 4, not an R.raw resource id as the other request fields here do.
	 */
	public static int stop_update_router = 4;

	public static int pro_get_white_list = R.raw.smtvpn_get_whitelist_req;

	/**
	 * The body of a router's reply, inflated where the router compressed it as the request's
	 * Accept-Encoding allowed.
	 */
	public static InputStream replyBody(HttpURLConnection connection) throws IOException {
		// HttpURLConnection throws IOException here when the reply carries an error status of 400
		// or above, so callers see an exception rather than an error body.
		InputStream body = connection.getInputStream();
		// getContentEncoding returns null when the header is absent; calling equalsIgnoreCase on
		// the literal keeps that case false instead of throwing, and a header of GZIP also
		// matches. GZIPInputStream reads the gzip header in its constructor, so a body that is not
		// gzip fails with an IOException at this point.
		if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
			return new GZIPInputStream(body);
		}
		// The header is read again rather than cached; InflaterInputStream with its default
		// Inflater expects zlib-wrapped deflate data.
		if ("deflate".equalsIgnoreCase(connection.getContentEncoding())) {
			return new InflaterInputStream(body);
		}
		// Any other or missing encoding, such as identity, returns the stream unchanged.
		return body;
	}
	
	/**
	 * Returns the same text it logs. Worked cases: "7" parses to 7 and yields the errorcode_seven
	 * string; "abc", "", null, " 7" with a space, or "99999999999" beyond int range all raise
	 * NumberFormatException and keep 34; "41" or "-1" parse but reach the default branch, which
	 * also gives the errorcode_thirtyfour text.
	 */
	public static String inputErrorLog(String errorCode,String TAG,Context c){		
		// Stored before parsing so the lookup, which reads only the static field, uses this
		// caller's Context; all callers share this one field.
		context = c;
		// unparsable codes fall back to error 34
		int statusNo = 34;
		// Integer.valueOf returns a boxed Integer that unboxes into statusNo; on failure statusNo
		// keeps 34.
		try {
			statusNo = Integer.valueOf(errorCode);
		} catch (NumberFormatException e) {
			// The parse failure is only printed to stderr and not rethrown, so a bad code never
			// reaches callers as NumberFormatException.
			e.printStackTrace();
		}
		return printErrorCodeLog(statusNo,TAG);
	}
	
	/**
	 * Maps 0 through 40 one to one onto the jalsarel_errorcode_* strings, sends the chosen text to
	 * JalsaRelUtils.printLog under the caller's tag, then returns it; each case fetches its string
	 * twice, once to log and once to return.
	 */
	private static String printErrorCodeLog(int errorCode,String TAG){
		String errorCodeLog;
		// errorCodeLog is assigned on every branch, default included, which lets the compiler
		// accept the return below without an initializer.
		switch(errorCode) { 
			// Adding a code takes a new case with both the log call and the assignment, plus a
			// matching string resource; any code without a case falls to the default text.
			case 0: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_zero)); 
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_zero);
					break;
			case 1: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_one));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_one);
					break;
			case 2: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_two));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_two);
					break;
			case 3: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_three));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_three);
					break;
			case 4: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_four));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_four);
					break;
			case 5: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_five));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_five);
					break;
			case 6: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_six));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_six);
					break;
			case 7: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_seven));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_seven);
					break;
			case 8: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_eight));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_eight);
					break;
			case 9: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_nine));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_nine);
					break;
			case 10: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_ten));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_ten);
					break;
			case 11: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_eleven));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_eleven);
					break;
			case 12: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twelve));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twelve);
					break;
			case 13: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirteen));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirteen);
					break;
			case 14: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_fourteen));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_fourteen);			
					break;
			case 15: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_fifteen));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_fifteen);	
					break;
			case 16: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_sixteen));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_sixteen);
					break;
			case 17: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_seventeen));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_seventeen);
					break;
			case 18: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_eighteen));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_eighteen);
					break;
			case 19: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_nineteen));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_nineteen);
					break;
			case 20: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twenty));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twenty);
					break;
			case 21: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentyone));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentyone);
					break;
			case 22: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentytwo));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentytwo);
					break;
			case 23: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentythree));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentythree);
					break;
			case 24: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentyfour));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentyfour);
					break;
			case 25: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentyfive));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentyfive);
					break;
			case 26: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentysix));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentysix);
					break;
			case 27: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentyseven));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentyseven);	
					break;
			case 28: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentyeight));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentyeight);
					break;
			case 29: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_twentynine));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_twentynine);
					break;
			case 30: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirty));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirty);
					break;
			case 31: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtyone));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtyone);
					break;
			case 32: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtytwo));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtytwo);
					break;
			case 33: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtythree));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtythree);
					break;
			case 34: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtyfour));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtyfour);
					break;
			case 35: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtyfive));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtyfive);
					break;
			case 36: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtysix));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtysix);
					break;
			case 37: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtyseven));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtyseven);
					break;
			case 38: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtyeight));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtyeight);
					break;
			case 39: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtynine));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtynine);
					break;
			case 40: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_forty));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_forty);
					break;
			// Any code outside 0..40 gets the same text as code 34, the same value inputErrorLog
			// uses when parsing fails, so 34 acts as the generic message.
			default: JalsaRelUtils.printLog(TAG, context.getResources().getString(R.string.jalsarel_errorcode_thirtyfour));
				errorCodeLog = context.getResources().getString(R.string.jalsarel_errorcode_thirtyfour);
					break;
			}	
		return errorCodeLog;
	}
	
	/**
	 * Thirty-six drawable ids, a through z then ba through bj, in frame order; valid indexes are
	 * 0..35, and an index taken modulo the length stays in range, for example frame 37 % 36 = 1
	 * gives outer_ring_b. The array is public and its elements can be rewritten, and any such
	 * change is seen by every reader.
	 */
	public static int[] jalsarel_outer_ring_icon_array = new int[]{
			R.drawable.jalsarel_outer_ring_a,
			R.drawable.jalsarel_outer_ring_b,
			R.drawable.jalsarel_outer_ring_c,
			R.drawable.jalsarel_outer_ring_d,
			R.drawable.jalsarel_outer_ring_e,
			R.drawable.jalsarel_outer_ring_f,
			R.drawable.jalsarel_outer_ring_g,
			R.drawable.jalsarel_outer_ring_h,
			R.drawable.jalsarel_outer_ring_i,
			R.drawable.jalsarel_outer_ring_j,
			R.drawable.jalsarel_outer_ring_k,
			R.drawable.jalsarel_outer_ring_l,
			R.drawable.jalsarel_outer_ring_m,
			R.drawable.jalsarel_outer_ring_n,
			R.drawable.jalsarel_outer_ring_o,			
			R.drawable.jalsarel_outer_ring_p,
			R.drawable.jalsarel_outer_ring_q,
			R.drawable.jalsarel_outer_ring_r,
			R.drawable.jalsarel_outer_ring_s,
			R.drawable.jalsarel_outer_ring_t,
			R.drawable.jalsarel_outer_ring_u,
			R.drawable.jalsarel_outer_ring_v,
			R.drawable.jalsarel_outer_ring_w,
			R.drawable.jalsarel_outer_ring_x,
			R.drawable.jalsarel_outer_ring_y,
			R.drawable.jalsarel_outer_ring_z,
			R.drawable.jalsarel_outer_ring_ba,
			R.drawable.jalsarel_outer_ring_bb,			
			R.drawable.jalsarel_outer_ring_bc,
			R.drawable.jalsarel_outer_ring_bd,
			R.drawable.jalsarel_outer_ring_be,
			R.drawable.jalsarel_outer_ring_bf,
			R.drawable.jalsarel_outer_ring_bg,
			R.drawable.jalsarel_outer_ring_bh,
			R.drawable.jalsarel_outer_ring_bi,
			R.drawable.jalsarel_outer_ring_bj,
	};

}
