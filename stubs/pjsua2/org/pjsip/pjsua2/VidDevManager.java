// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the video device manager. There is no
// camera; setting the orientation does nothing.
package org.pjsip.pjsua2;

public class VidDevManager {
	public void setCaptureOrient(int dev_id, pjmedia_orient orient, boolean keep) throws Exception {
	}
}
