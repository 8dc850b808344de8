package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.content.Intent;

import com.qualavan.ccpal.activity.AdFullActivity;

/**
 * Full-screen ads: the app's own ad page, AdFullActivity.
 */
public class AdHelper {

	private static AdHelper instance = null;

	private AdHelper() {

	}

	/**
	 * Creates the instance on the first call, and later calls return that same object. The check
	 * is not synchronized.
	 */
	public static AdHelper Instance() {
		if (instance == null) {
			instance = new AdHelper();
		}
		return instance;
	}

	/**
	 * Shows the full-screen ad page. The context may be a receiver's, so the page gets a new task.
	 */
	public void loadInterstitialAd(Context context) {
		MyLog.i("ccpal", "AdHelper show full-screen ad");
		Intent intent = new Intent(context, AdFullActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
