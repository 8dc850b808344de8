/*
 * Tests the CPS activation screen against the local server. A valid phone and email make the
 * screen ask for a verification code in a dialog, while the apply button turns into a countdown. A
 * wrong code is reported with server code 2000; a right one stores the SIP settings and a CPS card
 * and opens the main screen. Activating again from the same device ends with code 1002 and adds no
 * second card. Malformed input is refused before any request is sent, and a country the server
 * does not serve gets 3002. The static activated helper runs the same two requests directly, so
 * other screens' tests can start from an activated account.
 */
package com.qualavan.ccpal.voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.VersionHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;
import com.qualavan.ccpal.voip.net.StActivate;
import com.qualavan.ccpal.voip.net.StVerify;
import com.qualavan.ccpal.widgets.CompDialog;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTextInput;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SipInitActivityTest {
	private final Phone phone = new Phone();
	private SipInitActivity init;

	// The app's first start keeps the device id by which the server knows this device.
	@Before
	public void firstStart() {
		VersionHelper.compare(RuntimeEnvironment.getApplication());
	}

	private void apply(String number, String email) throws Exception {
		// The screen is opened once and reused, so later calls type into the same fields; setting
		// init to null makes the next call open a fresh screen.
		if (init == null) init = phone.start(new Intent(RuntimeEnvironment.getApplication(), SipInitActivity.class));
		((CompPhoneInput) init.findViewById(R.id.compPhoneInput)).setPhoneNumber(number);
		((CompTextInput) init.findViewById(R.id.compEmailInput)).setText(email);
		init.findViewById(R.id.btnApply).performClick();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 300 rounds of 100 ms, about 30 s, and then fails if the condition still does
		// not hold.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) phone.settle(100);
		assertTrue(done.getAsBoolean());
	}

	private static boolean toasted(String text) {
		// Compares only with the latest toast's text, so an earlier matching toast does not count.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private void enterCode(String code) {
		// Types the code into the dialog attached to init and presses OK.
		CompDialog dialog = CompDialog.getInstance(init);
		((EditText) dialog.findViewById(R.id.etDialogInput)).setText(code);
		dialog.findViewById(R.id.btnDialogOk).performClick();
	}

	@Test
	public void codeActivatesStoresCpsCardAndOpensMain() throws Exception {
		String number = "14165550101", email = "a" + number + "@example.com";
		Phone.server();
		apply(number, email);
		waitFor(() -> CompDialog.getInstance(init).isShowing());
		// The dialog shows the number with a leading +.
		assertTrue(Phone.texts(CompDialog.getInstance(init).getWindow().getDecorView()).contains("+" + number));
		// shown by the UI thread, the only one that may touch its views
		assertSame(Looper.getMainLooper().getThread(),
				ReflectionHelpers.getField(CompDialog.getInstance(init).getWindow().getDecorView().getViewRootImpl(), "mThread"));
		// After the code is requested, the apply button is swapped for a disabled one that counts
		// down as Wait N s.
		waitFor(() -> init.findViewById(R.id.btnApplyDis).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, init.findViewById(R.id.btnApply).getVisibility());
		assertTrue(((Button) init.findViewById(R.id.btnApplyDis)).getText().toString().matches("Wait \\d+ s"));

		// The server refuses code 0 with status 2000, the toast shows that code in brackets, and
		// no SIP client id is stored.
		enterCode("0");
		String wrong = init.getString(R.string.msg_cps_warn_verify_2000) + "(2000)";
		waitFor(() -> toasted(wrong));
		assertEquals("", SipStorageUtils.getSipClientId(init));

		// The right code is read from the server for this number.
		enterCode(Phone.server.verificationCode(number));
		waitFor(() -> phone.front() instanceof MainActivity);
		Activity main = phone.front();
		assertNotEquals("", SipStorageUtils.getSipClientId(main));
		// The SIP domain and port come from the server's answer: the local address and 5060.
		assertEquals("127.0.0.1", SipStorageUtils.getSipDomain(main));
		assertEquals(5060, SipStorageUtils.getSipPort(main));
		assertEquals(email, SipStorageUtils.getUserEmail(main));
		assertEquals("1", SipStorageUtils.getSipActivated(main));
		assertEquals(number, SipStorageUtils.getSipPhone(main));
		CardInfo card = StorageUtils.getActivitedCard(main);
		assertEquals(main.getString(R.string.lb_cps_cfg_card_name), card.Card_name);
		assertEquals(number, card.Phone_number);
		assertEquals(1, StorageUtils.getCardList(main).size());

		// A minute later, activating again from this device: the server knows it and setup ends at once.
		SipUtilsHelper.setLeftTime(main, 0);
		// Clearing init makes apply open a new activation screen.
		init = null;
		apply(number, email);
		waitFor(() -> phone.front() instanceof MainActivity);
		// The server answers 1002, and the card list still holds one card, already activated.
		assertTrue(toasted(main.getString(R.string.msg_cps_warn_activate_1002) + "(1002)"));
		assertEquals(1, StorageUtils.getCardList(main).size());
		assertTrue(StorageUtils.getActivitedCard(main).Activated);
	}

	@Test
	public void badInputIsRefusedBeforeAskingAndUnservedCountryIsTold() throws Exception {
		Phone.server();
		// Kept so that an identity check can prove that neither bad input reaches the server.
		Object before = Phone.server.lastRequest("account/activate");
		// 141655 fails the phone check, and a custom toast reports it.
		apply("141655", "pat@example.com");
		phone.settle(300);
		assertEquals(init.getString(R.string.popup_invalid_phone_msg), toastText());
		apply("14165550102", "pat.example.com");
		phone.settle(300);
		assertEquals(init.getString(R.string.msg_cps_err_wrong_email_format), toastText());
		// The same object means that no new activate request was recorded.
		assertTrue(before == Phone.server.lastRequest("account/activate"));

		// A well-formed number in Japan passes the local checks, so the request is sent and the
		// server replies 3002.
		apply("819012345678", "pat@example.com");
		waitFor(() -> toasted(init.getString(R.string.msg_cps_warn_activate_3002) + "(3002)"));
		assertEquals("", SipStorageUtils.getSipClientId(init));
		// The apply button stays visible, unlike the countdown shown after a code is requested.
		assertEquals(View.VISIBLE, init.findViewById(R.id.btnApply).getVisibility());
	}

	/** What activation leaves, for other screens' tests: an account on the server, its SIP settings and the CPS card. */
	public static void activated(Context c, String number) throws Exception {
		Phone.server();
		// Records the device id first, as the app's first start would, before the requests below
		// are sent.
		VersionHelper.compare(c);
		String email = "a" + number + "@example.com"; // an email belongs to one account
		// run() executes each request on this thread, so activation completes before verification
		// asks for its code.
		new StActivate(c, number, email).run();
		new StVerify(c, number, Phone.server.verificationCode(number), email).run();
		SipStorageUtils.setSipPhone(c, number);
		CardInfo card = new CardInfo();
		card.Card_name = c.getString(R.string.lb_cps_cfg_card_name);
		card.Phone_number = number;
		card.Activated = card.Enabled = true;
		StorageUtils.insertCard(c, card);
	}

	private static String toastText() {
		// The app's toasts use a custom view, so the text is read from its toast_text view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
