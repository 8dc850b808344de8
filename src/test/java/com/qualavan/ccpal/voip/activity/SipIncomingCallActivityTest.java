package com.qualavan.ccpal.voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.sip.SipManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.voip.helpers.SipManagerHelper;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipIncomingCallActivityTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private Phone phone;

	@Before
	public void sipSettings() {
		phone = new Phone();
		StorageUtils.setClientId(ctx, "and_356938035643809");
		SipStorageUtils.setSipDomain(ctx, "sip.example.com");
		SipStorageUtils.setSipClientId(ctx, "1001");
	}

	/** The app's profile is open; the caller rings it, and the receiver opens the call screen. */
	private SipIncomingCallActivity ring(String caller) throws Exception {
		SipManagerHelper.Instance().initManager(ctx);
		SipManager.sendIncomingCall(SipManagerHelper.Instance().mSipProfile.getUriString(), "sip:" + caller + "@sip.example.com");
		shadowOf(Looper.getMainLooper()).idle();
		return phone.start(shadowOf(ctx).getNextStartedActivityForResult().intent);
	}

	private static String text(SipIncomingCallActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void incomingCallShowsCallerAnswersTalksEndsAndIsLogged() throws Exception {
		SipIncomingCallActivity a = ring("442071234567");
		assertEquals("442071234567", text(a, R.id.tvPhone));
		assertEquals(ctx.getString(R.string.lb_unkown_name), text(a, R.id.tvName));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyBottomIncoming).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lyBottom).getVisibility());

		a.findViewById(R.id.btnAnswer).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.lyBottomIncoming).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyBottom).getVisibility());
		phone.settle(1200);
		assertEquals(ctx.getString(R.string.msg_cps_call_status_calling), text(a, R.id.tvStatus));
		assertTrue(text(a, R.id.tvTime), text(a, R.id.tvTime).matches("\\d\\d:\\d\\d"));
		a.findViewById(R.id.btnCallEnd).performClick();
		assertNull(phone.settle(500));

		Cursor log = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
				null, null, null);
		assertTrue(log.moveToLast());
		assertEquals("442071234567", log.getString(0));
		log.close();

		// a second caller is declined: the screen closes without answering
		SipIncomingCallActivity b = ring("15145550000");
		b.findViewById(R.id.btnDecline).performClick();
		assertTrue(b.isFinishing());
		assertNull(phone.settle(500));
	}
}
