// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an account's state.
package org.pjsip.pjsua2;

public class AccountInfo {
	private final String regStatusText;

	AccountInfo(String regStatusText) {
		this.regStatusText = regStatusText;
	}

	public String getRegStatusText() {
		return regStatusText;
	}
}
