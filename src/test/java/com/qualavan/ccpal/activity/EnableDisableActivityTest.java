/*
 * Checks the enable/disable screen for the activated card. It covers the two mutually exclusive
 * checkboxes, one exception list per state, help icons that start WebViewActivity with asset
 * pages, and the native-dialer row. Apply checks the country codes in the list. On an unknown code
 * it shows a toast naming that code and stays open with nothing stored. Otherwise it stores the
 * state, the list and the dialer switch, then finishes. A reopen at the end checks that codes
 * typed in capitals still reach TranslateHelper as exceptions.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.TranslateHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.receivers.InterceptorTest;
import com.qualavan.ccpal.widgets.CompCheckBox;
import com.qualavan.ccpal.widgets.CompTextInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Enabling or disabling the active card, its exception lists, the native-dialer switch, the help pages. */
@RunWith(RobolectricTestRunner.class)
public class EnableDisableActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void applyChecksCountriesAndStoresStateListsAndDialerSwitch() throws Exception {
		// The card from InterceptorTest.card(true) opens with enable checked, as asserted below.
		CardInfo card = InterceptorTest.card(true);
		card.Dis_except = "us";
		StorageUtils.insertCard(app, card);
		Phone phone = new Phone();
		Activity a = phone.start(new Intent(app, EnableDisableActivity.class));
		CompCheckBox enable = (CompCheckBox) a.findViewById(R.id.cbEnable);
		CompCheckBox disable = (CompCheckBox) a.findViewById(R.id.cbDisable);
		CompTextInput disList = (CompTextInput) a.findViewById(R.id.txtDisable);
		// On open, cbEnable mirrors Enabled and txtDisable is filled from Dis_except.
		assertTrue(enable.getStatus() && !disable.getStatus());
		assertEquals("us", disList.getText());

		a.findViewById(R.id.imgEnableHelper).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("file:///android_asset/html/enable_exception_help.html", help.getStringExtra(WebViewActivity.URL));
		a.findViewById(R.id.imgDisableHelper).performClick();
		assertEquals("file:///android_asset/html/disable_exception_help.html",
				shadowOf(a).getNextStartedActivity().getStringExtra(WebViewActivity.URL));
		// Opening both asset files fails the test if either help page is missing from the package.
		app.getAssets().open("html/enable_exception_help.html").close();
		app.getAssets().open("html/disable_exception_help.html").close();

		// Checking disable clears enable, so only one state can be picked.
		disable.performClick();
		assertTrue(!enable.getStatus() && disable.getStatus());
		// The dialer row is toggled here, but storage changes only on an accepted Apply: after the
		// refused Apply it still reads true, and after the accepted one false.
		a.findViewById(R.id.ccpalDialer).findViewById(R.id.lyItembtn).performClick();
		disList.setText("us, xx");
		a.findViewById(R.id.btnApply).performClick();
		// "xx" is not a known country code. The toast names it, the screen stays open and the card
		// is still enabled.
		assertEquals(String.format(app.getString(R.string.msg_country_code_invalide), "xx"), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(StorageUtils.getActivitedCard(app).Enabled);
		assertTrue(StorageUtils.getAffectNativeDialer(app));

		disList.setText("gb, fr");
		a.findViewById(R.id.btnApply).performClick();
		// With valid codes, Apply finishes the screen and stores Enabled false together with the
		// typed list.
		assertTrue(a.isFinishing());
		CardInfo stored = StorageUtils.getActivitedCard(app);
		assertFalse(stored.Enabled);
		assertEquals("gb, fr", stored.Dis_except);
		assertFalse(StorageUtils.getAffectNativeDialer(app));

		// codes typed in capitals work: the enabled card leaves a call to an exception country alone
		a = phone.start(new Intent(app, EnableDisableActivity.class));
		a.findViewById(R.id.cbEnable).performClick();
		((CompTextInput) a.findViewById(R.id.txtEnable)).setText("JP, FR");
		a.findViewById(R.id.btnApply).performClick();
		stored = StorageUtils.getActivitedCard(app);
		// translate returns null for a +81 (Japan) number, which is in the list, so the call is
		// left alone. A +44 number outside the list still gets a result.
		assertNull(TranslateHelper.Instance().translate(app, "+81355501234", stored));
		assertNotNull(TranslateHelper.Instance().translate(app, "+442079460321", stored));
	}
}
