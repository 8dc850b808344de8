/*
 * Covers when ads appear. The banner on the main screen is requested for card id 1 and not for id
 * 2, and a call that the interceptor rewrote brings up the full-screen ad page once the phone is
 * idle again, with the main screen following. Phone-state changes are sent as broadcasts, and the
 * main looper is drained after each one so that receivers have run before the checks. A shadow
 * WebView records the URL and form body that the ad page posts, so the request parameters can be
 * checked.
 */
package com.qualavan.ccpal.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.qualavan.ccpal.C;
import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.AdFullActivity;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdInterceptorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Keeps what the page posts; Robolectric's WebView drops postUrl. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static because Robolectric creates the shadow instance and the test has no handle on it.
		 */
		static String url, body;

		@Implementation
		protected void postUrl(String u, byte[] data) {
			url = u;
			// Decoded with the platform default charset; the body compared below is plain ASCII,
			// so this gives the same text.
			body = new String(data);
		}
	}

	/**
	 * Stores an enabled card with the given id, opens the main screen and returns the AdView
	 * inside the banner component; its last ad request shows whether a load was made.
	 */
	private AdView banner(int cardId) throws Exception {
		CardInfo card = InterceptorTest.card(true);
		card.Card_id = cardId;
		StorageUtils.insertCard(app, card);
		MainActivity main = new Phone().start(new Intent(app, MainActivity.class));
		return Phone.find(main.findViewById(R.id.compAdGoogle), AdView.class);
	}

	@Test
	public void cardOneLoadsTheBanner() throws Exception {
		assertNotNull(banner(1).getLastAdRequest());
	}

	@Test
	public void otherCardsLoadNoBanner() throws Exception {
		assertNull(banner(2).getLastAdRequest());
	}

	private void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Idling the main looper delivers the broadcast to its receivers before the caller checks
		// any result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void rewrittenCallEndingOpensTheAdPageThenTheMainScreen() throws Exception {
		// A second card with id 7, deactivated, is stored alongside the enabled one; the expected
		// body below lists it as card_list=7;0.
		CardInfo other = InterceptorTest.card(false);
		other.Card_id = 7;
		other.Activated = false;
		StorageUtils.insertCard(app, other);
		StorageUtils.insertCard(app, InterceptorTest.card(true));
		StorageUtils.setClientId(app, "ad-client");
		Phone phone = new Phone();

		// The UK number is rewritten through the enabled card, which sets
		// AdInterceptor.IS_TRANSLATE for the ad that follows the call.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER,
				InterceptorTest.UK), null);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		// Going off-hook starts nothing; the ad waits until the call ends.
		assertNull(shadowOf(app).getNextStartedActivity());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals(AdFullActivity.class.getName(), ad.getComponent().getClassName());
		// The flag is cleared once the ad page is started, which is why the next IDLE below starts
		// nothing.
		assertFalse(AdInterceptor.IS_TRANSLATE);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE); // one ad per rewritten call
		assertNull(shadowOf(app).getNextStartedActivity());

		// The receiver's start was taken above; the list of starts for a result keeps its own copy.
		AdFullActivity page = phone.start(ad);
		shadowOf(page).getNextStartedActivityForResult();
		assertEquals(C.URL_SERVER_AD_URL, PostingWebView.url);
		assertEquals("client_id=ad-client&ad_type=FULL&card_active=1&card_list=7;0", PostingWebView.body);
		// Advancing the clock by 1.9 s runs the page's delayed steps, and no further start is
		// recorded on the application in that time; settle(300) then returns the activity in
		// front, which is the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(MainActivity.class, phone.settle(300).getClass());
	}
}
