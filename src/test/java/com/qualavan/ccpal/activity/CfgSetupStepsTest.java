/*
 * Walks the manual setup wizard in order: phone, prefix, access number, separator and ending. A
 * confirmation dialog follows, and its OK sends an activation and leads to MainActivity. steps()
 * is the shared walk: one test uses it after starting the phone step directly, and another after
 * adding a named card from the card list. The tests then read the activated card from storage and
 * the map that lastNotify holds for the client id. The last test shows that bad input on the first
 * two steps keeps the user on that step and shows a toast.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompCheckBox;
import com.qualavan.ccpal.widgets.CompDialog;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTextInput;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The manual setup steps, phone number to ending, as a new user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class CfgSetupStepsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		Phone.server();
		CardInfo.Clear();
		MainActivity.isCPS = false; // a fresh start, no CPS link
		StorageUtils.setClientId(app, "and_setupsteps");
		phone = new Phone();
	}

	/**
	 * Presses Done and returns the screen in front after 300 ms: the next step, or the same step
	 * if its input was refused.
	 */
	private Activity done(Activity a) throws Exception {
		a.findViewById(R.id.btnDone).performClick();
		return phone.settle(300);
	}

	private static void type(Activity a, int id, String text) {
		((CompTextInput) a.findViewById(id)).setText(text);
	}

	/** Goes through the steps from the phone step on and confirms; the screen in front once the activation was sent. */
	private Activity steps(Activity a) throws Exception {
		((CompPhoneInput) a.findViewById(R.id.compPhoneInput)).setPhoneNumber("14165550000");
		// Each accepted Done moves one step on, and the instanceof checks pin the step order.
		a = done(a);
		assertTrue(a instanceof CfgPrefixActivityStep);
		type(a, R.id.compTextInput, "011");
		CompCheckBox dial = (CompCheckBox) a.findViewById(R.id.compCheckBox);
		// The checkbox is clicked only when it is off, so the card ends with Dialing_intl_prefix
		// true whatever the step's default.
		if (!dial.getStatus()) dial.performClick();
		a = done(a);
		assertTrue(a instanceof CfgAccessActivityStep);
		type(a, R.id.compNumberInput, "18005551234");
		a = done(a);
		assertTrue(a instanceof CfgSeparatorActivityStep);
		// Choosing with-PIN reveals txtWithPin, which is why the card is later stored with style 2
		// and separator "1234".
		a.findViewById(R.id.chkWithPin).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtWithPin).getVisibility());
		type(a, R.id.txtWithPin, "1234");
		a = done(a);
		assertTrue(a instanceof CfgEndDigitsActivityStep);
		type(a, R.id.compNumberInput, "#");
		a = done(a);

		// After the Ending step, the confirmation dialog is shown. Its text must contain the
		// configure-ok message before OK is pressed.
		CompDialog dialog = CompDialog.getInstance(a);
		assertTrue(dialog.isShowing());
		assertTrue(Phone.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.msg_pop_up_configure_ok)));
		dialog.findViewById(R.id.btnDialogOk).performClick();
		a = phone.settle(300);
		// The loop stops once a notify exists for the current client id and MainActivity is in
		// front, or after 100 rounds of 100 ms. The client id is read from storage, so the same
		// walk serves both ids used here.
		for (int i = 0; i < 100 && (Phone.server().lastNotify(StorageUtils.getClientId(app)) == null || !(a instanceof MainActivity)); i++) {
			a = phone.settle(100);
		}
		return a;
	}

	@Test
	public void stepsStoreTheActivatedCardNotifyAndOpenMain() throws Exception {
		Activity a = steps(phone.start(new Intent(app, CfgPhoneActivityStep.class)));
		assertTrue(a instanceof MainActivity);
		// The newly activated card sits at position 0.
		assertEquals(0, StorageUtils.getActivatePos(app));
		CardInfo card = StorageUtils.getActivitedCard(app);
		assertEquals("14165550000", card.Phone_number);
		assertEquals("011", card.Intl_prefix);
		assertTrue(card.Dialing_intl_prefix && card.Enabled);
		assertEquals("18005551234", card.Access_number);
		assertEquals(2, card.Separator_style);
		assertEquals("1234", card.Separator);
		assertEquals("#", card.Ending);
		Map<String, String> sent = Phone.server().lastNotify("and_setupsteps");
		assertEquals("activate", sent.get("type"));
		assertEquals("14165550000", sent.get("phone_number"));
		assertEquals("18005551234", sent.get("access_number"));
		assertEquals("1234", sent.get("separator_string"));
	}

	/** A card added from the card list after viewing a server card takes none of that card's values. */
	@Test
	public void newCardAfterViewingAnotherHasItsOwnValues() throws Exception {
		// A separate client id keeps this test's notify apart from "and_setupsteps".
		StorageUtils.setClientId(app, "and_newcard");
		CardInfo globe = new CardInfo();
		globe.Card_id = 2;
		globe.Card_name = "Globe Talk";
		globe.Card_email = "help@globetalk.example";
		globe.Phone_number = "12125550123";
		globe.Intl_prefix = "011";
		globe.Access_number = "18005550123";
		globe.Separator = ",,9999,";
		globe.Activated = true;
		// A card with its own id, email, access number and separator is stored and viewed first.
		// This tests whether the wizard carries any of its values over.
		StorageUtils.insertCard(app, globe);
		Activity list = phone.start(new Intent(app, CfgSettingAllCardsActivity.class));
		phone.settle(200);
		((ListView) list.findViewById(R.id.lvCfg)).getChildAt(0).findViewById(R.id.lyCardItem).performClick();
		// settle returns the card screen opened from the list. Finishing it goes back to the list.
		phone.settle(300).finish();
		phone.settle(300);

		// lbbtnFlag opens the add-card dialog. OK with a name leads into the phone step, which
		// steps() then drives.
		list.findViewById(R.id.lbbtnFlag).performClick();
		CompDialog add = CompDialog.getInstance(list);
		((EditText) add.findViewById(R.id.etDialogInput)).setText("Night Line");
		add.findViewById(R.id.btnDialogOk).performClick();
		assertTrue(steps(phone.settle(300)) instanceof MainActivity);
		phone.settle(500);

		CardInfo card = StorageUtils.getActivitedCard(app);
		assertEquals("Night Line", card.Card_name);
		// The new card keeps the default id 0 and no email, and its card_id is sent as "0".
		assertEquals(0, card.Card_id);
		assertEquals(null, card.Card_email);
		assertEquals("18005551234", card.Access_number);
		assertEquals("1234", card.Separator);
		assertEquals("0", Phone.server().lastNotify("and_newcard").get("card_id"));
	}

	@Test
	public void emptyPhoneAndTooLongPrefixAreRefused() throws Exception {
		Activity a = phone.start(new Intent(app, CfgPhoneActivityStep.class));
		((CompPhoneInput) a.findViewById(R.id.compPhoneInput)).setPhoneNumber(" ");
		assertTrue(done(a) instanceof CfgPhoneActivityStep);
		assertEquals(app.getString(R.string.popup_invalid_phone_msg), ShadowToast.getTextOfLatestToast());

		((CompPhoneInput) a.findViewById(R.id.compPhoneInput)).setPhoneNumber("14165550000");
		a = done(a);
		// Nine characters is too long. The cached Intl_prefix stays null, which shows the refused
		// value was not written.
		type(a, R.id.compTextInput, "011223344");
		assertTrue(done(a) instanceof CfgPrefixActivityStep);
		assertEquals(app.getString(R.string.msg_verify_too_long), ShadowToast.getTextOfLatestToast());
		assertEquals(null, CardInfo.CacheInstance().Intl_prefix);
	}
}
