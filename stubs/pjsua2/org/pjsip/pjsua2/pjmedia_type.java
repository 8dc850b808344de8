// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjmedia_type, the media types the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjmedia_type {
	public final static pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
	public final static pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);

	private final String swigName;
	private final int swigValue;

	private pjmedia_type(String swigName, int swigValue) {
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
