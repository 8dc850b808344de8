/*
 * Bridges a PJSUA2 call to the app. Each call-state change goes to MyApp.observer, and a
 * disconnected call then frees its native object. Each media-state change wires the audio streams
 * into the sound device and records the incoming video window and capture preview. The observer is
 * told about state before any deletion, and about media only after the wiring has been tried.
 */
package com.qualavan.ccpal.activity;

import com.qualavan.ccpal.helpers.MyLog;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_media_status;

//This is class of Call class that inheriting call class
class MyCall extends Call {
	/**
	 * Set only when a video entry is active and has a valid incoming window id; stays null for
	 * audio-only calls.
	 */
	public VideoWindow vidWin = null;
	/**
	 * Assigned together with vidWin from the same media entry's capture device; null until then.
	 */
	public VideoPreview vidPrev;
	
    MyCall(MyAccount acc, int call_id)
    {
		super(acc, call_id);	
    } 
    @Override
    public void onCallState(OnCallStateParam prm) {
		// Runs before delete() below, so the observer is handed a call whose native object still
		// exists.
		MyApp.observer.notifyCallState(this);
    	
    	try {    		
    		CallInfo ci = getInfo();
    		MyLog.i("ccpal",  "SIP === on CALL state === status :"+ ci.getState());

    		// Once disconnected, the call is deleted here. Any exception from getInfo or delete is
    		// logged rather than thrown back into the library callback.
    		if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) 
    		{    
    				delete();  
    		}
    		
    	} catch (Exception e) 
    	{
    		MyLog.e ("ccpal",  "SIP === on CALL state === call delete failed :"+ e.toString());
    	}
    }
	@Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
		CallInfo ci;
		try {
			// If the call info can't be read, nothing is connected and the observer isn't
			// notified.
			ci = getInfo();
		} catch (Exception e) {
		    return;
		}

		CallMediaInfoVector cmiv = ci.getMedia();

		// getMedia(i) is fetched with the same index as cmiv, which pairs each info entry with its
		// media stream.
		for (int i = 0; i < cmiv.size(); i++) {
		    CallMediaInfo cmi = cmiv.get(i);
		    // Audio is connected both when it is active and when the remote side has put it on
		    // hold.
		    if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
			(cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
		     cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) 
		    {
				Media m = getMedia(i);
				AudioMedia am = AudioMedia.typecastFromMedia(m);
				
				// connect ports
				try {
				    // The microphone feeds the call, then the call feeds the speaker, which
				    // together form a full-duplex path. If the first call throws, the second is
				    // skipped and the loop goes on.
				    MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(am);
				    am.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
				    
				} catch (Exception e) {
				    MyLog.e("ccpal", "MyCall audio media connect failed:" + e.toString());
				}
				
		    } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO &&
		           cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE &&
		           cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID)
		    {
				
				// Each qualifying video entry overwrites both fields, so when there are several
				// entries the last one wins.
				vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
				vidPrev = new VideoPreview(cmi.getVideoCapDev());
		    }
		}
		
		MyApp.observer.notifyCallMediaState(this);
	    }  
}
