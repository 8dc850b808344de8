/*
 * Drives the single-card settings screen through the Phone test helper. setUp stores one activated
 * card under the client id "and_onecard". The first test opens that card from the card list and
 * switches it to edit mode. It changes each field through its own edit screen, then leaves and
 * checks both the stored card and the map that lastNotify records for that client id. The second
 * test starts the screen directly and covers ending commands and the pinless separator. The
 * helpers value, open and done all read or act on the screen held in `one`, so a test must set it
 * before calling them.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtn;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTextInput;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One card's screen: read-only values, Edit, the edit screens, the switch, the sample row and Done. */
@RunWith(RobolectricTestRunner.class)
public class CfgSettingOneCardActivityTest {
	/**
	 * Robolectric's application context, used both by setUp and by every StorageUtils call.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Phone phone;
	/**
	 * The card screen under test. Each test assigns it before value or open run, because both
	 * dereference it.
	 */
	private Activity one;

	@Before
	public void setUp() throws Exception {
		// Called before the card is stored. The same Phone.server() call later returns the object
		// whose lastNotify is polled for "and_onecard".
		Phone.server();
		CardInfo.Clear();
		StorageUtils.setClientId(app, "and_onecard");
		CardInfo card = new CardInfo();
		card.Card_name = "Home Card";
		card.Phone_number = "14165550000";
		card.Access_number = "18005550000";
		card.Intl_prefix = "011";
		card.Dialing_intl_prefix = true;
		// Style 2 with "1234" is the PIN form. The separator edit screen opens with txtWithPin
		// visible, and switching to advanced seeds ",,1234," from it.
		card.Separator_style = 2;
		card.Separator = "1234";
		card.Ending = "#";
		card.Activated = card.Enabled = true;
		StorageUtils.insertCard(app, card);
		phone = new Phone();
	}

	/**
	 * Returns the text in the row's tvRight, which is the value the row shows. It reads from
	 * `one`, not from whichever screen is in front.
	 */
	private String value(int row) {
		return ((CompMenuCfgItemBtn) one.findViewById(row)).tvRight.getText().toString();
	}

	/**
	 * Clicks the row's inner lyItembtn and lets 300 ms pass. In edit mode the result is that
	 * field's edit screen; in read-only mode it is the card screen itself.
	 */
	private Activity open(int row) throws Exception {
		one.findViewById(row).findViewById(R.id.lyItembtn).performClick();
		return phone.settle(300);
	}

	/**
	 * Presses Done and returns the screen in front after 300 ms. If the input was accepted, that
	 * is the card screen; if it was refused, the edit screen stays.
	 */
	private Activity done(Activity a) throws Exception {
		a.findViewById(R.id.btnDone).performClick();
		return phone.settle(300);
	}

	private static void type(Activity a, int id, String text) {
		((CompTextInput) a.findViewById(id)).setText(text);
	}

