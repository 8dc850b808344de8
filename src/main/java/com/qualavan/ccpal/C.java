/*
 * Compile-time constants shared across the app: vendor contact strings, log tags, dial-string
 * separators, network timeouts, bundled help-page addresses and server endpoints. Every server
 * endpoint is built by joining a path onto one host value.
 */
package com.qualavan.ccpal;

public final class C {
	public static final boolean RELEASE_BUILD = true;
	
	public static final String VENDOR_WEBPAGE = "http://ccservice.example";
	public static final String VENDOR_EMAIL = "support@vendor.example";
	public static final String VENDOR_DISPLAY_NAME = "Example Vendor Inc.";
	public static final String VENDOR_USER_GUIDE = "https://ccservice.example/4.0/html/android/index.html";
	public static final String VENDOR_MARKET = "https://play.google.com/store/apps/details?id=com.qualavan.ccpal";
	public static final String CCPAL_NAME = "Calling Card Pal";

	public static final String TAG	= "ccpal";
	public static final String TAGCPS = "ccpal";
	public static final String TARGET_CALL = "+44123456789";
	public static final int MINIMUM_DIGITS_OF_INTERNATIONAL_NUMBER = 7;

	public static final String DEFAULT_ENDING = "#";
	/**
	 * Format pattern with one %s slot for the PIN, so String.format with 1234 gives ",,1234,".
	 */
	public static final String DEFAULT_SEPERATE_PINCODE = ",,%s,";
	public static final String DEFAULT_SEPERATE_PINLESS = ",,";

	public static final int TIMEOUT_HTTP_CONNECTION = 10000;
	public static final int TIMEOUT_SOCKET_IO = 10000;

	/*HTML*/
	public static final String URL_BASE	= "file:///android_asset/html";
	/**
	 * Help pages are HTML files bundled in the app's assets, reached through URL_BASE.
	 */
	public static final String URL_HELP_DISABLE = URL_BASE + "/disable_exception_help.html";
	public static final String URL_HELP_ENABLE = URL_BASE + "/enable_exception_help.html";


	/*SERVER*/
	public static final String URL_SERVER_HOST = System.getProperty("ccpal.server", "https://ccservice.example/4.0");
	public static final String URL_SERVER_API = URL_SERVER_HOST + "/api";
	public static final String URL_SERVER_GET_CARD = URL_SERVER_API
			+ "/get_da_card";
	public static final String URL_SERVER_ACTIVATE_UPDATE = URL_SERVER_API
			+"/activate_update";
	public static final String URL_SERVER_AD_URL = URL_SERVER_HOST
			+ "/admin/index.php/ad/strategy/showadpage";

	public static final String NSP_HEADER_SIGNATURE = "X-jinggling-random-signature";
	public static final String NSP_RS_SALT	= "SALT_PLACEHOLDER";
	public static final int DIAL_COUNT_CYCLE = 10;

}
