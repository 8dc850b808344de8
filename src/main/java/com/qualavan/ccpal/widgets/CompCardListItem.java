package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.ServiceStatus;
import com.qualavan.ccpal.activity.CfgSettingAllCardsActivity;
import com.qualavan.ccpal.activity.CfgSettingOneCardActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.models.CardListViewAdapter;
import com.qualavan.ccpal.voip.activity.CfgCpsServicesActivity;

import java.util.List;

/**
 * Row of the card list made by CardListViewAdapter. A tap opens the card's settings, and the check
 * makes the card the activated one.
 */
public class CompCardListItem extends LinearLayout {

	private int _pos;
	private TextView tvCardName;
	private CheckBox cbActivated;

	public CompCardListItem(Context context, int pos) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_cfg_card_item, this, true);

		// Position in the adapter's list. The adapter must call setPos when it rebinds a recycled
		// row.
		_pos = pos;
		tvCardName = (TextView) findViewById(R.id.tvCardName);
		cbActivated = (CheckBox) findViewById(R.id.cbActivated);

		bindEvent();
	}

	public void setPos(int pos) {
		_pos = pos;
	}

	public void setTitle(String title) {
		tvCardName.setText(title);
	}

	public void setCheck(boolean isCheck) {
		cbActivated.setChecked(isCheck);
	}

	/**
	 * The adapter is the one of the list that holds this row, so both events only work while the
	 * row is shown in it.
	 */
	private CardListViewAdapter getAdapter() {
		return (CardListViewAdapter) ((AdapterView<?>) getParent()).getAdapter();
	}

	private void bindEvent() {

		// open the card settings, or the CPS settings for the CPS card
		findViewById(R.id.lyCardItem).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getContext();
				CardInfo card = getAdapter().getList().get(_pos);

				Intent intent;
				// The CPS card is recognized only by its name, compared case-insensitively with
				// the localized label, so renaming the card changes which screen opens.
				if (card.Card_name.equalsIgnoreCase(context.getString(R.string.lb_cps_cfg_card_name))) {
					intent = new Intent(context, CfgCpsServicesActivity.class);
				} else {
					intent = new Intent(context, CfgSettingOneCardActivity.class);
				}
				// Both settings screens take the position, so it must still match the stored card
				// order.
				intent.putExtra(CfgSettingAllCardsActivity.PARAM_POS, _pos);
				context.startActivity(intent);
			}
		});

		// activate this card
		cbActivated.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CardListViewAdapter adapter = getAdapter();
				List<CardInfo> list = adapter.getList();

				MyLog.i("ccpal", "CompCardListItem activate card " + _pos);

				// Only one card is activated; updateCard also clears the others in storage.
				for (int i = 0; i < list.size(); i++) {
					// The list in memory is changed before updateCard, so it matches what gets
					// stored.
					list.get(i).Activated = (i == _pos);
				}
				StorageUtils.updateCard(getContext(), _pos, list.get(_pos));
				// Runs after updateCard, so any stored state it reads already has this card
				// activated.
				ServiceStatus.checkStatus(getContext());

				// Redraws every row, so the other cards' checks clear on screen too.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
