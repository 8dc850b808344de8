// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a transport's configuration.
package org.pjsip.pjsua2;

public class TransportConfig extends PersistentObject {
	private int port;

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void readObject(ContainerNode node) throws Exception {
		port = node.readContainer("TransportConfig").readInt("port");
	}

	@Override
	public void writeObject(ContainerNode node) throws Exception {
		node.writeNewContainer("TransportConfig").writeInt("port", port);
	}
}
