// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a buddy's state.
package org.pjsip.pjsua2;

public class BuddyInfo {
	private final PresenceStatus presStatus = new PresenceStatus();

	BuddyInfo() {
	}

	public pjsip_evsub_state getSubState() {
		return pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL;
	}

	public PresenceStatus getPresStatus() {
		return presStatus;
	}
}
