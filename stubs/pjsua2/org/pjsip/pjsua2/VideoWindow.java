// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a video window (calls have no video).
package org.pjsip.pjsua2;

public class VideoWindow {
	public VideoWindow(int win_id) {
	}
}
