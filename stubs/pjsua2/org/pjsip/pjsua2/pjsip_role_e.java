// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsip_role_e, the call roles the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsip_role_e extends SwigEnum {
	public final static pjsip_role_e PJSIP_ROLE_UAC = new pjsip_role_e("PJSIP_ROLE_UAC", 0);
	public final static pjsip_role_e PJSIP_ROLE_UAS = new pjsip_role_e("PJSIP_ROLE_UAS", 1);

	private pjsip_role_e(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
