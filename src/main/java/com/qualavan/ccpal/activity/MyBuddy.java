/*
 * Presence buddy that keeps its BuddyConfig so MyApp can save it, turns presence info into a short
 * status text, and passes state changes to the shared observer.
 */
package com.qualavan.ccpal.activity;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

class MyBuddy extends Buddy {
    public BuddyConfig cfg;
    
    MyBuddy(BuddyConfig config) {
    	cfg = config;
    }
    
    /**
     * Returns "?" if the info cannot be read, and an empty string unless the subscription is
     * active. An online buddy without a note reads "Online".
     */
    String getStatusText() {
    	BuddyInfo bi;
    	try {
            bi = this.getInfo();
    	} catch (Exception e) {
    		return "?";
    	}

        String status = "";
        if (bi.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE) {
            if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
            	status = bi.getPresStatus().getStatusText();
            	if (status == null || status.length() == 0)
            		status = "Online";
            } else if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE) {
            	status = "Offline";
            } else {
            	status = "Unknown";
            }
        }
        return status;
    }
    
    @Override
    public void onBuddyState() {
        // Relies on MyApp.observer having been set by init; deinit sets it back to null.
        MyApp.observer.notifyBuddyState(this);
    }
}
