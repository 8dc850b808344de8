// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a camera preview (calls have no video).
package org.pjsip.pjsua2;

public class VideoPreview {
	public VideoPreview(int dev_id) {
	}
}
