package com.qualavan.ccpal.activity;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.ContainerNode;

/**
 * An account's config with its buddies' configs, as MyApp saves and loads them. Each account is
 * one "Account" container of the given node, holding its AccountConfig and a "buddies" array.
 */
class MyAccountConfig {
	public AccountConfig accCfg = new AccountConfig();
	public ArrayList<BuddyConfig> buddyCfgs = new ArrayList<BuddyConfig>();

	public void readObject(ContainerNode node) throws Exception {
		ContainerNode acc_node = node.readContainer("Account");
		accCfg.readObject(acc_node);
		// Cleared first, so reading into a used object replaces its buddies instead of appending
		// to them.
		buddyCfgs.clear();
		ContainerNode buddies_node = acc_node.readArray("buddies");
		// Each BuddyConfig reads the next element until none is left, so an empty array gives no
		// buddies.
		while (buddies_node.hasUnread()) {
			BuddyConfig bud_cfg = new BuddyConfig();
			bud_cfg.readObject(buddies_node);
			buddyCfgs.add(bud_cfg);
		}
	}

	public void writeObject(ContainerNode node) throws Exception {
		ContainerNode acc_node = node.writeNewContainer("Account");
		accCfg.writeObject(acc_node);
		// The array is written even when empty, so readObject's readArray always finds it.
		ContainerNode buddies_node = acc_node.writeNewArray("buddies");
		for (int i = 0; i < buddyCfgs.size(); i++) {
			buddyCfgs.get(i).writeObject(buddies_node);
		}
	}
}
