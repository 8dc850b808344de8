// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an account's media settings.
package org.pjsip.pjsua2;

public class AccountMediaConfig {
	private boolean lockCodecEnabled = true;

	public void setLockCodecEnabled(boolean lockCodecEnabled) {
		this.lockCodecEnabled = lockCodecEnabled;
	}
}
