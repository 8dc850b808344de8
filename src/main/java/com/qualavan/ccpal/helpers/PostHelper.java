/*
 * Appends the client and device fields that requests share to the caller's list, and returns that
 * same list so the caller can add request-specific pairs. Version and client id come from
 * StorageUtils, which gives empty strings if they were never stored. Phone number, device id and
 * subscriber id are added only when the telephony service reports a non-null value, so those keys
 * may be missing.
 */
package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qualavan.ccpal.models.CardInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostHelper {
	
	public static List<NameValuePair> getCommonValues(List<NameValuePair> nameValuePairs, CardInfo card, Context context){	
		
		nameValuePairs.add(new BasicNameValuePair("client_id", StorageUtils.getClientId(context)));
		
		// With stored version "2.1" this is "ccpal-android-2.1"; with no version stored it is
		// "ccpal-android-".
		String client_signature = "ccpal-android-" + StorageUtils.getVersion(context);
		
		nameValuePairs.add(new BasicNameValuePair("client_signature", client_signature));
		nameValuePairs.add(new BasicNameValuePair("client_version", StorageUtils.getVersion(context)));
		nameValuePairs.add(new BasicNameValuePair("os_name", "android"));
		// The two values are joined with no separator, so codename "REL" and release "4.4" give
		// "REL4.4".
		nameValuePairs.add(new BasicNameValuePair("os_version", Build.VERSION.CODENAME + Build.VERSION.RELEASE));
		nameValuePairs.add(new BasicNameValuePair("device_type", CcpalUtils.getDeviceType(context)));
		nameValuePairs.add(new BasicNameValuePair("device_info", CcpalUtils.getDeviceInfo()));
		
		
		TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		if(telephonyManager.getLine1Number() !=null){
			nameValuePairs.add(new BasicNameValuePair("detected_phone_number", telephonyManager.getLine1Number()));
		}
		String deviceId = telephonyManager.getDeviceId();
		if(deviceId!=null){
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
		}
		String subscriberId = telephonyManager.getSubscriberId();
		if(subscriberId !=null){
			nameValuePairs.add(new BasicNameValuePair("subscriber_id", subscriberId));
		}
		
		return nameValuePairs;
	}
}
