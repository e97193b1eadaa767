/*
 * Wraps android.util.Log behind static switches. isPrintLog gates i, e, d, w and printHttpInfo,
 * and isPrintTestLog gates eTest. Both start false and no method here sets them, so as shown
 * nothing is printed.
 */
package com.ixvator.sdk.util;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogUtil {

	private static String TAG = "LiMei";
	
	//是否打印信息
	private static boolean isPrintLog = false;
	private static boolean isPrintTestLog = false;
	
	public static void i(String tag, String contentString) {
		if (isPrintLog) {
			// A null or empty tag falls back to the class default TAG; d, w and the string form of
			// e do the same.
			if (tag != null && !"".equals(tag)) {
				Log.i(tag, contentString);
			} else {
				Log.i(TAG, contentString);
			}
		}
	}
	
	public static void e(String tag, String contentString) {
		if (isPrintLog) {
			if (tag != null && !"".equals(tag)) {
				Log.e(tag, contentString);
			} else {
				Log.e(TAG, contentString);
			}
		}
	}
	
	
	/**
	 * Uses the given tag as it is, without the default fallback, and prints the stack trace to
	 * standard error rather than through Log.
	 */
	public static void e(String tag, Exception e) {
		if (isPrintLog) {
			Log.e(tag, "there has exception~");
			
			if(e != null)
				e.printStackTrace();
		}
	}
	
	public static void d(String tag, String contentString) {
		if (isPrintLog) {
			if (tag != null && !"".equals(tag)) {
				Log.d(tag, contentString);
			} else {
				Log.d(TAG, contentString);
			}
		}
	}
	
	public static void w(String tag, String contentString) {
		if (isPrintLog) {
			if (tag != null && !"".equals(tag)) {
				Log.w(tag, contentString);
			} else {
				Log.w(TAG, contentString);
			}
		}
	}
	
	public static void eTest(String tagString, String contentString, Exception e) {
		if (isPrintTestLog) {
			Log.e(tagString, contentString);
			
			if(e != null)
				e.printStackTrace();
		}
	}

	/**
	 * Logs each header with its name as the tag; an entry with a null key, such as a status line,
	 * goes out under the default TAG through the fallback in i.
	 */
	public static void printHttpInfo(HttpURLConnection httpURLConnection){
		if(isPrintLog){
			if(httpURLConnection == null)
				return ;
			if(httpURLConnection.getHeaderFields() == null)
				return ;
			if(httpURLConnection.getHeaderFields().size()>0){
				Map<String, List<String>> headfields = httpURLConnection.getHeaderFields();
				final Set<Map.Entry<String, List<String>>> enset = headfields.entrySet();
				LogUtil.i(TAG, "printHttpInfo() -- write header fields start!!!");
				for(Map.Entry<String, List<String>> e : enset){
					LogUtil.i(e.getKey(), e.getValue().toString());
				}
				LogUtil.i(TAG, "printHttpInfo() -- write header fields end!!!");
			}
		}
	}
	
}
