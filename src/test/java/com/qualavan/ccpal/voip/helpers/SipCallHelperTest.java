/*
 * Tests how the SIP call helper routes a dialled number. Over VoIP it opens the call screen with
 * the + removed. Numbers in the card's exception countries go to the system dialer, and a missing
 * network, or no Wi-Fi when Wi-Fi only is set, stops the call with a toast. In callback mode the
 * server is asked to call back and the outcome is toasted. Calls are triggered by starting the
 * invisible SipEmptyActivity with the number, and the started intent is read from its shadow. A
 * last test calls the private removelog through reflection.
 */
package com.qualavan.ccpal.voip.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.CallLog.Calls;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.CallActivity;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.activity.CfgCpsServicesActivityTest;
import com.qualavan.ccpal.voip.activity.SipEmptyActivity;
import com.qualavan.ccpal.voip.activity.SipInitActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SipCallHelperTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Phone phone = new Phone();

	/** The CPS card activated for the phone +1 416 555 0120; the card's exception list as given. */
	private void cpsCard(String enExcept) {
		CardInfo card = new CardInfo();
		card.Card_name = app.getString(R.string.lb_cps_cfg_card_name);
		card.Phone_number = "14165550120";
		card.Activated = card.Enabled = true;
		// En_except lists countries excepted from VoIP; with jp, +81 numbers go to the system
		// dialer.
		card.En_except = enExcept;
		StorageUtils.insertCard(app, card);
		SipStorageUtils.setSipPhone(app, card.Phone_number);
	}

	/** The intent that the invisible call page started for the number, or null. */
	private Intent dial(String number) throws Exception {
		Activity empty = phone.start(new Intent(app, SipEmptyActivity.class).putExtra("phone", number));
		// Null when the page started nothing, as when a call is stopped for lack of network.
		return shadowOf(empty).getNextStartedActivity();
	}

	@Test
	public void voipCallOpensCallScreenWithTranslatedNumber() throws Exception {
		cpsCard("");
		// a tablet: Wi-Fi, and no mobile radio
		CfgCpsServicesActivityTest.network(app, true, false);
		// Removing the mobile entry entirely models a device with no mobile radio, unlike one
		// whose mobile data is only disconnected.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Intent call = dial("+33142685300");
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		// +33142685300 goes out as 33142685300, with the plus dropped.
		assertEquals("33142685300", call.getStringExtra("dialedNumber"));
	}

	@Test
	public void exceptedNumbersGoToDialerAndMissingNetworkStopsTheCall() throws Exception {
		cpsCard("jp");
		CfgCpsServicesActivityTest.network(app, true, true);
		Intent system = dial("+81312345678");
		assertEquals(Intent.ACTION_CALL, system.getAction());
		// The dialer gets the number as typed, with the + encoded as %2B in the tel URI.
		assertEquals("tel:%2B81312345678", system.getDataString());

		CfgCpsServicesActivityTest.network(app, false, false);
		// With neither network connected, nothing is started and the no-network warning is shown.
		assertNull(dial("+33142685300"));
		assertEquals(app.getString(R.string.msg_cps_warn_no_network), ShadowToast.getTextOfLatestToast());

		CfgCpsServicesActivityTest.network(app, false, true);
		// Once Wi-Fi only is chosen, mobile data alone is not enough.
		SipStorageUtils.setUseWifiOnly(app, true);
		assertNull(dial("+33142685300"));
		assertEquals(app.getString(R.string.msg_cps_warn_no_wifi_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callbackAsksServerAndTellsResult() throws Exception {
		SipInitActivityTest.activated(app, "14165550122");
		SipStorageUtils.setUseCallularCallOnly(app, true);
		CfgCpsServicesActivityTest.network(app, false, true);
		MainActivity main = phone.start(new Intent(app, MainActivity.class));
		phone.settle(300);

		SipCallHelper.SipToCall(main, "+33142685300");
		// The server's last callback request carries the number without its + in the cld field.
		assertEquals("33142685300", Phone.server.lastRequest("callback/call").get("cld"));
		assertEquals(app.getString(R.string.msg_cps_callback_success), ShadowToast.getTextOfLatestToast());

		SipCallHelper.SipToCall(main, "+81312345678");
		// The server refuses the number in Japan with failure 5; the toast adds the number in
		// brackets and a retry hint.
		assertEquals(app.getString(R.string.msg_cps_callback_failed_5) + " - [81312345678] " + app.getString(R.string.msg_cps_retry),
				ShadowToast.getTextOfLatestToast());

		// a short number goes to the phone's dialer as dialed
		SipCallHelper.SipToCall(main, "112");
		// 112 is short, so it skips the server and goes to the dialer unchanged.
		assertEquals("tel:112", shadowOf(main).getNextStartedActivity().getDataString());

		// Kept so that an identity check can show that *1234567 sends no request.
		Object asked = Phone.server.lastRequest("callback/call");
		SipCallHelper.SipToCall(main, "*1234567");
		// A number starting with * is refused with failure 3 before any request is made.
		assertEquals(app.getString(R.string.msg_cps_callback_failed_3), ShadowToast.getTextOfLatestToast());
		assertTrue(asked == Phone.server.lastRequest("callback/call"));
	}

	@Test
	public void removelogLooksAtEachRowOfAOneCallLog() {
		// One call is logged; removelog is then called first for a number that is not in the log
		// and then for the logged one.
		SipRecentsHelper.insertCall(app, "+15145550000");
		for (String number : new String[] { "33142685300", "15145550000" }) {
			ReflectionHelpers.callStaticMethod(SipCallHelper.class, "removelog", ClassParameter.from(Context.class, app),
					ClassParameter.from(String.class, number));
		}
		// The log ends up empty, so the matching row was still found after the first call matched
		// nothing.
		assertEquals(0, app.getContentResolver().query(Calls.CONTENT_URI, null, null, null, null).getCount());
	}
}
