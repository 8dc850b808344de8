/*
 * Re-checks the service status at boot and whenever the phone's service state changes. onReceive
 * saves the context, registers a listener for service-state changes with the telephony manager,
 * and runs the check once at once; the listener runs the same check on each change, using the
 * saved context.
 */
package com.qualavan.ccpal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.qualavan.ccpal.ServiceStatus;
import com.qualavan.ccpal.helpers.MyLog;

public class BootupChecker extends BroadcastReceiver {

	Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		MyLog.i("ccpal", "BootupChecker::onReceive() received an boot-completed event!");

		// Stored before the listener is registered, so the listener's callbacks find the context
		// already set.
		this.mContext = context;
		TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telMan.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_SERVICE_STATE);

		// check status
		ServiceStatus.checkStatus(context);

	}

	private final class MyPhoneStateListener extends PhoneStateListener {

		public void onServiceStateChanged(ServiceState serviceState) {
			MyLog.i("ccpal", "Phone service state has changed to " + serviceState.toString() );
			// Guards against a callback arriving while no context has been saved.
			if	( mContext != null )
				ServiceStatus.checkStatus(mContext);
		}

	};

}
