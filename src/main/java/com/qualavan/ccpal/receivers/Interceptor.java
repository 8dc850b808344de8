/*
 * Handles outgoing-call broadcasts. When a card is activated and the native-dialer option is on,
 * it translates the dialed number and then either cancels the call and places it over SIP, or
 * dials the translated number instead of the original. In every other case the call goes through
 * unchanged. After dialing a translated number it increments the dial count and sets the flag
 * AdInterceptor reads.
 */
package com.qualavan.ccpal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.CcpalUtils;
import com.qualavan.ccpal.helpers.CountryPrefix;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.TranslateHelper;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.helpers.UpdateCallLogHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.helpers.SipCallHelper;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;


public class Interceptor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		MyLog.i("ccpal", "ccpal begin -- " + System.currentTimeMillis());
		try {
			String dialedNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			MyLog.i("ccpal", "Interceptor: getStringExtra dialedNumber:" + dialedNumber);

			CardInfo card = StorageUtils.getActivitedCard(context);
			// Without an activated card the user is told and the call goes through untouched.
			if (card == null) {
				UIHelper.Instance().toastShow(context,
						"Please activate or re-activate Calling Card Pal");

				MyLog.i(
						"ccpal",
						"Interceptor::onReceive() gives up phone number translation because service is not activated.");
				return;
			}
			if (!StorageUtils.getAffectNativeDialer(context)) {

				MyLog.i(
						"ccpal",
						"Interceptor::onReceive() gives up phone number translation because isAffectNativeDialer is false.");
				return;
			}

			// A null result means no translation; the call is then left alone unless the
			// same-country check below selects the SIP path.
			String new_dial =  TranslateHelper.Instance().translate(context, dialedNumber, card);

			MyLog.i("ccpal", "Interceptor: new number to dial is " + new_dial);

			boolean is_cps_call = false;
			// SIP is chosen only for numbers at least the international minimum length when the
			// card is the one named by the configured SIP card name.
			if (dialedNumber.length() >= C.MINIMUM_DIGITS_OF_INTERNATIONAL_NUMBER
					&& card.Card_name.equalsIgnoreCase(context
							.getString(R.string.lb_cps_cfg_card_name))) {

				is_cps_call = true;
			}

			if (new_dial == null)
				is_cps_call = false;

			String full_number = TranslateHelper.Instance().getFullyQuantified(context,
					dialedNumber, card);

			/*
			 * if dailed number is local tf number in CSP mode if dailed number
			 * is local number in VoIP mode
			 */
			String self_country = CountryPrefix.getCountryCode(card.Phone_number);
			String dest_country = CountryPrefix.getCountryCode(full_number);

			// Same-country calls go over SIP when the local-call setting is on, even if the
			// earlier checks cleared the flag.
			if (self_country.equals(dest_country)) {
				if (SipStorageUtils.getSetLocalCallEnable(context))
					is_cps_call = true;

				MyLog.i("ccpal", "Interceptor::onReceive() - get CPS SetLocalCallEnabled :" + is_cps_call);
			}

			// Numbers starting with 1 that CountryPrefix classes as "tf" never take the SIP path.
			if (dialedNumber.startsWith("1") && dest_country.equals("tf")) { // TF number
				is_cps_call = false;
			}

			if (is_cps_call) {

				card.Access_number = (card.Access_number == null ? "" : card.Access_number);

				// Clearing the result and aborting stops the system from placing the call, so only
				// the SIP call below is made.
				setResultData(null);
				abortBroadcast();

				SipStorageUtils.getUseWifiOnly(context);

				String message = "Calling Card Pal to " + dialedNumber + ". "
						+ CcpalUtils.getLocalTime(full_number);
				UIHelper.Instance().toastShowSimple(context, message);
				MyLog.i("ccpal",
						"Interceptor::onReceive() - CPS dialing to -"
								+ full_number);

				// The fully qualified number is sent in plus-prefixed international form.
				SipCallHelper.SipToCall(context, "+" + full_number);

			} else if (new_dial != null) {

				String new_logged = card.Access_number;

				boolean isAndroid5 = isAndroid5();
				// On versions that pass the check the broadcast result is rewritten, so the system
				// itself dials new_dial; otherwise the original call is cancelled and a new
				// ACTION_CALL intent is started.
				if (isAndroid5) {
					setResultData(new_dial);

					MyLog.i(
							"ccpal",
							"Interceptor(Android 5) : set setResultData to new Dial Number "
									+ new_dial);

					UpdateCallLogHelper.updateCallLog(context, new_logged,
							dialedNumber);

				} else {
					setResultData(null);
					abortBroadcast();

					// add log
					UpdateCallLogHelper.updateCallLog(context, new_logged,
							dialedNumber);

					MyLog.i("ccpal",
							"Interceptor(!Android 5) : new Intent to dial Number"
									+ new_dial);
					Intent dialCC = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + Uri.encode(new_dial)));
					// Required because the context of a broadcast receiver is not an activity.
					dialCC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(dialCC);

				}

				String message = "Calling Card Pal to " + new_dial + ". "
						+ CcpalUtils.getLocalTime(full_number);
				UIHelper.Instance().toastShow(context, message);

				StorageUtils.setDialCount(context);
				// Makes AdInterceptor load an ad when the phone next reports IDLE.
				AdInterceptor.IS_TRANSLATE = true;

				MyLog.i("ccpal", "interceptor -- finish");

			} else
				return;

		} catch (Exception e) {
			MyLog.e("ccpal", e.getMessage());
		}

		MyLog.i("ccpal", "ccpal end -- " + System.currentTimeMillis());
	}

	/**
	 * Returns true for any major version above 3: "5.1" gives 5 and "4.4.2" gives 4, both true,
	 * while "2.3" gives false. A release string whose first part is not an integer throws
	 * NumberFormatException, which the catch in onReceive absorbs.
	 */
	public static boolean isAndroid5() {

		// compare the major version number (the part before the first dot)
		if (Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]) > 3) {
			return true;
		} else {
			return false;
		}

	}
}
