/*
 * Drives the contacts tab of MainActivity under Robolectric. Contacts are inserted through the
 * content resolver, the activity is started, and the list is read back row by row through rows().
 * The first test checks the letter sections, a jump from the letter strip, search by name and by
 * number, and the call placed from a row. The second test swaps in a provider whose first query
 * fails and checks that the list still fills. Before starting the activity, each test stores an
 * activated card and records the contacts tab as the last one closed.
 */
package com.qualavan.ccpal.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.host.ContactsProvider;
import com.qualavan.ccpal.receivers.InterceptorTest;
import com.qualavan.ccpal.widgets.CcpalListView;
import com.qualavan.ccpal.widgets.CompCommonLetterListView;
import com.qualavan.ccpal.widgets.CompTableBarBottom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeopleFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes one phone row through the app's content resolver, so it lands in whichever provider
	 * holds the contacts authority at that moment; this is why the second test registers Busy
	 * before calling it.
	 */
	private void contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		app.getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	/** The rows as shown: the letter header where there is one, the name, the number. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convert view inflates a fresh row for each position, so each header's
			// visibility reflects only the adapter's choice for that position. For example, Anna
			// Avery follows Alice Adams and so prints with no "[A]".
			View v = a.getView(i, null, list);
			TextView letter = (TextView) v.findViewById(R.id.tvLetter);
			sb.append(letter.getVisibility() == View.VISIBLE ? "[" + letter.getText() + "]" : "")
					.append(((TextView) v.findViewById(R.id.tvName)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.tvPhone)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void contactsInLetterSectionsSearchJumpAndCall() throws Exception {
		StorageUtils.insertCard(app, InterceptorTest.card(true));
		com.qualavan.ccpal.Phone phone = new com.qualavan.ccpal.Phone();
		contact("Bob Brown", "2125550100");
		contact("Zed Zulu", "+44 20 7946 0000");
		contact("Alice Adams", "4165551111");
		contact("7-Eleven", "18005550199");
		contact("Anna Avery", "33142000000");
		StorageUtils.setLastCloseIndex(app, CompTableBarBottom.INDEX_CONCTACTS);
		MainActivity main = phone.start(new Intent(app, MainActivity.class));
		phone.settle(300);

		CompCommonLetterListView letters = (CompCommonLetterListView) main.findViewById(R.id.letterView);
		ListView list = com.qualavan.ccpal.Phone.find((ViewGroup) letters.getParent(), CcpalListView.class);
		// Rows are sorted by name, not by insertion order. The name starting with a digit goes
		// under "#" ahead of the letters, and only the first row of each letter shows its header.
		assertEquals("[#]7-Eleven 18005550199;[A]Alice Adams 4165551111;Anna Avery 33142000000;"
				+ "[B]Bob Brown 2125550100;[Z]Zed Zulu +44 20 7946 0000;", rows(list));

		// touching B jumps to Bob and shows the letter
		float y = 2.5f * letters.getHeight() / 27;
		long now = SystemClock.uptimeMillis();
		// The strip is taken as 27 equal cells, "#" then A to Z. A touch 2.5 cells down lands in
		// the middle of the third cell, B, which matches list position 3: rows 0 to 2 are the "#"
		// entry, Alice and Anna.
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		phone.settle(100);
		assertEquals(3, list.getSelectedItemPosition());
		assertEquals("B", ((TextView) main.findViewById(R.id.dialog)).getText().toString());

		EditText search = (EditText) main.findViewById(R.id.input_search_query);
		// The filter runs on the Done action. "an" leaves one row, which still shows "[A]" because
		// sections are worked out again over the filtered rows.
		search.setText("an");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("[A]Anna Avery 33142000000;", rows(list));
		// Digits match inside the stored number as formatted, spaces and all.
		search.setText("7946");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("[Z]Zed Zulu +44 20 7946 0000;", rows(list));

		// The row is inflated again from the adapter rather than taken from the screen, so this
		// click only works if getView itself sets the handler.
		list.getAdapter().getView(0, null, list).findViewById(R.id.lyPeople).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number reaches the call intent exactly as stored, with its "+" and spaces.
		assertEquals("+44 20 7946 0000", call.getData().getSchemeSpecificPart());
	}

	/** Contacts that are busy at the first query. */
	public static class Busy extends ContactsProvider {
		/**
		 * Post-decrement: the first query sees 1 and throws, and every later query sees 0 or less
		 * and goes on to ContactsProvider. Inserts are not overridden and always pass through.
		 */
		private int busy = 1;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (busy-- > 0) throw new IllegalStateException("busy");
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void contactsBusyAtFirstAreReadAgain() throws Exception {
		StorageUtils.insertCard(app, InterceptorTest.card(true));
		com.qualavan.ccpal.Phone phone = new com.qualavan.ccpal.Phone();
		// Registered before contact() so that the insert and every query go through Busy.
		Robolectric.setupContentProvider(Busy.class, ContactsContract.AUTHORITY);
		contact("Bob Brown", "2125550100");
		StorageUtils.setLastCloseIndex(app, CompTableBarBottom.INDEX_CONCTACTS);
		MainActivity main = phone.start(new Intent(app, MainActivity.class));
		phone.settle(300);

		View letters = main.findViewById(R.id.letterView);
		ListView list = com.qualavan.ccpal.Phone.find((ViewGroup) letters.getParent(), CcpalListView.class);
		// Bob showing within the 300 ms settle means the fragment queried again after the first
		// read threw.
		assertEquals("[B]Bob Brown 2125550100;", rows(list));
	}
}
