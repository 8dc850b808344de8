// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pjmedia_type, the media types the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pjmedia_type extends SwigEnum {
	public final static pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
	public final static pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);

	private pjmedia_type(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
