/*
 * Static helpers: logging only in debug builds, a short toast, and a plain substring extractor for
 * tagged text.
 */
package com.jalsarel.uiview;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class JalsaRelUtils {

	public static void printLog(String tag, String text) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, text);
		}
	}

	/**
	 * The text between the first startTag and the first endTag after it, or null when either is
	 * missing.
	 */
	public static String getTagValue(String source, String startTag, String endTag) {
		if (source == null) {
			return null;
		}
		int start = source.indexOf(startTag);
		if (start == -1) {
			return null;
		}
		start += startTag.length();
		int end = source.indexOf(endTag, start);
		if (end == -1) {
			return null;
		}
		// Example: source "<a>5</a>" with tags "<a>" and "</a>" gives "5"; adjacent tags give the
		// empty string, not null.
		return source.substring(start, end);
	}

	public static void showToastMsg(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
