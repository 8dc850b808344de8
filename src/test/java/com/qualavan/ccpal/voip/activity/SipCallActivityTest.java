/*
 * Drives the outgoing SIP call screen. After create alone, the profile is open and registered as
 * clientId@domain. A pause, stop and restart round keeps the same call object. A fresh start
 * places the call to number@domain, shows the timer, toggles mute and speaker, and the end button
 * closes the screen. The SIP client id and domain are stored first because both URIs are built
 * from them.
 */
package com.qualavan.ccpal.voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SipCallActivityTest {

	private static String text(SipCallActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reports which drawable resource a button's background was created from, to tell its icons
	 * apart.
	 */
	private static int icon(SipCallActivity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void sipCallRegistersCallsNumberAtDomainTalksAndEndCloses() throws Exception {
		Application ctx = RuntimeEnvironment.getApplication();
		Phone phone = new Phone();
		StorageUtils.setClientId(ctx, "and_356938035643809");
		SipStorageUtils.setSipDomain(ctx, "sip.example.com");
		SipStorageUtils.setSipClientId(ctx, "1001");
		Intent intent = new Intent(ctx, SipCallActivity.class).putExtra("dialedNumber", "442071234567");

		// created only: the profile is open and registered, no call yet
		ActivityController<SipCallActivity> opened = Robolectric.buildActivity(SipCallActivity.class, intent).create();
		assertEquals(ctx.getString(R.string.msg_cps_call_status_registration_done), text(opened.get(), R.id.tvStatus));
		assertEquals("sip:1001@sip.example.com", opened.get().mSipProfile.getUriString());
		// in the call, the user looks at another app and comes back: still the one call
		SipAudioCall first = opened.start().resume().get().call;
		opened.pause().stop().restart().start().resume();
		assertSame(first, opened.get().call);
		assertTrue(first.isInCall());
		opened.destroy();

		SipCallActivity a = phone.start(intent);
		assertEquals("sip:442071234567@sip.example.com", a.call.getPeerProfile().getUriString());
		assertTrue(a.call.isInCall());
		// 1.2 s lets the timer tick so that tvTime shows a two-digit, colon, two-digit value.
		phone.settle(1200);
		assertEquals("442071234567", text(a, R.id.tvPhone));
		assertEquals(ctx.getString(R.string.msg_cps_call_status_calling), text(a, R.id.tvStatus));
		assertTrue(text(a, R.id.tvTime), text(a, R.id.tvTime).matches("\\d\\d:\\d\\d"));

		a.findViewById(R.id.btnMute).performClick();
		assertTrue(a.call.isMuted());
		assertEquals(R.drawable.ic_voip_mic_on, icon(a, R.id.btnMute));
		a.findViewById(R.id.btnSpeaker).performClick();
		assertEquals(R.drawable.ic_voip_speaker_normal, icon(a, R.id.btnSpeaker));
		// Neither the mute tap nor the speaker tap sent any DTMF digits.
		assertEquals("", a.call.getDtmfDigits());

		a.findViewById(R.id.btnCallEnd).performClick();
		assertEquals(ctx.getString(R.string.msg_cps_call_status_call_end), text(a, R.id.tvStatus));
		// settle returns null once no activity is left in front, showing that the screen finished.
		assertNull(phone.settle(500));
	}
}
