// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the endpoint configuration.
package org.pjsip.pjsua2;

public class EpConfig extends PersistentObject {
	private LogConfig logConfig = new LogConfig();
	private UaConfig uaConfig = new UaConfig();
	private MediaConfig medConfig = new MediaConfig();

	public LogConfig getLogConfig() {
		return logConfig;
	}

	public void setLogConfig(LogConfig logConfig) {
		this.logConfig = logConfig;
	}

	public UaConfig getUaConfig() {
		return uaConfig;
	}

	public void setUaConfig(UaConfig uaConfig) {
		this.uaConfig = uaConfig;
	}

	public MediaConfig getMedConfig() {
		return medConfig;
	}

	public void setMedConfig(MediaConfig medConfig) {
		this.medConfig = medConfig;
	}

	@Override
	public void readObject(ContainerNode node) throws Exception {
		ContainerNode ep_node = node.readContainer("EpConfig");
		uaConfig.userAgent = ep_node.readString("userAgent");
		uaConfig.maxCalls = ep_node.readInt("maxCalls");
		logConfig.setLevel(ep_node.readInt("level"));
		logConfig.setConsoleLevel(ep_node.readInt("consoleLevel"));
	}

	@Override
	public void writeObject(ContainerNode node) throws Exception {
		ContainerNode ep_node = node.writeNewContainer("EpConfig");
		ep_node.writeString("userAgent", uaConfig.userAgent);
		ep_node.writeInt("maxCalls", uaConfig.maxCalls);
		ep_node.writeInt("level", logConfig.getLevel());
		ep_node.writeInt("consoleLevel", logConfig.getConsoleLevel());
	}
}
