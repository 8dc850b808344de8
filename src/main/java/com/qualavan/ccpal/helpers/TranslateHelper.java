package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.net.Notify;
import com.qualavan.ccpal.voip.helpers.SipCallHelper;


/**
 * Translates a dialed number into the calling-card dial string: access number, separator, optional
 * international prefix, the number in country-code form, then the ending.
 */
public class TranslateHelper {

	private static TranslateHelper instance = null;

	/**
	 * 
	 * @return the Instance of TranslateHelper
	 */
	public static TranslateHelper Instance() {
		// Lazy singleton with no locking; two threads arriving at once could each build an
		// instance.
		if (instance == null) {
			instance = new TranslateHelper();
		}
		return instance;
	}

	/**
	 * Translate dialed number into access number + input dialed number &
	 * place the call
	 * 
	 * @param context
	 * @param number the dialed number string
	 */
	public void showCallDialog(final Context context, final String number) {
		final CardInfo card = StorageUtils.getActivitedCard(context);
		// Cleared here so that the startsWith check in getFullyQuantified and the later string
		// joins never see null.
		if (card.Access_number == null) {
			card.Access_number = "";
		}
		// start CPS Call Back Call
		if (number.length() >= C.MINIMUM_DIGITS_OF_INTERNATIONAL_NUMBER && card.Card_name.equalsIgnoreCase(context.getString(R.string.lb_cps_cfg_card_name))) {
			// The CPS card bypasses translation and sends numbers of seven or more digits over
			// SIP; shorter numbers fall through to the normal path.
			SipCallHelper.SipToCall(context, number);
			return;
		}
		// May return null when no translation applies; showConfirmToCall is expected to handle a
		// null translated number.
		String translated_num = Instance().translate(context, number, card);
		showConfirmToCall(context, translated_num, number, card.Access_number);
	}
	
	/**
	 * Translate the dial number according to the settings.
	 *
	 * @param number the dial number string
	 * @param card the card settings
	 * @return the String of translated number
	 */
	public String translate(Context context, String number, CardInfo card) {
		String out_num;
		
		if (number == null) {
			return null;
		}

		// get fully qualified number
		String full_num = getFullyQuantified(context, number, card);

		MyLog.i("ccpal", "fully quantified number is " + full_num);

		if (full_num == null)
			return null;

		// check number format
		String phone_number = card.Phone_number;
		String src_cc = CountryPrefix.getCountryCode(phone_number);
		String dest_cc = CountryPrefix.getCountryCode(full_num);

		// Toll-free numbers called from a NANP home number are returned untranslated, since
		// dest_cc "tf" marks the toll-free range.
		if (phone_number.startsWith("1") && dest_cc.equals("tf")) {
			MyLog.d("ccpal",
					"TranslateHelper: toll-free number in the NANP, " +
					"no translation was performed for dialed number " + number);
			return null;
		}

		// Do not allow 'null' in concatenated string
		if (card.Intl_prefix == null) {
			card.Intl_prefix = "";
		}

		if (card.Access_number == null) {
			card.Access_number = "";
		}

		if (card.Separator == null) {
			card.Separator = "";
		}

		if (card.Ending == null) {
			card.Ending = "";
		}

		// only US/CA numbers can omit "intl_prefix"
		String pin_iprefix = card.Intl_prefix;
		String pin_acc_nbr = card.Access_number;
		String pin_separator = card.Separator;

		// A NANP number dialed from a NANP home drops the international prefix, e.g. full_num
		// 14165550000 goes out with no "011".
		if (full_num.startsWith("1") && card.Phone_number.startsWith("1")) {
			pin_iprefix = "";
		}

		// process separator style
		if (card.Separator_style == 2)  {// add extra pauses around the separator
			// Style 2 wraps the separator in pauses: separator "#" becomes ",,#,".
			pin_separator = String.format(",,%s,", pin_separator);
		}

		// should add international prefix?
		if (card.Dialing_intl_prefix) {
			out_num = (pin_acc_nbr + pin_separator + pin_iprefix
					+ full_num + card.Ending);
		} else {
			out_num = (pin_acc_nbr + pin_separator + full_num + card.Ending);
		}
		
		boolean doTranslate = true;
		// An empty country code is looked up as "unknown", so the exception lists can name
		// unrecognised destinations.
		String spCC = dest_cc.equals("") ? "unknown" : dest_cc;
		// When disabled, only countries in Dis_except are translated; when enabled, every country
		// except those in En_except is translated.
		if (card.Enabled == false) {
			if (card.Dis_except.contains(spCC) == false) {
				doTranslate = false;
				MyLog.d("ccpal",
						"TranslateHelper: service is disabled and dialed country is not in exception country list. no translation was performed");
			}
		} else {
			if (card.En_except.contains(spCC) == true) {
				doTranslate = false;
				MyLog.d("ccpal",
						"TranslateHelper: service is enabled but dialed country is in exception country list. no translation was performed");
			}
		}
		// Calls within the home country are never translated, even when an exception list would
		// allow them.
		if (doTranslate && src_cc.equals(dest_cc)) {
			doTranslate = false;
			MyLog.d("ccpal",
					"TranslateHelper: no translation was performed for dial number " + number);
		}
		if (doTranslate) {
			return out_num;
		} else {
			return null;
		}
		
	}

