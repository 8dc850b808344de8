// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjsip_transport_type_e, the transport types the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjsip_transport_type_e {
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_UDP = new pjsip_transport_type_e("PJSIP_TRANSPORT_UDP", 1);
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_TCP = new pjsip_transport_type_e("PJSIP_TRANSPORT_TCP", 2);

	private final String swigName;
	private final int swigValue;

	private pjsip_transport_type_e(String swigName, int swigValue) {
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
