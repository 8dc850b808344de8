// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsip_inv_state, the invite session states the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsip_inv_state extends SwigEnum {
	public final static pjsip_inv_state PJSIP_INV_STATE_NULL = new pjsip_inv_state("PJSIP_INV_STATE_NULL", 0);
	public final static pjsip_inv_state PJSIP_INV_STATE_CALLING = new pjsip_inv_state("PJSIP_INV_STATE_CALLING", 1);
	public final static pjsip_inv_state PJSIP_INV_STATE_CONFIRMED = new pjsip_inv_state("PJSIP_INV_STATE_CONFIRMED", 5);
	public final static pjsip_inv_state PJSIP_INV_STATE_DISCONNECTED = new pjsip_inv_state("PJSIP_INV_STATE_DISCONNECTED", 6);

	private pjsip_inv_state(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
