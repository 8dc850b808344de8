// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an account's call settings.
package org.pjsip.pjsua2;

public class AccountCallConfig {
	private int timerSessExpiresSec = 1800;

	public void setTimerSessExpiresSec(int timerSessExpiresSec) {
		this.timerSessExpiresSec = timerSessExpiresSec;
	}
}
