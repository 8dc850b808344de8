// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an account's configuration. It saves
// and loads the id URI, registrar, registration timeout, credentials and proxies.
package org.pjsip.pjsua2;

public class AccountConfig extends PersistentObject {
	String idUri = "";
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();
	private final AccountNatConfig natConfig = new AccountNatConfig();
	private final AccountCallConfig callConfig = new AccountCallConfig();
	private final AccountMediaConfig mediaConfig = new AccountMediaConfig();
	private final AccountVideoConfig videoConfig = new AccountVideoConfig();

	public void setIdUri(String idUri) {
		this.idUri = idUri;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountNatConfig getNatConfig() {
		return natConfig;
	}

	public AccountCallConfig getCallConfig() {
		return callConfig;
	}

	public AccountMediaConfig getMediaConfig() {
		return mediaConfig;
	}

	public AccountVideoConfig getVideoConfig() {
		return videoConfig;
	}

	/**
	 * Reads and writes only the id URI, registrar, timeout, credentials and proxies, with the
	 * registrar and timeout kept flat in the AccountConfig node; pjsua2 also saves the priority
	 * and the NAT, media, call, presence and video settings.
	 */
	@Override
	public void readObject(ContainerNode node) throws Exception {
		ContainerNode acc_node = node.readContainer("AccountConfig");
		idUri = acc_node.readString("idUri");
		regConfig.registrarUri = acc_node.readString("registrarUri");
		regConfig.timeoutSec = acc_node.readInt("timeoutSec");
		AuthCredInfoVector creds = new AuthCredInfoVector();
		ContainerNode creds_node = acc_node.readArray("authCreds");
		while (creds_node.hasUnread()) {
			ContainerNode cred_node = creds_node.readContainer("AuthCred");
			creds.add(new AuthCredInfo(cred_node.readString("scheme"), cred_node.readString("realm"),
					cred_node.readString("username"), cred_node.readInt("dataType"), cred_node.readString("data")));
		}
		sipConfig.setAuthCreds(creds);
		StringVector proxies = new StringVector();
		ContainerNode proxies_node = acc_node.readArray("proxies");
		while (proxies_node.hasUnread()) {
			proxies.add(proxies_node.readString("proxy"));
		}
		sipConfig.setProxies(proxies);
	}

	@Override
	public void writeObject(ContainerNode node) throws Exception {
		ContainerNode acc_node = node.writeNewContainer("AccountConfig");
		acc_node.writeString("idUri", idUri);
		acc_node.writeString("registrarUri", regConfig.registrarUri);
		acc_node.writeInt("timeoutSec", regConfig.timeoutSec);
		ContainerNode creds_node = acc_node.writeNewArray("authCreds");
		for (AuthCredInfo cred : sipConfig.getAuthCreds()) {
			ContainerNode cred_node = creds_node.writeNewContainer("AuthCred");
			cred_node.writeString("scheme", cred.scheme);
			cred_node.writeString("realm", cred.realm);
			cred_node.writeString("username", cred.username);
			cred_node.writeInt("dataType", cred.dataType);
			cred_node.writeString("data", cred.data);
		}
		ContainerNode proxies_node = acc_node.writeNewArray("proxies");
		for (String proxy : sipConfig.getProxies()) {
			proxies_node.writeString("proxy", proxy);
		}
	}
}
