// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the library version.
package org.pjsip.pjsua2;

public class Version {
	private final String full;

	Version(String full) {
		this.full = full;
	}

	public String getFull() {
		return full;
	}
}
