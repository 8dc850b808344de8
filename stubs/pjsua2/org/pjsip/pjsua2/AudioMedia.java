// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an audio port of the conference bridge.
// No sound flows: connecting ports and setting levels do nothing.
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
	public static AudioMedia typecastFromMedia(Media media) {
		return (AudioMedia) media;
	}

	public void startTransmit(AudioMedia sink) throws Exception {
	}

	public void adjustRxLevel(float level) throws Exception {
	}

	public void adjustTxLevel(float level) throws Exception {
	}
}
