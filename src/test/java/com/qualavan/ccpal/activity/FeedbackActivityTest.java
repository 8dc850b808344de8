/*
 * Tests the feedback screen built from the activated card. The header shows the card's name. The
 * rows mail the card or support through a chooser, open the card's site in WebViewActivity, or
 * send a bug report whose body is the log cache. open() stores a card and starts the screen. tap()
 * clicks a row's inner button and returns the intent that was started. mail() unwraps the chooser
 * and checks its single recipient. The second test shows that a missing email or site hides the
 * matching row.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Inserts an activated card with the given email and site, then starts the screen on it.
	 */
	private FeedbackActivity open(String email, String site) throws Exception {
		CardInfo card = new CardInfo();
		card.Card_name = "Test Card";
		card.Card_email = email;
		card.Card_website = site;
		card.Activated = true;
		StorageUtils.insertCard(ctx, card);
		return new Phone().start(new Intent(ctx, FeedbackActivity.class));
	}

	private Intent tap(FeedbackActivity screen, int row) {
		screen.findViewById(row).findViewById(R.id.lyItembtn).performClick();
		// getNextStartedActivity consumes the recorded intent, so each tap sees only the one it
		// caused.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The mail inside the chooser that the row opened. */
	private Intent mail(Intent chooser, String to) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { to }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return mail;
	}

	@Test
	public void rowsMailTheCardAndSupportOpenTheSiteAndReportBugs() throws Exception {
		StorageUtils.setClientId(ctx, "client-9");
		FeedbackActivity screen = open("help@card.example", "http://card.example");
		assertEquals("Test Card", Phone.texts(screen.findViewById(R.id.tvCardName)).trim());

		assertEquals("Feedback about <Test Card> via Calling Card Pal",
				mail(tap(screen, R.id.lbCardEmail), "help@card.example").getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Feedback about Calling Card Pal",
				mail(tap(screen, R.id.lbCcpalEmail), "support@mail.example").getStringExtra(Intent.EXTRA_SUBJECT));

		Intent site = tap(screen, R.id.lbCardWebSite);
		assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://card.example", site.getStringExtra(WebViewActivity.URL));

		// A line is logged first. The report body must equal the whole log cache at the moment of
		// tapping.
		MyLog.i("ccpal", "before the report");
		Intent bug = mail(tap(screen, R.id.setBugReport), "support@mail.example");
		// The subject ends with the client id stored at the start of the test.
		assertEquals("ccpal bug report for client-9", bug.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(MyLog.getLogCache(), bug.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cardWithoutEmailOrSiteHidesTheirRows() throws Exception {
		// An empty email and a null website both count as missing. Only the support row stays.
		FeedbackActivity screen = open("", null);
		assertEquals(View.GONE, screen.findViewById(R.id.lyCardEmail).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lyCardWebSite).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lbCcpalEmail).getVisibility());
	}
}
