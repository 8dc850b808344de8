// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a SIP account and its registrar. An
// account whose config has an id URI, a registrar URI and a credential registers at once
// (onRegState 200 "OK"); any other gets 403 "Forbidden". Callbacks run on the caller's thread.
package org.pjsip.pjsua2;

public class Account {
	private AccountConfig cfg;
	private String regStatusText = "";

	public void create(AccountConfig cfg) throws Exception {
		this.cfg = cfg;
		setRegistration(true);
	}

	public void modify(AccountConfig cfg) throws Exception {
		this.cfg = cfg;
		setRegistration(true);
	}

	public void setRegistration(boolean renew) throws Exception {
		OnRegStateParam prm;
		if (!renew) {
			// Here unregistering reports 200 at once; pjsua2 reports only after the registrar
			// answers.
			prm = new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", 0);
		} else if (cfg.idUri.length() > 0 && cfg.getRegConfig().registrarUri.length() > 0
				&& cfg.getSipConfig().getAuthCreds().size() > 0) {
			prm = new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", cfg.getRegConfig().timeoutSec);
		} else {
			Endpoint.log(2, "SIP registration failed, status=403 (Forbidden)");
			prm = new OnRegStateParam(pjsip_status_code.PJSIP_SC_FORBIDDEN, "Forbidden", cfg.getRegConfig().timeoutSec);
		}
		regStatusText = prm.getReason();
		onRegState(prm);
	}

	public AccountInfo getInfo() throws Exception {
		return new AccountInfo(regStatusText);
	}

	/**
	 * This is an empty body; in pjsua2 it frees the native account.
	 */
	public void delete() {
	}

	public void onRegState(OnRegStateParam prm) {
	}

	// The stand-in's far end never calls in, so nothing calls this.
	public void onIncomingCall(OnIncomingCallParam prm) {
	}
}
