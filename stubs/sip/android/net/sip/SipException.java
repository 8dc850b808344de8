// Stand-in for android.net.sip.SipException (the android.net.sip API is gone from SDK 35).
package android.net.sip;

/**
 * Android also offers a no-argument constructor and one that takes a cause.
 */
public class SipException extends Exception {
	public SipException(String message) {
		super(message);
	}
}
