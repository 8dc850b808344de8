/*
 * Wraps a pjsua2 account so its native callbacks reach the app. Registration changes and incoming
 * calls go to MyApp.observer, and the buddies created on this account are kept in buddyList, whose
 * index is what delBuddy takes.
 */
package com.qualavan.ccpal.activity;

import com.qualavan.ccpal.helpers.MyLog;

import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * A SIP account of MyApp with its buddies. Registration and incoming-call events go to
 * MyApp.observer.
 */
class MyAccount extends Account {
	/**
	 * Holds only buddies whose native create succeeded, and positions shift down after each
	 * delBuddy.
	 */
	public ArrayList<MyBuddy> buddyList = new ArrayList<MyBuddy>();
	public AccountConfig cfg;

	MyAccount(AccountConfig config) {
		cfg = config;
	}

	/**
	 * A buddy that cannot be created is left out of buddyList.
	 */
	public void addBuddy(BuddyConfig bud_cfg) {
		MyBuddy bud = new MyBuddy(bud_cfg);
		try {
			bud.create(this, bud_cfg);
		} catch (Exception e) {
			MyLog.e("ccpal", "SIP ACCOUNT add buddy failed: " + e.toString());
			// The half-built buddy is deleted before returning, so nothing is left behind for it.
			bud.delete();
			return;
		}
		buddyList.add(bud);
	}

	public void delBuddy(int index) {
		// An index outside the list throws IndexOutOfBoundsException before any buddy is deleted.
		MyBuddy bud = buddyList.remove(index);
		bud.delete();
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		MyLog.i("ccpal", "SIP ACCOUNT reg state: " + prm.getCode() + " " + prm.getReason());
		MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), (int) prm.getExpiration());
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		MyCall call = new MyCall(this, prm.getCallId());
		MyApp.observer.notifyIncomingCall(call);
	}
}
