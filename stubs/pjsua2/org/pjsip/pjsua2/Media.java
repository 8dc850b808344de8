// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a media port.
package org.pjsip.pjsua2;

public class Media {
}
