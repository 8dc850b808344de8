/*
 * Tests deep links into MainActivity while the CPS card is activated. A link sets the statics
 * isCPS, poNum, voNum and lang. A voucher link starts WebViewActivity on the account page built
 * from the stored SIP signal and the voucher, then empties voNum. A link with only a promotion
 * opens no page. @Before stores the card and the SIP state, and @After resets the statics.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLinkTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** The CPS card, activated with its SIP settings. */
	@Before
	public void cpsActivated() {
		CardInfo card = new CardInfo();
		// The card is recognised as the CPS card by the string lb_cps_cfg_card_name.
		card.Card_name = app.getString(R.string.lb_cps_cfg_card_name);
		card.Phone_number = "14165550130";
		card.Activated = card.Enabled = true;
		StorageUtils.insertCard(app, card);
		// The stored signal becomes part of the account page address checked below.
		SipStorageUtils.setSipSignal(app, "5eed");
		SipStorageUtils.setSipActivated(app, "1");
	}

	/** The link's values live in MainActivity's statics; a new process would start without them. */
	@After
	public void newProcess() {
		MainActivity.isCPS = false;
		MainActivity.voNum = MainActivity.poNum = "";
	}

	private MainActivity open(String link) throws Exception {
		// The link arrives as the data of an ACTION_VIEW intent aimed explicitly at MainActivity.
		return new Phone().start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity.class));
	}

	@Test
	public void voucherLinkSetsCpsFlagsAndOpensAccountPage() throws Exception {
		MainActivity main = open("ccpal://cps=1&vo=V77&po=P5&lang=fr");
		assertTrue(MainActivity.isCPS);
		assertEquals("P5", MainActivity.poNum);
		assertEquals("fr", MainActivity.lang);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// Page address = account base + stored signal + "?vo=" + voucher "V77". The "fr" from the
		// link is passed on as the LANG extra.
		assertEquals(SipConfig.URL_PAGE_TOP_ACCOUNT() + "5eed?vo=V77", page.getStringExtra(WebViewActivity.URL));
		assertEquals("fr", page.getStringExtra(WebViewActivity.LANG));
		// Once the page is started, voNum is emptied while poNum keeps "P5".
		assertEquals("", MainActivity.voNum);
	}

	@Test
	public void promotionLinkOpensNoPageOnceCpsIsActivated() throws Exception {
		// The link has no cps=1, yet isCPS still ends true and poNum takes "P6".
		MainActivity main = open("ccpal://po=P6");
		assertTrue(MainActivity.isCPS);
		assertEquals("P6", MainActivity.poNum);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
