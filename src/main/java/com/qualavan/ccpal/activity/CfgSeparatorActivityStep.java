/*
 * Setup step for the separator, using the same layout and single-choice logic as the edit page.
 * Clicks on the three checkboxes go through setCheckStatus, which syncs backgrounds, field
 * visibility and g_Checked. initData restores the choice from the CardInfo cache. Done stores the
 * chosen style and separator through saveToTmp, then opens CfgEndDigitsActivityStep and leaves
 * this page on the back stack.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompTextInput;

public class CfgSeparatorActivityStep extends BaseActivity {

	CheckBox cbPinless = null;
	CheckBox cbPinNum = null;
	CheckBox cbAdvan = null;
	CompTextInput etPinNum = null;
	CompTextInput etAdvan = null;

	/**
	 * 1 means pinless, 2 uses the txtWithPin text and 3 the txtAdvance text. Only setCheckStatus
	 * changes it.
	 */
	int g_Checked = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_separator);

		cbPinless = ((CheckBox) findViewById(R.id.chkPinless));
		cbPinNum = ((CheckBox) findViewById(R.id.chkWithPin));
		cbAdvan = ((CheckBox) findViewById(R.id.chkAdvance));
		etPinNum = ((CompTextInput) findViewById(R.id.txtWithPin));
		etAdvan = ((CompTextInput) findViewById(R.id.txtAdvance));

		bindCheckBoxEvent(cbPinless);
		bindCheckBoxEvent(cbPinNum);
		bindCheckBoxEvent(cbAdvan);

		bindEvent();
		initData();
	}

	private void initData() {

		int intGrouping = CardInfo.CacheInstance().Separator_style;
		String sep = CardInfo.CacheInstance().Separator;

		if (sep == null) {
			sep = "";
		}

		// Style 2 also fills the advanced field with the separator wrapped as ",,sep,", so "9"
		// becomes ",,9,". An unset style such as 0 falls back to pinless.
		if (intGrouping == 1) {
			setCheckStatus(R.id.chkPinless);
		} else if (intGrouping == 2) {
			setCheckStatus(R.id.chkWithPin);
			etPinNum.setText(sep);
			etAdvan.setText(String.format(",,%s,", sep));
		} else if (intGrouping == 3) {
			setCheckStatus(R.id.chkAdvance);
			etAdvan.setText(sep);
		}else{
			setCheckStatus(R.id.chkPinless);
		}
	}

	private void bindEvent() {

		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveToTmp();
				Intent intent = new Intent(CfgSeparatorActivityStep.this, CfgEndDigitsActivityStep.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Each box passes its own view id to setCheckStatus, which is what makes the three boxes
	 * behave as one choice.
	 */
	private void bindCheckBoxEvent(final CheckBox cb) {
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheckStatus(cb.getId());
			}
		});
	}

	/**
	 * Every box is cleared and both inputs hidden first, so only the branch taken decides what
	 * shows. The default branch checks pinless without touching g_Checked.
	 */
	private void setCheckStatus(int intCheckedId) {

		cbPinless.setBackgroundResource(R.drawable.check);
		cbPinNum.setBackgroundResource(R.drawable.check);
		cbAdvan.setBackgroundResource(R.drawable.check);
		etPinNum.setVisibility(View.GONE);
		etAdvan.setVisibility(View.GONE);

		switch (intCheckedId) {
		case R.id.chkPinless:
			g_Checked = 1;
			cbPinless.setBackgroundResource(R.drawable.checked);
			break;
		case R.id.chkWithPin:
			g_Checked = 2;
			cbPinNum.setBackgroundResource(R.drawable.checked);
			etPinNum.setVisibility(View.VISIBLE);
			break;
		case R.id.chkAdvance:
			g_Checked = 3;
			cbAdvan.setBackgroundResource(R.drawable.checked);
			etAdvan.setVisibility(View.VISIBLE);

			// Prefill happens only when the advanced field is empty and the PIN field has text, so
			// advanced text the user already typed is not overwritten.
			if (etAdvan.getText().length() == 0 && etPinNum.getText().length() > 0) {
				etAdvan.setText(String.format(",,%s,", etPinNum.getText()));
			}

			break;
		default:
			cbPinless.setBackgroundResource(R.drawable.checked);
			break;
		}

	}

	private void saveToTmp() {

		// Pinless keeps the fixed ",," separator, and a chosen field's text replaces it even when
		// empty.
		String separator = ",,";

		if (g_Checked == 2) {
			separator = etPinNum.getText();
		} else if (g_Checked == 3) {
			separator = etAdvan.getText();
		}

		CardInfo.CacheInstance().Separator = separator;
		CardInfo.CacheInstance().Separator_style = g_Checked;
	}

}
