/*
 * Starts AboutActivity with one activated card stored. It checks the card name and the version
 * line, then checks that the site link starts a browser view intent instead of a screen of the
 * app.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsCardAndVersionAndSiteOpensTheBrowser() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		CardInfo card = new CardInfo();
		card.Card_name = "Test Card";
		card.Activated = true;
		StorageUtils.insertCard(ctx, card);
		// Phone.start builds the activity through setup, so its views are filled before the
		// asserts read them.
		AboutActivity screen = new Phone().start(new Intent(ctx, AboutActivity.class));

		assertEquals("Test Card", ((TextView) screen.findViewById(R.id.tvCardName)).getText().toString());
		String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		// The version is expected with a "p" after the package's versionName, as the format's
		// argument.
		assertEquals(ctx.getString(R.string.lb_ccpal_version_code, version + "p"),
				((TextView) screen.findViewById(R.id.tvVersion)).getText().toString());

		screen.findViewById(R.id.tvVisitSite).performClick();
		// Robolectric records the started intent rather than launching it, so the browser intent
		// is read back from the shadow.
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ctx.getString(R.string.page_about_site), browser.getDataString());
	}
}
