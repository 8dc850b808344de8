/*
 * Shows and drives the screen for one incoming SIP audio call, from ringing through answer to
 * hang-up. onCreate wires the buttons, fills the caller fields and then takes the pending call
 * from the launching intent through the shared SipManagerHelper singleton, whose call field every
 * handler reads at click time. The SipAudioCall listener reports establishment and end from
 * outside the UI thread, so the update methods post their view changes with runOnUiThread. Ending
 * the call, by button or by the remote side, goes through onCallEnd, and onDestroy releases the
 * profile, the call and the duration timer.
 */
package com.qualavan.ccpal.voip.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.BaseActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.voip.helpers.SipManagerHelper;
import com.qualavan.ccpal.voip.helpers.SipRecentsHelper;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SipIncomingCallActivity extends BaseActivity {
    /**
     * Starts true to match answerCall, which always switches speaker mode on, so the first tap on
     * the speaker button turns it off.
     */
    private boolean isSpeaker = true;
    
    /**
     * Holds the local profile's user name until initManager replaces it with the caller's user
     * name; both the phone field and the contact lookup read it.
     */
    private String dialedNumber;
    
    private TextView tvPhone;
    private TextView tvName;
    private TextView tvStatus;
    private TextView tvTime;
    
    /**
     * Seconds counted since the call was established, advanced by the task on used_Timer.
     */
    private int used_time=0;
    private Timer used_Timer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_voip_calling_pad);
        
        // Until initManager runs, the fields show the local profile's own user name, or stay empty
        // when no profile is open.
        if(SipManagerHelper.Instance().mSipProfile!=null){
            dialedNumber=SipManagerHelper.Instance().mSipProfile.getUserName();
        }
        // The handlers only look up the call when clicked, so they can be bound before initManager
        // has taken the call.
        bindSpeaker();
        bindSwitchMute();
        bindShowKeyboard();
        bindEndCall();
        bindHideKeypad();
        bindAnswer();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // initValue must precede initManager because initManager overwrites the fields through the
        // update methods once the caller is known.
        initValue();
        initManager();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releasing the shared profile and call here means that leaving the screen in any way also
        // tears down the SIP session.
        SipManagerHelper.Instance().closeSipProfile();
        if(SipManagerHelper.Instance().call!=null){
            SipManagerHelper.Instance().call.close();
        }
        if(used_Timer!=null){
            used_Timer.cancel();
            used_Timer=null;
        }
    }
    
    private void initValue(){
        tvPhone=(TextView)this.findViewById(R.id.tvPhone);
        tvName=(TextView)this.findViewById(R.id.tvName);
        tvStatus=(TextView)this.findViewById(R.id.tvStatus);
        tvTime=(TextView)this.findViewById(R.id.tvTime);
        tvPhone.setText(dialedNumber);
        tvName.setText(getCalledName());
        
        // Shows only the answer/decline bar until answerCall swaps the two layouts.
        findViewById(R.id.lyBottom).setVisibility(View.GONE);
        findViewById(R.id.lyBottomIncoming).setVisibility(View.VISIBLE);
    }
    
    private void bindSpeaker(){
        final ImageButton btnSpeaker = (ImageButton)findViewById(R.id.btnSpeaker);
        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before the call is taken, or if taking it failed, a tap changes neither the flag
                // nor the icon.
                if (SipManagerHelper.Instance().call == null) {
                    return;
                }
                isSpeaker=!isSpeaker;
                SipManagerHelper.Instance().call.setSpeakerMode(isSpeaker);
                btnSpeaker.setBackgroundResource(isSpeaker?R.drawable.ic_voip_speaker_on:R.drawable.ic_voip_speaker_normal);
            }
        });
    }
    
    private void bindSwitchMute(){
        final ImageButton btnMute = (ImageButton)findViewById(R.id.btnMute);
        btnMute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SipManagerHelper.Instance().call == null) {
                    return;
                }
                else {
                    SipManagerHelper.Instance().call.toggleMute();
                }
                // The icon is chosen from the call's reported mute state after the toggle, not
                // from a local flag.
                btnMute.setBackgroundResource(SipManagerHelper.Instance().call.isMuted()?R.drawable.ic_voip_mic_on:R.drawable.ic_voip_mic_normal);
                MyLog.d("ccpal", "muted="+SipManagerHelper.Instance().call.isMuted());
            }
        });
    }
    
    private void bindShowKeyboard(){
        ImageButton btnKeypad= (ImageButton)this.findViewById(R.id.btnKeypad); 
        btnKeypad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findViewById(R.id.lyListBtn).setVisibility(View.GONE);
                findViewById(R.id.compKeypad).setVisibility(View.VISIBLE);
                findViewById(R.id.btnHidekeypad).setVisibility(View.VISIBLE);
                
                // Asks the bottom bar to redraw after the visibility changes; postInvalidate works
                // from any thread.
                findViewById(R.id.lyBottom).postInvalidate();
            }
        });
    }
    
    private void bindHideKeypad(){
        Button btnHidekeypad= (Button)this.findViewById(R.id.btnHidekeypad); 
        btnHidekeypad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findViewById(R.id.lyListBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.compKeypad).setVisibility(View.GONE);
                findViewById(R.id.btnHidekeypad).setVisibility(View.GONE);
                
                findViewById(R.id.lyBottom).postInvalidate();
            }
        });
    }
    
    private void bindEndCall(){
        // One listener serves both buttons, so declining while ringing and hanging up after
        // answering end the call the same way.
        View.OnClickListener c=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallEnd(SipManagerHelper.Instance().call);
            }
        };
        findViewById(R.id.btnCallEnd).setOnClickListener(c);
        findViewById(R.id.btnDecline).setOnClickListener(c);
    }
    
    private void bindAnswer(){
        findViewById(R.id.btnAnswer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });
    }
    
    private void initManager(){
        // Creates the SipManager only if no earlier screen has already done so.
        if(null==SipManagerHelper.Instance().mSipManager){
            SipManagerHelper.Instance().initManager(this);
        }
        
        try{
            // These callbacks come from the SIP stack rather than the UI thread, which is why they
            // only touch views through the runOnUiThread helpers.
            SipAudioCall.Listener listener = new SipAudioCall.Listener(){
                @Override
                public void onCalling(SipAudioCall call) {
                    MyLog.d("ccpal", "Calling");
                }
                
                @Override
                public void onCallEstablished(SipAudioCall call){
                    MyLog.d("ccpal", "onCallEstablished");
                    String cpsStatus=SipIncomingCallActivity.this.getString(R.string.msg_cps_call_status_calling);
                    updateStatus(cpsStatus);
                    // The duration timer starts only when the call is established, not when it is
                    // answered.
                    increaseTime();
                }
                
                @Override
                public void onCallEnded(SipAudioCall call) {
                    MyLog.d("ccpal", "onCallEnded");
                    String cpsStatus=SipIncomingCallActivity.this.getString(R.string.msg_cps_call_status_call_end);
                    updateStatus(cpsStatus);
                    // A hang-up from the remote side also closes this screen through the same path
                    // as the end button.
                    onCallEnd(call);
                }
            };
            
            // Builds the call from the incoming-call intent that launched this activity and stores
            // it in the singleton, where the button handlers and onDestroy find it.
            SipManagerHelper.Instance().call=SipManagerHelper.Instance().mSipManager.takeAudioCall(getIntent(), listener);
            if(SipManagerHelper.Instance().call==null){
                
            }else{
                dialedNumber=SipManagerHelper.Instance().call.getPeerProfile().getUserName();
                updateUserPhone(dialedNumber);
                updateUserName(getCalledName());
                // Records the incoming call in the recents only after a call object was obtained.
                SipRecentsHelper.insertRecv(this, dialedNumber);
            }
        } catch (Exception e) {
            MyLog.e("ccpal", "initManager err-"+e.getMessage());
            // On any failure the partially set-up call is closed but left in the singleton, so
            // later handlers still see a non-null but closed call.
            if (SipManagerHelper.Instance().call != null) {
                SipManagerHelper.Instance().call.close();
            }
        }
    }
    
    private void answerCall(){
        // The layouts swap before the answer is tried, so the in-call bar shows even if answering
        // throws.
        findViewById(R.id.lyBottom).setVisibility(View.VISIBLE);
        findViewById(R.id.lyBottomIncoming).setVisibility(View.GONE);
        try{
            // The argument is the answer timeout in seconds; audio is started only after answering
            // succeeds.
            SipManagerHelper.Instance().call.answerCall(30);
            SipManagerHelper.Instance().call.startAudio();
            SipManagerHelper.Instance().call.setSpeakerMode(true);
            // Forces the call to start unmuted, so the mute button begins from a known state.
            if(SipManagerHelper.Instance().call.isMuted()) {
                SipManagerHelper.Instance().call.toggleMute();
            }
        } catch (Exception e) {
            MyLog.e("ccpal", "answer err-"+e.getMessage());
            if(SipManagerHelper.Instance().call!=null){
                SipManagerHelper.Instance().call.close();
            }
        }         
    }
    
    private void onCallEnd(final SipAudioCall call) {
        MyLog.d("ccpal", "end");
        // A null call means none was taken, so the screen just closes.
        if(call==null){
            finish();
            return;
        }
        try {
            call.endCall();
        } catch(Exception e) {
            MyLog.e("ccpal", "sip end call err-"+e.toString());
        }finally{
            call.close();
            SipIncomingCallActivity.this.finish();
        }
    }
    
    public void updateStatus(final String status){
        runOnUiThread(new Runnable() {
            public void run() {
                // A null or empty status hides the field instead of showing a blank line.
                if (status == null || status.length() == 0) {
                    tvStatus.setVisibility(View.GONE);
                } else {
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(status);
                }
            }
        });
    }
    
    public void updateUserPhone(final String phoneNumber){
        runOnUiThread(new Runnable() {
            public void run() {
                tvPhone.setText(phoneNumber);
            }
        });
    }
    
    public void updateUserName(final String userName){
        runOnUiThread(new Runnable() {
            public void run() {
                tvName.setText(userName);
            }
        });
    }
    
    public void increaseTime() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Each call replaces used_Timer with a new Timer; onDestroy cancels only the
                    // one held here.
                    used_Timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    used_time++;
                                    // With a zero delay the first tick runs at once, so the
                                    // display starts at 1; after 65 ticks used_time is 65 and
                                    // SipUtilsHelper.getUsedTime formats that count.
                                    tvTime.setText(SipUtilsHelper.getUsedTime(used_time));
                                }
                            });
                        }
                    }; 
                    
                    // Runs the task every 1000 ms on the timer's own thread; the inner
                    // runOnUiThread is what allows the text view to be changed.
                    used_Timer.schedule(task, 0, 1000);
                } catch (Exception e) {
                    MyLog.e("ccpal", e.getMessage());
                }
            }
        });
    }
    
    private String getCalledName(){
        // Falls back to the unknown-name string when no contact matches, the lookup throws, or the
        // matched contact has an empty name.
        String call_name=this.getString(R.string.lb_unkown_name);
        ContentResolver cr = getContentResolver();
        Cursor cur = null;
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Column 0 is DISPLAY_NAME because of this projection order, which the getString(0)
            // calls below rely on.
            String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Scans every phone row in contact sort order and returns on the first match, so with
            // duplicate numbers the earliest name in that order wins.
            cur=cr.query(uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            int index_number = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while(cur.moveToNext()){
                if(cur.getString(0)!=null){
                    String strPhone = cur.getString(index_number);
                    strPhone=strPhone.replace("-","");
                    strPhone=strPhone.replace(" ","");
                    // Matches when the stored number, stripped of hyphens and spaces, is a
                    // substring of dialedNumber: a contact saved as 555-123 4567 becomes
                    // 5551234567 and matches a caller name of +15551234567.
                    if(dialedNumber.contains(strPhone)){
                        call_name=cur.getString(0)!=null && cur.getString(0).length()!=0 ? cur.getString(0) : call_name;
                        return call_name;
                    }
                }
            }
        } catch (Exception e) {
            // Any query failure, including a null cursor or a null dialedNumber, is logged and
            // leads to the default name.
            MyLog.e("ccpal", e.toString());
        } finally {
            // The cursor is closed on every path, including the early return from inside the loop.
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return call_name;
    }
}
