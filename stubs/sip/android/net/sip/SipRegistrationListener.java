// Stand-in for android.net.sip.SipRegistrationListener (the android.net.sip API is gone from SDK 35).
package android.net.sip;

public interface SipRegistrationListener {
	void onRegistering(String localProfileUri);

	void onRegistrationDone(String localProfileUri, long expiryTime);

	void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
