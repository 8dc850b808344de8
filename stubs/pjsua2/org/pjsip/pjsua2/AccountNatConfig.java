// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an account's NAT settings.
package org.pjsip.pjsua2;

public class AccountNatConfig {
	private int contactRewriteUse = 1;

	public void setContactRewriteUse(int contactRewriteUse) {
		this.contactRewriteUse = contactRewriteUse;
	}
}
