/*
 * Checks how TranslateHelper turns a dialed number into a calling-card call. getFullyQuantified
 * reduces the dialed text to country prefix plus number, or returns null when it cannot. translate
 * joins the card's access number, separator, international prefix, the number and the ending, or
 * returns null when the call should go out unchanged. card() builds a NANP-style card, and each
 * test passes in its home number.
 */
package com.qualavan.ccpal.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.models.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslateHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * TranslateHelper.Instance() is shared, so each test changes only the card it builds itself.
	 */
	private final TranslateHelper th = TranslateHelper.Instance();

	private static CardInfo card(String home) {
		CardInfo card = new CardInfo();
		card.Card_name = "Test Card";
		card.Phone_number = home;
		card.Access_number = "18005551234";
		card.Separator = "1234#";
		card.Intl_prefix = "011";
		card.Dialing_intl_prefix = true;
		card.Ending = "#";
		card.Enabled = true;
		return card;
	}

	@Test
	public void fullyQuantifiedFormsAndNanpRules() {
		CardInfo nanp = card("14165550000");
		// "##", "+" and the card's "011" each mark an international number and are all stripped to
		// the same "442079460000".
		assertEquals("442079460000", th.getFullyQuantified(app, "##442079460000", nanp));
		assertEquals("442079460000", th.getFullyQuantified(app, "+442079460000", nanp));
		assertEquals("442079460000", th.getFullyQuantified(app, "011442079460000", nanp));
		assertEquals("12125550100", th.getFullyQuantified(app, "12125550100", nanp));
		// A ten-digit NANP number gains the leading 1; seven digits are rejected as having no area
		// code.
		assertEquals("12125550100", th.getFullyQuantified(app, "2125550100", nanp));
		assertNull(th.getFullyQuantified(app, "5550100", nanp)); // no area code
		assertNull(th.getFullyQuantified(app, "555010", nanp)); // under 7 digits
		assertNull(th.getFullyQuantified(app, "18005551234442079460000", nanp)); // already through the card
		// outside the NANP only the international forms are known
		CardInfo uk = card("442079460000");
		uk.Intl_prefix = "00";
		// For a card outside the NANP only the "00" form is understood, so a national number with
		// a leading 0 gives null.
		assertEquals("14165550000", th.getFullyQuantified(app, "0014165550000", uk));
		assertNull(th.getFullyQuantified(app, "02079460001", uk));
		// a card with no international prefix (the CPS card) keeps the NANP rules and the "+" form
		nanp.Intl_prefix = null;
		assertEquals("12125550100", th.getFullyQuantified(app, "2125550100", nanp));
		// With no international prefix, the number follows the separator directly: "18005551234" +
		// "1234#" + "442079460000" + "#".
		assertEquals("180055512341234#442079460000#", th.translate(app, "+442079460000", nanp));
		// Repeated after translate has run on the same card, the ten-digit NANP rule must still
		// hold.
		assertEquals("12125550100", th.getFullyQuantified(app, "2125550100", nanp)); // now ""
	}

	@Test
	public void translateJoinsAccessSeparatorPrefixNumberAndEnding() {
		CardInfo card = card("14165550000");
		// Traced: "18005551234" + "1234#" + "011" + "442079460000" + "#".
		assertEquals("180055512341234#011442079460000#", th.translate(app, "+442079460000", card));
		// NANP to NANP drops the international prefix
		assertEquals("180055512341234#12125550100#", th.translate(app, "2125550100", card));
		card.Separator_style = 2;
		// Style 2 adds ",," after the access number and "," after the separator.
		assertEquals("18005551234,,1234#,011442079460000#", th.translate(app, "+442079460000", card));
		card.Dialing_intl_prefix = false;
		// Dialing_intl_prefix false drops the "011", while the separator style stays in effect.
		assertEquals("18005551234,,1234#,442079460000#", th.translate(app, "+442079460000", card));
	}

	@Test
	public void translateLeavesHomeTollFreeAndExceptedCountriesAlone() {
		CardInfo card = card("14165550000");
		// 416 is the card's own area code, so the local call is not translated, and the 1888
		// toll-free number is also left alone.
		assertNull(th.translate(app, "4165551111", card));
		assertNull(th.translate(app, "18885550100", card));
		card.En_except = "fr,gb";
		// While the card is enabled, a country listed in En_except (here gb for +44) is not
		// translated.
		assertNull(th.translate(app, "+442079460000", card));
		card.Enabled = false;
		assertNull(th.translate(app, "+33142000000", card));
		card.Dis_except = "fr";
		// Once the card is disabled, only countries in Dis_except are translated, so +33 goes
		// through the card again.
		assertEquals("180055512341234#01133142000000#", th.translate(app, "+33142000000", card));
	}

	@Test
	public void outsideTheAppAnUntranslatedNumberIsDialedAsTyped() {
		CardInfo card = card("14165550000");
		card.Activated = true;
		StorageUtils.insertCard(app, card);
		// isOn is static and shared by every test, so its value is saved and restored in finally.
		boolean on = MainActivity.isOn;
		MainActivity.isOn = false;
		try {
			th.showCallDialog(app, "4165551111");
		} finally {
			MainActivity.isOn = on;
		}
		// With the app not showing, the untranslated home-area number is dialed as typed, with no
		// card digits added.
		assertEquals("4165551111", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
	}
}
