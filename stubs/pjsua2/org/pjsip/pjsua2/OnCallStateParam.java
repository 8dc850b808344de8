// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the parameter of Call.onCallState.
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
