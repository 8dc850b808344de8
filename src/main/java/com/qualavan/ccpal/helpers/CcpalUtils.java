/*
 * Static helpers for stripping digits, opening email and browser intents, describing the device
 * and telling a country's local time. sendMail and sendMailBug build ACTION_SEND intents and show
 * them through a chooser. getLocalTime finds a country's GMT offset and capital in CountryPrefix's
 * table and shifts the current GMT time by that offset. The methods share no state.
 */
package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;

public class CcpalUtils {

	public static String removeNonDigits(String str) {
		if(str == null || str.length() == 0)
			return "";
		
		// Keeps only ASCII digits, for example "+1 (555) 010-9999" becomes "15550109999".
		return str.replaceAll("[^0-9]+", "");
	}
			
	public static void sendMail(String toSendTo, String fromPackage, Context mCcpalUtilsContext) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { toSendTo });
        // An empty fromPackage gives the generic subject; a null one throws NullPointerException
        // here.
        if (fromPackage.equalsIgnoreCase(""))
            i.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Calling Card Pal");
        else
            i.putExtra(Intent.EXTRA_SUBJECT, "Feedback about <" + fromPackage + "> via Calling Card Pal");
        
        mCcpalUtilsContext.startActivity(Intent.createChooser(i, "Feedback via email"));
    }
    
	public static void sendMailBug(String toSendTo, Context mCcpalUtilsContext, String msgData) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { toSendTo });
        // The body is attached only when there is text; otherwise the mail goes out with just a
        // subject.
        if(msgData != null && msgData.length() > 0)
        	i.putExtra(Intent.EXTRA_TEXT, msgData);
        
        i.putExtra(Intent.EXTRA_SUBJECT, "ccpal bug report for " + StorageUtils.getClientId(mCcpalUtilsContext));
        
        mCcpalUtilsContext.startActivity(Intent.createChooser(i, "Feedback via email"));
    }
	
	public static void launchBrowser(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	
    	// Any exception from starting the intent, such as no app handling the URL, is logged and
    	// swallowed, so callers get no signal of failure.
    	try {
    		context.startActivity(intent);    		
    	}
    	catch (Exception e) {
	    	MyLog.e("ccpal", "CcpalWebViewClient failed to launch intent for market:// protocol, " + e.toString());
	    }
	}
	
	public static String getDeviceType(Context mCcpalUtilsContext) {
		TelephonyManager tm = (TelephonyManager) mCcpalUtilsContext.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getPhoneType();
		String typeOfDevice;
		switch (type) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			typeOfDevice = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			typeOfDevice = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			typeOfDevice = "none";
			break;
		default:
			// Types not listed above, such as PHONE_TYPE_SIP (3), give "unknown_3".
			typeOfDevice = "unknown_" + type;
			break;
		}
		return typeOfDevice;
	}
	
	public static String getDeviceInfo() { 
		String bs = "maker:" + Build.MANUFACTURER;
		bs += ", brand:" + Build.BRAND;
		bs += ", model:" + Build.MODEL;
		bs += ", device:" + Build.DEVICE;
		bs += ", board:" + Build.BOARD;
		bs += ", build ID:" + Build.ID;
		bs += ", product:" + Build.PRODUCT;
		
		return bs;
	}
	
	public static String getLocalTime(String cpPrefix) {
        String szResult = "";
        String countryCode = CountryPrefix.getCountryCode(cpPrefix);
        if (countryCode == null || countryCode.equals(""))
            return szResult;
            
        int iIndex = CountryPrefix.findCountryIndex(countryCode);
        if (iIndex < 0)
            return szResult;
        else if (CountryPrefix.ctable[iIndex].length <= CountryPrefix.CAPITAL)
            return szResult;
        else {
            // The offset is stored as hours, possibly fractional: "5.5" gives 330 minutes and "-3"
            // gives -180; a non-numeric entry throws NumberFormatException.
            int MinsFromGMT = (int) (60f * Float.parseFloat(CountryPrefix.ctable[iIndex][CountryPrefix.GMT_OFFSET]));
            Time curTime = new Time("GMT");  // Returns GMT time
            curTime.setToNow();  // Gets GMT for right now
            // The sum can leave minute outside 0 to 59; normalize(true) carries it into hours and
            // days and ignores daylight saving.
            curTime.minute += MinsFromGMT;
            curTime.normalize(true);
            // "%l" is the 12-hour hour padded with a space, followed by minutes and the am/pm
            // marker, giving "<capital> standard time is  3:07pm."
            return (CountryPrefix.ctable[iIndex][CountryPrefix.CAPITAL] + " standard time is " + curTime.format("%l:%M%p") + ".");
        }            
    }
}
