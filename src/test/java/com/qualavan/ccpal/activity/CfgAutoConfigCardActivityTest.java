/*
 * Runs the card set-up flows against the stub server that Phone.server starts once and shares
 * across tests. The flows are the first-run guide, a card code typed on the phone step, links that
 * open the auto-configuration form, and restoring a reinstalled client's last card. Phone follows
 * each screen the app opens, and until polls it with settle until the screen in front matches. The
 * server's records of requests and notifies are used to check what the app sent.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.net.Notify;
import com.qualavan.ccpal.voip.activity.SipFlashActivity;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTextInput;

import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CfgAutoConfigCardActivityTest {
	Context context;
	Phone phone;

	@Before
	public void setUp() throws Exception {
		Phone.server();
		phone = new Phone();
		context = RuntimeEnvironment.getApplication();
	}

	/** Runs the phone until the screen in front is as wanted, at most 30 s. */
	private Activity until(Predicate<Activity> wanted) throws Exception {
		Activity front = phone.front();
		for (int i = 0; i < 150 && !wanted.test(front); i++) front = phone.settle(200);
		return front;
	}

	private Activity untilForm() throws Exception {
		// The form counts as ready only once its Continue button exists, not just when the
		// activity is in front.
		return until(a -> a instanceof CfgAutoConfigCardActivity && a.findViewById(R.id.btnContinue) != null);
	}

	/** Continue on the form; the toast it shows, or null. */
	private String tapContinue(Activity form, String phoneNumber, String pin) {
		// Toasts are cleared first, so a null result means this tap showed none.
		ShadowToast.reset();
		((CompPhoneInput) form.findViewById(R.id.myPhoneInput)).setPhoneNumber(phoneNumber);
		((CompTextInput) form.findViewById(R.id.CardNumber)).setText(pin);
		form.findViewById(R.id.btnContinue).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activation the form sent (it stores the card first), then for the main screen. */
	private MainActivity activated() throws Exception {
		// The server is waited on for up to 20 s for a notify sent under this client id.
		assertNotNull(Phone.server.awaitNotify(StorageUtils.getClientId(context), 20000));
		return (MainActivity) until(a -> a instanceof MainActivity);
	}

	private String sentCardId() {
		// pcid of the last get_da_card request, or null if none was made yet.
		Map<String, String> request = Phone.server.lastRequest("get_da_card");
		return request == null ? null : request.get("pcid");
	}

	private String header(Activity main) {
		return ((TextView) main.findViewById(R.id.lbHeader)).getText().toString();
	}

	@Test
	public void firstRunWithoutCardOpensVoipGuideWhoseNoLeadsToPhoneStep() throws Exception {
		phone.start(new Intent(context, MainActivity.class));
		Activity guide = until(a -> a instanceof SipFlashActivity);
		guide.findViewById(R.id.imgBtnNo).performClick();
		assertTrue(until(a -> a instanceof CfgPhoneActivityStep) instanceof CfgPhoneActivityStep);
	}

	@Test
	public void cardCodeOnPhoneStepConfiguresCard() throws Exception {
		Activity step = phone.start(new Intent(context, CfgPhoneActivityStep.class));
		((CompPhoneInput) step.findViewById(R.id.compPhoneInput)).setPhoneNumber("#2");
		step.findViewById(R.id.btnDone).performClick();
		Activity form = untilForm();

		// The server draws 96x32 logos; the app's own logo is 96x48.
		Bitmap logo = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imgLogo)).getDrawable()).getBitmap();
		assertEquals(96, logo.getWidth());
		assertEquals(32, logo.getHeight());
		// Checks run in this order: empty phone, then a phone from another country than the card,
		// then an empty PIN. Only the last call, with PIN 1234, passes them all.
		assertEquals(context.getString(R.string.popup_invalid_phone_msg), tapContinue(form, "", ""));
		assertEquals(context.getString(R.string.msg_warn_phone_card_not_same_country), tapContinue(form, "447700900123", "1234"));
		assertEquals(context.getString(R.string.msg_warn_pin_not_empty), tapContinue(form, "12125550123", ""));
		tapContinue(form, "12125550123", "1234");

		MainActivity main = activated();
		CardInfo card = StorageUtils.getActivitedCard(context);
		assertEquals(2, card.Card_id);
		assertEquals("1234", card.Card_number);
		// The PIN is stored in the separator between two leading commas and one trailing comma.
		assertEquals(",,1234,", card.Separator);
		assertEquals("#", card.Ending);
		Map<String, String> activation = Phone.server.lastNotify(StorageUtils.getClientId(context));
		assertEquals("activate", activation.get("type"));
		assertEquals("2", activation.get("card_id"));
		assertEquals("Globe Talk", header(main));
	}

	@Test
	public void linkWithAutoConfiguresWithoutTap() throws Exception {
		// auto=1 in the link makes the form continue on its own; the test waits for the activation
		// without tapping.
		phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ccpal://cid=2&pin=4321&phone=12125550123&auto=1"),
				context, CfgAutoConfigCardActivity.class));
		MainActivity main = activated();
		CardInfo card = StorageUtils.getActivitedCard(context);
		assertEquals("12125550123", card.Phone_number);
		assertEquals(",,4321,", card.Separator);
		assertEquals("Globe Talk", header(main));
	}

	@Test
	public void linkWithAutoNotANumberShowsTheForm() throws Exception {
		// auto=yes is not a number, so the form stays shown with the link's phone filled in.
		phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ccpal://cid=2&pin=4321&phone=12125550123&auto=yes"),
				context, CfgAutoConfigCardActivity.class));
		Activity form = untilForm();
		assertEquals("12125550123", ((CompPhoneInput) form.findViewById(R.id.myPhoneInput)).getPhoneNumber());
	}

	@Test
	public void unknownCardCodeReturnsToPhoneStep() throws Exception {
		Activity step = phone.start(new Intent(context, CfgPhoneActivityStep.class));
		((CompPhoneInput) step.findViewById(R.id.compPhoneInput)).setPhoneNumber("#99");
		step.findViewById(R.id.btnDone).performClick();
		// The server knows no card 99: the auto-configuration screen closes again.
		assertTrue(until(a -> a == step && "99".equals(sentCardId())) == step);
	}

	/** A reinstalled app gets the card this client activated last (pinless: no PIN field), with its phone. */
	@Test
	public void firstRunGetsTheLastCardThisClientActivated() throws Exception {
		// A unique client id keeps this client's activations apart from those other tests left on
		// the shared server.
		StorageUtils.setVersion(context, "4.0");
		StorageUtils.setClientId(context, "reinstalled-" + System.nanoTime());
		activate(2, "12125550123", "1234", ",,1234,");
		// Card 3 is activated last and has no PIN, so it is the one the form should bring back.
		activate(3, "447700900123", "", ",,");
		// Removing these two keys from global_settings lets the start run as the first run of a
		// reinstalled app.
		context.getSharedPreferences("global_settings", 0).edit().remove("cur_act_pos").remove("cur_num").commit();

		phone.start(new Intent(context, MainActivity.class));
		Activity form = untilForm();
		assertEquals("447700900123", ((CompPhoneInput) form.findViewById(R.id.myPhoneInput)).getPhoneNumber());
		assertFalse(form.findViewById(R.id.CardNumber).isShown());
	}

	/**
	 * Fills the cached card and runs the activation notify at once on this thread, so the server
	 * has it before the app starts.
	 */
	private void activate(int id, String phoneNumber, String pin, String separator) {
		CardInfo card = CardInfo.CacheInstance();
		card.Card_id = id;
		card.Phone_number = phoneNumber;
		card.Card_number = pin;
		card.Separator = separator;
		card.Activated = true;
		new Notify(context, Notify.TYPE_ACTIVATE).run();
	}
}
