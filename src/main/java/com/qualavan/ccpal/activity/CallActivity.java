/*
 * Places and shows one outgoing or incoming SIP voice call through a pjsua2 account, and logs
 * outgoing numbers in the device call log. onCreate checks the dialed number and writes the log
 * row. It then sets up the CPS card's SIP account and starts a background thread that polls
 * lastRegStatus until registration succeeds, is refused or times out. That thread posts back to
 * the main thread to place the call. The observer callbacks forward call, media and buddy events
 * as Messages, and handleMessage updates the views. The call, account, library and status live in
 * public static fields, so they outlive each screen instance; onDestroy hangs up any active call
 * and may end the process.
 */
package com.qualavan.ccpal.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipRecentsHelper;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pjmedia_orient;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

public class CallActivity extends Activity implements Handler.Callback, MyAppObserver {
    private static final String LOG_TAG = "ccpal";
    /**
     * Reset to true in onCreate. Set false by registerCPS for a non-CPS card and by every failed
     * poll of the registration wait. makeCall does nothing while it is false.
     */
    public static boolean isSipOk = true;
    /**
     * Registration text written by notifyRegState, such as "Registration successful" or
     * "Registration failed: Forbidden", or taken from a REG_STATE message. The wait thread in
     * onCreate scans it for "successful", "OK" and "orbidden".
     */
    public static String lastRegStatus = "init";
    /**
     * Taken from the "dialedNumber" intent extra. The value "Incoming" means no outgoing row is
     * written to the call log.
     */
    private static String dialedNumber;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * activity, which is the main thread for activities. This class handles its messages.
     */
    private final Handler handler = new Handler(this);
    /**
     * Message codes read by handleMessage. A what of 0 finishes the screen, and INCOMING_CALL is
     * left unhandled.
     */
    public class MSG_TYPE {
        public static final int INCOMING_CALL    = 1;
        public static final int CALL_STATE       = 2;
        public static final int REG_STATE        = 3;
        public static final int BUDDY_STATE      = 4;
        public static final int CALL_MEDIA_STATE = 5;
        public static final int MAKE_CALL        = 6;
        public static final int CALL_TIME        = 7;
    }
    private TextView tvName, tvState;
    /**
     * The only call this screen tracks. makeCall refuses a second call while it is set.
     * notifyCallState clears it on DISCONNECTED, which also ends the elapsed-time loop.
     */
    public static MyCall currentCall;
    /**
     * Last CallInfo drawn on screen. hangupCall reads it to decide whether to wait for the
     * disconnect.
     */
    private static CallInfo lastCallInfo;
    public static MyAccount account;
    public static AccountConfig accCfg;
    public static MyApp app;
    /**
     * Static copy of handler. notifyCallState, notifyCallMediaState and the timer thread post
     * through it. Set in onCreate, cleared in onDestroy.
     */
    public static Handler handler_;
    /**
     * Maps with "uri" and "status" keys that mirror account.buddyList.
     */
    ArrayList<Map<String, String>> buddyList;
    private static String currentCardName = "";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_call);

        tvName = (TextView) findViewById(R.id.tvName);
        tvState = (TextView) findViewById(R.id.tvStatus);

        // Published before registration starts, so callbacks that post through handler_ reach this
        // instance.
        CallActivity.handler_ = this.handler;

        Intent intent = getIntent();
        CallActivity.dialedNumber = intent.getStringExtra("dialedNumber");

        MyLog.i(LOG_TAG, "CallActivity onCreate(), get dialed number" + CallActivity.dialedNumber);
        // A null or empty number shows the no-network toast and closes the screen before any SIP
        // registration.
        if (CallActivity.dialedNumber == null || CallActivity.dialedNumber.equalsIgnoreCase("")) {
            // cannot make call
            UIHelper.Instance().toastShowSimple(this, getString(R.string.net_msg_no_network));
            finish();
            return;
        } else if (!CallActivity.dialedNumber.equalsIgnoreCase("Incoming")) {
            try {
                // The number is normalised by processCallNum first, so "5551234" is logged as
                // "+5551234".
                SipRecentsHelper.insertCall(this, processCallNum(CallActivity.dialedNumber));
            } catch (Exception e) {
                MyLog.e(LOG_TAG, "CallActivity, Insert recent call error:" + e.toString() + " try update");
                //run update
                //shift every record one place down and reuse the latest one for this call.
                Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
                String[] PROJECTION = new String[]{
                        android.provider.CallLog.Calls._ID,
                        android.provider.CallLog.Calls.NUMBER,
                        android.provider.CallLog.Calls.CACHED_NAME,
                        android.provider.CallLog.Calls.DATE,
                        android.provider.CallLog.Calls.DURATION,
                        android.provider.CallLog.Calls.TYPE,
                };
                // Reads at most 200 rows, newest first, because "LIMIT 200" is appended to the
                // sort order.
                Cursor call = getContentResolver().query(uri, PROJECTION, null, null, "date DESC LIMIT 200");
                int counts = call.getCount();
                // An empty call log has no row to reuse: nothing is logged, and the call still
                // goes ahead.
                if (counts == 0) {
                    MyLog.w(LOG_TAG, "CallActivity, updateCallLog() no call log exist");
                    call.close();
                } else {
                    ContentValues values = new ContentValues();
                    // The last row is the oldest of the rows read. Its values are overwritten
                    // first.
                    call.moveToLast();
                    String[] colNames = call.getColumnNames();
                    // the last (oldest) row takes the values of the row above it first.
                    String curID = call.getString(call.getColumnIndex(android.provider.CallLog.Calls._ID));
                    // scan from end up to the beginning.
                    call.moveToLast();
                    MyLog.i(LOG_TAG, "CallActivity, updateCallLog, move to last.");
                    // Shifts each row down by one. With rows A (newest), B, C: curID starts as C.
                    // The cursor moves to B and copies B into C, curID becomes B. It then moves to
                    // A and copies A into B. The loop stops at A, whose slot is reused below, so
                    // C's old contents are dropped.
                    while (!(call.isFirst())) {
                        call.moveToPrevious();
                        for (int col = 0; col < colNames.length; col++) {
                            // _ID is skipped so each row keeps its own id and only its contents
                            // move.
                            if (!colNames[col].equalsIgnoreCase(android.provider.CallLog.Calls._ID)) {
                                //field values
                                values.put(colNames[col], call.getString(call.getColumnIndex(colNames[col])));
                            }
                        }
                        // Writes the row just read into the row below it, matched by id.
                        getContentResolver().update(uri, values, "_id=" + curID, null);
                        curID = call.getString(call.getColumnIndex(android.provider.CallLog.Calls._ID));
                        // Cleared so one row's columns never carry into the next update.
                        values.clear();
                    }
                    // Logs the number still held by the newest row, before that row is
                    // overwritten.
                    MyLog.d(LOG_TAG, "CallActivity, updateCallLog() updating.Latest:"
                            + call.getString(call.getColumnIndex(android.provider.CallLog.Calls.NUMBER)));
                    //put the first record.
                    call.moveToFirst();
                    // The newest row's id. After the shift its old contents sit in the row below
                    // it.
                    curID = call.getString(call.getColumnIndex(android.provider.CallLog.Calls._ID));
                    ContentValues latestValues = new ContentValues();
                    // Fills the freed row as an outgoing call at the current time with duration 0
                    // and an empty cached name and label.
                    latestValues.put(android.provider.CallLog.Calls.NUMBER, processCallNum(CallActivity.dialedNumber));
                    latestValues.put(android.provider.CallLog.Calls.DATE, System.currentTimeMillis());
                    latestValues.put(android.provider.CallLog.Calls.NEW, 0);
                    latestValues.put(android.provider.CallLog.Calls.DURATION, 0);
                    latestValues.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.OUTGOING_TYPE);
                    latestValues.put(android.provider.CallLog.Calls.CACHED_NAME, "");
                    latestValues.put(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE, 0);
                    latestValues.put(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL, "");
                    getContentResolver().update(uri, latestValues, "_id=" + curID, null);
                    // The cursor is closed on both branches.
                    call.close();
                }
            }
        }

        // These statics outlive earlier instances, so each new screen starts from a known state.
        CallActivity.isSipOk = true;
        CallActivity.lastRegStatus = "init";
        CallActivity.lastCallInfo = null; // no state of an earlier call

        // Can set isSipOk to false for a non-CPS card. The thread then skips the wait and the
        // failure toast is shown.
        registerCPS(this);
        // The wait for the registration runs off the main thread; the call is placed on it.
        new Thread() {
            public void run() {
                // With isSipOk false, the loop is skipped and the failure branch below runs at
                // once.
                if (CallActivity.isSipOk) {
                    try {Thread.sleep(500);} catch (Exception e) {}
                    int k = 0;
                    // Up to 20 polls, 500 ms apart, after the first 500 ms sleep, so the wait lasts at
                    // most about 10.5 s. Setting k to 99 ends the loop early. The main thread stays
                    // free meanwhile, and the result is handed to it below.
                    while (k < 20) { //wait for reg.
                        // "successful" comes from notifyRegState. "OK" may come from a REG_STATE
                        // message text.
                        if (CallActivity.lastRegStatus.contains("successful") || CallActivity.lastRegStatus.contains("OK")) {
                            CallActivity.isSipOk = true;
                            k = 99;
                        } else {
                            MyLog.i(LOG_TAG, "LastRegStatus : " + CallActivity.lastRegStatus + '-' + k);
                            try {
                                Thread.sleep(500);
                                k++;
                                // Stays false unless a later poll sees success, so a timeout ends
                                // in the failure toast.
                                CallActivity.isSipOk = false;
                                // "orbidden" matches both "Forbidden" and "forbidden", so a rejected
                                // registration stops the wait at once. isSipOk stays false, and the screen
                                // finishes with the failure toast.
                                if (CallActivity.lastRegStatus.contains("orbidden")) { //false
                                    k = 99;
                                }
                            } catch (Exception e) {
                                //Error occured
                            }
                        }
                    }
                }
                // Hands the result back to the main thread, where the views can be touched.
                handler.post(new Runnable() {
                    public void run() {
                        if (!CallActivity.isSipOk) {
                            // The toast includes the last status text, e.g. "...:Registration
                            // failed: Forbidden".
                            UIHelper.Instance().toastShowSimple(CallActivity.this, getString(R.string.msg_cps_call_status_registration_failed) + ":" + CallActivity.lastRegStatus);
                            CallActivity.this.finish();
                        } else if (!isFinishing()) { // no call once the screen was left during the wait
                            // The keypad buttons get their listeners only once the call goes
                            // ahead.
                            bindShowKeyboard();
                            bindHideKeypad();
                            // Returns without a call if isSipOk is false or a call already exists.
                            makeCall(CallActivity.this, CallActivity.dialedNumber);

                            // Draws the new call's first state at once instead of waiting for a
                            // state callback.
                            if (CallActivity.currentCall != null) {
                                try {
                                    lastCallInfo = currentCall.getInfo();
                                    CallActivity.this.updateCallState(lastCallInfo);
                                } catch (Exception e2) {
                                    MyLog.e(LOG_TAG, "CallActivity currentCall.getInfo failed" + e2.toString());
                                }
                            } else {
                                // With no call created, lastCallInfo may still be null, and
                                // updateCallState then does nothing.
                                CallActivity.this.updateCallState(lastCallInfo);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.i(LOG_TAG, "CallActivity onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.i(LOG_TAG, "CallActivity onDestroy()");

        // Only an active call is hung up, with status 603 Decline.
        if (currentCall != null && currentCall.isActive()) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                currentCall.hangup(prm);
            } catch (Exception e) {
                MyLog.e(LOG_TAG, "CallActivity.hangup onDestory exeption:" + e.toString() + "\n");
            }
            MyLog.i(LOG_TAG, "CallActivity currentCall.hangup onDestory OK");
            // Cleared even if hangup threw, so no later screen sees this call.
            currentCall = null;
        }

        if(app != null) {
            try {
                MyAccount currentAccount = CallActivity.account;
            } catch (Exception e) {
                MyLog.e(LOG_TAG, " CallActivity deinit onDestory exeption:" + e.toString() + "\n");
            }
            MyLog.i(LOG_TAG, "CallActivity deinit onDestory OK:" + this.getMainLooper().getThread());
        }
        currentCall = null;
        // Later callbacks no longer post to this destroyed instance's handler.
        CallActivity.handler_ = null;
        tvName = null;
        tvState = null;
        Runtime.getRuntime().gc();
        // When MainActivity.isOn is false, the whole process ends, taking the SIP library and any
        // timer thread with it.
        if (!MainActivity.isOn ) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Display rotation, one of the four Surface.ROTATION_* constants.
        int rot = ((WindowManager)getSystemService(WINDOW_SERVICE)).
                getDefaultDisplay().
                getRotation();

        System.out.println("Device orientation changed: " + rot);

        pjmedia_orient orient;
        // Each rotation maps to a capture orientation turned 270° from it: ROTATION_0 gives 270°,
        // ROTATION_90 natural, ROTATION_180 90°, ROTATION_270 180°.
        switch (rot) {
            case Surface.ROTATION_0:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
                break;

            case Surface.ROTATION_90:
                orient = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                break;

            case Surface.ROTATION_180:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
                break;

            case Surface.ROTATION_270:
                orient = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                break;

            default:
                orient = pjmedia_orient.PJMEDIA_ORIENT_UNKNOWN;
                break;
        }

        try {
            // Before the library or account exists there is no capture device to turn.
            if (MyApp.ep == null || account == null)
                return;

            // Uses the capture device set in the account's video config and applies the
            // orientation to it.
            int capdev = account.cfg.getVideoConfig().getDefaultCaptureDevice();
            MyApp.ep.vidDevManager().setCaptureOrient(capdev, orient, true);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    // Accept incoming call
    public void acceptCall(View view) {
        // Answers with 200 OK.
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);

        try {
            // A null currentCall throws here too, and the exception is only printed.
            currentCall.answer(prm);
        } catch (Exception e) {
            System.out.println(e);
        }

        // The accept button is hidden even if answering failed.
        view.setVisibility(View.GONE);
    }

    // Hangup call
    public void hangupCall(View view) {

        // Sends 603 Decline. The callback then reports DISCONNECTED and notifyCallState clears
        // currentCall.
        if (currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                currentCall.hangup(prm);
            } catch (Exception e) {
                MyLog.e(LOG_TAG, " CallActivity hangup exeption:" + e.toString() + "\n");
            }
        }

        int k = 0;
        // In CALLING the wait is skipped, k stays 0, and the call is deleted below right away.
        if (CallActivity.lastCallInfo == null || CallActivity.lastCallInfo.getState().swigValue() != pjsip_inv_state.PJSIP_INV_STATE_CALLING.swigValue()) {
            // Unless the call is known to be still in CALLING, this waits up to 5 × 500 ms = 2.5 s for
            // notifyCallState to clear currentCall on DISCONNECTED. k becomes 99 once it is
            // cleared.
            while (k < 5) { //wait for DISCONNECT
                if (currentCall != null) {
                    MyLog.i(LOG_TAG, "Waiting HG : " + k);
                    try {
                        Thread.sleep(500);
                        k++;
                    } catch (Exception e) {
                    }
                } else {
                    k = 99; //OK
                }
            }
        }
        // k below 99 means the wait timed out or was skipped. The native call is deleted and
        // cleared so makeCall can run again.
        if (k < 99) { //calling not working
            if (currentCall != null) {
                currentCall.delete();
                currentCall = null;
            }
        }

		if(app != null) {
			try {
				MyAccount currentAccount = CallActivity.account;
			} catch (Exception e) {
                MyLog.e(LOG_TAG, " CallActivity hangup deinit exeption:" + e.toString() + "\n");
            }
            MyLog.i(LOG_TAG, "CallActivity hangup OK");
        }
        // Leaving the screen runs onDestroy, which may end the process.
        this.finish();
    }

    /**
     * Sends DTMF digits on the current call. Ignored with no call; failures are only logged.
     */
    public void dtmfSend(String dtmf) {
        if (currentCall != null) {
            try {
                currentCall.dialDtmf(dtmf);
            } catch (Exception e) {
                MyLog.e(LOG_TAG, "currentCall.dtmfSend exeption:" + e.toString() + "\n");
            }
        }
    }

    /**
     * Toggles the system microphone mute through AudioManager. The icon shows the state just set.
     */
    public void muteCall(View view) {
        ImageButton btn = (ImageButton) findViewById(R.id.buttonMute);

        if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute()) {

            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
            btn.setBackgroundResource(R.drawable.ic_voip_mic_normal);
        } else {

            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(true);
            btn.setBackgroundResource(R.drawable.ic_voip_mic_on);
        }
    }

    /**
     * Toggles the speakerphone the same way. makeCall turns it off before every new call.
     */
    public void speakerProc(View view) {
        ImageButton btn = (ImageButton) findViewById(R.id.buttonSpeaker);

        if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn()) {

            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
            btn.setBackgroundResource(R.drawable.ic_voip_speaker_normal);
        } else {

            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
            btn.setBackgroundResource(R.drawable.ic_voip_speaker_on);
        }
    }

    /**
     * Swaps the button row for the keypad and shows the hide button. lyBottom is then redrawn.
     */
    private void bindShowKeyboard() {
        ImageButton btnKeypad = (ImageButton) findViewById(R.id.btnKeypad);
        btnKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyListBtn).setVisibility(View.GONE);
                findViewById(R.id.compKeypad).setVisibility(View.VISIBLE);
                findViewById(R.id.btnHidekeypad).setVisibility(View.VISIBLE);
                findViewById(R.id.lyBottom).postInvalidate();
            }
        });
    }

    /**
     * Reverses bindShowKeyboard: the button row comes back, and the keypad and hide button go
     * away.
     */
    private void bindHideKeypad() {
        Button btnHideKeypad = (Button) findViewById(R.id.btnHidekeypad);
        btnHideKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lyListBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.compKeypad).setVisibility(View.GONE);
                findViewById(R.id.btnHidekeypad).setVisibility(View.GONE);
                findViewById(R.id.lyBottom).postInvalidate();
            }
        });
    }

    /**
     * Draws a CallInfo: buttons, status text and the remote number. Returns early on null, since
     * lastCallInfo can be null.
     */
    private void updateCallState(CallInfo ci) {
        if (ci == null) {
            return;
        }

        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        // Looked up again because onDestroy clears the field.
        tvState = (TextView) findViewById(R.id.tvStatus);

        ImageButton hangupBtn = (ImageButton) findViewById(R.id.buttonHangup);
        Button acceptBtn = (Button) findViewById(R.id.buttonAccept);
        ImageButton muteBtn = (ImageButton) findViewById(R.id.buttonMute);
        ImageButton speakerBtn = (ImageButton) findViewById(R.id.buttonSpeaker);

        String stateTxt = "";
        // UAC is the calling side, which never answers, so Accept is hidden.
        if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
            acceptBtn.setVisibility(View.GONE);
        }
        // States ordered before CONFIRMED by their enum value mean the call is not yet answered.
        if(ci.getState().swigValue() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
            // UAS is the called side. It gets the incoming layout with Accept instead of the
            // keypad row.
            if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                // Is incoming
                stateTxt = "Incoming call..";
                hangupBtn.setVisibility(View.GONE);
                // display Answer button instead for call keypad
                findViewById(R.id.lyListBtn).setVisibility(View.GONE);
                findViewById(R.id.lyBottomIncoming).setVisibility(View.VISIBLE);
            }else{
                //Is Outgoing
                stateTxt = ci.getStateText();
            }
        }else if(ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
            /* Handle confirmed and disconnected states */
            findViewById(R.id.lyListBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.lyBottomIncoming).setVisibility(View.GONE);
            stateTxt = ci.getStateText();
            // Each CONFIRMED update shows the talking controls; the first starts the elapsed-time thread.
            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) { // talking
                hangupBtn.setVisibility(View.VISIBLE);
                hangupBtn.setEnabled(true);
                muteBtn.setVisibility(View.VISIBLE);
                muteBtn.setEnabled(true);
                speakerBtn.setVisibility(View.VISIBLE);
                speakerBtn.setEnabled(true);
                //The elapse of talking
                this.updateElapeTimer();
            }else if(ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED){ // 6: DISCONNECTED
                // The reason from the library replaces the state text.
                stateTxt = "Call end: " + ci.getLastReason();
            }
        }
        // Reduces the remote URI to a number. With domain d, "<sip:8885551234@d>" becomes
        // "8885551234@d", then "5551234@d" once the prefix is dropped, then "5551234" once d and
        // "@" are removed.
        String userNm = ci.getRemoteUri();
        if (userNm.contains("sip:")) {
            userNm = userNm.substring(userNm.indexOf("sip:") + 4).replace(">", "");
        }
		//Remove the dial prefix
        if (userNm.startsWith("888") ||
                userNm.startsWith("999")) {
            userNm = userNm.substring(3);
        }

        String domain = SipStorageUtils.getSipDomain(this);
        String user = SipStorageUtils.getSipClientId(this);
        if (user.startsWith("999")) {
            // replaceAll reads the domain as a regular expression.
            userNm = userNm.replaceAll(domain, "");
            userNm = userNm.replaceAll("@","");
            tvPhone.setText(userNm);
        } else {
            userNm = userNm.replaceAll(domain, "");
            userNm = userNm.replaceAll("@","");
            tvPhone.setText(userNm);
        }
        tvState.setText(stateTxt);
    }

    /**
     * Shows the elapsed time in tvName. A null string is ignored.
     */
    private void updateCallTime(String timeString) {
        if (timeString == null) {
            return;
        }
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(timeString);
    }

    /* Handler callback for messages posted by the SIP callbacks */
    @Override
    public boolean handleMessage(Message msg) {
        // A what of 0 closes the screen.
        if (msg.what == 0) {
            this.finish();
            Runtime.getRuntime().gc();
        }
        else if (msg.what == MSG_TYPE.CALL_STATE) {
            // Stored so onCreate and hangupCall can read the latest state.
            lastCallInfo = (CallInfo) msg.obj;
            updateCallState(lastCallInfo);
        }else if (msg.what == MSG_TYPE.CALL_MEDIA_STATE) {
            // orientation
            onConfigurationChanged( getResources().getConfiguration() );

        } else if (msg.what == MSG_TYPE.BUDDY_STATE) {
            // onBuddyState() called as background
            if (buddyList == null) {
                buddyList = new ArrayList<Map<String, String>>();
            }
            buddyList.clear();
            // Rebuilt from the account each time, so statuses are current.
            for (int i = 0; i < account.buddyList.size(); i++) {
                buddyList.add(
                        putData(account.buddyList.get(i).cfg.getUri(),
                                account.buddyList.get(i).getStatusText()));
            }
            MyBuddy buddy = (MyBuddy) msg.obj;
            int pos = account.buddyList.indexOf(buddy);
            // The list was just rebuilt from the account, so the sizes match and only pos decides.
            if (pos >= 0 && account.buddyList.size() == buddyList.size()) {
                buddyList.get(pos).put("status", buddy.getStatusText() );

                // Redraws the call state. It returns at once when there is no current call.
                this.notifyCallState(currentCall);
            }
        }else if (msg.what == MSG_TYPE.REG_STATE) {
            //notifyRegState is async
            CallActivity.lastRegStatus = (String) msg.obj;
        }else if (msg.what == MSG_TYPE.CALL_TIME) {
            this.updateCallTime((String) msg.obj);
        }else if (msg.what == MSG_TYPE.INCOMING_CALL) {
            // Left for other handling, because this screen has no incoming-call logic here.
            return false;
        }else if (msg.what == MSG_TYPE.MAKE_CALL) {
            // Places a call to the number in msg.obj. makeCall's checks still apply.
            this.makeCall(this, (String) msg.obj);
        }else{
            return false;
        }
        return true;
    }

    /**
     * Normalises a number for the call log. A number starting with PREFIX_STAR loses its first
     * three characters and gets "*" in front. "+15551234" stays as it is. Any other number gets
     * "+", so "5551234" becomes "+5551234" and "" becomes "+".
     */
    private String processCallNum(String inputNum) {
		if (inputNum.startsWith(SipConfig.PREFIX_STAR())) {
            String outputNum = "*";
            outputNum += inputNum.substring(3);
            return outputNum;
        } else if (inputNum.startsWith("+")) {
            return inputNum;
        } else {
            String outputNum = "+";
            outputNum += inputNum;
            return outputNum;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust the voice-call stream and show the system volume UI. Other keys
        // go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
        String status_text = "";

        // An expiration of 0 marks an unregistration.
        if (expiration == 0)
            status_text += "Unregistration";
        else
            status_text += "Registration";

        // Failure needs both a non-2xx code and a reason other than "OK". For example, 403
        // "Forbidden" gives "Registration failed: Forbidden", which the wait loop stops on, and
        // 200 gives "Registration successful".
        if(code.swigValue() / 100 != 2 && !reason.equalsIgnoreCase("OK")) {
            status_text += " failed: " + reason;
        } else {
            status_text += " successful";
        }

        // Written directly, not through the handler. The polling thread reads it.
        CallActivity.lastRegStatus = status_text;
    }

    @Override
    public void notifyIncomingCall(MyCall call) {
        // Posted through the instance handler. handleMessage returns false for this code.
        Message.obtain(handler, MSG_TYPE.INCOMING_CALL, call).sendToTarget();

    }

    @Override
    public void notifyCallState(MyCall call) {
        // Events for any other call, or with no current call, are ignored.
        if( currentCall == null || call.getId() != currentCall.getId() )
            return;
        CallInfo ci = null;
        try {
            // If getInfo throws, ci stays null and the null message is ignored by updateCallState.
            ci = call.getInfo();
            MyLog.i(LOG_TAG, "Callactivity === on CALL state === status :"+ci.getState());
        } catch (Exception e) {}
        Message.obtain(CallActivity.handler_, MSG_TYPE.CALL_STATE, ci).sendToTarget();

        // Cleared after posting, so the elapsed-time loop ends and hangupCall's wait sees the call
        // gone.
        if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            currentCall = null;
        }
    }

    @Override
    public void notifyCallMediaState(MyCall call) {
        Message.obtain(CallActivity.handler_, MSG_TYPE.CALL_MEDIA_STATE, null).sendToTarget();
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
        Message.obtain(handler, MSG_TYPE.BUDDY_STATE, buddy).sendToTarget();
    }

    /**
     * Builds one buddyList entry with "uri" and "status" keys.
     */
    private HashMap<String, String> putData(String uri, String status) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("uri", uri);
        item.put("status", status);
        return item;
    }
    /**
     * Registers the SIP account of the activated CPS card.
     * @param context
     */
    private void registerCPS(Context context) {
        CardInfo cardInfo = StorageUtils.getActivitedCard(context);
        // With no activated card, nothing registers and isSipOk stays true. The wait thread polls
        // "init" until it times out after about 10.5 s, then shows the failure toast.
        if (cardInfo == null) {
            return;
        } else {
            CallActivity.currentCardName = cardInfo.Card_name;
        }
        // If is not CPS, stop the register.
        if (!cardInfo.Card_name.equalsIgnoreCase(context.getString(R.string.lb_cps_cfg_card_name))) {
            if (CallActivity.account != null && CallActivity.isSipOk) {
                try {
                    if (currentCall != null) {
                        currentCall = null;
                    }
                    CallActivity.account.delete();
                    CallActivity.account = null;
                    CallActivity.app.deinit();
                    CallActivity.app = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isSipOk = false;
            return;
        }
        // Load lib APP
        if (CallActivity.app == null) {
            CallActivity.app = new MyApp();

            if (CallActivity.isSipOk) {
                CallActivity.app.init(this, getFilesDir().getAbsolutePath());
                MyLog.i(LOG_TAG, "SIP APP init - OK");
                String domain = SipStorageUtils.getSipDomain(context);
                String user = SipStorageUtils.getSipClientId(context);
                // The device IMEI from SipUtilsHelper is the SIP password.
                String passwd = SipUtilsHelper.getImei(context);
                // The account URI is "sip:user@domain"; the registrar is "sip:domain".
                String uri = "sip:" + user + "@" + domain;
                String registerUri = "sip:" + domain;
                CallActivity.accCfg = new AccountConfig();
                CallActivity.accCfg.setIdUri(uri); // INVITE url part between <>
                CallActivity.accCfg.getRegConfig().setRegistrarUri(registerUri); //Request url
                AuthCredInfoVector creds = CallActivity.accCfg.getSipConfig().getAuthCreds();
                if (creds.size() == 0) {
                    // Adds a Digest credential for any realm ("*"), but only if the config holds
                    // none yet.
                    creds.add(new AuthCredInfo("Digest", "*", user, 0, passwd));
                }
                CallActivity.accCfg.getSipConfig().setAuthCreds(creds);
                StringVector proxies = CallActivity.accCfg.getSipConfig().getProxies();
                proxies.clear();
                // The same domain is listed as a proxy twice, TCP first, then UDP.
                String tcpProxy = "sip:"+domain +";transport=tcp";
                String udpProxy = "sip:"+domain +";transport=udp";
                proxies.add(tcpProxy);
                proxies.add(udpProxy);

                CallActivity.accCfg.getSipConfig().setProxies(proxies);
                // Contact rewriting is turned on in the NAT config.
                CallActivity.accCfg.getNatConfig().setContactRewriteUse(1);
                // The account is kept static; its registration result arrives through
                // notifyRegState.
                CallActivity.account = CallActivity.app.addAcc(CallActivity.accCfg);
                if (CallActivity.lastRegStatus.equalsIgnoreCase("")) CallActivity.lastRegStatus = "init";
                try {
                    // Reapplies the config to the new account. Any failure is ignored.
                    CallActivity.account.modify(CallActivity.accCfg);
                    MyLog.i(LOG_TAG, "SIP APP modify - OK");
                } catch (Exception e){
                    //no care.
                }
            } else {
                UIHelper.Instance().toastShow(this, context.getString(R.string.msg_cps_sip_lib_load_fail));
            }
        } else {
            try {
                // When the account already reports "OK", the status is reset to "init".
                if ("OK".equalsIgnoreCase(CallActivity.account.getInfo().getRegStatusText())) {
                    CallActivity.lastRegStatus = "init"; // reset regStatus to show
                }
                if( CallActivity.isSipOk ) {
                    // Asks the existing account to register again; the outcome arrives through
                    // notifyRegState.
                    CallActivity.account.setRegistration(true);
                }
            } catch (Exception e) {
                //ignore account get info error
            }
        }
    }

    /**
     * Subscribes to the presence of uri and mirrors it in buddyList with an empty status.
     */
    public void addBuddy(String uri){
        BuddyConfig bc = new BuddyConfig();
        bc.setUri(uri);
        bc.setSubscribe(true);
        BuddyConfig curr_bc = new BuddyConfig();
        if (buddyList == null) {
            buddyList = new ArrayList<Map<String, String>>();
        }
        int previousBuddy = account.buddyList.size();

        // With no buddies yet, the account gets this one and buddyList is rebuilt holding it
        // alone.
        if (previousBuddy == 0) {
            account.addBuddy(bc);
            buddyList = new ArrayList<Map<String, String>>();
            buddyList.add(putData(bc.getUri(), ""));
        } else {
            // Each existing buddy whose URI matches, ignoring case, is deleted and added again
            // with the new config. The local list then holds only those re-added entries.
            buddyList.clear();
            for (int i=0; i < previousBuddy; i++) {
                curr_bc = account.buddyList.get(i).cfg;
                if (curr_bc.getUri().equalsIgnoreCase(bc.getUri())) {
                    // replace the same buddy in list.
                    account.delBuddy(i);
                    account.addBuddy(bc);
                    buddyList.add(putData(bc.getUri(), ""));
                }
            }
        }
    }
    /**
     * Dials number at the stored SIP domain, e.g. "5551234" becomes "sip:5551234@d". Does nothing
     * when SIP is unusable or a call exists.
     */
    public void makeCall(Context context, String number) {
        if (CallActivity.isSipOk == false){
			return;
		}
        if (CallActivity.currentCall != null) {
            return;
        }
        String domain = SipStorageUtils.getSipDomain(context);
        String dest = "sip:" + number + "@" + domain;
        // The destination is also added as a buddy before dialing.
        addBuddy(dest);
        MyCall call = new MyCall(CallActivity.account, -1);
        // The operation parameters are built with default settings.
        CallOpParam prm = new CallOpParam(true);
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
            call.makeCall(dest, prm);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the native call object is deleted and currentCall stays null.
            call.delete();
            return;
        }
        // Set only after dialing succeeded, so the makeCall guard and the timer see only a placed
        // call.
        CallActivity.currentCall = call;
    }
    @SuppressWarnings("deprecation")
    void createNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify;
        String cardName = StorageUtils.getActivitedCard(context).Card_name;
        // Create notification
        int icon = R.drawable.ccpal_on;
        CharSequence tickerText = cardName;

        long when = System.currentTimeMillis();
        notify = new Notification(icon, tickerText, when);

        Intent notificationIntent = new Intent(context, CallActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notify.setLatestEventInfo(context, cardName, context.getString(R.string.msg_cps_call_status_calling), contentIntent);

        // Send the notification.
        nm.notify(1, notify);
    }

    /**
     * The running timer. updateElapeTimer checks it so one call never gets two timers.
     */
    private ElapsedTimeThread elapsedTimeThread;
    private void updateElapeTimer(){
        if (elapsedTimeThread != null && elapsedTimeThread.isAlive()) {
            return; // one timer per call
        }
        elapsedTimeThread = new ElapsedTimeThread();
        elapsedTimeThread.start();
    }
    /**
     * Posts the time elapsed since the thread started, as "mm:ss", once a second until currentCall
     * is null.
     */
    private class ElapsedTimeThread extends Thread {
        public void run() {
            Date start = new Date();
            while (currentCall != null) {
                Date now = new Date();
                // Whole seconds since start; e.g. 125 s gives 2 minutes and 5 seconds, shown as
                // "02:05".
                long timeInSecond = (now.getTime() - start.getTime()) / 1000;
                long minutesElapsed = (timeInSecond / 60);
                int minutesConvert = (int) minutesElapsed;
                long secondsElapsed = timeInSecond % 60;
                // pad to two digits
                String strMinute = minutesConvert < 10 ? "0" + minutesConvert : String.valueOf(minutesConvert);
                // Pads to two digits: for 5, "00".substring(1) is "0", giving "05"; for 42,
                // substring(2) is empty, giving "42".
                String strSecond = "00".substring(String.valueOf(secondsElapsed).length()) + String.valueOf(secondsElapsed);

                String timeString = strMinute + ":" + strSecond;

                // Posted through handler_ so updateCallTime runs on the main thread.
                Message.obtain(CallActivity.handler_, MSG_TYPE.CALL_TIME, timeString).sendToTarget();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
