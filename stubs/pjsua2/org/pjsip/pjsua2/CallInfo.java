// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a snapshot of a call's state. Calls are
// always outgoing (UAC).
package org.pjsip.pjsua2;

public class CallInfo {
	private final pjsip_inv_state state;
	private final String lastReason;
	private final String remoteUri;
	private final CallMediaInfoVector media = new CallMediaInfoVector();

	CallInfo(pjsip_inv_state state, String lastReason, String remoteUri, CallMediaInfoVector media) {
		this.state = state;
		this.lastReason = lastReason;
		this.remoteUri = remoteUri;
		this.media.addAll(media);
	}

	public pjsip_role_e getRole() {
		return pjsip_role_e.PJSIP_ROLE_UAC;
	}

	public pjsip_inv_state getState() {
		return state;
	}

	// "CALLING", "CONFIRMED", "DISCONNECTED".
	public String getStateText() {
		return state.toString().substring("PJSIP_INV_STATE_".length());
	}

	public String getLastReason() {
		return lastReason;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public CallMediaInfoVector getMedia() {
		return media;
	}
}
