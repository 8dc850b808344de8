/*
 * Lists the saved cards and starts creating a new one from the top bar button.
 * StorageUtils.getCardList loads the cards once in onCreate, and the same list backs both the
 * adapter and the name check. The button opens an input dialog. A blank name shows a message. A
 * name equal to an existing Card_name offers to open CfgSettingOneCardActivity at that card's
 * position. Any other name resets the CardInfo cache, stores the name there and starts setup at
 * CfgPhoneActivityStep.
 */
package com.qualavan.ccpal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.models.CardListViewAdapter;
import com.qualavan.ccpal.widgets.CcpalListView;
import com.qualavan.ccpal.widgets.CompDialog;
import com.qualavan.ccpal.widgets.CompTopBar;

import java.util.List;

public class CfgSettingAllCardsActivity extends BaseActivity {

	/**
	 * Intent extra key that carries the matched card's index in cardList to
	 * CfgSettingOneCardActivity.
	 */
	public static final String PARAM_POS = "pos";
	CompTopBar compTopbar;
	CcpalListView lvCfg;

	/**
	 * Loaded only in onCreate. Indexes sent under PARAM_POS refer to positions in this list.
	 */
	List<CardInfo> cardList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_all_cards);

		initTopbar();
		lvCfg = (CcpalListView) findViewById(R.id.lvCfg);

		cardList = StorageUtils.getCardList(this);

		CardListViewAdapter listAdapter = new CardListViewAdapter(this, cardList);
		lvCfg.setAdapter(listAdapter);
	}

	private void initTopbar() {
		compTopbar = (CompTopBar) findViewById(R.id.compTopbar);
		compTopbar.setRightBtnFlagShow(true);
		compTopbar.setRightBtnFlagText(getText(R.string.da_title_input_prefix).toString());
		compTopbar.addRightBtnFlagClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Context activity = CfgSettingAllCardsActivity.this;

				CompDialog.ShowConfirmWithInput(activity, null, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The typed name is read back from the CompDialog instance for this
						// activity.
						String inputText = CompDialog.getInstance(activity).getEditInputText();

						// Null, empty and whitespace-only names are all rejected. The follow-up
						// dialog's button only dismisses it.
						if (inputText == null || inputText.length() == 0 || inputText.trim().length() == 0) {
							CompDialog.ShowConfirm(activity, null, new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									CompDialog.getInstance(activity).dismiss();
								}
							}, activity.getString(R.string.btn_cancel), activity.getString(R.string.ok),
									activity.getString(R.string.popup_create_card_same_name_title),
									activity.getString(R.string.popup_create_card_empty_name_msg));
						} else {

							int i = 0;

							// Names are compared exactly with equals and the input is not trimmed,
							// so "Home " does not match "Home" and goes on to create a new card.
							for (i = 0; i < cardList.size(); i++) {
								if (cardList.get(i).Card_name.equals(inputText)) {
									// Copied to a final local so the inner listener can capture
									// the matched index.
									final int tpos = i;

									CompDialog.ShowConfirm(activity, null, new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {

											Intent intent = new Intent(activity, CfgSettingOneCardActivity.class);
											intent.putExtra(PARAM_POS, tpos);
											activity.startActivity(intent);

											CompDialog.getInstance(activity).dismiss();

										}
									}, activity.getString(R.string.btn_cancel), activity.getString(R.string.ok),
											activity.getString(R.string.popup_create_card_same_name_title),
											String.format(activity.getString(R.string.popup_create_card_same_name_msg), inputText));
									// Stopping at the first match leaves i below the list size,
									// which the check after the loop relies on.
									break;
								}
							}

							// Only when no card matched does the name go into a cleared cache
							// and the phone setup step start.
							if (i >= cardList.size()) {
								CardInfo.Clear();
								CardInfo.CacheInstance().Card_name = inputText;

								// The input dialog is dismissed directly only on this path. The
								// other paths replace it with a confirm dialog.
								CompDialog.getInstance(activity).dismiss();
								Intent intent = new Intent(activity, CfgPhoneActivityStep.class);
								activity.startActivity(intent);
							}

						}

					}
				}, getString(R.string.btn_cancel), getString(R.string.btn_Add), null, getString(R.string.popup_create_card_config),
						getString(R.string.popup_create_card_input_hint));
			}
		});
	}

}
