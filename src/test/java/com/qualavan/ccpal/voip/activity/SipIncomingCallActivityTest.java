/*
 * Covers incoming SIP calls from end to end. With CPS activated and the app launched, an incoming
 * call to the app's profile is delivered, a receiver starts the incoming-call screen, and the test
 * creates that screen from the recorded intent. The caller is answered, talked to and hung up,
 * which leaves an incoming entry in the call log with the main screen in front. A second call then
 * rings on the reopened profile and is declined. The before step clears SipManagerHelper's manager
 * because that shared instance outlives each test's Application.
 */
package com.qualavan.ccpal.voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.sip.SipManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.voip.helpers.SipManagerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipIncomingCallActivityTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private Phone phone;
	private Activity main;

	/** CPS is activated and the app is started from the launcher: its main screen opens the profile. */
	@Before
	public void activatedAppStarted() throws Exception {
		SipManagerHelper.Instance().mSipManager = null; // an earlier test's, made with its Application
		SipInitActivityTest.activated(ctx, "14165550133");
		phone = new Phone();
		phone.start(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
		// settle returns the activity in front; it is kept as the main screen that each call must
		// return to.
		main = phone.settle(300);
	}

	/** The caller rings the app's profile, and the receiver opens the call screen. */
	private SipIncomingCallActivity ring(String caller) throws Exception {
		// The call is addressed to the URI of the profile the helper holds, and the caller is
		// sip:<number>@127.0.0.1.
		SipManager.sendIncomingCall(SipManagerHelper.Instance().mSipProfile.getUriString(), "sip:" + caller + "@127.0.0.1");
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts the screen for a result, so its intent is taken from that list and
		// phone.start creates the screen from it.
		return phone.start(shadowOf(ctx).getNextStartedActivityForResult().intent);
	}

	private static String text(SipIncomingCallActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void incomingCallShowsCallerAnswersTalksEndsAndIsLogged() throws Exception {
		SipIncomingCallActivity a = ring("442071234567");
		assertEquals("442071234567", text(a, R.id.tvPhone));
		// No name is known for the caller, so the name field shows the unknown label.
		assertEquals(ctx.getString(R.string.lb_unkown_name), text(a, R.id.tvName));
		// Before answering, only the answer and decline bar is visible; answering swaps it for the
		// in-call bar.
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyBottomIncoming).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lyBottom).getVisibility());

		a.findViewById(R.id.btnAnswer).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.lyBottomIncoming).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyBottom).getVisibility());
		phone.settle(1200);
		assertEquals(ctx.getString(R.string.msg_cps_call_status_calling), text(a, R.id.tvStatus));
		assertTrue(text(a, R.id.tvTime), text(a, R.id.tvTime).matches("\\d\\d:\\d\\d"));
		a.findViewById(R.id.btnSpeaker).performClick();
		// The speaker tap sends no DTMF digits to the call held by the helper.
		assertEquals("", SipManagerHelper.Instance().call.getDtmfDigits());
		a.findViewById(R.id.btnCallEnd).performClick();
		// Ending the call returns to the very same main screen instance, not a new one.
		assertSame(main, phone.settle(500));

		Cursor log = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE }, null, null, null);
		// With no sort order, moveToLast reads the last row returned; the call is logged with the
		// caller's number and the incoming type.
		assertTrue(log.moveToLast());
		assertEquals("442071234567", log.getString(0));
		assertEquals(CallLog.Calls.INCOMING_TYPE, log.getInt(1));
		log.close();

		// back on the main screen the profile is open again: a second caller rings and is declined
		SipIncomingCallActivity b = ring("15145550000");
		assertEquals("15145550000", text(b, R.id.tvPhone));
		b.findViewById(R.id.btnDecline).performClick();
		// Declining finishes the screen at once.
		assertTrue(b.isFinishing());
		assertSame(main, phone.settle(500));
	}
}