	@Test
	public void editScreensChangeTheCardAndDoneSendsTheUpdate() throws Exception {
		// Going through the list gives the final back step a target: the test later expects settle
		// to return this same list.
		Activity list = phone.start(new Intent(app, CfgSettingAllCardsActivity.class));
		phone.settle(200);
		((ListView) list.findViewById(R.id.lvCfg)).getChildAt(0).findViewById(R.id.lyCardItem).performClick();
		// Tapping the first list row opens the stored card's screen.
		one = phone.settle(300);
		assertEquals("14165550000", value(R.id.cfgPhone));
		assertEquals("1234", value(R.id.cfgSep));
		assertTrue(open(R.id.cfgPhone) instanceof CfgSettingOneCardActivity); // read-only

		// lbbtn switches the screen into edit mode here. Pressed again at the end, it leaves the
		// screen and sends the update.
		one.findViewById(R.id.lbbtn).performClick();
		Activity a = open(R.id.cfgPhone);
		assertTrue(a instanceof CfgPhoneActivityEdit);
		((CompPhoneInput) a.findViewById(R.id.compPhoneInput)).setPhoneNumber("14165551111");
		// The identity check shows Done returned to the very same card screen, which now shows the
		// new number.
		assertTrue(done(a) == one);
		assertEquals("14165551111", value(R.id.cfgPhone));

		a = open(R.id.cfgAccess);
		assertTrue(a instanceof CfgAccessActivityEdit);
		type(a, R.id.compNumberInput, "18005552222");
		done(a);
		assertEquals("18005552222", value(R.id.cfgAccess));

		a = open(R.id.cfgPrefixStr);
		assertTrue(a instanceof CfgPrefixActivityEdit);
		type(a, R.id.compTextInput, "001122334");
		// "001122334" is nine characters and is refused: the toast names the too-long rule and the
		// edit screen stays in front. Two characters are then accepted.
		assertTrue(done(a) == a);
		assertEquals(app.getString(R.string.msg_verify_too_long), ShadowToast.getTextOfLatestToast());
		type(a, R.id.compTextInput, "00");
		done(a);
		assertEquals("00", value(R.id.cfgPrefixStr));

		a = open(R.id.cfgSep);
		assertTrue(a instanceof CfgSeparatorActivityEdit);
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtWithPin).getVisibility());
		type(a, R.id.txtWithPin, "4321");
		// Checking chkAdvance hides the PIN field. The advanced field already holds the stored PIN
		// between two leading commas and one trailing comma.
		a.findViewById(R.id.chkAdvance).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.txtWithPin).getVisibility());
		assertEquals(",,1234,", ((CompTextInput) a.findViewById(R.id.txtAdvance)).getText()); // seeded when opened
		type(a, R.id.txtAdvance, ",,4321,");
		done(a);
		assertEquals(",,4321,", value(R.id.cfgSep));

		a = open(R.id.cfgEnd);
		assertTrue(a instanceof CfgEndDigitsActivityEdit);
		type(a, R.id.compNumberInput, "*");
		done(a);
		assertEquals("*", value(R.id.cfgEnd));

		// cfgPrefixKeep flips Dialing_intl_prefix in the cached card and hides the prefix row. The
		// second tap turns it back on, so the sample below includes the prefix.
		View keep = one.findViewById(R.id.cfgPrefixKeep).findViewById(R.id.lyItembtn);
		keep.performClick();
		assertEquals(View.GONE, one.findViewById(R.id.cfgPrefixStr).getVisibility());
		assertFalse(CardInfo.CacheInstance().Dialing_intl_prefix);
		keep.performClick();
		assertEquals(View.VISIBLE, one.findViewById(R.id.cfgPrefixStr).getVisibility());

		((EditText) one.findViewById(R.id.txtText)).setText("+442071234567");
		// Worked sample for "+442071234567": access "18005552222", then separator ",,4321,", then
		// "+" replaced by prefix "00" giving "00442071234567", then ending "*".
		assertEquals("18005552222,,4321,00442071234567*", ((TextView) one.findViewById(R.id.lbSampleStr)).getText().toString());

		one.findViewById(R.id.lbbtn).performClick();
		// Leaving edit mode returns to the card list.
		assertTrue(phone.settle(300) == list);
		// The notify may be recorded later, so the loop polls up to 100 times, 100 ms apart, until
		// lastNotify for the client id is not null.
		for (int i = 0; i < 100 && Phone.server().lastNotify("and_onecard") == null; i++) phone.settle(100);
		CardInfo stored = StorageUtils.getCard(app, 0);
		assertEquals("14165551111", stored.Phone_number);
		assertEquals("18005552222", stored.Access_number);
		assertEquals("00", stored.Intl_prefix);
		// After an advanced separator string is saved, the card stores style 3.
		assertEquals(3, stored.Separator_style);
		assertEquals(",,4321,", stored.Separator);
		assertEquals("*", stored.Ending);
		Map<String, String> sent = Phone.server().lastNotify("and_onecard");
		assertEquals("update", sent.get("type"));
		assertEquals("18005552222", sent.get("access_number"));
		assertEquals("*", sent.get("ending_string"));
	}

	@Test
	public void switchCommandsAsEndingAndPinlessSeparator() throws Exception {
		// Started directly, the screen shows the card that setUp stored.
		one = phone.start(new Intent(app, CfgSettingOneCardActivity.class));
		one.findViewById(R.id.lbbtn).performClick();
		Activity a = open(R.id.cfgEnd);
		// "#switchtabpos" and then "#SwitchAd" in mixed case are each taken as commands, not
		// endings. Each one sets its stored flag to 1, and the ending row still shows "#".
		type(a, R.id.compNumberInput, "#switchtabpos");
		done(a);
		a = open(R.id.cfgEnd);
		type(a, R.id.compNumberInput, "#SwitchAd");
		done(a);
		assertEquals(1, StorageUtils.getSwitchTabPos(app));
		assertEquals(1, StorageUtils.getSwitchAd(app));
		assertEquals("#", value(R.id.cfgEnd));

		a = open(R.id.cfgSep);
		// Pinless drops the PIN from the separator: the row shows ",," and the cached style
		// becomes 1.
		a.findViewById(R.id.chkPinless).performClick();
		done(a);
		assertEquals(",,", value(R.id.cfgSep));
		assertEquals(1, CardInfo.CacheInstance().Separator_style);
	}
}
