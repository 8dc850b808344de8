// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a buddy's configuration.
package org.pjsip.pjsua2;

public class BuddyConfig extends PersistentObject {
	private String uri = "";
	private boolean subscribe;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}

	@Override
	public void readObject(ContainerNode node) throws Exception {
		ContainerNode bud_node = node.readContainer("BuddyConfig");
		uri = bud_node.readString("uri");
		subscribe = bud_node.readBool("subscribe");
	}

	@Override
	public void writeObject(ContainerNode node) throws Exception {
		ContainerNode bud_node = node.writeNewContainer("BuddyConfig");
		bud_node.writeString("uri", uri);
		bud_node.writeBool("subscribe", subscribe);
	}
}
