// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsip_status_code, the SIP status codes the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsip_status_code extends SwigEnum {
	public final static pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);
	public final static pjsip_status_code PJSIP_SC_FORBIDDEN = new pjsip_status_code("PJSIP_SC_FORBIDDEN", 403);
	public final static pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code("PJSIP_SC_DECLINE", 603);

	private pjsip_status_code(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
