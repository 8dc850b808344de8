/*
 * Checks that MyNumberHelper reads the line number from TelephonyManager and qualifies it with the
 * SIM country's prefix. With SIM country "us", "(212) 555-0123" loses its punctuation and gains a
 * leading "1", giving "12125550123". A null line number gives "", not null.
 */
package com.qualavan.ccpal.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MyNumberHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void lineNumberGetsTheSimCountryPrefixAndNoNumberStaysEmpty() {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimCountryIso("us");
		tm.setLine1Number("(212) 555-0123");
		assertEquals("12125550123", MyNumberHelper.getMyNumber(app));
		tm.setLine1Number(null);
		assertEquals("", MyNumberHelper.getMyNumber(app));
	}
}
