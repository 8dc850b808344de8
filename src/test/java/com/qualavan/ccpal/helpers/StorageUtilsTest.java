/*
 * Exercises the stored card list through StorageUtils. insertCard returns the new card's index,
 * updateCard and removeCard work by index, and getActivatePos tracks the single activated card.
 * names() prints each name with "*" on the activated card, so one string shows both order and
 * activation. The first test relies on each test starting from an empty store.
 */
package com.qualavan.ccpal.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored cards: insert, update, remove and which one is activated. */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int insert(String name, boolean activated) {
		CardInfo card = new CardInfo();
		card.Card_name = name;
		card.Activated = activated;
		return StorageUtils.insertCard(app, card);
	}

	private String names() {
		StringBuilder sb = new StringBuilder();
		// Cards are printed in stored order, each followed by a space, and the trailing space is
		// trimmed.
		for (CardInfo c : StorageUtils.getCardList(app)) sb.append(c.Card_name).append(c.Activated ? "*" : "").append(' ');
		return sb.toString().trim();
	}

	@Test
	public void onlyOneCardStaysActivatedThroughInsertAndUpdate() {
		// With no cards stored, both the list and the activated card are null, not empty.
		assertNull(StorageUtils.getCardList(app));
		assertNull(StorageUtils.getActivitedCard(app));
		assertEquals(0, insert("A", true));
		// A blank name is stored as the app's name, as names() shows two lines later.
		assertEquals(1, insert("", false));
		// Inserting an activated card clears the flag on A, so "C*" is the only mark.
		assertEquals(2, insert("C", true));
		assertEquals("A " + app.getString(R.string.app_name) + " C*", names());
		assertEquals(2, StorageUtils.getActivatePos(app));

		CardInfo b = StorageUtils.getCard(app, 1);
		b.Activated = true;
		b.Access_number = "18005551234";
		// Updating with Activated set moves the activation from index 2 to 1 and clears card 2's
		// flag.
		StorageUtils.updateCard(app, 1, b);
		assertEquals(1, StorageUtils.getActivatePos(app));
		assertEquals("18005551234", StorageUtils.getActivitedCard(app).Access_number);
		assertFalse(StorageUtils.getCard(app, 2).Activated);

		CardInfo c = StorageUtils.getCard(app, 2);
		c.Ending = "#";
		StorageUtils.updateCard(app, 2, c); // not activated: the activation stays
		assertEquals(1, StorageUtils.getActivatePos(app));
		assertEquals("#", StorageUtils.getCard(app, 2).Ending);
	}

	@Test
	public void removeShiftsTheFollowingCardsAndTheActivation() {
		insert("A", false);
		insert("B", false);
		insert("C", true);
		// Removing index 0 shifts B and C down by one, and the activation index follows C from 2
		// to 1.
		StorageUtils.removeCard(app, 0);
		assertEquals("B C*", names());
		assertEquals(1, StorageUtils.getActivatePos(app));
		assertEquals("C", StorageUtils.getActivitedCard(app).Card_name);

		StorageUtils.removeCard(app, 5); // no such card
		assertEquals(2, StorageUtils.getListLen(app));
		assertEquals(1, StorageUtils.getActivatePos(app));
		StorageUtils.removeCard(app, 0);
		assertEquals("C*", names());
		assertEquals(0, StorageUtils.getActivatePos(app));
		assertNull(StorageUtils.getCard(app, 1));

		insert("D", false);
		StorageUtils.removeCard(app, 0); // the activated card: none is left activated
		assertEquals("D", names());
		assertEquals(-1, StorageUtils.getActivatePos(app));
		assertNull(StorageUtils.getActivitedCard(app));
	}
}
