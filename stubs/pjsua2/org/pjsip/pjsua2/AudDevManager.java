// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the sound device manager.
package org.pjsip.pjsua2;

public class AudDevManager {
	private final AudioMedia captureDevMedia = new AudioMedia();
	private final AudioMedia playbackDevMedia = new AudioMedia();

	public AudioMedia getCaptureDevMedia() throws Exception {
		return captureDevMedia;
	}

	public AudioMedia getPlaybackDevMedia() throws Exception {
		return playbackDevMedia;
	}
}
