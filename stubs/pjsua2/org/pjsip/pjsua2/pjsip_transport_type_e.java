// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsip_transport_type_e, the transport types the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsip_transport_type_e extends SwigEnum {
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_UDP = new pjsip_transport_type_e("PJSIP_TRANSPORT_UDP", 1);
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_TCP = new pjsip_transport_type_e("PJSIP_TRANSPORT_TCP", 2);

	private pjsip_transport_type_e(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
