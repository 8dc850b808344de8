package com.qualavan.ccpal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.voip.activity.SipIncomingCallActivity;

/**
 * Receives SipManagerHelper.SIP_ACTION_STR, the broadcast the SIP stack sends for an incoming
 * call, and opens the incoming call screen with the call's extras, which takeAudioCall reads there.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.i("ccpal", "IncomingCallReceiver -- incoming sip call");
		Intent i = new Intent(context, SipIncomingCallActivity.class);
		// All of the broadcast's extras are copied, so the call screen gets the call data as the
		// stack sent it.
		i.putExtras(intent);
		// A receiver's context has no activity task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
