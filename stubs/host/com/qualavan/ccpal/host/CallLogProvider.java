// Stand-in for the phone's call log provider (android.provider.CallLog.Calls, authority "call_log"):
// the calls table with the columns the app reads and writes.
package com.qualavan.ccpal.host;

import android.provider.CallLog.Calls;

public class CallLogProvider extends TableProvider {
	@Override
	protected String table() {
		return "calls";
	}

	@Override
	protected String columns() {
		return Calls.NUMBER + " TEXT, " + Calls.DATE + " INTEGER, " + Calls.DURATION + " INTEGER, "
				+ Calls.TYPE + " INTEGER, " + Calls.NEW + " INTEGER, " + Calls.CACHED_NAME + " TEXT, "
				+ Calls.CACHED_NUMBER_TYPE + " INTEGER, " + Calls.CACHED_NUMBER_LABEL + " TEXT";
	}
}
