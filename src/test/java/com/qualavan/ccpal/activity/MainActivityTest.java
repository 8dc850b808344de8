/*
 * Smoke-tests the main screen. It stores an activated, enabled card and starts MainActivity, then
 * checks that the header shows the card's name and that the pager has four pages with four tab
 * views. Tapping the keypad tab must move the pager to page 2, where a CompCcpalKeypad is found.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompCcpalKeypad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void mainScreenShowsTabsCardNameAndKeypad() throws Exception {
		CardInfo card = new CardInfo();
		card.Card_name = "Test Card";
		card.Phone_number = "14165550000";
		card.Access_number = "18005551234";
		card.Activated = true;
		card.Enabled = true;
		StorageUtils.insertCard(RuntimeEnvironment.getApplication(), card);

		Phone phone = new Phone();
		MainActivity main = phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// 500 ms pass before the header and pager are read.
		phone.settle(500);

		assertEquals("Test Card", ((TextView) main.findViewById(R.id.lbHeader)).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainContainer);
		assertEquals(4, pager.getAdapter().getCount());
		assertNotNull(main.findViewById(R.id.lyRecents));
		assertNotNull(main.findViewById(R.id.lyContacts));
		assertNotNull(main.findViewById(R.id.lyKeypad));
		assertNotNull(main.findViewById(R.id.lyHome));
		main.findViewById(R.id.lyKeypad).performClick();
		phone.settle(200);
		// Of the pages 0 to 3, the keypad tab maps to index 2.
		assertEquals(2, pager.getCurrentItem());
		// Phone.find searches the pager's view tree for a CompCcpalKeypad.
		assertNotNull(Phone.find(pager, CompCcpalKeypad.class));
	}
}
