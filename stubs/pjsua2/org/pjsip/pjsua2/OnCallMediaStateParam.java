// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the parameter of Call.onCallMediaState.
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
