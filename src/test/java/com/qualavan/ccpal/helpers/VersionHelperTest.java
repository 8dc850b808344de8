/*
 * Checks the upgrade of settings that older versions kept in the "global_settings" preferences
 * into the card store. The 2.3 layout is migrated by starting MainActivity. The 3.x layout, the
 * fallback for other versions and the outgoing-call check go through VersionHelper.compare
 * directly. Every case ends with the stored version at "4.0". setUp clears the static CardInfo
 * cache so that one test's card cannot carry into the next.
 */
package com.qualavan.ccpal.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.SpannableString;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.models.CardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings of older versions become one activated card when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class VersionHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The old settings live in this file, and commit() writes them synchronously before the
	 * migration reads them.
	 */
	private final SharedPreferences old = app.getSharedPreferences("global_settings", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		CardInfo.Clear();
	}

	@Test
	public void settingsOf23BecomeTheActivatedCardWhenTheAppStarts() throws Exception {
		// 2.3 stores most values as strings, including "dialing_intl_prefix" as the text "true",
		// but stores "enabled" and "activated" as booleans and the call count as an int.
		old.edit().putString("version", "2.3").putString("my_number", "14165550000")
				.putString("international_prefix", "011").putString("dialing_intl_prefix", "true")
				.putString("access_number", "18005551234").putString("separator", ",,1234,").putString("ending", "#")
				.putBoolean("enabled", true).putBoolean("activated", true).putInt("intl_call_count", 42)
				.putString("dis_except", "gb").commit();
		Phone phone = new Phone();
		Activity main = phone.start(new Intent(app, MainActivity.class));
		// settle returns the activity in front, which must still be MainActivity, so the migration
		// opened no other screen.
		assertTrue(phone.settle(300) == main);

		assertEquals(1, StorageUtils.getListLen(app));
		CardInfo card = StorageUtils.getActivitedCard(app);
		// The migrated card is named after the app, since the 2.3 settings hold no card name.
		assertEquals(app.getString(R.string.app_name), card.Card_name);
		assertEquals("14165550000", card.Phone_number);
		assertEquals("011", card.Intl_prefix);
		assertTrue(card.Dialing_intl_prefix && card.Enabled);
		assertEquals("18005551234", card.Access_number);
		assertEquals(",,1234,", card.Separator);
		assertEquals("#", card.Ending);
		assertEquals("gb", card.Dis_except);
		assertEquals(42, StorageUtils.getDialCount(app));
		assertEquals("4.0", StorageUtils.getVersion(app));
		// The upgrade creates a client id beginning with "and_" and removes the old "my_number"
		// key from the old file.
		assertTrue(StorageUtils.getClientId(app).startsWith("and_"));
		assertFalse(old.contains("my_number"));
	}

	@Test
	public void settingsOf3xAreStringsAndOtherVersionsStartAfresh() {
		// In 3.x every value is a string, with "enabled" stored as "1" and the separator kept
		// under "separator_string".
		old.edit().putString("version", "3.2").putString("phone_number", "14165550000")
				.putString("intl_prefix", "011").putString("access_number", "18005551234")
				.putString("separator_string", ",,").putString("ending_string", "#").putString("enabled", "1")
				.putString("activated", "true").putString("dial_count", "17").commit();
		VersionHelper.compare(app);
		CardInfo card = StorageUtils.getActivitedCard(app);
		assertEquals("18005551234", card.Access_number);
		// The ",," separator gives style 1, and with no "dialing_intl_prefix" key that flag stays
		// false.
		assertEquals(1, card.Separator_style);
		assertTrue(card.Enabled);
		assertFalse(card.Dialing_intl_prefix);
		assertEquals(17, StorageUtils.getDialCount(app));

		// clear() drops the 3.2 keys so that only version 1.5 and a phone number remain, and
		// CardInfo.Clear() drops the card cached by the first migration.
		old.edit().clear().putString("version", "1.5").putString("phone_number", "14165550000").commit();
		CardInfo.Clear();
		VersionHelper.compare(app);
		assertNull(StorageUtils.getActivitedCard(app));
		// An unknown version migrates nothing and leaves no card, not even the one migrated from
		// 3.2 above, yet the version is still set to "4.0".
		assertEquals(0, StorageUtils.getListLen(app));
		assertEquals("4.0", StorageUtils.getVersion(app));
	}

	@Test
	public void anotherDialerWithAStyledLabelLetsTheCheckRun() {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.dialer";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// The label is a SpannableString rather than a String, and compare must finish despite it.
		other.applicationInfo.nonLocalizedLabel = new SpannableString("Dialer");
		shadowOf(app.getPackageManager()).installPackage(other);
		ResolveInfo receiver = new ResolveInfo();
		receiver.activityInfo = new ActivityInfo();
		receiver.activityInfo.packageName = other.packageName;
		// Registers the other package as a receiver of outgoing-call broadcasts, so it appears in
		// a query for that intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.NEW_OUTGOING_CALL"), receiver);
		VersionHelper.compare(app);
		assertEquals("4.0", StorageUtils.getVersion(app));
	}
}
