// Part of the stand-ins for the phone's own providers (see HostProviders): a ContentProvider over
// one in-memory SQLite table. Every URI of the authority means that table; a numeric last path
// segment picks the row with that _id, and a "limit" parameter caps the rows of a query. Changes
// are announced on the URI, as the phone does.
package com.qualavan.ccpal.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class TableProvider extends ContentProvider {
	protected SQLiteDatabase db;

	protected abstract String table();

	/** The column definitions of the table, after "_id INTEGER PRIMARY KEY AUTOINCREMENT". */
	protected abstract String columns();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + table() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns() + ")");
		return true;
	}

	/** Closes the table; a test may call it through Robolectric's ContentProviderController. */
	@Override
	public void shutdown() {
		db.close();
	}

	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("[0-9]+")) {
			return selection;
		}
		String byId = "_id=" + last;
		return selection == null || selection.length() == 0 ? byId : byId + " AND (" + selection + ")";
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(), projection, where(uri, selection), selectionArgs, null, null, sortOrder,
				uri.getQueryParameter("limit"));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(), null, values);
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		notifyChange(row);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = db.update(table(), values, where(uri, selection), selectionArgs);
		if (n > 0) {
			notifyChange(uri);
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = db.delete(table(), where(uri, selection), selectionArgs);
		if (n > 0) {
			notifyChange(uri);
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// The phone's call log gives a MIME type here; this stub gives null.
		return null;
	}
}
