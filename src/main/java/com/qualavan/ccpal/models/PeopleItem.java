/*
 * A contact entry whose name and phone setters replace a null or empty value with the localized
 * unknown-name label. Because phone is public, assigning it directly skips that fallback.
 */
package com.qualavan.ccpal.models;

import android.content.Context;

import com.qualavan.ccpal.R;

public class PeopleItem {
	private String name;
	public String phone, sortKey;
	public int contact_id;

	public void setName(Context context, String name) {
		if (name == null || name.length() == 0) {
			this.name = context.getString(R.string.lb_unkown_name);
		} else {
			this.name = name;
		}
	}

	public String getName() {
		return name;
	}

	public void setPhone(Context context, String phone) {
		if (phone == null || phone.length() == 0) {
			// A missing phone also falls back to the unknown-name label, not to an empty string.
			this.phone = context.getString(R.string.lb_unkown_name);
		} else {
			this.phone = phone;
		}
	}

	public String getPhone() {
		return phone;
	}

}
