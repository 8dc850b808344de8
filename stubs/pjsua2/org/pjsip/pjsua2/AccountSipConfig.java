// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an account's SIP settings.
package org.pjsip.pjsua2;

public class AccountSipConfig {
	private AuthCredInfoVector authCreds = new AuthCredInfoVector();
	private StringVector proxies = new StringVector();
	private String contactUriParams = "";

	public AuthCredInfoVector getAuthCreds() {
		return authCreds;
	}

	public void setAuthCreds(AuthCredInfoVector authCreds) {
		this.authCreds = authCreds;
	}

	public StringVector getProxies() {
		return proxies;
	}

	public void setProxies(StringVector proxies) {
		this.proxies = proxies;
	}

	/**
	 * Always empty here: this stub has no setContactUriParams, unlike pjsua2.
	 */
	public String getContactUriParams() {
		return contactUriParams;
	}
}
