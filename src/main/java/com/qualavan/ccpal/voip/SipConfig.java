/*
 * Holds fixed values and builds the server and page URLs, with RELEASE_BUILD switching between
 * production and development values for the signature suffix, the star prefix and the server host.
 * Every endpoint is built on URL_SERVER_API, which is built on URL_SERVER_HOST, so changing the
 * host moves all of them together.
 */
package com.qualavan.ccpal.voip;

public class SipConfig {
	/**
	 * Not final, and the methods below read it on every call, so changing it at runtime changes
	 * their results.
	 */
	public static boolean RELEASE_BUILD = true;

	public static final int SAFE_SENCONDS = 60;

	public static final String URL_PAGE_USERGUIDE = "https://guide.provider.example/4.0/html/cps/android/index.html";

	public static final String NSP_HEADER_SIGNATURE = "X-ccpalservice-random-signature";
	public static final String SERVER_HEADER_SALT = "<server-header-salt>";

	public static String SUFFIX_SIGNATURE() {

		return (RELEASE_BUILD ? "-prod" : "-dev");
	}

	// 888 in release and 999 in dev
	public static String PREFIX_STAR() {

		return (RELEASE_BUILD ? "888" : "999");
	}

	public static String PREFIX_CALLBACK(boolean isCC) {

		// true gives "CALLBACK", false gives "VOIP".
		return (isCC ? "CALLBACK" : "VOIP");
	}

	public static String URL_SERVER_HOST() {

		// In release builds the host can be overridden by the system property ccpal.cps.server; in
		// development builds the fixed host is always used.
		return !RELEASE_BUILD ? "http://203.0.113.11:8080" : System.getProperty("ccpal.cps.server", "https://cps.provider.example");
	}

	public static String URL_SERVER_API() {

		return URL_SERVER_HOST() + "/ccpal_conf";
	}

	public static String URL_SERVER_ACTIVATE() {

		return URL_SERVER_API() + "/account/activate";
	}

	public static String URL_SERVER_VERIFY() {

		return URL_SERVER_API() + "/account/verify";
	}

	public static String URL_SERVER_BALANCE() {

		return URL_SERVER_API() + "/account/balance";
	}

	public static String URL_SERVER_CALLBACK() {

		return URL_SERVER_API() + "/callback/call";
	}

	public static String URL_PAGE_RATES() {

		// The page URLs end with a slash, while the account and callback endpoints do not.
		return URL_SERVER_API() + "/display/rates/";
	}

	public static String URL_PAGE_XDRS() {

		return URL_SERVER_API() + "/xdrs/overview/";
	}

	public static String URL_PAGE_TOP_ACCOUNT() {

		return URL_SERVER_API() + "/payment/options/";
	}

}
