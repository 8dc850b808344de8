// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the log configuration.
package org.pjsip.pjsua2;

public class LogConfig {
	LogWriter writer;
	private int level = 5;
	private int consoleLevel = 4;
	private long decor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue() | pj_log_decoration.PJ_LOG_HAS_CR.swigValue();

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getConsoleLevel() {
		return consoleLevel;
	}

	public void setConsoleLevel(int consoleLevel) {
		this.consoleLevel = consoleLevel;
	}

	public long getDecor() {
		return decor;
	}

	public void setDecor(long decor) {
		this.decor = decor;
	}

	public void setWriter(LogWriter writer) {
		this.writer = writer;
	}
}
