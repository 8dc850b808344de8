/*
 * Tests the card list screen with three stored cards: Globe Talk, an activated Home Card, and the
 * card named by lb_cps_cfg_card_name. It checks the rows it draws, which screen a row opens, and
 * that ticking a row moves the activation and posts the status notification. The Add dialog is
 * checked for an empty name, an existing name and a new name. Phone follows the screens the list
 * opens, and settle runs each step.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.activity.CfgCpsServicesActivity;
import com.qualavan.ccpal.widgets.CompDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card list: its rows, the Add dialog, opening and activating a card. */
@RunWith(RobolectricTestRunner.class)
public class CfgSettingAllCardsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Phone phone;
	private Activity list;

	@Before
	public void setUp() throws Exception {
		// Clears the cached card before the cards are stored, so no earlier value is carried into
		// this test.
		CardInfo.Clear();
		insert("Globe Talk", false);
		insert("Home Card", true);
		insert(app.getString(R.string.lb_cps_cfg_card_name), false);
		phone = new Phone();
		list = phone.start(new Intent(app, CfgSettingAllCardsActivity.class));
		// Lets the list lay out its rows; until then getChildAt has nothing to return.
		phone.settle(200);
	}

	private void insert(String name, boolean activated) {
		CardInfo card = new CardInfo();
		card.Card_name = name;
		card.Phone_number = "14165550000";
		card.Access_number = "18005551234";
		card.Intl_prefix = "011";
		card.Activated = activated;
		StorageUtils.insertCard(app, card);
	}

	private ListView rows() {
		return (ListView) list.findViewById(R.id.lvCfg);
	}

	/**
	 * The flag button opens the dialog, and getInstance returns the dialog shown on that screen,
	 * whose input and OK button are used here.
	 */
	private void add(String name) throws Exception {
		list.findViewById(R.id.lbbtnFlag).performClick();
		CompDialog dialog = CompDialog.getInstance(list);
		((EditText) dialog.findViewById(R.id.etDialogInput)).setText(name);
		dialog.findViewById(R.id.btnDialogOk).performClick();
	}

	@Test
	public void rowsShowCardsAndOpenOrActivateThem() throws Exception {
		assertEquals(3, rows().getChildCount());
		assertEquals("Globe Talk", ((TextView) rows().getChildAt(0).findViewById(R.id.tvCardName)).getText().toString());
		assertFalse(((CheckBox) rows().getChildAt(0).findViewById(R.id.cbActivated)).isChecked());
		assertTrue(((CheckBox) rows().getChildAt(1).findViewById(R.id.cbActivated)).isChecked());

		rows().getChildAt(0).findViewById(R.id.lyCardItem).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(CfgSettingOneCardActivity.class.getName(), opened.getComponent().getClassName());
		// The opened card screen gets the row's position, here 0, under PARAM_POS.
		assertEquals(0, opened.getIntExtra(CfgSettingAllCardsActivity.PARAM_POS, -1));
		rows().getChildAt(2).findViewById(R.id.lyCardItem).performClick();
		// The row of the card named by lb_cps_cfg_card_name opens the CPS services screen instead
		// of the card screen.
		assertEquals(CfgCpsServicesActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Ticking row 0 makes it the active card and clears the flag of row 1. Globe Talk was
		// stored without Enabled set, and the disabled title is what gets posted.
		rows().getChildAt(0).findViewById(R.id.cbActivated).performClick();
		phone.settle(200);
		assertEquals(0, StorageUtils.getActivatePos(app));
		assertEquals("Globe Talk", StorageUtils.getActivitedCard(app).Card_name);
		assertFalse(StorageUtils.getCard(app, 1).Activated);
		assertFalse(((CheckBox) rows().getChildAt(1).findViewById(R.id.cbActivated)).isChecked());
		Notification status = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(app.getString(R.string.popup_card_disenabled, "Globe Talk"), shadowOf(status).getContentTitle().toString());
	}

	@Test
	public void addRefusesEmptyOpensExistingAndSetsUpNew() throws Exception {
		// A name of spaces only is refused: an error dialog with the empty-name message shows, and
		// its OK closes it.
		add("  ");
		CompDialog error = CompDialog.getInstance(list);
		assertTrue(error.isShowing());
		assertTrue(Phone.texts(error.getWindow().getDecorView()).contains(app.getString(R.string.popup_create_card_empty_name_msg)));
		error.findViewById(R.id.btnDialogOk).performClick();
		assertFalse(error.isShowing());

		add("Home Card");
		// The name matches the card at position 1; confirming opens that card's screen instead of
		// adding a copy.
		CompDialog.getInstance(list).findViewById(R.id.btnDialogOk).performClick();
		Activity card = phone.settle(300);
		assertTrue(card instanceof CfgSettingOneCardActivity);
		assertEquals(1, card.getIntent().getIntExtra(CfgSettingAllCardsActivity.PARAM_POS, -1));
		// Finishing the card screen and settling brings the list back in front for the next add.
		card.finish();
		phone.settle(300);

		add("Travel Card");
		// A new name leads to the phone step, with the name put on the cached card.
		assertTrue(phone.settle(300) instanceof CfgPhoneActivityStep);
		assertEquals("Travel Card", CardInfo.CacheInstance().Card_name);
	}
}
