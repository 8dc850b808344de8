/*
 * Checks the settings screen of MainActivity. settingsTab() stores one activated, enabled card,
 * starts the activity and clicks lyHome to bring up the menu rows. tap() clicks a row's inner
 * button and returns the next intent started from the activity, which assertOpens compares by
 * class name. The first test walks every row and the intents they fire. The second turns on the
 * CPS-only flag before start and checks which rows are hidden.
 */
package com.qualavan.ccpal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.AboutActivity;
import com.qualavan.ccpal.activity.CfgSettingAllCardsActivity;
import com.qualavan.ccpal.activity.EnableDisableActivity;
import com.qualavan.ccpal.activity.FeedbackActivity;
import com.qualavan.ccpal.activity.LanguageActivity;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.activity.WebViewActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The phone number set here is the one the cfgPhone row must show; each settle lets posted
	 * work run before the next step.
	 */
	private MainActivity settingsTab() throws Exception {
		CardInfo card = new CardInfo();
		card.Card_name = "Test Card";
		card.Phone_number = "14165550000";
		card.Activated = true;
		card.Enabled = true;
		StorageUtils.insertCard(ctx, card);
		Phone phone = new Phone();
		MainActivity main = phone.start(new Intent(ctx, MainActivity.class));
		phone.settle(300);
		main.findViewById(R.id.lyHome).performClick();
		phone.settle(200);
		return main;
	}

	private Intent tap(MainActivity main, int row) {
		// The click goes to lyItembtn inside the row, not to the row itself.
		// getNextStartedActivity takes the intent off the queue, so each tap sees only the intent
		// its own click started.
		main.findViewById(row).findViewById(R.id.lyItembtn).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private void assertOpens(MainActivity main, int row, Class<?> screen) {
		assertEquals(screen.getName(), tap(main, row).getComponent().getClassName());
	}

	@Test
	public void rowsShowThePhoneAndOpenTheirScreens() throws Exception {
		MainActivity main = settingsTab();
		assertEquals("14165550000", ((CompMenuCfgItemBtn) main.findViewById(R.id.cfgPhone)).tvRight.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.cfgConfigure).getVisibility());
		assertOpens(main, R.id.cfgConfigure, CfgSettingAllCardsActivity.class);
		assertOpens(main, R.id.cfgEnableDisable, EnableDisableActivity.class);
		assertOpens(main, R.id.cfgFeedback, FeedbackActivity.class);
		assertOpens(main, R.id.cfgAbout, AboutActivity.class);
		assertOpens(main, R.id.cfgLanguage, LanguageActivity.class);

		Intent guide = tap(main, R.id.cfgUserGuide);
		assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
		// Only the scheme is checked, so the test does not pin the guide's address.
		assertTrue(guide.getStringExtra(WebViewActivity.URL).startsWith("https://"));
		assertTrue(guide.getBooleanExtra(WebViewActivity.ALWAYS_IN, false));

		Intent share = tap(main, R.id.cfgTellFriends);
		// Sharing goes through a chooser; the ACTION_SEND intent travels as the chooser's
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String app = ctx.getString(R.string.app_name);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains(app));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app));

		Intent rate = tap(main, R.id.cfgRate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate intent names the app by its own package name in an "id=" query.
		assertEquals("id=" + ctx.getPackageName(), rate.getData().getQuery());
	}

	@Test
	public void cpsOnlyHidesConfigureAndUserGuide() throws Exception {
		// Set before settingsTab() starts the activity, so the screen opens with the flag already
		// on.
		StorageUtils.setCPSOnly(ctx, true);
		MainActivity main = settingsTab();
		assertEquals(View.GONE, main.findViewById(R.id.cfgConfigure).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.cfgUserGuide).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.cfgAbout).getVisibility());
	}
}
