// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a call and its far end. The far end
// answers each makeCall at once: onCallState CALLING, then CONFIRMED, then onCallMediaState with
// one active audio media. hangup disconnects (onCallState DISCONNECTED). Callbacks run on the
// caller's thread. DTMF digits sent are kept; getDtmfDigits reads them back.
package org.pjsip.pjsua2;

public class Call {
	private static int lastId = pjsua2.INVALID_ID;

	private int id;
	private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private String remoteUri = "";
	private String lastReason = "";
	private final CallMediaInfoVector media = new CallMediaInfoVector();
	private final AudioMedia audioMedia = new AudioMedia();
	private final StringBuilder dtmfDigits = new StringBuilder();

	public Call(Account acc, int call_id) {
		id = call_id;
	}

	public int getId() {
		return id;
	}

	public boolean isActive() {
		return state != pjsip_inv_state.PJSIP_INV_STATE_NULL && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
	}

	public CallInfo getInfo() throws Exception {
		return new CallInfo(state, lastReason, remoteUri, media);
	}

	// Media index 0 is the call's audio, once the call is confirmed.
	public Media getMedia(int med_idx) {
		return med_idx < media.size() ? audioMedia : null;
	}

	public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
		id = ++lastId;
		remoteUri = dst_uri;
		setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
		confirm();
	}

	public void answer(CallOpParam prm) throws Exception {
		confirm();
	}

	public void hangup(CallOpParam prm) throws Exception {
		lastReason = "Normal call clearing";
		media.clear();
		setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
	}

	public void dialDtmf(String digits) throws Exception {
		dtmfDigits.append(digits);
	}

	// Stand-in only: every digit dialDtmf has sent on this call, in order.
	public String getDtmfDigits() {
		return dtmfDigits.toString();
	}

	public void delete() {
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}

	private void confirm() {
		setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
		media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
		onCallMediaState(new OnCallMediaStateParam());
	}

	private void setState(pjsip_inv_state state) {
		this.state = state;
		onCallState(new OnCallStateParam());
	}
}
