// Stand-in for android.net.sip.SipAudioCall and its Listener (the android.net.sip API is gone from
// SDK 35). There is no audio: the far end answers at once, and the call only keeps its state.
// DTMF digits sent are kept; getDtmfDigits reads them back.
package android.net.sip;

public class SipAudioCall {
	private SipProfile peerProfile;
	private Listener listener;
	private boolean inCall = false;
	private boolean ended = false;
	private boolean muted = false;
	private final StringBuilder dtmfDigits = new StringBuilder();

	public static class Listener {
		public void onCalling(SipAudioCall call) {
		}

		public void onCallEstablished(SipAudioCall call) {
		}

		public void onCallEnded(SipAudioCall call) {
		}
	}

	SipAudioCall(SipProfile peerProfile, Listener listener) {
		this.peerProfile = peerProfile;
		this.listener = listener;
	}

	void establish() {
		inCall = true;
		listener.onCallEstablished(this);
	}

	public SipProfile getPeerProfile() {
		return peerProfile;
	}

	public boolean isInCall() {
		return inCall;
	}

	public void answerCall(int timeout) throws SipException {
		if (ended) {
			throw new SipException("No call to answer");
		}
		establish();
	}

	/**
	 * Ends the call; onCallEnded fires on the first call only.
	 */
	public void endCall() throws SipException {
		if (ended) {
			return;
		}
		ended = true;
		inCall = false;
		listener.onCallEnded(this);
	}

	/**
	 * Frees the call without telling the listener, as the platform does.
	 */
	public void close() {
		ended = true;
		inCall = false;
	}

	/**
	 * This does nothing here, while Android starts the call's audio stream.
	 */
	public void startAudio() {
	}

	public void sendDtmf(int code) {
		dtmfDigits.append(code);
	}

	// Stand-in only: every digit sendDtmf has sent on this call, in order.
	public String getDtmfDigits() {
		return dtmfDigits.toString();
	}

	public void toggleMute() {
		muted = !muted;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * This is ignored here, while Android switches the speakerphone.
	 */
	public void setSpeakerMode(boolean speakerMode) {
	}
}
