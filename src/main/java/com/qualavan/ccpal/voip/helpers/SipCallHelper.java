/*
 * Decides whether a dialed number goes to the system dialer or through the app, and if through the
 * app, by which route. SipToCall asks canCall, which translates the number and checks the active
 * card's enabled flag and exception country lists; if it refuses, the raw number goes out as a
 * tel: intent. Otherwise SipToCall checks the network and the Wi-Fi-only setting, builds the toast
 * text in the shared static msg, and then runs either the callback path or makeCall. The callback
 * path waits up to about ten seconds for StCallBack's reply on the calling thread, then deletes
 * the matching outgoing call-log row and refreshes the call history.
 */
package com.qualavan.ccpal.voip.helpers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.view.Gravity;
import android.widget.Toast;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.CallActivity;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.fragments.CallHistoryFragment;
import com.qualavan.ccpal.helpers.CcpalUtils;
import com.qualavan.ccpal.helpers.CountryPrefix;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.net.StCallBack;
import com.qualavan.ccpal.widgets.CompDialog;

import java.util.concurrent.Executors;

public class SipCallHelper {

    public static void SipToCall(final Context context, String phone) {
        // canCall runs translate on its own, so the number is translated twice; the tel: intent
        // uses the raw input, with Uri.encode escaping characters such as '#' and '*'.
        if (!canCall(context, phone)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + Uri.encode(phone)));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }

        String translated = translate(context, phone);
        MyLog.i("ccpal", "translated = " + translated);
        boolean isWifi = SipUtilsHelper.isWifiOn(context);
        boolean isMobile = SipUtilsHelper.isMobileConnect(context);
        // With no Wi-Fi and no mobile data, neither route can work, so the call stops with a
        // toast.
        if (!isWifi && !isMobile) {
            UIHelper.Instance().toastShowSimple(context, context.getString(R.string.msg_cps_warn_no_network));
            return;
        }
        // The Wi-Fi-only setting refuses a call when mobile data is the only connection.
        if (SipStorageUtils.getUseWifiOnly(context) && (!isWifi && isMobile)) {
            UIHelper.Instance().toastShowSimple(context, context.getString(R.string.msg_cps_warn_no_wifi_network));
            return;
        }

        // The cellular-only setting turns off the SIP route; this flag picks callBack or
        // directCall at the end and also chooses which message replaces the default.
        boolean isSip = !SipStorageUtils.getUseCallularCallOnly(context);

        // This default text stays unless MainActivity is on and the active card's name matches the
        // configured card name label.
        msg = context.getString(R.string.msg_cps_call_status_calling);

        // message for a call made over voip.
        if (MainActivity.isOn
                && isSip
                && StorageUtils.getActivitedCard(context).Card_name
                .equalsIgnoreCase(context
                        .getString(R.string.lb_cps_cfg_card_name))) {

            String localTime = CcpalUtils.getLocalTime(translated);

            msg = "Calling Card Pal to " + phone + ". " + localTime;
        }

        // message for a call made by callback.
        if (MainActivity.isOn
                && !isSip
                && StorageUtils.getActivitedCard(context).Card_name
                .equalsIgnoreCase(context
                        .getString(R.string.lb_cps_cfg_card_name))) {

            msg = "Calling Card Pal to " + phone + ". " + context.getString(R.string.msg_cps_callback_tips);
        }

        // The toast is posted to MainActivity's UI thread; the runnable reads the static msg when
        // it runs, not when it is posted.
        if (MainActivity.isOn) {
            MainActivity._activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLog.i("ccpal", "show making call message:" + msg);
                    Toast toast = Toast.makeText(context, msg,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        if (!isSip) {
            // callback over the cellular network
            callBack(context, translated);
        } else
            directCall(context, translated);
    }

    /**
     * Refuses star-prefixed numbers, logs the call, starts StCallBack on a pool thread and blocks
     * the current thread while it polls the reply.
     */
    private static void callBack(final Context context, String translated) {
        CompDialog.getInstance(context).dismiss();
        // start callback function.
        final StCallBack stCallBack = new StCallBack(context, translated);

        // A translated number starting with the star prefix comes from a dialed '*' (see
        // translate); the callback route rejects it before anything is logged.
        if (translated.startsWith(SipConfig.PREFIX_STAR()))
        {
            UIHelper.Instance().toastShowSimple(context, context.getString(R.string.msg_cps_callback_failed_3));
            return;
        }

        //insert this calllog.
        try {
            // The row is written with a leading "+"; removelog later matches it with contains, so
            // the "+" does not stop it from being found. A failed insert is only logged, and the
            // callback still goes ahead.
            SipRecentsHelper.insertCall(context, "+" + translated);
        } catch (Exception e) {
            MyLog.e("ccpal", "Insert recent call error:" + e.toString());
        }

        UIHelper.Instance().toastShowSimple(context,
                    context.getString(R.string.msg_cps_callback_tips));

        MainActivity.respStr = "Server Error";

        // Exceptions thrown by StCallBack.run are swallowed, so a failure shows only as an
        // unchanged reply string.
        Executors.newCachedThreadPool().submit(new Runnable(){
            @Override
            public void run() {
                try {
                    stCallBack.run();
                } catch (Exception e) {
                    
                }
            }
        });
        // Each pass sleeps 500 ms; the loop stops early once the reply is no longer "Server
        // Error", and otherwise breaks when timeOut reaches 21, about 10.5 seconds.
        int timeOut = 0;
        while (stCallBack.getRespStr().equals("Server Error")) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            timeOut++;
            if (timeOut > 20) // wait for 10secs.
                break;
        }

        // Any reply without "succeed", including the "Server Error" text still present after a
        // timeout, is shown to the user as it stands.
        if (!stCallBack.getRespStr().contains("succeed")) {
            UIHelper.Instance().toastShowSimple(context, stCallBack.getRespStr());
        } else {
            UIHelper.Instance().toastShowSimple(context,
                    context.getString(R.string.msg_cps_callback_tips));
        }

        // remove latest log item here with same "translated" number.
        removelog(context, translated);
        // Reloads the history through the fragment's static reference once the log row is gone.
        CallHistoryFragment._compRecents.initCallHistory();
    }

    /**
     * Deletes at most one row: the first outgoing entry among the three newest whose number
     * contains phone.
     */
    private static void removelog(Context context, String phone) {
        String[] projection = new String[] { Calls._ID, Calls.NUMBER,
                Calls.TYPE };
        Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
        // The call log takes its row limit as a URI parameter; its strict grammar refuses LIMIT in
        // the sort order.
        Cursor cursor = context.getContentResolver().query(uri.buildUpon()
                .appendQueryParameter(Calls.LIMIT_PARAM_KEY, "3").build(), projection,
                null, null, Calls.DEFAULT_SORT_ORDER);

        // An empty call log leaves nothing to delete; the cursor is closed before returning.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        String itemId = "";
        String number = "";
        int itemType = Calls.OUTGOING_TYPE;
        do {
            itemId = cursor.getString(cursor.getColumnIndex("_id"));
            number = cursor.getString(cursor.getColumnIndex("number"));
            itemType = cursor.getInt(cursor.getColumnIndex("type"));
            MyLog.i("ccpal", "removelog() searching call log..., id:"
                    + itemId + " Number:" + number + " type:" + itemType
                    + " with dialedNumber:" + phone);
            // contains rather than equals lets "+15551234567" match phone "15551234567"; the break
            // stops after the first match, so older duplicates stay.
            if (number.contains(phone) && itemType == Calls.OUTGOING_TYPE) {
                MyLog.i("ccpal", "removelog() found Number:" + number);
                context.getContentResolver().delete(
                        uri, "_id=?",
                        new String[] { itemId });
                break;
            }
        } while (cursor.moveToNext());

        cursor.close();
    }

    private static void directCall(final Context context, final String phone) {
        makeCall(context, phone);
    }

    /**
     * Shared by every call of SipToCall and read later by the UI-thread toast, so a newer call can
     * overwrite it first.
     */
    public static String msg = "";

    /**
     * Returns false, sending the number to the system dialer, when no card is active, the card's
     * exception lists exclude the destination, or the number is too short to translate.
     */
    private static boolean canCall(final Context context, String phone) {
        String translated = translate(context, phone);
        // When translate returns null, the card's exception lists are checked against this
        // placeholder string instead of a real country code.
        String destCountry = "unkown";
        if (translated != null)
            destCountry = CountryPrefix.getCountryCode(translated);
        CardInfo card = StorageUtils
                .getActivitedCard(context);
        if (card == null)
            return false;
        // A disabled card routes through the app only for countries in Dis_except; an enabled card
        // routes every country except those in En_except.
        if (!card.Enabled) {
            if (!card.Dis_except.contains(destCountry)) {
                MyLog.d("ccpal",
                        "TranslateHelper: service is disabled and dialed country is not in exception country list. no translation was performed");
                return false;
            }
        } else {
            if (card.En_except.contains(destCountry)) {
                MyLog.d("ccpal",
                        "TranslateHelper: service is enabled but dialed country is in exception country list. no translation was performed");
                return false;
            }
        }

        // Tested only after the card checks, so a too-short number can still be refused by a card
        // rule first; either way the result is false.
        if (translated == null)
            return false;
        // international calls always go through the app.
        if (is_internationCall(context, translated))
            return true;
        // Domestic numbers go through the app while MainActivity is on; otherwise the stored
        // local-call setting decides.
        if (MainActivity.isOn)
            return true;

        return SipStorageUtils.getSetLocalCallEnable(context);
    }

    /**
     * A call is international when the country code of the user's own SIP phone differs from the
     * country code of the translated number.
     */
    public static boolean is_internationCall(Context context, String translated) {
        if (translated == null)
            return false;
        if (!CountryPrefix.getCountryCode(
                SipStorageUtils.getSipPhone(context)).equalsIgnoreCase(
                CountryPrefix.getCountryCode(translated))) {
            MyLog.d("ccpal", "is international call");
            return true;
        }
        MyLog.d("ccpal", "is not international call");
        return false;
    }

    /**
     * Returns null for inputs shorter than 7 characters, counted with dashes included. Otherwise
     * it returns the number with its escape or international prefix removed, or with the user's
     * own country prefix added, so that it carries a country code.
     */
    public static String translate(Context context, String dialedPhone) {
        String rtnPhone = dialedPhone.replace("-", "");
        String amIPhone = SipStorageUtils
                .getSipPhone(context);
        if (dialedPhone.length() < 7) {
            MyLog.i("ccpal", String.format("translated phone = %s",
                    rtnPhone));
            return null;
        }

        // Checked in order, and the first match returns immediately: "##" and "+" are stripped,
        // then the international prefix of the user's phone, then '*' is swapped for the star
        // prefix. This path works on the raw input, so dashes are kept: "+44-20" gives "44-20".
        String numList[] = new String[] { "##", "+",
                CountryPrefix.getInternationalPrefix(amIPhone), "*" };

        for (int i = 0; i < numList.length; i++) {
            if (!dialedPhone.startsWith(numList[i]))
                continue;
            String subNumber = dialedPhone.substring(numList[i].length());
            if(numList[i].equals("*")) {
            	return SipConfig.PREFIX_STAR()+ subNumber;
            }
            rtnPhone = subNumber;
            return rtnPhone;
        }

        // A single leading trunk zero is dropped: "0612345678" becomes "612345678".
        if (rtnPhone.startsWith("0")) {
            rtnPhone = rtnPhone.substring(1);
        }

        // prepend the own country prefix when the number has none.
        String myPrefix = CountryPrefix.getCountryCode(amIPhone);
        String dialPrefix = CountryPrefix.getCountryCode(rtnPhone);
        // With a "1" own number, a "1" is prepended unless the number already starts with it or
        // its country code is "tf": "5551234567" becomes "15551234567". Other own numbers get
        // their country prefix when the two country codes differ.
        if (amIPhone.startsWith("1")) {
            if (!rtnPhone.startsWith("1") && !dialPrefix.equals("tf")) {
                rtnPhone = "1" + rtnPhone;
            }
        } else {
            if (!myPrefix.equalsIgnoreCase(dialPrefix)) {
                rtnPhone = CountryPrefix.getCountryPrefixByNumber(amIPhone) + rtnPhone;
            }
        }

        return rtnPhone;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start CallActivity from a Context that is not an Activity;
     * CallActivity reads the number from the "dialedNumber" extra.
     */
    public static void makeCall(Context context, String phone) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialedNumber", phone);
        context.startActivity(intent);
    }
}
