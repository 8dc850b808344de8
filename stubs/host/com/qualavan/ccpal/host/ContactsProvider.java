// Stand-in for the phone's contacts provider (authority "com.android.contacts"), reduced to the
// phone numbers of ContactsContract.CommonDataKinds.Phone (Phone.CONTENT_URI) with the columns the
// app reads. A row inserted without a sort key sorts by its display name, and one without a contact
// id is its own contact.
package com.qualavan.ccpal.host;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends TableProvider {
	@Override
	protected String table() {
		return "phones";
	}

	@Override
	protected String columns() {
		return Phone.CONTACT_ID + " INTEGER, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.SORT_KEY_PRIMARY + " TEXT, "
				+ Phone.NUMBER + " TEXT";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		if (!v.containsKey(Phone.SORT_KEY_PRIMARY)) {
			v.put(Phone.SORT_KEY_PRIMARY, v.getAsString(Phone.DISPLAY_NAME));
		}
		Uri row = super.insert(uri, v);
		if (row != null && !v.containsKey(Phone.CONTACT_ID)) {
			// A row without a contact id gets its own _id as the contact id.
			db.execSQL("UPDATE phones SET " + Phone.CONTACT_ID + "=_id WHERE _id=" + row.getLastPathSegment());
		}
		return row;
	}
}
