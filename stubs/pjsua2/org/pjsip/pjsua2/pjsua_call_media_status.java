// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsua_call_media_status, the call media states the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsua_call_media_status {
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);

	private final String swigName;
	private final int swigValue;

	private pjsua_call_media_status(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}
}
