/*
 * Reads the device's line number, strips it to digits and makes sure it starts with the SIM
 * country's dialling prefix. It returns an empty string when no number is reported or when an
 * unprefixed number fails a North American check.
 */
package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MyNumberHelper {

	public static String getMyNumber(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String sim_country_iso = tm.getSimCountryIso();
		MyLog.i("ccpal", "MyNumber(): simCountry=" + sim_country_iso);
		
		String prefix = CountryPrefix.findCountryPrefix(sim_country_iso);
		
		String myNumber = tm.getLine1Number();
		
		MyLog.i("ccpal", "MyNumber(): myNumber=" + myNumber);
		
		if(myNumber==null) myNumber="";
		// For example, "+1 (555) 123-4567" becomes "15551234567".
		myNumber = myNumber.replaceAll("[^0-9]+", ""); //strip all characters except 0-9
		
		// With prefix "1", "5551234567" becomes "15551234567". Numbers that get the prefix added
		// here skip the "10"/"11" check below.
		if(myNumber.length() > 0 && !myNumber.startsWith(prefix)) {
			MyLog.w("ccpal", "MyNumber(): phone number does not match country prefix: country="+
			   sim_country_iso + ", prefix=" + prefix + ", number=" + myNumber);
			myNumber = prefix + myNumber;
		}else{
			// a valid NA number never starts with "10" or "11"
			if(myNumber.startsWith("10") || myNumber.startsWith("11")){
				MyLog.w("ccpal", "getMyNumber(): phone number is not a valid NA number, " + myNumber);
				myNumber="";
			}
		}
		return myNumber;
	}
}
