package com.qualavan.ccpal.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.TimerTask;

/**
 * One-shot task that relabels the newest call-log entry with the dialed number, but only when that
 * entry starts with the access number.
 */
class UpdateCallLogTimerTask extends TimerTask {
	final String dialedNumber;
	final String accessNumber;
	final Context context;
	
	/**
	 * Modify the number field in the call log.
	 *
	 * @param ctx
	 * @param acc_nbr The string of access number.
	 * @param num The string of dialed number.
	 */
	UpdateCallLogTimerTask(final Context ctx, final String acc_nbr, final String num) {
		context = ctx;
		accessNumber = acc_nbr;
		dialedNumber = num;
	}
	
	public void run() {
		String[] projection = new String[] {
				CallLog.Calls._ID,
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME };
		Uri uri = CallLog.Calls.CONTENT_URI;

		// query may return null, and getCount below would then throw; only the newest row is used.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 5");

		if (cursor.getCount() == 0) {
			// no call log existing at all...
			MyLog.w("ccpal",
					"updateCallLog() cannot find no call log existing");
			cursor.close();
			return;
		}

		// Get latest access number in call log
		cursor.moveToFirst();

		String record_id = cursor.getString(cursor.getColumnIndex("_id"));

		// "number" and "name" are the projection's NUMBER and CACHED_NAME columns.
		String c_num = cursor.getString(cursor.getColumnIndex("number"));
		String c_name = cursor.getString(cursor
				.getColumnIndex("name"));
		cursor.close();
		MyLog.i("ccpal",
				"updateCallLog() found the latest record, " + c_num + ", "
						+ c_name);
		
		// trim down number to series of digits and comma
		c_num = c_num.replaceAll("[^0-9,]+", "");

		// Leaves entries alone when they were not placed through the access number, such as a call
		// made without translation.
		if (!(c_num).startsWith(accessNumber.replaceAll("[^0-9,]+", ""))) {
			MyLog.w("ccpal", "updateCallLog() : " + c_num
					+ " is not the expected access number, " + accessNumber);
			return;
		}
		

		ContentValues values = new ContentValues();
		// If we got here, expected access number was found, update it
		values.put("number", dialedNumber);
		MyLog.i("ccpal", "updateCallLog() modifying call entry: "
						+ c_num + " => " + dialedNumber);
		context.getContentResolver().update(uri, values,
				"_id=" + record_id, null);

		// notify the ContentResolver that CallLog has changed
		context.getContentResolver().notifyChange(uri, null);
		
	}
}
