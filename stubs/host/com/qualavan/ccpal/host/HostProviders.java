// Stand-ins for the phone's call log and contacts providers, which Robolectric does not have:
// register() installs them in the running Robolectric application, as the phone would have them.
package com.qualavan.ccpal.host;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class HostProviders {
	public static void register() {
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}
}
