/*
 * Brings stored settings in line with the installed app version at startup. compare logs other
 * receivers of outgoing-call broadcasts, then reads the stored version. A fresh install gets
 * default settings and skips upgrading; a stored version that sorts before the current one goes to
 * doUpgrade. doUpgrade keeps settings when major.minor match, migrates the legacy global_settings
 * preferences from 2.3 or 3.x into a card record for 4.x, and otherwise resets everything so the
 * user must re-activate. Defaults and migrations fill the shared CardInfo cache instance, and the
 * client id is derived from device identifiers.
 */
package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;

import java.util.List;
import java.util.UUID;

public class VersionHelper {
	public static void compare(final Context context) {
		checkConflictingApps(context);
		
		String old_version = StorageUtils.getVersion(context);

		if (old_version == null || old_version.length() == 0) {

			// With no stored version, the defaults are written and old_version is set to the
			// current one. The comparison below is then false, so no upgrade runs.
			initSettings(context);


			old_version = getCurrentVersion(context);
		}

		// This is a plain string comparison, character by character. For example, "3.5" sorts
		// before "4.0" and triggers doUpgrade, while equal strings do nothing.
		if (old_version.compareTo(getCurrentVersion(context)) < 0) {
			try {
				doUpgrade(context, old_version);
				MyLog.i("ccpal", "upgrade success");
			} catch (Exception e) {
				MyLog.e("ccpal", "upgrade faield: " + e.toString());
			}
		}
	}

	/**
	 * Initialize all settings (successful upgrade requires re-activation)
	 * from scratch
	 * 
	 * @param context
	 */
	private static void initSettings(final Context context) {
		StorageUtils.setVersion(context, getCurrentVersion(context));
		StorageUtils.setClientId(context, getAndroidId(context));

		// Resets the shared cached card to defaults: not activated, translation enabled with empty
		// exception lists, phone number taken from MyNumberHelper, and the international prefix
		// derived from that number.
		CardInfo.CacheInstance().Activated = false;
		CardInfo.CacheInstance().Card_id = 0;
		CardInfo.CacheInstance().Card_number = "";
		CardInfo.CacheInstance().Enabled = true;
		CardInfo.CacheInstance().En_except = "";
		CardInfo.CacheInstance().Dis_except = "";
		CardInfo.CacheInstance().Phone_number = MyNumberHelper.getMyNumber(context);
		CardInfo.CacheInstance().Intl_prefix = CountryPrefix.getInternationalPrefix(
				MyNumberHelper.getMyNumber(context));
		CardInfo.CacheInstance().Dialing_intl_prefix = true;
		CardInfo.CacheInstance().Access_number = "";
		CardInfo.CacheInstance().Separator = C.DEFAULT_SEPERATE_PINLESS;
		CardInfo.CacheInstance().Separator_style = 1;
		CardInfo.CacheInstance().Ending = C.DEFAULT_ENDING;
	}

	/**
	 * Get current version of the package.
	 * 
	 * @param context
	 * @return the string of version
	 */
	private static String getCurrentVersion(final Context context) {
		PackageManager pm = context.getPackageManager();

		try {
			return pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.e("ccpal",
					"getCurrentVersion() cannot find versionName in the package!");
			// Returns the literal text "null", not a null reference, so callers can still compare
			// and split it.
			return "null";
		}
	}

	/**
	 * Check if another broadcast receiver already registered to handle
	 * NEW_OUTGOING_CALL
	 * 
	 * @param context
	 */
	private static void checkConflictingApps(final Context context) {
		PackageManager pm = context.getPackageManager();
		// Lists every broadcast receiver for outgoing calls. The result is only written to the
		// log; nothing is disabled or changed.
		List<ResolveInfo> apps = pm.queryBroadcastReceivers(new Intent(
				"android.intent.action.NEW_OUTGOING_CALL"),
				PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);

		ApplicationInfo app_info = null;
		String apps_list = "";

		for (final ResolveInfo info : apps) {
			String pkgName = info.activityInfo.packageName;

			try {
				app_info = pm.getApplicationInfo(pkgName,
						PackageManager.GET_META_DATA);
			} catch (Exception e) {
				Log.w("ccpal",
						"checkConflictingApps() cannot find appinfo for package "
								+ pkgName);
				// Packages whose info can't be read are left out of the list.
				continue;
			}

			String appName = pm.getApplicationLabel(app_info).toString();
			// Receivers whose label matches this app's own name are skipped, so only other apps
			// appear in the log.
			if (appName.equalsIgnoreCase(context.getString(R.string.app_name))) {
				continue;
			}

			apps_list += appName + ", ";
		}

		MyLog.i("ccpal",
				"checkConflistingApps() found : " + apps_list);
	}

