/*
 * Edit page for the card's separator. Three checkboxes act as a single choice: pinless (style 1),
 * the txtWithPin field (style 2) or the txtAdvance field (style 3). setCheckStatus keeps the
 * boxes, the visible field and g_Checked in agreement. initData selects the cached Separator_style
 * and fills the fields from the cached Separator. Done calls saveToTmp, which writes style and
 * string back to CardInfo.CacheInstance(), and then closes the page.
 */
package com.qualavan.ccpal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompTextInput;
import com.qualavan.ccpal.widgets.CompTopBar;

public class CfgSeparatorActivityEdit extends BaseActivity {

	private CheckBox cbPinless = null;
	private CheckBox cbPinNum = null;
	private CheckBox cbAdvan = null;
	private CompTextInput etPinNum = null;
	private CompTextInput etAdvan = null;
	private CompTopBar compTopBar = null;

	/**
	 * Selected style, 1 to 3. saveToTmp stores it as Separator_style and uses it to pick which
	 * field supplies the separator.
	 */
	private int g_Checked = 1;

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

		compTopBar = (CompTopBar) findViewById(R.id.compTopbar);		
		compTopBar.setCenterText(R.string.lb_config_sepator_edit);
		
		int intGrouping = CardInfo.CacheInstance().Separator_style;
		String sep = CardInfo.CacheInstance().Separator;

		if (sep == null) {
			sep = "";
		}

		// Any style other than 2 or 3 falls back to pinless. For style 2 the advanced field is
		// also prefilled: a cached separator "12" gives ",,12," there, so switching to advanced
		// starts from that value.
		if (intGrouping == 1) {
			setCheckStatus(R.id.chkPinless);
		} else if (intGrouping == 2) {
			setCheckStatus(R.id.chkWithPin);
			etPinNum.setText(sep);
			etAdvan.setText(String.format(",,%s,", sep));
		} else if (intGrouping == 3) {
			setCheckStatus(R.id.chkAdvance);
			etAdvan.setText(sep);
		} else {
			setCheckStatus(R.id.chkPinless);
		}
	}

	private void bindEvent() {

		CompTopBar topbar = (CompTopBar) findViewById(R.id.compTopbar);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setText(getText(R.string.btn_done));
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveToTmp();					
				finish();
			}
		});

	}

	private void bindCheckBoxEvent(final CheckBox cb) {
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheckStatus(cb.getId());
			}
		});
	}

	/**
	 * Resets all three boxes to unchecked and hides both fields, then checks only the chosen box
	 * and shows its field, so just one option looks selected at a time. An unknown id checks the
	 * pinless box but leaves g_Checked as it was.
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

			// Switching to advanced while its field is empty and the PIN field has text prefills
			// it, so "1234" becomes ",,1234,". Existing advanced text is kept.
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

		// Style 1 saves the fixed ",," separator. Styles 2 and 3 save the text of their own field,
		// which may be empty.
		String separator = ",,";

		if (g_Checked == 2) {
			separator = etPinNum.getText();
		} else if (g_Checked == 3) {
			separator = etAdvan.getText();
		}

		CardInfo.CacheInstance().Separator_style = g_Checked;
		CardInfo.CacheInstance().Separator = separator;
	}

}
