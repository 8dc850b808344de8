// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an account's video settings.
package org.pjsip.pjsua2;

public class AccountVideoConfig {
	private boolean autoTransmitOutgoing;
	private boolean autoShowIncoming = true;
	private int defaultCaptureDevice = -1;

	public void setAutoTransmitOutgoing(boolean autoTransmitOutgoing) {
		this.autoTransmitOutgoing = autoTransmitOutgoing;
	}

	public void setAutoShowIncoming(boolean autoShowIncoming) {
		this.autoShowIncoming = autoShowIncoming;
	}

	public int getDefaultCaptureDevice() {
		return defaultCaptureDevice;
	}
}
