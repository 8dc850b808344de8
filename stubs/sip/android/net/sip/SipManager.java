// Stand-in for android.net.sip.SipManager (the android.net.sip API is gone from SDK 35), with the
// platform's SIP service behind it: open profiles register at once, the far end answers each call
// at once, and sendIncomingCall plays a caller ringing an open profile.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SipManager {
	public static final String EXTRA_CALL_ID = "android:sipCallID";
	/** Stand-in extra: the caller's URI (the platform keeps it in its session). */
	public static final String EXTRA_CALLER_URI = "android:sipCallerUri";

	// Shared like the platform's SIP service: URI of each open profile -> its PendingIntent.
	private static final Map<String, PendingIntent> incomingCallIntents = new HashMap<String, PendingIntent>();
	// call id -> URI of the local profile that the call rings
	private static final Map<String, String> pendingCalls = new HashMap<String, String>();
	private static Context appContext;

	private SipManager() {
	}

	/**
	 * This stub always returns a manager, while Android's newInstance returns null where SIP is
	 * unsupported.
	 */
	public static SipManager newInstance(Context context) {
		appContext = context.getApplicationContext();
		return new SipManager();
	}

	public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
			SipRegistrationListener listener) throws SipException {
		String uri = localProfile.getUriString();
		incomingCallIntents.put(uri, incomingCallPendingIntent);
		if (listener != null) {
			setRegistrationListener(uri, listener);
		}
	}

	/**
	 * Registration always succeeds: onRegistering, then onRegistrationDone.
	 */
	public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
			throws SipException {
		if (!incomingCallIntents.containsKey(localProfileUri)) {
			throw new SipException("Profile not opened: " + localProfileUri);
		}
		listener.onRegistering(localProfileUri);
		// The expiry is fixed at 3600 here, while Android reports what the server grants.
		listener.onRegistrationDone(localProfileUri, 3600);
	}

	public void close(String localProfileUri) throws SipException {
		incomingCallIntents.remove(localProfileUri);
	}

	/**
	 * The far end answers at once: onCalling, then onCallEstablished, before this returns.
	 */
	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
			SipAudioCall.Listener listener, int timeout) throws SipException {
		if (!incomingCallIntents.containsKey(localProfileUri)) {
			throw new SipException("Profile not opened: " + localProfileUri);
		}
		SipAudioCall call = new SipAudioCall(new SipProfile.Builder(peerProfileUri).build(), listener);
		listener.onCalling(call);
		call.establish();
		return call;
	}

	/**
	 * Takes the ringing call that the intent carries; the call is answered with answerCall.
	 */
	public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener)
			throws SipException {
		if (!isIncomingCallIntent(incomingCallIntent)) {
			throw new SipException("Invalid incoming call intent");
		}
		String localUri = pendingCalls.remove(getCallId(incomingCallIntent));
		if (localUri == null || !incomingCallIntents.containsKey(localUri)) {
			throw new SipException("No pending session for the call");
		}
		SipProfile peer = new SipProfile.Builder(incomingCallIntent.getStringExtra(EXTRA_CALLER_URI)).build();
		return new SipAudioCall(peer, listener);
	}

	public static boolean isIncomingCallIntent(Intent intent) {
		return intent != null && getCallId(intent) != null && intent.getStringExtra(EXTRA_CALLER_URI) != null;
	}

	public static String getCallId(Intent incomingCallIntent) {
		return incomingCallIntent.getStringExtra(EXTRA_CALL_ID);
	}

	/**
	 * Plays the platform receiving a call from callerUri ("[sip:]user@domain") for the open profile
	 * localProfileUri: fills the PendingIntent given to open() with a new call id and the caller's
	 * URI and sends it. Returns the call id.
	 */
	public static String sendIncomingCall(String localProfileUri, String callerUri) throws SipException {
		PendingIntent pi = incomingCallIntents.get(localProfileUri);
		if (pi == null) {
			throw new SipException("Profile not opened: " + localProfileUri);
		}
		String callId = UUID.randomUUID().toString();
		pendingCalls.put(callId, localProfileUri);
		Intent fillIn = new Intent();
		fillIn.putExtra(EXTRA_CALL_ID, callId);
		fillIn.putExtra(EXTRA_CALLER_URI, callerUri);
		try {
			pi.send(appContext, 0, fillIn);
		} catch (PendingIntent.CanceledException e) {
			throw new SipException("Incoming call intent cancelled");
		}
		return callId;
	}
}
