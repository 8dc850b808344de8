// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the Endpoint. Nothing goes on the
// network; it keeps the log writer so that the stand-in can log, and owns the sound devices.
package org.pjsip.pjsua2;

public class Endpoint {
	private static Endpoint instance;

	private final AudDevManager audDevManager = new AudDevManager();
	private final VidDevManager vidDevManager = new VidDevManager();
	private LogWriter logWriter;
	private int logLevel;
	private int transportCount;

	public Endpoint() {
		instance = this;
	}

	public void libCreate() throws Exception {
	}

	public void libInit(EpConfig prm) throws Exception {
		logWriter = prm.getLogConfig().writer;
		logLevel = prm.getLogConfig().getLevel();
	}

	public void libStart() throws Exception {
	}

	public void libStopWorkerThreads() {
	}

	public void libDestroy() throws Exception {
		logWriter = null;
	}

	public void delete() {
		if (instance == this)
			instance = null;
	}

	public Version libVersion() {
		return new Version("pjsua2 stand-in");
	}

	public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
		return transportCount++;
	}

	public void transportEnum() throws Exception {
	}

	public void codecSetPriority(String codec_id, short priority) throws Exception {
	}

	public AudDevManager audDevManager() {
		return audDevManager;
	}

	public VidDevManager vidDevManager() {
		return vidDevManager;
	}

	// Hands a line to the app's log writer when its level is within the configured one.
	static void log(int level, String msg) {
		if (instance != null && instance.logWriter != null && level <= instance.logLevel)
			instance.logWriter.write(new LogEntry(level, msg));
	}
}
