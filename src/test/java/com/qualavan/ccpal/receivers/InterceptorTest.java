/*
 * Tests the outgoing-call receiver that rewrites international numbers to go through a calling
 * card. It sends the system's ordered NEW_OUTGOING_CALL broadcast and reads the result data left
 * by the receivers. The card helper builds the Toronto card that the ad tests reuse. The static
 * IS_TRANSLATE flag set by the receiver is reset before and after every test so it cannot leak
 * between them. The cases cover a rewrite with call-log relabelling, numbers left alone, a
 * disabled card's exception countries, and the conditions that stop rewriting.
 */
package com.qualavan.ccpal.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InterceptorTest {
	public static final String UK = "+442079460000";
	/**
	 * What UK becomes through the card: 18005551234 then ",,1234#" then 011, then 442079460000
	 * without its +, then the # ending.
	 */
	public static final String UK_DIAL = "18005551234,,1234#011442079460000#";
	private final Application app = RuntimeEnvironment.getApplication();

	/** The card of the issue: Toronto home, access number, PIN separator, 011 dialled, ending #. */
	public static CardInfo card(boolean enabled) {
		CardInfo card = new CardInfo();
		card.Card_name = "Test Card";
		card.Phone_number = "14165550000";
		card.Access_number = "18005551234";
		card.Separator = ",,1234#";
		card.Intl_prefix = "011";
		card.Dialing_intl_prefix = true;
		card.Ending = "#";
		card.Activated = true;
		card.Enabled = enabled;
		return card;
	}

	@Before
	@After
	public void clearAdMark() {
		AdInterceptor.IS_TRANSLATE = false;
	}

	/** The system's NEW_OUTGOING_CALL broadcast; returns the number the call goes out with. */
	private String dial(String number) {
		// A one-element array lets the anonymous receiver hand back its value, since a local it
		// captures must be effectively final.
		final String[] out = { null };
		Intent i = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The final receiver runs after all the others, so its getResultData is the number after
		// any rewrite; the initial data is the dialled number, as the system sends it.
		app.sendOrderedBroadcast(i, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent in) {
				out[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered delivery happens on the main looper, so the looper must be drained before out[0]
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return out[0];
	}

	private String lastLogged() {
		// DEFAULT_SORT_ORDER puts the newest entry first, so moveToFirst reads the latest call; an
		// empty log gives null.
		Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null, null, null, Calls.DEFAULT_SORT_ORDER);
		String number = c.moveToFirst() ? c.getString(c.getColumnIndex(Calls.NUMBER)) : null;
		c.close();
		return number;
	}

	@Test
	public void rewritesInternationalCallAndRelabelsItInTheCallLog() throws Exception {
		CardInfo card = card(true);
		card.Access_number = "+18005551234"; // typed with "+"
		StorageUtils.insertCard(app, card);
		Phone phone = new Phone();
		phone.start(new Intent(app, MainActivity.class));

		// The + typed in the access number stays at the front of the rewritten string.
		assertEquals("+" + UK_DIAL, dial(UK));

		// the phone logs the call under the number it dialled; the app relabels it
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, "+" + UK_DIAL);
		v.put(Calls.DATE, System.currentTimeMillis());
		v.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		app.getContentResolver().insert(Calls.CONTENT_URI, v);
		// Polls up to 50 rounds of 100 ms because the relabelling happens some time after the
		// insert; the assert below fails if it never does.
		for (int i = 0; i < 50 && !UK.equals(lastLogged()); i++) {
			phone.settle(100);
		}
		assertEquals(UK, lastLogged());
		// One rewritten call counts as one dial.
		assertEquals(1, StorageUtils.getDialCount(app));
		assertTrue(AdInterceptor.IS_TRANSLATE);
	}

	@Test
	public void leavesHomeTollFreeShortAndTranslatedNumbersAlone() {
		StorageUtils.insertCard(app, card(true));
		// A local Toronto number, a toll-free number, a short service number and a string already
		// in dialled form must all come back unchanged.
		for (String n : new String[] { "4165551111", "18005550199", "611", UK_DIAL }) {
			assertEquals(n, dial(n));
		}
		assertEquals(0, StorageUtils.getDialCount(app));
		assertFalse(AdInterceptor.IS_TRANSLATE);
	}

	@Test
	public void disabledCardRewritesOnlyItsExceptionCountries() {
		CardInfo card = card(false);
		// insertCard returns the card's position, which is needed below to update it in place.
		int pos = StorageUtils.insertCard(app, card);
		assertEquals(UK, dial(UK));
		// With gb in Dis_except, the disabled card still rewrites calls to that country, so the UK
		// number now goes out in dialled form.
		card.Dis_except = "gb";
		StorageUtils.updateCard(app, pos, card);
		assertEquals(UK_DIAL, dial(UK));
	}

	@Test
	public void noActivatedCardToastsAndNativeDialerSwitchOffLeavesCalls() {
		// With no card stored, the call goes out unchanged and a custom toast asks the user to
		// activate.
		assertEquals(UK, dial(UK));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals("Please activate or re-activate Calling Card Pal", toast.getText().toString());

		StorageUtils.insertCard(app, card(true));
		// Turning the native-dialer switch off leaves numbers unchanged even with an enabled,
		// activated card.
		StorageUtils.setAffectNativeDialer(app, false);
		assertEquals(UK, dial(UK));
		assertFalse(AdInterceptor.IS_TRANSLATE);
	}
}
