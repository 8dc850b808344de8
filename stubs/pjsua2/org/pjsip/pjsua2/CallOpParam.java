// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the parameters of a call operation.
package org.pjsip.pjsua2;

public class CallOpParam {
	private pjsip_status_code statusCode;

	public CallOpParam() {
	}

	public CallOpParam(boolean useDefaultCallSetting) {
	}

	public void setStatusCode(pjsip_status_code statusCode) {
		this.statusCode = statusCode;
	}
}
