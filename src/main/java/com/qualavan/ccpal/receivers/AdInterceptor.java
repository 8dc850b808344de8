/*
 * Shows an interstitial ad when a call that Interceptor translated has ended. Interceptor sets
 * IS_TRANSLATE after it rewrites a number, and the first phone-state broadcast carrying the IDLE
 * state after that clears the flag and loads the ad.
 */
package com.qualavan.ccpal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.qualavan.ccpal.helpers.AdHelper;
import com.qualavan.ccpal.helpers.MyLog;

public class AdInterceptor extends BroadcastReceiver{

	public static boolean IS_TRANSLATE = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		MyLog.i("ccpal", "AdInterceptor begin -- "+System.currentTimeMillis());
		try {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			MyLog.i("ccpal", "AdInterceptor state -- "+state);
			MyLog.i("ccpal", "AdInterceptor IS_TRANSLATE -- "+IS_TRANSLATE);

			// A broadcast without a state extra makes equals throw, and the catch below absorbs
			// it.
			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && IS_TRANSLATE) {

				MyLog.i("ccpal", "AdInterceptor show ads");
				// Cleared before loading, so each translated call leads to one ad request.
				IS_TRANSLATE = false;

				AdHelper.Instance().loadInterstitialAd(context);
			}
		} catch (Exception e) {
			MyLog.e("ccpal", e.getMessage());
		}
		MyLog.i("ccpal", "AdInterceptor end -- "+System.currentTimeMillis());

	}

}