	private static void doUpgrade(final Context context, final String old_version) {
		Log.i("ccpal",
				"Ccpal::doUpgrade() called, upgrading from " + old_version
						+ " to " + getCurrentVersion(context));

		final String current_version = getCurrentVersion(context);

		// /////////////////////////////////////////////////////////////////////////////////////////////
		// Early Exit!
		// /////////////////////////////////////////////////////////////////////////////////////////////
		if (trimRevision(old_version).equals(trimRevision(current_version))) {
			Log.i("ccpal",
					"Same major.minor numbers. No re-activation needed.");
			StorageUtils.setVersion(context, getCurrentVersion(context));
			return;
		}

		// Only exactly "2.3" takes this path. Any other 2.x version falls through to the reset
		// branch.
		if (!TextUtils.isEmpty(old_version) // from v2.3 ...
				&& old_version.equals("2.3")
				&& !TextUtils.isEmpty(current_version)
				&& current_version.startsWith("4.")) // to v4.x
		{
			Log.i("ccpal",
					"Upgrade settings from v2.3 to v4.0 style ...");
			upgrade2_xTo4_0(context);

		} else if (!TextUtils.isEmpty(old_version) // from v3.x ...
				&& old_version.startsWith("3.")
				&& !TextUtils.isEmpty(current_version)
				&& current_version.startsWith("4.")) { // up to v4.x
			Log.i("ccpal",
					"Upgrade settings from v3.x to v4.0 style ...");
			upgrade3_xTo4_0(context);

		} else if (!TextUtils.isEmpty(old_version)
				&& old_version.startsWith("4.")
				&& !TextUtils.isEmpty(current_version)
				&& current_version.startsWith("4.")) {
			// A 4.x to 4.x change with a different minor number keeps the settings and just
			// records the new version.
			StorageUtils.setVersion(context, current_version);
		} else {
			// darn, just reset everything and
			// make the user re-activate, but do it silently
			Log.i("ccpal",
					"Silently re-initialize all settings (require user to re-activate)");

			// Any other pair of versions lands here, including a current version outside 4.x.
			// Defaults are rewritten and the user must re-activate.
			initSettings(context);
		}

	}

	private static void upgrade2_xTo4_0(final Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"global_settings", 0);
		// Reads the 2.3 keys from global_settings into the cached card. In this layout the dialing
		// flag was stored as the text "true" and the dial count as an int.
		CardInfo.CacheInstance().Phone_number = settings.getString("my_number", "");
		CardInfo.CacheInstance().Intl_prefix = settings.getString("international_prefix", "");
		CardInfo.CacheInstance().Separator = settings.getString("separator", "");
		CardInfo.CacheInstance().Ending = settings.getString("ending", "");
		CardInfo.CacheInstance().Enabled = settings.getBoolean("enabled", false);
		CardInfo.CacheInstance().Dialing_intl_prefix = settings.getString("dialing_intl_prefix", "false").equals("true");
		int dial_count = settings.getInt("intl_call_count", 0);

		CardInfo.CacheInstance().Access_number = settings.getString("access_number", "");
		CardInfo.CacheInstance().En_except = settings.getString("en_except", "");
		CardInfo.CacheInstance().Dis_except = settings.getString("dis_except", "");

		CardInfo.CacheInstance().Card_id = 0;
		CardInfo.CacheInstance().Activated = settings.getBoolean("activated", false);

		SharedPreferences.Editor editor = settings.edit();
		// The whole legacy preferences file is cleared before the card is inserted, so the old
		// keys are not read again on a later start.
		editor.clear();
		editor.commit();

		StorageUtils.insertCard(context, CardInfo.CacheInstance());

