/*
 * Runs Notify against the stub server in three steps. First an activation registers card 2, then
 * an update follows user edits, and finally an update with no edits runs after the server's copy
 * is altered. Notify reads the cached CardInfo, so each step first fills the cache through
 * CacheInstance or setCardInfo. In each update the server's access number ends up in the stored
 * card.
 */
package com.qualavan.ccpal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CcpalServer;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

	@Test
	public void updateSendsOnlyChangedFieldsAndTakesServerSettings() throws Exception {
		Phone.server();
		Context context = RuntimeEnvironment.getApplication();
		// nanoTime makes the client id unique, so lastNotify returns this test's requests even if
		// the server holds others.
		String clientId = "notify-" + System.nanoTime();
		StorageUtils.setClientId(context, clientId);
		CardInfo card = CardInfo.CacheInstance();
		card.Card_id = 2;
		card.Card_name = "Globe Talk";
		card.Phone_number = "12125550123";
		card.Card_number = "1234";
		card.Intl_prefix = "011";
		card.Dialing_intl_prefix = true;
		card.Access_number = "18005550123";
		card.Separator = ",,1234,";
		card.Ending = "#";
		card.Activated = true;
		new Notify(context, Notify.TYPE_ACTIVATE).run();

		// The user changes the access number and the phone; the server holds card 2's own access number.
		CardInfo changed = StorageUtils.getActivitedCard(context);
		changed.Access_number = "18005559999";
		changed.Phone_number = "12125550199";
		CardInfo.setCardInfo(changed);
		Notify update = new Notify(context, Notify.TYPE_UPDATE);
		update.run();

		Map<String, String> sent = Phone.server.lastNotify(clientId);
		assertEquals("update", sent.get("type"));
		assertEquals("18005559999", sent.get("access_number"));
		assertEquals("12125550199", sent.get("phone_number"));
		for (String same : new String[] { "card_number", "intl_prefix", "dialing_intl_prefix", "separator_string", "ending_string" }) {
			// The key is passed as the failure message, so a failure names the field that was
			// sent.
			assertFalse(same, sent.containsKey(same));
		}
		assertEquals(ServerTalk.SERVER_OK, ServerTalk.savedServerStatus[update.getThreadId()]);
		CardInfo stored = StorageUtils.getActivitedCard(context);
		// The server's access number for card 2 replaces the user's edit, while the edited phone
		// number is kept.
		assertEquals("18005550123", stored.Access_number);
		assertEquals("12125550199", stored.Phone_number);

		// The server changes the card's access number; the tenth-call report, which sends no card
		// changes, takes the correction.
		Field field = CcpalServer.class.getDeclaredField("cards");
		field.setAccessible(true);
		// The stub server's card table is private, so reflection is used to change card 2's access
		// number.
		Properties cards = (Properties) field.get(Phone.server);
		cards.setProperty("2.access_number", "18005550177");
		try {
			// Caching the stored card unchanged leaves the update with no field changes to send.
			CardInfo.setCardInfo(StorageUtils.getActivitedCard(context));
			new Notify(context, Notify.TYPE_UPDATE).run();
		} finally {
			// Restoring the value keeps card 2 unchanged on the server for any later use.
			cards.setProperty("2.access_number", "18005550123");
		}
		assertEquals("18005550177", StorageUtils.getActivitedCard(context).Access_number);
	}
}
