// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsua_buddy_status, the buddy presence states the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsua_buddy_status {
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_UNKNOWN = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_UNKNOWN", 0);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_ONLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_ONLINE", 1);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_OFFLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_OFFLINE", 2);

	private final String swigName;
	private final int swigValue;

	private pjsua_buddy_status(String swigName, int swigValue) {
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