		StorageUtils.setVersion(context, getCurrentVersion(context));
		StorageUtils.setClientId(context, getAndroidId(context));
		StorageUtils.setDialCount(context, dial_count);
	}

	private static void upgrade3_xTo4_0(final Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"global_settings", 0);
		// The 3.x layout uses different key names and keeps every value as a string.
		CardInfo.CacheInstance().Phone_number = settings.getString("phone_number", "");
		CardInfo.CacheInstance().Intl_prefix = settings.getString("intl_prefix", "");
		CardInfo.CacheInstance().Separator = settings.getString("separator_string", "");
		// A ",," separator maps to style 1; any other separator, including an empty one, maps to
		// style 3.
		if (CardInfo.CacheInstance().Separator.equals(",,")) {
			CardInfo.CacheInstance().Separator_style = 1;
		} else {
			CardInfo.CacheInstance().Separator_style = 3;
		}

		CardInfo.CacheInstance().Ending = settings.getString("ending_string", "");
		String enabled = settings.getString("enabled", "");
		// Only "1" or "true" sets Enabled. Any other value leaves whatever the cached instance
		// already holds.
		if (enabled.equals("1") || enabled.equals("true")) {
			CardInfo.CacheInstance().Enabled = true;
		}

		CardInfo.CacheInstance().Dialing_intl_prefix = settings.getString("dialing_intl_prefix", "false").equals("true");
		// parseInt throws on non-numeric text. This happens before the preferences are cleared,
		// and compare catches and logs the exception.
		int dial_count = Integer.parseInt(settings.getString("dial_count", "0"));

		CardInfo.CacheInstance().Access_number = settings.getString("access_number", "");
		CardInfo.CacheInstance().En_except = settings.getString("en_except", "");
		CardInfo.CacheInstance().Dis_except = settings.getString("dis_except", "");

		CardInfo.CacheInstance().Card_id = 0;

		String activated = settings.getString("activated", "0");
		if (activated.equals("1") || activated.equals("true")) {
			CardInfo.CacheInstance().Activated = true;
		}

		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();

		StorageUtils.insertCard(context, CardInfo.CacheInstance());

		StorageUtils.setVersion(context, getCurrentVersion(context));
		StorageUtils.setClientId(context, getAndroidId(context));
		StorageUtils.setDialCount(context, dial_count);
	}

	/**
	 * Check is CPS Card
	 */
	@SuppressWarnings("unused")
	private static void checkCpsCard(final Context context) {
		CardInfo card = StorageUtils.getActivitedCard(context);
		int activePos = StorageUtils.getActivatePos(context);

		if (card == null) {
			return;
		}

		String CPS_NAME = context.getString(R.string.lb_cps_cfg_card_name);
		if (CPS_NAME.equalsIgnoreCase(card.Card_name)) {
			return; // Do nothing ...
		}
		List<CardInfo> cardList = StorageUtils.getCardList(context);

		for (int i = 0; i < cardList.size(); i++) {
			if (cardList.get(i).Card_name
					.equalsIgnoreCase(CPS_NAME)) {
				return;
			}

		}

		MyLog.d("ccpal",
				"MainActivaty checkCpsCard - Search card");

		CardInfo newcard = new CardInfo();
		newcard.Card_name = CPS_NAME;
		newcard.Enabled = true;
		newcard.Phone_number = card.Phone_number;
		StorageUtils.insertCard(context, newcard);
		StorageUtils.updateCard(context, activePos, card);
	}

	/**
	 * Get the major.minor parts of a version string
	 * 
	 * @param version
	 * @return the string of major.minor parts
	 */
	private static String trimRevision(final String version) {
		// Example: "4.1.2" gives "4.1". A version with no dot, such as "4", comes back unchanged.
		String token[] = version.split("\\.");
		if (token.length < 2)
			return version;

		return token[0] + "." + token[1];
	}

	/**
	 * Builds a client id from ANDROID_ID, or from the telephony device id
	 * when ANDROID_ID is unusable.
	 * 
	 * @param context
	 * @return "and_" followed by a name-based UUID without dashes, or a
	 * 		   random UUID if no usable id is found.
	 */
	private static String getAndroidId(final Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// A missing or empty ANDROID_ID, or the listed shared value, falls back to the telephony
		// device id.
		if (id == null || id.equals("") // null
				|| id.equals("9774d56d682e549c")) { // known shared value
			id = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}

		UUID uuid = null;

		// Ids that are missing, empty or made only of zero characters get a random UUID, so the
		// result differs on each call.
		if (id == null || id.equals("") || 0 == id.replaceAll("0", "").length()) {
			uuid = UUID.randomUUID();
		} else {
			try {
				// A name-based UUID means the same device id always yields the same client id.
				uuid = UUID.nameUUIDFromBytes(id.getBytes("utf8"));
			} catch (Exception e) {
				Log.e("ccpal", "Caught exception in getDeviceId() - "
						+ e.toString());
				uuid = UUID.randomUUID();
			}
		}

		// Dropping the dashes gives "and_" followed by 32 hex digits.
		return "and_" + uuid.toString().replace("-", "");
	}
}
