/*
 * Holds one shared SipManager and SipProfile for the app's SIP account. initManager creates the
 * manager once and then rebuilds the profile on every call: it closes any previous profile, builds
 * a new one from the stored domain, client id and port with the value from SipUtilsHelper.getImei
 * as the password, opens it with a broadcast PendingIntent for incoming calls, and attaches a
 * listener that only logs registration events. closeSipProfile closes whatever profile is
 * currently held.
 */
package com.qualavan.ccpal.voip.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.widgets.CompDialog;

public class SipManagerHelper {
    public SipManager mSipManager;
    public SipProfile mSipProfile;
    public SipAudioCall call;
    /**
     * The action of the incoming-call broadcast passed to SipManager.open; a receiver must filter
     * on this same string to get the calls.
     */
    public static String SIP_ACTION_STR = "android.SipDemo.INCOMING_CALL";

    /**
     * Created eagerly when the class loads, so Instance never returns null.
     */
    private static SipManagerHelper instance = new SipManagerHelper();
    public static SipManagerHelper Instance() {
        return instance;
    }

    public void initManager(Context context) {
        if (mSipManager == null)
            mSipManager = SipManager.newInstance(context);
        initProfile(context);
    }

    private void initProfile(Context context) {
        if (!SipUtilsHelper.checkSupportVoip(context)) {
            CompDialog.ShowAlert(context, context.getString(R.string.ok),
                    null, context.getString(R.string.msg_cps_warn_voip_not_support),
                    null);
            return;
        }
        if (mSipManager == null) {
            return;
        }
        // The earlier profile's URI is closed before the field is replaced, so switching accounts
        // does not leave the old one open.
        if (mSipProfile != null)
            closeSipProfile();
        String domainAddress = SipStorageUtils.getSipDomain(context);
        String username = SipStorageUtils
                .getSipClientId(context);
        String password = SipUtilsHelper.getImei(context);
        int port = SipStorageUtils.getSipPort(context);

        try {
            SipProfile.Builder builder = new SipProfile.Builder(username,
                    domainAddress);
            builder.setPassword(password);
            builder.setPort(port);
            mSipProfile = builder.build();

            Intent intent = new Intent();
            intent.setAction(SIP_ACTION_STR);
            // open() uses this PendingIntent to broadcast incoming calls; the null listener passed
            // next means registration events arrive only through the listener set below.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                    Intent.FILL_IN_DATA);
            mSipManager.open(mSipProfile, pi, null);

            // The listener is keyed by the profile URI and only logs, so a failed registration is
            // never shown to the user.
            mSipManager.setRegistrationListener(mSipProfile.getUriString(),
                    new SipRegistrationListener() {
                        public void onRegistering(String localProfileUri) {
                            MyLog.i("ccpal",
                                    "Registering with SIP Server...");
                        }

                        public void onRegistrationFailed(
                                String localProfileUri, int errorCode,
                                String errorMessage) {
                            MyLog.i("ccpal", "Registration failed. -- "
                                    + errorMessage);
                        }

                        public void onRegistrationDone(String localProfileUri,
                                                       long expiryTime) {
                            MyLog.i("ccpal", "onRegistrationDone");
                        }
                    });

        } catch (Exception e) {
            // Any exception is only logged; if it comes after build(), mSipProfile holds a profile
            // that may never have been opened.
            MyLog.e("ccpal", "initProfile err --" + e.getMessage());
        }
    }

    /**
     * Does nothing without a manager; the profile field keeps its value after closing, so a later
     * call closes the same URI again.
     */
    public void closeSipProfile() {
        if (mSipManager == null) {
            return;
        }
        try {
            if (mSipProfile != null) {
                mSipManager.close(mSipProfile.getUriString());
            }
        } catch (Exception ee) {
            MyLog.e("ccpal", "Failed to close sip profile--"
                    + ee.getMessage());
        }
    }

}
