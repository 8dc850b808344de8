/*
 * Keeps a size-bounded, in-memory text history of error, warning and info messages, and also sends
 * every message to Android logcat while DEBUG is true. Debug and verbose messages go to logcat
 * only. getLogCache returns the collected text, and addEntry drops the oldest entries to stay
 * within CACHE_LIMIT characters.
 */
package com.qualavan.ccpal.helpers;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class MyLog {
	static final int CACHE_LIMIT = 3000;
	static final String SEPARATOR = "<br>\n";
	static final boolean DEBUG = true;
	
	/**
	 * Every entry ends with SEPARATOR, so trimming can cut cleanly at entry boundaries.
	 */
	static volatile String cache = "";
	
	public static void e(String tag, String msg) {
		if(tag==null) return;
		if(msg==null) return;
		
		if(DEBUG){
			Log.e(tag, msg);
		}
		
		addEntry("[error] " + msg);
	}
	
	public static void w(String tag, String msg) {
		if(tag==null) return;
		if(msg==null) return;
		
		if(DEBUG){
			Log.w(tag, msg);
		}
		
		addEntry("[warn] " + msg);
	}
	
	public static void i(String tag, String msg) {
		if(tag==null) return;
		if(msg==null) return;
		
		if(DEBUG){
			Log.i(tag, msg);
		}
		
		addEntry(" " + msg);
	}
	
	public static void d(String tag, String msg) {
		if(tag==null) return;
		if(msg==null) return;
		
		if(DEBUG){
			Log.d(tag, msg);	
		}
	}
	
	public static void v(String tag, String msg) {
		if(tag==null) return;
		if(msg==null) return;
		
		if(DEBUG){	
			Log.v(tag, msg);
		}
	}	
	
	public static synchronized String getLogCache() {
		return cache;
	}

	private static synchronized void addEntry(String msg) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(new java.sql.Date(System.currentTimeMillis()));

		// Builds an entry such as "14:03:27[warn] msg<br>\n"; info entries have a leading space
		// instead of a tag.
		cache += time + msg + SEPARATOR;
		
		// Removes whole entries from the front. An entry that is longer than the limit on its own
		// is removed too, which leaves an empty cache.
		while(cache.length() > CACHE_LIMIT) {
			int idx = cache.indexOf(SEPARATOR);
			if(idx<0) {
				cache = "";				
				break;
			}
			cache = cache.substring(idx + SEPARATOR.length());
		}
	}	
}
