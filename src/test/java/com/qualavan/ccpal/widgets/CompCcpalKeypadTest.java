/*
 * Robolectric tests of the in-app keypad: each test stores a card, starts the main screen through
 * a Phone, switches to the keypad tab, taps keys and checks the Intent the app started next.
 * openKeypad sets the phone field that the tenth-dial test later uses to settle while it waits.
 * type finds each key by the position of its character in "0123456789*#", so that string and KEYS
 * must stay in the same order. The tests cover a typed number reaching the dialer unchanged while
 * the app is in front, the server report on the tenth dial, the dial string used when the app is
 * not in front, and a card that sends long numbers over SIP.
 */
package com.qualavan.ccpal.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.CallActivity;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.TranslateHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.receivers.InterceptorTest;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CcpalServer;

@RunWith(RobolectricTestRunner.class)
public class CompCcpalKeypadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Phone phone;

	/**
	 * Stores the card before the Phone starts MainActivity, then taps the keypad tab and settles
	 * so the keypad is inflated before it is searched for under mainContainer.
	 */
	private CompCcpalKeypad openKeypad(CardInfo card) throws Exception {
		StorageUtils.insertCard(app, card);
		phone = new Phone();
		MainActivity main = phone.start(new Intent(app, MainActivity.class));
		phone.settle(300);
		main.findViewById(R.id.lyKeypad).performClick();
		phone.settle(200);
		return Phone.find(main.findViewById(R.id.mainContainer), CompCcpalKeypad.class);
	}

	private static final int[] KEYS = { R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
			R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9, R.id.btnKeyStar, R.id.btnKeyPound };

	private static void type(CompCcpalKeypad pad, String keys) {
		for (char k : keys.toCharArray()) {
			// A character outside "0123456789*#" gives indexOf -1, and the array lookup throws.
			pad.findViewById(KEYS["0123456789*#".indexOf(k)]).performClick();
		}
	}

	private Intent nextCall() {
		// Robolectric removes each started Intent as it returns it, so successive calls give
		// successive starts and null once none are left.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void typedNumberGoesToTheDialerAndEveryTenthDialReports() throws Exception {
		CcpalServer server = Phone.server();
		// Starting at 8, the first Call below is the ninth dial and the second is the tenth, which
		// the server must see as dial_count "10".
		StorageUtils.setDialCount(app, 8);
		CompCcpalKeypad pad = openKeypad(InterceptorTest.card(true));

		// Sixteen digits are typed; Delete drops the trailing 9, leaving the fifteen checked next.
		type(pad, "0114420794600009");
		pad.findViewById(R.id.btnDelete).performClick();
		assertEquals("011442079460000", ((TextView) pad.findViewById(R.id.tvNumber)).getText().toString());
		pad.findViewById(R.id.btnCall).performClick();
		// the app is in front: the dialer gets the number as typed, the interceptor rewrites it
		Intent call = nextCall();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("011442079460000", call.getData().getSchemeSpecificPart());

		pad.findViewById(R.id.btnCall).performClick(); // the tenth dial
		String client = StorageUtils.getClientId(app);
		// The report arrives asynchronously, so this polls up to 50 times, settling 100 between
		// checks, until the last notify for this client carries dial_count "10".
		for (int i = 0; i < 50 && !tenth(server.lastNotify(client)); i++) {
			phone.settle(100);
		}
		assertEquals("update", server.lastNotify(client).get("type"));
		assertEquals("10", server.lastNotify(client).get("dial_count"));
	}

	private static boolean tenth(Map<String, String> report) {
		return report != null && "10".equals(report.get("dial_count"));
	}

	@Test
	public void outsideTheAppTheDialerGetsTheDialString() {
		StorageUtils.insertCard(app, InterceptorTest.card(true));
		// isOn is static and shared across tests, so its value is saved here and restored in the
		// finally block, even if the call throws.
		boolean on = MainActivity.isOn;
		MainActivity.isOn = false;
		try {
			TranslateHelper.Instance().showCallDialog(app, "011442079460000");
		} finally {
			MainActivity.isOn = on;
		}
		// With isOn false, the dialer gets the card's UK dial string instead of the number that
		// was passed in.
		assertEquals(InterceptorTest.UK_DIAL, nextCall().getData().getSchemeSpecificPart());
	}

	@Test
	public void cpsCardSendsLongNumbersOverSip() throws Exception {
		CardInfo cps = InterceptorTest.card(true);
		// Giving the card this name from the app's strings is what makes it take the SIP path
		// below.
		cps.Card_name = app.getString(R.string.lb_cps_cfg_card_name);
		SipStorageUtils.setSipPhone(app, "14165550000");
		CompCcpalKeypad pad = openKeypad(cps);

		type(pad, "2125550100");
		pad.findViewById(R.id.btnCall).performClick();
		Intent sip = nextCall();
		assertEquals(CallActivity.class.getName(), sip.getComponent().getClassName());
		// The ten typed digits reach CallActivity with a leading 1 added, making eleven.
		assertEquals("12125550100", sip.getStringExtra("dialedNumber"));

		// shorter numbers take the card's normal path
		for (int i = 0; i < 7; i++) {
			// Seven deletes of the ten digits leave "212", which goes to the dialer as typed.
			pad.findViewById(R.id.btnDelete).performClick();
		}
		pad.findViewById(R.id.btnCall).performClick();
		assertEquals("212", nextCall().getData().getSchemeSpecificPart());
	}
}
