// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a buddy. The stand-in has no presence
// server, so a buddy's subscription never becomes active and onBuddyState is never called.
package org.pjsip.pjsua2;

public class Buddy {
	public void create(Account acc, BuddyConfig cfg) throws Exception {
	}

	public BuddyInfo getInfo() throws Exception {
		return new BuddyInfo();
	}

	public void delete() {
	}

	public void onBuddyState() {
	}
}
