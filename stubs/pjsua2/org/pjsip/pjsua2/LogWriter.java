// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the app's log sink.
package org.pjsip.pjsua2;

public abstract class LogWriter {
	public abstract void write(LogEntry entry);
}
