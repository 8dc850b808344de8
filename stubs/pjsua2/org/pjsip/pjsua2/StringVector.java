// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a list of strings.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
