/*
 * Drives CallActivity against the SIP stack on the test machine. Each test dials through
 * SipCallHelper.SipToCall, whose started-for-result intent is handed to Phone so the screen opens
 * as on a device. Registration and call events arrive off the main thread, so the tests wait with
 * Phone.settle before reading the screen or the static fields CallActivity.lastRegStatus, accCfg
 * and currentCall. The static call state is reset before and after each test, so one test's call
 * does not leak into the next.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipCallHelper;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private Phone phone;

	@Before
	public void cpsCardAndSipSettings() {
		phone = new Phone();
		// the SIP objects are static: each test starts with a fresh stack, as a new process would
		CallActivity.app = null;
		CallActivity.account = null;
		CallActivity.currentCall = null;
		MainActivity.isOn = false;
		CardInfo card = new CardInfo();
		card.Card_name = ctx.getString(R.string.lb_cps_cfg_card_name);
		card.Activated = true;
		card.Enabled = true;
		StorageUtils.insertCard(ctx, card);
		StorageUtils.setClientId(ctx, "and_356938035643809");
		SipStorageUtils.setSipDomain(ctx, "sip.example.com");
		SipStorageUtils.setSipClientId(ctx, "1001");
		SipStorageUtils.setSipPhone(ctx, "14165550000");
	}

	@After
	public void noCallLeft() {
		// A call left in the static field would otherwise be seen as current by the next test's
		// screen.
		CallActivity.currentCall = null;
	}

	/** Dials and waits out the registration, which runs off the main thread. */
	private CallActivity dial(String number) throws Exception {
		// SipToCall starts the screen from the application context, so the intent is taken from
		// the application's shadow and not from an activity.
		SipCallHelper.SipToCall(ctx, number);
		CallActivity a = phone.start(shadowOf(ctx).getNextStartedActivityForResult().intent);
		// One second covers the registration, which runs off the main thread, and the call set-up
		// that follows it.
		phone.settle(1000);
		return a;
	}

	private static String text(CallActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(CallActivity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void cpsCallRegistersTalksSendsDtmfHangsUpAndIsLogged() throws Exception {
		CallActivity a = dial("+442071234567");

		assertEquals("Registration successful", CallActivity.lastRegStatus);
		JsonDocument doc = new JsonDocument();
		doc.writeObject(CallActivity.accCfg);
		File f = File.createTempFile("acc", ".json");
		doc.saveFile(f.getPath());
		// The config is saved as JSON and read back with all whitespace removed, so the contains
		// checks below match whatever layout the saver writes.
		String cfg = new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceAll("\\s", "");
		f.delete();
		assertTrue(cfg, cfg.contains("\"idUri\":\"sip:1001@sip.example.com\",\"registrarUri\":\"sip:sip.example.com\""));
		// The expected credential data is the stored client id "and_356938035643809" without its
		// "and_" prefix, with the SIP client id as the user name.
		assertTrue(cfg, cfg.contains("\"username\":\"1001\",\"dataType\":0,\"data\":\"356938035643809\""));
		MyCall call = CallActivity.currentCall;
		assertEquals("sip:442071234567@sip.example.com", call.getInfo().getRemoteUri());

		// The further wait lets the call reach CONFIRMED. The name field then shows a two-digit
		// pair, a colon and a two-digit pair, as the pattern checks.
		phone.settle(1500);
		assertEquals("442071234567", text(a, R.id.tvPhone));
		assertEquals("CONFIRMED", text(a, R.id.tvStatus));
		assertTrue(text(a, R.id.tvName), text(a, R.id.tvName).matches("\\d\\d:\\d\\d"));

		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		a.findViewById(R.id.buttonMute).performClick();
		assertTrue(audio.isMicrophoneMute());
		// Each toggle is checked twice: on the AudioManager and on the resource id of the
		// background the button shows.
		assertEquals(R.drawable.ic_voip_mic_on, icon(a, R.id.buttonMute));
		a.findViewById(R.id.buttonMute).performClick();
		assertFalse(audio.isMicrophoneMute());
		assertEquals(R.drawable.ic_voip_mic_normal, icon(a, R.id.buttonMute));
		a.findViewById(R.id.buttonSpeaker).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.ic_voip_speaker_on, icon(a, R.id.buttonSpeaker));

		a.findViewById(R.id.btnKeypad).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.compKeypad).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lyListBtn).getVisibility());
		// Keys are clicked in the order 1, 0, *, #. The call records "10*#", the texts on the keys
		// in click order.
		for (int key : new int[] { R.id.btnKey1, R.id.btnKey0, R.id.btnKeyStar, R.id.btnKeyPound }) {
			a.findViewById(key).performClick();
		}
		assertEquals("10*#", call.getDtmfDigits());
		a.findViewById(R.id.btnHidekeypad).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.compKeypad).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyListBtn).getVisibility());

		a.findViewById(R.id.buttonHangup).performClick();
		assertFalse(call.isActive());
		// Hanging up finishes the only screen, so settle finds the stack empty and returns null.
		assertNull(phone.settle(500));
		Cursor log = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
				null, null, null);
		// The newest call log entry keeps the number as dialled, with its plus.
		assertTrue(log.moveToLast());
		assertEquals("+442071234567", log.getString(0));
		log.close();

		// the registrar refuses the account now (its credential is gone): the next call fails and closes
		CallActivity.accCfg.getSipConfig().getAuthCreds().clear();
		CallActivity b = dial("+442071234567");
		assertTrue(b.isFinishing());
		// The toast is the registration-failed message, then a colon, then the same text
		// lastRegStatus holds.
		assertEquals(ctx.getString(R.string.msg_cps_call_status_registration_failed) + ":Registration failed: Forbidden",
				ShadowToast.getTextOfLatestToast());
		assertNull(CallActivity.currentCall);
	}

	@Test
	public void regStateTextsCallNumbersAndOtherCallsEvents() throws Exception {
		CallActivity a = dial("+442071234567");
		MyCall call = CallActivity.currentCall;
		// an event of another call changes neither the current call nor the screen
		MyCall other = new MyCall(CallActivity.account, -1);
		other.makeCall("sip:999@sip.example.com", new CallOpParam(true));
		other.hangup(new CallOpParam());
		phone.settle(200);
		assertSame(call, CallActivity.currentCall);
		assertEquals("CONFIRMED", text(a, R.id.tvStatus));
		assertEquals("442071234567", text(a, R.id.tvPhone));

		// Going by these asserts, an expiration of 0 gives "Unregistration" and any other value
		// "Registration". A reason of "ok" is reported as success even with code 403; any other
		// reason gives "failed:" followed by the reason.
		a.notifyRegState(pjsip_status_code.PJSIP_SC_OK, "OK", 300);
		assertEquals("Registration successful", CallActivity.lastRegStatus);
		a.notifyRegState(pjsip_status_code.PJSIP_SC_FORBIDDEN, "Forbidden", 300);
		assertEquals("Registration failed: Forbidden", CallActivity.lastRegStatus);
		a.notifyRegState(pjsip_status_code.PJSIP_SC_FORBIDDEN, "ok", 300);
		assertEquals("Registration successful", CallActivity.lastRegStatus);
		a.notifyRegState(pjsip_status_code.PJSIP_SC_FORBIDDEN, "Forbidden", 0);
		assertEquals("Unregistration failed: Forbidden", CallActivity.lastRegStatus);

		// processCallNum is private, so it is reached through reflection.
		Method process = CallActivity.class.getDeclaredMethod("processCallNum", String.class);
		process.setAccessible(true);
		// A number starting with the star prefix keeps it. One starting with "+" is unchanged, and
		// bare digits get a leading "+".
		assertEquals("*4471234", process.invoke(a, SipConfig.PREFIX_STAR() + "4471234"));
		assertEquals("+4471234", process.invoke(a, "+4471234"));
		assertEquals("+4471234", process.invoke(a, "4471234"));

		a.findViewById(R.id.buttonHangup).performClick();
		assertNull(phone.settle(500));
	}

	@Test
	public void screenTakesHangupWhileRegistrationIsAwaited() throws Exception {
		SipCallHelper.SipToCall(ctx, "+442071234567");
		// create runs no queued task: the call waits for the registration, which runs on its own thread
		CallActivity a = Robolectric.buildActivity(CallActivity.class,
				shadowOf(ctx).getNextStartedActivityForResult().intent).create().get();
		assertNull(CallActivity.currentCall);
		a.findViewById(R.id.buttonHangup).performClick(); // no call info stored yet
		assertTrue(a.isFinishing());
		// Real time for the registration thread to finish, then idling runs anything it posted to
		// the main looper. The null current call shows that a screen closed before registration
		// leaves no call behind.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CallActivity.currentCall); // the screen left places no call
	}
}
