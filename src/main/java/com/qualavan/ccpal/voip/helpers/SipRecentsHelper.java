/*
 * Writes rows into the system call log through the content resolver, with the same fields for both
 * directions. SipCallHelper.callBack uses insertCall to log a callback as an outgoing call before
 * it starts.
 */
package com.qualavan.ccpal.voip.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog.Calls;

/**
 * Helper class for adding call to recents.
 *
 */
public class SipRecentsHelper {
    /**
     * Adds an outgoing row stamped with the current time, zero duration, NEW set to 0 and blank
     * cached contact fields. It needs the call-log write permission, and without it the insert
     * throws SecurityException, which callBack catches and logs.
     */
    public static void insertCall(Context activity, String number) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.DATE, System.currentTimeMillis());
        values.put(Calls.NEW, 0);
        values.put(Calls.DURATION, 0);
        values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
        values.put(Calls.CACHED_NAME, "");
        values.put(Calls.CACHED_NUMBER_TYPE, 0);
        values.put(Calls.CACHED_NUMBER_LABEL, "");
        activity.getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    /**
     * Writes an incoming call log row with zero duration, marked as already seen.
     */
    public static void insertRecv(Context activity, String number) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.DATE, System.currentTimeMillis());
        values.put(Calls.NEW, 0);
        values.put(Calls.DURATION, 0);
        values.put(Calls.TYPE, Calls.INCOMING_TYPE);
        values.put(Calls.CACHED_NAME, "");
        values.put(Calls.CACHED_NUMBER_TYPE, 0);
        values.put(Calls.CACHED_NUMBER_LABEL, "");
        activity.getContentResolver().insert(Calls.CONTENT_URI, values);
    }
}
