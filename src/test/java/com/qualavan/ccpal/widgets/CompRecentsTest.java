/*
 * Robolectric tests of the recents tab. Calls are inserted into the call log through the
 * ContentResolver, the main screen opens on recents, and each adapter row is rendered and reduced
 * by row to its name, time and type-icon resource id for comparison. One test checks that the list
 * is newest first, that calls logged while the screen is open appear after leaving the tab and
 * coming back, and that tapping a row dials its number. The other puts Denied in place of the call
 * log and checks the toast and the empty list.
 */
package com.qualavan.ccpal.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.host.CallLogProvider;
import com.qualavan.ccpal.receivers.InterceptorTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompRecentsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Base call time in milliseconds; later calls are one or more whole minutes after it, so they
	 * differ even in the minute-precision format the list uses.
	 */
	private static final long T = 1700000000000L;

	/**
	 * name may be null; such a row shows its number instead, as the first recents assertions
	 * expect.
	 */
	private void logCall(String number, String name, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, date);
		app.getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	/** A row as shown: name, time and the drawable of its type icon. */
	private static String row(ListAdapter a, int i) {
		// Each row is rendered fresh with no view to recycle; a row whose icon has no drawable
		// reports 0 in place of a resource id.
		View v = a.getView(i, null, null);
		ImageView icon = (ImageView) v.findViewById(R.id.ivCallType);
		return ((TextView) v.findViewById(R.id.tvName)).getText() + " " + ((TextView) v.findViewById(R.id.tvTime)).getText()
				+ " " + (icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recentsShowNewestFirstAddLaterCallsOnTopAndCallOnTap() throws Exception {
		StorageUtils.insertCard(app, InterceptorTest.card(true));
		Phone phone = new Phone();
		logCall("4165551111", "Alice", Calls.INCOMING_TYPE, T);
		logCall("2125550100", null, Calls.MISSED_TYPE, T + 60000);
		StorageUtils.setLastCloseIndex(app, CompTableBarBottom.INDEX_RECENTS);
		MainActivity main = phone.start(new Intent(app, MainActivity.class));
		phone.settle(300);

		CcpalListView list = Phone.find(Phone.find(main.findViewById(R.id.mainContainer), CompRecents.class), CcpalListView.class);
		// The expected times are formatted with this pattern, so it has to match the one the list
		// shows for a test to pass.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ListAdapter a = list.getAdapter();
		assertEquals(2, a.getCount());
		assertEquals("2125550100 " + df.format(new Date(T + 60000)) + " " + R.drawable.phone_record_miss_call, row(a, 0));
		assertEquals("Alice " + df.format(new Date(T)) + " " + R.drawable.phone_record_in_call, row(a, 1));

		// two calls made while the app is open come on top, newest first
		logCall("442079460000", "Bob", Calls.OUTGOING_TYPE, T + 120000);
		logCall("33142000000", "Carol", Calls.OUTGOING_TYPE, T + 180000);
		// Switching to the keypad and back is what brings the two new calls into the list.
		main.findViewById(R.id.lyKeypad).performClick();
		phone.settle(200);
		main.findViewById(R.id.lyRecents).performClick();
		phone.settle(200);
		// The adapter is fetched again, since the list shown after the tab switch may use a new
		// one.
		a = list.getAdapter();
		assertEquals(4, a.getCount());
		assertEquals("Carol " + df.format(new Date(T + 180000)) + " " + R.drawable.phone_record_out_call, row(a, 0));
		assertEquals("Bob " + df.format(new Date(T + 120000)) + " " + R.drawable.phone_record_out_call, row(a, 1));
		assertEquals("2125550100 " + df.format(new Date(T + 60000)) + " " + R.drawable.phone_record_miss_call, row(a, 2));

		// Row 1 is Bob's call, so the tap must start ACTION_CALL with his number.
		a.getView(1, null, list).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("442079460000", call.getData().getSchemeSpecificPart());
	}

	/** The call log when the app may not read it; it stops a reader that keeps asking. */
	public static class Denied extends CallLogProvider {
		/**
		 * Counts queries: each throws SecurityException, but the twenty-first throws
		 * AssertionError so that a retry loop cannot run forever.
		 */
		private int queries;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (++queries > 20) throw new AssertionError("asked " + queries + " times");
			throw new SecurityException("Permission Denial: reading call log");
		}
	}

	@Test
	public void unreadableCallLogEndsTheLoadAfterThreeRetries() throws Exception {
		StorageUtils.insertCard(app, InterceptorTest.card(true));
		Phone phone = new Phone();
		// Registered under the call log authority, so every recents load fails with
		// SecurityException.
		Robolectric.setupContentProvider(Denied.class, CallLog.AUTHORITY);
		StorageUtils.setLastCloseIndex(app, CompTableBarBottom.INDEX_RECENTS);
		MainActivity main = phone.start(new Intent(app, MainActivity.class));
		phone.settle(300);
		// The toast ending in 3 shows the load gave up on its third retry, well below Denied's
		// limit of 20.
		assertEquals("Waiting resource...3", ShadowToast.getTextOfLatestToast());
		CcpalListView list = Phone.find(Phone.find(main.findViewById(R.id.mainContainer), CompRecents.class), CcpalListView.class);
		assertEquals(0, list.getAdapter().getCount());
	}
}
