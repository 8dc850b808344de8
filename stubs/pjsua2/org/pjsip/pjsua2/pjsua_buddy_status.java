// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsua_buddy_status, the buddy presence states the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsua_buddy_status extends SwigEnum {
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_UNKNOWN = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_UNKNOWN", 0);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_ONLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_ONLINE", 1);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_OFFLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_OFFLINE", 2);

	private pjsua_buddy_status(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
