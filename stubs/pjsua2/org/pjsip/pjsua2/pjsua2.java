// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the constants class.
package org.pjsip.pjsua2;

public class pjsua2 {
	public final static int INVALID_ID = -1;
}
