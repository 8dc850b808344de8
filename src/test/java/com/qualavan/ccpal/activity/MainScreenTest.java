/*
 * Tests the main screen's bottom bar and its status dot. start() stores an activated card only
 * when none exists yet, so a second start in the same test reuses the first card. assertTab checks
 * the pager's current page and that only that tab's label is blue while the rest are white. The
 * second test calls refreshDotState after each change to the SIP client id, the cellular-only flag
 * or the network state, then reads which drawable the dot was created from.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.widgets.CompTopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Tab views in pager order, so an index here equals a page number.
	 */
	private final int[] tabs = { R.id.lyRecents, R.id.lyContacts, R.id.lyKeypad, R.id.lyHome };

	private MainActivity start(String cardName) throws Exception {
		CardInfo card = new CardInfo();
		card.Card_name = cardName;
		card.Phone_number = "14165550000";
		card.Activated = true;
		card.Enabled = true;
		// The insert is skipped when a card is already activated, so the card name passed to a
		// later call in the same test has no effect.
		if (StorageUtils.getActivitedCard(ctx) == null) StorageUtils.insertCard(ctx, card);
		Phone phone = new Phone();
		MainActivity main = phone.start(new Intent(ctx, MainActivity.class));
		phone.settle(300);
		return main;
	}

	private void assertTab(MainActivity main, int page) {
		assertEquals(page, ((ViewPager) main.findViewById(R.id.mainContainer)).getCurrentItem());
		for (int i = 0; i < tabs.length; i++) {
			// Child 1 of each tab layout is its label TextView.
			TextView label = (TextView) ((LinearLayout) main.findViewById(tabs[i])).getChildAt(1);
			assertEquals("tab " + i, ctx.getResources().getColor(i == page ? R.color.blue : R.color.white),
					label.getCurrentTextColor());
		}
	}

	@Test
	public void bottomBarSwitchesPagesAndNextStartRestoresTheLastTab() throws Exception {
		MainActivity main = start("Test Card");
		assertEquals("Test Card", ((TextView) main.findViewById(R.id.lbHeader)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.lvDotStatus).getVisibility());
		// The dot is hidden for an ordinary card.
		assertTab(main, 2); // first start: keypad
		// Each tap moves the pager and recolours the labels.
		for (int page : new int[] { 0, 1, 3 }) {
			main.findViewById(tabs[page]).performClick();
			assertTab(main, page);
		}

		MainActivity again = start("Test Card");
		// The second start opens on tab 3, the last one tapped, rather than the keypad.
		assertTab(again, 3);
	}

	private int dot(MainActivity main) {
		CompTopBar bar = (CompTopBar) main.findViewById(R.id.compTopbar);
		// The refresh is called by hand because the state changes are made outside the screen.
		bar.refreshDotState();
		ImageView dot = (ImageView) bar.findViewById(R.id.lvDotStatus);
		assertEquals(View.VISIBLE, dot.getVisibility());
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void voipDotShowsRegistrationNetworkAndModeForTheCpsCard() throws Exception {
		SipStorageUtils.setSipClientId(ctx, "client-1");
		MainActivity main = start(ctx.getString(R.string.lb_cps_cfg_card_name));
		assertEquals(ctx.getString(R.string.lb_cps_cfg_card_name),
				((TextView) main.findViewById(R.id.lbHeader)).getText().toString());
		// With the CPS card and a set SIP client id, the dot is dot_sip_ok.
		assertEquals(R.drawable.dot_sip_ok, dot(main));

		SipStorageUtils.setUseCallularCallOnly(ctx, true);
		// Cellular-only switches the dot to the callback drawable.
		assertEquals(R.drawable.dot_callback_ok, dot(main));

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both Wi-Fi and mobile as disconnected, which gives dot_all_failed.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertEquals(R.drawable.dot_all_failed, dot(main));

		SipStorageUtils.setSipClientId(ctx, "");
		// An empty client id then gives dot_sip_not_reg, even though the networks are still
		// disconnected.
		assertEquals(R.drawable.dot_sip_not_reg, dot(main));
	}
}
