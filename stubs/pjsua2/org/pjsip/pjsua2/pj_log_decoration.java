// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): pj_log_decoration, the log line decoration bits the app uses,
// as a SWIG-style enum class.
package org.pjsip.pjsua2;

public final class pj_log_decoration extends SwigEnum {
	public final static pj_log_decoration PJ_LOG_HAS_NEWLINE = new pj_log_decoration("PJ_LOG_HAS_NEWLINE", 128);
	public final static pj_log_decoration PJ_LOG_HAS_CR = new pj_log_decoration("PJ_LOG_HAS_CR", 256);

	private pj_log_decoration(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
