/*
 * Exercises the CPS settings screens. Once activation data and a network state are in place, the
 * services screen shows the account, stores the VoIP or callback choice, and opens the account
 * pages in WebViewActivity with the SIP signal appended. Without a SIP signal it hides the account
 * rows. The CPS card screen stores its three switches. The public static network helper fakes
 * Wi-Fi and mobile connectivity and is reused by other tests.
 */
package com.qualavan.ccpal.voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.WebViewActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CfgCpsServicesActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Phone phone = new Phone();

	/** Wi-Fi and mobile data connected or not, as the phone reports them. */
	public static void network(Context c, boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each type gets its own NetworkInfo: connected or disconnected by the flag, subtype 0,
		// available, and isConnected matching the flag.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the row's inner button and returns the activity the screen started in response, or
	 * null if none; reading it also takes it off the shadow's queue, so each tap sees only its own
	 * start.
	 */
	private static Intent tap(Activity a, int row) {
		a.findViewById(row).findViewById(R.id.lyItembtn).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * For rows that open a web page: asserts that the target is WebViewActivity and returns its
	 * URL extra.
	 */
	private static String url(Activity a, int row) {
		Intent i = tap(a, row);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra(WebViewActivity.URL);
	}

	@Test
	public void showsAccountStoresChoicesAndOpensPages() throws Exception {
		String number = "14165550111";
		// Leaves an activated account on the local server and stores the CPS card for this number,
		// so the screen has a balance and a phone to show.
		SipInitActivityTest.activated(app, number);
		network(app, true, true);
		CfgCpsServicesActivity s = phone.start(new Intent(app, CfgCpsServicesActivity.class));
		// The balance arrives asynchronously, so this waits up to 300 rounds of 100 ms for the
		// field to fill.
		for (int i = 0; i < 300 && text(s, R.id.tvAccBal).isEmpty(); i++) phone.settle(100);
		assertEquals("5.00", text(s, R.id.tvAccBal));
		assertEquals(number, text(s, R.id.tvPhone));
		// With Wi-Fi connected, the status reads as Wi-Fi OK.
		assertEquals(s.getString(R.string.lb_cps_cfg_Status_WI_FI_OK), text(s, R.id.tvStatus));

		// Read once; it is expected at the end of every account page URL below.
		String signal = SipStorageUtils.getSipSignal(app);
		s.findViewById(R.id.cfgUseCallback).performClick();
		assertTrue(SipStorageUtils.getUseCallularCallOnly(app));
		// The rate page carries the chosen mode as a query: option=CALLBACK here, and option=VOIP
		// after the switch.
		assertEquals(SipConfig.URL_PAGE_RATES() + signal + "?option=CALLBACK", url(s, R.id.cpsCheckRate));
		s.findViewById(R.id.cfgUseVoip).performClick();
		assertFalse(SipStorageUtils.getUseCallularCallOnly(app));
		assertEquals(SipConfig.URL_PAGE_RATES() + signal + "?option=VOIP", url(s, R.id.cpsCheckRate));
		// The two choices act as a pair: the chosen one shows the checked drawable and the other
		// shows the plain one.
		assertEquals(R.drawable.checked, shadowOf(s.findViewById(R.id.cfgUseVoip).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.check, shadowOf(s.findViewById(R.id.cfgUseCallback).getBackground()).getCreatedFromResId());
		// tap is used here only to click; the returned intent is not needed.
		tap(s, R.id.cfgUseWifiCallOnly);
		assertTrue(SipStorageUtils.getUseWifiOnly(app));

		assertEquals(SipConfig.URL_PAGE_TOP_ACCOUNT() + signal, url(s, R.id.cpsAccountService));
		assertEquals(SipConfig.URL_PAGE_XDRS() + signal, url(s, R.id.cpsXdrs));
		// Only the end of the user guide URL is matched, so the check holds whatever comes before
		// that path.
		assertTrue(url(s, R.id.cpsUserGuide).endsWith("/cps/android/index.html"));
		assertEquals(SipInitActivity.class.getName(), tap(s, R.id.cpsReInitApp).getComponent().getClassName());
	}

	@Test
	public void withoutSipSignalShowsTheCardPhoneAndHidesAccountRows() throws Exception {
		CardInfo card = new CardInfo();
		card.Card_name = app.getString(R.string.lb_cps_cfg_card_name);
		card.Phone_number = "14165550112";
		StorageUtils.insertCard(app, card);
		// Without a SIP signal, the phone shown comes from the card at position 0, which is passed
		// in the pos extra.
		CfgCpsServicesActivity s = phone.start(new Intent(app, CfgCpsServicesActivity.class).putExtra("pos", 0));
		phone.settle(300);
		assertEquals("14165550112", text(s, R.id.tvPhone));
		// Every account-dependent row is hidden, and only the re-initialise row stays visible.
		for (int id : new int[] { R.id.lyAccBal, R.id.lyStatus, R.id.cpsAccountService, R.id.cpsCheckRate, R.id.cpsXdrs, R.id.cpsUserGuide }) {
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, s.findViewById(R.id.cpsReInitApp).getVisibility());
	}

	@Test
	public void cpsCardSwitchesAreStored() throws Exception {
		// Each first tap turns a switch on, as the asserts show; the second tap on the cellular
		// switch turns it off again.
		CfgSettingCpsCardActivity s = phone.start(new Intent(app, CfgSettingCpsCardActivity.class));
		tap(s, R.id.cfgLocalCallEn);
		tap(s, R.id.cfgUseCallularCallOnly);
		tap(s, R.id.cfgUseWifiCallOnly);
		assertTrue(SipStorageUtils.getSetLocalCallEnable(app));
		assertTrue(SipStorageUtils.getUseCallularCallOnly(app));
		assertTrue(SipStorageUtils.getUseWifiOnly(app));
		// The cellular switch's label changes to its true text.
		assertTrue(Phone.texts(s.getWindow().getDecorView()).contains(s.getString(R.string.lb_cps_cfg_use_callular_call_only_true)));
		tap(s, R.id.cfgUseCallularCallOnly);
		assertFalse(SipStorageUtils.getUseCallularCallOnly(app));
	}
}
