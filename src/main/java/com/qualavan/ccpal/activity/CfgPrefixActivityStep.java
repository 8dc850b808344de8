/*
 * Setup step that collects the international prefix and whether it is dialed, then moves on to the
 * access step. initData uses the prefix already in the CardInfo cache, or else derives one from
 * the cached phone number, and sets the checkbox from Dialing_intl_prefix. On Done, input over
 * eight characters is rejected. Otherwise saveToTmp copies both values into the shared cache
 * before CfgAccessActivityStep starts, so that step can read them.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.CountryPrefix;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompCheckBox;
import com.qualavan.ccpal.widgets.CompTextInput;

public class CfgPrefixActivityStep extends BaseActivity {

	CompTextInput compNumberInput = null;
	CompCheckBox compCheckBox = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_prex_number);

		// Views are looked up before initData because initData writes into them.
		compNumberInput = (CompTextInput) findViewById(R.id.compTextInput);
		compCheckBox = (CompCheckBox) findViewById(R.id.compCheckBox);

		initData();
		bindEvent();
	}

	private void initData() {

		String prefix = CardInfo.CacheInstance().Intl_prefix;

		// Null and empty both count as unset, so a card without a prefix gets one computed by
		// CountryPrefix from its cached phone number.
		if (prefix == null || prefix.length() == 0) {
			prefix = CountryPrefix.getInternationalPrefix(CardInfo.CacheInstance().Phone_number);
		}

		compNumberInput.setText(prefix);
		if (CardInfo.CacheInstance().Dialing_intl_prefix) {
			compCheckBox.setOn();
		} else {
			compCheckBox.setOff();
		}
	}

	private void bindEvent() {

		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (compNumberInput.getText().length() > 8) {
					UIHelper.Instance().toastShowSimple(CfgPrefixActivityStep.this, getString(R.string.msg_verify_too_long));
				} else {
					// The cache is written before the next step starts. This page is not finished,
					// so Back returns to it.
					saveToTmp();
					Intent intent = new Intent(CfgPrefixActivityStep.this, CfgAccessActivityStep.class);
					startActivity(intent);
				}
			}
		});

	}

	private void saveToTmp() {

		String prefix = compNumberInput.getText();
		boolean enabled = compCheckBox.getStatus();

		CardInfo.CacheInstance().Intl_prefix = prefix;
		CardInfo.CacheInstance().Dialing_intl_prefix = enabled;
	}

}
