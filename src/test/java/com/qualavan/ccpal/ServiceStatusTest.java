/*
 * Checks the status notification with id 1 that ServiceStatus posts for the active card. Each test
 * starts from one activated, enabled card named "Home Card", inserted in setUp. It checks the
 * notification's title and text against string resources. The first test calls checkStatus
 * directly and changes the stored cards between calls. The second test sends the boot broadcast
 * instead.
 */
package com.qualavan.ccpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The notification that tells the active card's status, on a change and on boot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStatusTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notes = shadowOf(manager);

	@Before
	public void setUp() {
		CardInfo card = new CardInfo();
		card.Card_name = "Home Card";
		card.Activated = card.Enabled = true;
		StorageUtils.insertCard(app, card);
	}

	/**
	 * Reads notification 1, whose title is the given format with the card name filled in.
	 * Cancelling everything afterwards means the next getNotification(1) only sees a notification
	 * posted after this point, which is what the null check for an unchanged status relies on.
	 */
	private void assertPosted(int title, int reason) {
		Notification n = notes.getNotification(1);
		assertEquals(app.getString(title, "Home Card"), shadowOf(n).getContentTitle().toString());
		assertEquals(app.getString(reason), shadowOf(n).getContentText().toString());
		manager.cancelAll();
	}

	@Test
	public void changesOfTheActiveCardsStatusArePosted() {
		ServiceStatus.checkStatus(app);
		assertPosted(R.string.popup_card_enabled, R.string.popup_msg_servie_ok);
		ServiceStatus.checkStatus(app);
		// Same status as the last check, and the manager was cleared by assertPosted, so null
		// shows that checkStatus posts nothing when the status has not changed.
		assertNull(notes.getNotification(1)); // unchanged

		CardInfo card = StorageUtils.getActivitedCard(app);
		card.Enabled = false;
		// Position 0 is the card inserted in setUp, the only one stored so far.
		StorageUtils.updateCard(app, 0, card);
		ServiceStatus.checkStatus(app);
		assertPosted(R.string.popup_card_disenabled, R.string.popup_msg_servie_disable);

		CardInfo other = new CardInfo();
		other.Card_name = "Home Card";
		// Enabled is left unset here and the disabled status is expected, so a second disabled
		// card still gets its own post.
		other.Activated = true; // another card, disabled too: still told
		StorageUtils.insertCard(app, other);
		ServiceStatus.checkStatus(app);
		assertPosted(R.string.popup_card_disenabled, R.string.popup_msg_servie_disable);
	}

	@Test
	public void bootupCheckerPostsTheStatusOnBoot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered through the main looper, so it must be idled before the
		// notification can exist.
		shadowOf(Looper.getMainLooper()).idle();
		assertPosted(R.string.popup_card_enabled, R.string.popup_msg_servie_ok);
	}
}
