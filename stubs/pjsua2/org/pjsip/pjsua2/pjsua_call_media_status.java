// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsua_call_media_status, the call media states the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsua_call_media_status extends SwigEnum {
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);

	private pjsua_call_media_status(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
