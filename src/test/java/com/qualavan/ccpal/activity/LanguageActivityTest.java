/*
 * Checks the language list. The stored index marks exactly one row. Tapping a row stores both its
 * index and its language code, switches the configuration locale, and brings up a new instance of
 * the screen in that language.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Row order follows the stored index: 1 is German and 4 is French, as the test uses.
	 */
	private final int[] rows = { R.id.btnEnglish, R.id.btnGermany, R.id.btnTaiwan, R.id.btnChina, R.id.btnFrench,
			R.id.btnSpanish, R.id.btnJapanese, R.id.btnGreek };

	/**
	 * Passes only if the row at `checked` shows chkInclude and every other row has it GONE.
	 */
	private void assertChecked(Activity screen, int checked) {
		for (int i = 0; i < rows.length; i++) {
			assertEquals("row " + i, i == checked ? View.VISIBLE : View.GONE,
					screen.findViewById(rows[i]).findViewById(R.id.chkInclude).getVisibility());
		}
	}

	@Test
	public void storedLanguageIsCheckedAndTappingGermanStoresItAndReopens() throws Exception {
		StorageUtils.setSipLangValue(ctx, 4); // French
		Phone phone = new Phone();
		LanguageActivity screen = phone.start(new Intent(ctx, LanguageActivity.class));
		assertChecked(screen, 4);

		// Clicks the German row's inner lyItembtn, which stores index 1 and code "de".
		screen.findViewById(R.id.btnGermany).findViewById(R.id.lyItembtn).performClick();
		assertEquals(1, StorageUtils.getSipLangValue(ctx));
		assertEquals("de", StorageUtils.getSipLang(ctx));
		assertEquals(Locale.GERMANY, screen.getResources().getConfiguration().locale);
		assertChecked(screen, 1);

		// After the tap, settling yields a different LanguageActivity instance, and its header
		// reads in German.
		Activity reopened = phone.settle(300);
		assertEquals(LanguageActivity.class, reopened.getClass());
		assertNotSame(screen, reopened);
		assertChecked(reopened, 1);
		assertEquals("Sprache", ((TextView) reopened.findViewById(R.id.lbHeader)).getText().toString());
	}
}
