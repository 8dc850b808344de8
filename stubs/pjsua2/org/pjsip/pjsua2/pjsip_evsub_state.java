// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsip_evsub_state, the subscription states the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsip_evsub_state extends SwigEnum {
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_NULL = new pjsip_evsub_state("PJSIP_EVSUB_STATE_NULL", 0);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_ACTIVE = new pjsip_evsub_state("PJSIP_EVSUB_STATE_ACTIVE", 4);

	private pjsip_evsub_state(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
