/*
 * Stores the SIP account settings and call-routing flags as keys in one private SharedPreferences
 * file. Each getter opens the file by name and returns a fixed default when the key is missing: an
 * empty string for text, 5060 for the port, false for each flag and "0" for the activated marker.
 * Each setter writes a single key and commits it at once. SipCallHelper reads the phone number and
 * the routing flags, SipManagerHelper reads the domain, client id and port, and SipDotsStateHelper
 * reads the client id and the cellular-only flag.
 */
package com.qualavan.ccpal.voip.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SipStorageUtils {
    /**
     * Renaming the file or any key below makes previously saved values unreadable; they then come
     * back as their defaults.
     */
    private static final String FILE_NAME = "global_sip_settings";
    private static final String SIP_DOMAIN = "sip_domain";
    private static final String SIP_CLIENT_ID = "sip_client_id";
    private static final String SIP_PWD = "sip_pwd";
    private static final String SIP_PORT = "sip_port";
    private static final String SIP_SIGNAL = "sip_signal";
    private static final String SIP_PHONE = "sip_phone";
    private static final String SIP_BALANCE = "sip_balance";
    private static final String SIP_SET_USE_CALLULAR_CALL_ONLY = "sip_set_use_callular_call_only";
    private static final String SIP_SET_LOCAL_CALL_ENABLE = "sip_set_local_call_enable";
    private static final String SIP_USER_EMAIL = "sip_user_email";
    private static final String SIP_SAVE_KEEP_TIME = "sip_save_keep_time";
    private static final String SIP_SET_USE_WIFI_ONLY = "sip_set_use_wifi_only";
    private static final String SIP_ACTIVATED = "sip_activated";


    // get sip server ip address or host.
    public static String getSipDomain(Context context) {
        // getSharedPreferences hands back the same cached instance for a given name within the
        // process, so opening the file on every call does not reload it from disk each time.
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // An empty domain reaches SipProfile.Builder unchanged; the resulting exception is caught
        // and logged in SipManagerHelper.initProfile.
        return prefs.getString(SIP_DOMAIN, "");
    }

    // set sip server ip address or host.
    public static void setSipDomain(Context context, String domainAddress) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_DOMAIN, domainAddress);
        // commit() writes to disk synchronously on the calling thread and returns whether it
        // worked; that result is ignored here and by every other setter.
        editor.commit();
    }

    // get sip authentication account
    public static String getSipClientId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The empty default makes SipDotsStateHelper show the not-registered dot, and
        // SipManagerHelper would build its profile with an empty user name.
        return prefs.getString(SIP_CLIENT_ID, "");
    }

    // set sip authentication account
    public static void setSipClientId(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_CLIENT_ID, value);
        editor.commit();
    }

    // get sip authentication password
    public static String getSipPwd(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(SIP_PWD, "");
    }

    // set sip authentication password
    public static void setSipPwd(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_PWD, value);
        editor.commit();
    }

    // get sip server port.
    public static int getSipPort(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // 5060 is the standard SIP signaling port; SipManagerHelper passes this value to
        // SipProfile.Builder.setPort.
        return prefs.getInt(SIP_PORT, 5060);
    }

    // set sip server port
    public static void setSipPort(Context context, int port) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // The port is stored as an int; reading the same key with getString would throw
        // ClassCastException, so it must stay paired with getInt.
        editor.putInt(SIP_PORT, port);
        editor.commit();
    }

    // get sip signal
    public static String getSipSignal(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(SIP_SIGNAL, "");
    }

    // set sip signal
    public static void setSipSignal(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_SIGNAL, value);
        editor.commit();
    }

    // get sip phone number
    public static String getSipPhone(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // SipCallHelper.translate and is_internationCall take their own country and international
        // prefix from this number; with the empty default, translate does not take the "1" branch
        // and adds the prefix derived from an empty string.
        return prefs.getString(SIP_PHONE, "");
    }

    // set sip phone number
    public static void setSipPhone(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_PHONE, value);
        editor.commit();
    }

    // get sip balance
    public static String getSipBalance(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The balance is kept as text; no numeric parsing or validation happens here.
        return prefs.getString(SIP_BALANCE, "");
    }

    // set sip balance
    public static void setSipBalance(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_BALANCE, value);
        editor.commit();
    }

    // get use callular call only flag.
    public static boolean getUseCallularCallOnly(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // false by default, which keeps the SIP route; true sends calls through the callback path
        // and shows the callback dot in recents.
        return prefs.getBoolean(SIP_SET_USE_CALLULAR_CALL_ONLY, false);
    }

    // set use callular call only flag.
    public static void setUseCallularCallOnly(Context context, boolean value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(SIP_SET_USE_CALLULAR_CALL_ONLY, value);
        editor.commit();
    }

    // get use wifi only flag
    public static boolean getUseWifiOnly(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // When true, SipCallHelper refuses calls while mobile data is the only connection.
        return prefs.getBoolean(SIP_SET_USE_WIFI_ONLY, false);
    }

    // set use wifi only flag
    public static void setUseWifiOnly(Context context, boolean value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(SIP_SET_USE_WIFI_ONLY, value);
        editor.commit();
    }

    // get local call enable flag.
    public static boolean getSetLocalCallEnable(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Consulted only for domestic numbers while MainActivity is off; it then decides whether
        // the app handles the call or the system dialer does.
        return prefs.getBoolean(SIP_SET_LOCAL_CALL_ENABLE, false);
    }

    // set local call enable flag.
    public static void setSetLocalCallEnable(Context context, boolean value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(SIP_SET_LOCAL_CALL_ENABLE, value);
        editor.commit();
    }

    // get sip save keep time
    public static String getSipSaveKeepTime(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Stored as an uninterpreted string, like the email and balance; callers do any parsing.
        return prefs.getString(SIP_SAVE_KEEP_TIME, "");
    }

    // set sip save keep time
    public static void setSipSaveKeepTime(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_SAVE_KEEP_TIME, value);
        editor.commit();
    }

    // get user email
    public static String getUserEmail(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(SIP_USER_EMAIL, "");
    }

    // set user email
    public static void setUserEmail(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(SIP_USER_EMAIL, value);
        editor.commit();
    }

    // get sip activated flag
    public static String getSipActivated(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The activated marker is a string whose default is "0", not a boolean, so callers must
        // compare text.
        return prefs.getString(SIP_ACTIVATED, "0");
    }

    // set sip activated flag
    public static void setSipActivated(Context context, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // Any string is accepted; nothing here limits the value to "0" or another fixed form.
        editor.putString(SIP_ACTIVATED, value);
        editor.commit();
    }
}
