// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the media configuration.
package org.pjsip.pjsua2;

public class MediaConfig {
	private int clockRate = 16000;
	private int sndClockRate;
	private int audioFramePtime = 20;
	private int ecOptions;
	private boolean noVad;
	private int threadCnt = 1;
	private int quality = 8;

	public int getClockRate() {
		return clockRate;
	}

	public void setClockRate(int clockRate) {
		this.clockRate = clockRate;
	}

	public void setSndClockRate(int sndClockRate) {
		this.sndClockRate = sndClockRate;
	}

	public int getAudioFramePtime() {
		return audioFramePtime;
	}

	public int getEcOptions() {
		return ecOptions;
	}

	public void setEcOptions(int ecOptions) {
		this.ecOptions = ecOptions;
	}

	public void setNoVad(boolean noVad) {
		this.noVad = noVad;
	}

	public void setThreadCnt(int threadCnt) {
		this.threadCnt = threadCnt;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
