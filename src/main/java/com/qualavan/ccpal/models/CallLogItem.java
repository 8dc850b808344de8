package com.qualavan.ccpal.models;

import android.content.Context;

import com.qualavan.ccpal.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the phone's call log, as shown in the recent-calls list.
 */
public class CallLogItem {
	public int id;
	public String phone;
	/** drawable of the call type icon; 0 when the type is none of outgoing, incoming, missed */
	public int callType;
	private String name;
	private String dateTime;

	/**
	 * Null or empty name falls back to the phone number, then to the unknown-name label.
	 */
	public void setName(Context context, String name) {
		// Set phone before calling this, or the phone fallback is skipped.
		if (name != null && name.length() > 0) {
			this.name = name;
		} else if (phone != null && phone.length() > 0) {
			this.name = phone;
		} else {
			this.name = context.getString(R.string.lb_unkown_name);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * @param dateInMilli the call log's DATE column, milliseconds since the epoch
	 */
	public void setDateTime(String dateInMilli) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A null or non-numeric string throws NumberFormatException. The device's time zone
		// applies, so "0" gives 1970-01-01 00:00 only where that zone is UTC.
		dateTime = df.format(new Date(Long.parseLong(dateInMilli)));
	}

	public String getDateTime() {
		return dateTime;
	}
}
