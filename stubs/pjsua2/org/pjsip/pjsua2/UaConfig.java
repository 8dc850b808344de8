// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the user agent configuration.
package org.pjsip.pjsua2;

public class UaConfig {
	String userAgent = "";
	int maxCalls = 4;
	private boolean stunIgnoreFailure = true;
	private int threadCnt = 1;
	private boolean mainThreadOnly;

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setMaxCalls(int maxCalls) {
		this.maxCalls = maxCalls;
	}

	public void setStunIgnoreFailure(boolean stunIgnoreFailure) {
		this.stunIgnoreFailure = stunIgnoreFailure;
	}

	public void setThreadCnt(int threadCnt) {
		this.threadCnt = threadCnt;
	}

	public void setMainThreadOnly(boolean mainThreadOnly) {
		this.mainThreadOnly = mainThreadOnly;
	}
}