	/**
	 * Convert the dial number into normalized format,
	 * CTRY_CODE + NBR without '+'.
	 *
	 * @param number input dial number
	 * @param card the card settings
	 *
	 * @return the fully quantified number
	 */
	public String getFullyQuantified(Context context, String number, CardInfo card) {
		// Numbers shorter than seven characters are left alone, which keeps short codes and
		// extensions untouched.
		if (number.length() < C.MINIMUM_DIGITS_OF_INTERNATIONAL_NUMBER) {
			MyLog.i("ccpal", "Dialed number (" + number
					+ ") is too short! No interception!");
			return null;
		}

		// A number already starting with the access number would otherwise be wrapped twice. The
		// CPS card is excluded from this check.
		if (!card.Card_name.equalsIgnoreCase(context.getString(R.string.lb_cps_cfg_card_name)) && number.startsWith(card.Access_number)) {
			MyLog.i("ccpal", "Dialed number (" + number
					+ ") is already translated! No more translation!");
			return null;
		}

		// "##" marks a number that is already fully qualified; only the marker is removed.
		if (number.startsWith("##")) {
			return number.substring(2);

		} else if (number.startsWith("+")) {
			return number.substring(1); // cut off '+'

		} else {
			String ip = card.Intl_prefix;
			// check local or international call; an unset prefix (null or "") marks no number as
			// international
			if (!TextUtils.isEmpty(ip) && number.startsWith(ip)) {
				return number.substring(ip.length()); // international
			} else {
				// using home phone number as user's original phone nbr
				String phone_nbr = card.Phone_number;

				if (phone_nbr.startsWith("1")) {
					// NANP rule: 11 or more digits starting with "1" are already qualified; 10 or
					// more digits without it get "1" added in front.
					if (number.length() >= 11 && number.startsWith("1")) {
						return number;
					}

					if (number.length() >= 10 && !number.startsWith("1")) {
						return "1" + number;
					}

					return null; // mal number
				}

				// local numbers outside the NANP are not handled
				return null;
			}
		}
	}

	/**
	 * Place the call with either the original or the translated number.
	 *
	 * @param translated_num translated number
	 * @param num original number
	 * @param acc_nbr access number
	 */
	private void showConfirmToCall(Context context, final String translated_num, final String num, final String acc_nbr) {
		final CardInfo card = StorageUtils.getActivitedCard(context);
		// The number is translated again here only for the log line; the call itself uses num or
		// translated_num.
		String number = Instance().translate(context, num, card);
		
		StorageUtils.setDialCount(context);
		int cc = StorageUtils.getDialCount(context);
		MyLog.d("ccpal", "dial_cnt = " + cc);

		// Feedback is sent on every tenth dial, on a background thread so the network call stays
		// off this thread.
		if (cc % C.DIAL_COUNT_CYCLE == 0) {
			MyLog.i("ccpal",
					"Call count has reached the reporting cycle, sending feedback; call_count="
							+ cc);

			CardInfo.setCardInfo(StorageUtils.getActivitedCard(context));
			Thread thread = new Thread(new Notify(context, Notify.TYPE_UPDATE));
			thread.start();
		}

		// The intent receives the original number when MainActivity.isOn is true or nothing was
		// translated, and the translated number otherwise.
		if (MainActivity.isOn) {
			MyLog.i("ccpal", "Translate and confirmed Dial number [" + number + "]");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + Uri.encode(num)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + Uri.encode(translated_num == null ? num : translated_num)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
