/*
 * Static helpers for the SIP side: network checks through Android's ConnectivityManager, a device
 * id taken from the stored client id, a flip of the SipConfig release flag, and a remaining-time
 * counter. setLeftTime and getLeftTime share that counter as an expiry timestamp in
 * SipStorageUtils, written as yyyy-MM-dd HH:mm:ss, and getUsedTime formats a count of seconds for
 * display.
 */
package com.qualavan.ccpal.voip.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.voip.SipConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SipUtilsHelper {
	public static boolean isWifiOn(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi.isConnected();
	}

	public static boolean isMobileConnect(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// A device without a mobile radio has no mobile network info.
		return mMobile != null && mMobile.isConnected();
	}

	/**
	 * Returns true for any context; the argument is never read.
	 */
	public static boolean checkSupportVoip(Context context) {
		return true;
	}

	/**
	 * Strips a leading "and_" from the stored client id, so "and_abc" gives "abc"; null, empty and
	 * other ids come back unchanged.
	 */
	public static String getImei(Context context) {
		String id = StorageUtils.getClientId(context);
		if (id != null && id.length() > 0
				&& id.startsWith("and_")) {
			id = id.substring("and_".length());
		}
		return id;
	}

	/**
	 * Each call inverts the shared static flag, so two calls restore it.
	 */
	public static void switchEnv(){
		SipConfig.RELEASE_BUILD = !SipConfig.RELEASE_BUILD;
	}
	
	/**
	 * Returns whole seconds until the stored expiry. It returns 0 when no expiry is stored, when
	 * the expiry has passed, or when reading or parsing fails, and the failure is logged. Example:
	 * an expiry 90.6 s ahead gives 90.
	 */
	public static int getLeftTime(Context context) {
		int res = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String lastdate = SipStorageUtils.getSipSaveKeepTime(context);
			Date curdate = new Date();
			if (lastdate.length() > 0) {
				Date lastd = df.parse(lastdate);
				curdate = new Date();
				long lt = (lastd.getTime() - curdate.getTime()) / 1000;
				if (lt > 0) {
					res = (int) lt;
				}
			}
		} catch (Exception ex) {
			MyLog.e("ccpal", ex.toString());
		}
		return res;
	}

	/**
	 * Formats seconds as [h:]mm:ss, showing hours only when nonzero and without padding. Example:
	 * 3725 gives hour 1, minute 2, second 5, so "1:02:05"; 125 gives "02:05".
	 */
	public static String getUsedTime(int totalSeconds) {
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds - hour * 3600) / 60;
		int second = (totalSeconds) % 60;

		StringBuilder sb_time = new StringBuilder();
		if (hour > 0) {
			sb_time.append(hour + ":");
		}
		if (minute < 10) {
			sb_time.append("0" + minute + ":");
		} else {
			sb_time.append(minute + ":");
		}
		if (second < 10) {
			sb_time.append("0" + second);
		} else {
			sb_time.append(second);
		}
		return sb_time.toString();
	}

	/**
	 * Stores now plus leftTime seconds as the expiry; zero or less stores an empty string, which
	 * getLeftTime reads as no time left.
	 */
	public static void setLeftTime(Context context, int leftTime) {
		if (leftTime <= 0) {
			SipStorageUtils.setSipSaveKeepTime(context, "");
			return;
		}

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curdate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(curdate);
		c.add(Calendar.SECOND, leftTime);
		SipStorageUtils.setSipSaveKeepTime(context, df.format(c.getTime()));
	}

	/**
	 * Default locale in its toString form, such as en_US; the activation and verification talks
	 * use it when no language is stored.
	 */
	public static String getLanguage() {
		return Locale.getDefault().toString();
	}
	
}
