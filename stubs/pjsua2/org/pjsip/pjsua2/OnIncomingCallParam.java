// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an incoming call's details.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
	private final int callId;

	OnIncomingCallParam(int callId) {
		this.callId = callId;
	}

	public int getCallId() {
		return callId;
	}
}
