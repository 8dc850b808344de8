/*
 * Lets the user change the international dialing prefix of the card held in the shared CardInfo
 * cache. onCreate loads the layout, then initData fills the input from the cached prefix.
 * bindEvent's Done handler writes the text back to the cache and closes the page; nothing is
 * written to storage here.
 */
package com.qualavan.ccpal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompTextInput;
import com.qualavan.ccpal.widgets.CompTopBar;

public class CfgPrefixActivityEdit extends BaseActivity {

	private CompTextInput compNumberInput = null;
	private CompTopBar compTopBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_prex_number);
		initData();
		bindEvent();
	}

	private void initData() {
		compTopBar = (CompTopBar) findViewById(R.id.compTopbar);
		compTopBar.setCenterText(R.string.lb_verify_prefix_edit);
		// The layout is the same one the step page uses, and its dial-with-prefix checkbox is
		// hidden because this page edits only the prefix text.
		findViewById(R.id.compCheckBox).setVisibility(View.GONE);

		compNumberInput = (CompTextInput) findViewById(R.id.compTextInput);

		String prefix = CardInfo.CacheInstance().Intl_prefix;
		compNumberInput.setText(prefix);
		
	}

	private void bindEvent() {

		CompTopBar topbar = (CompTopBar) findViewById(R.id.compTopbar);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setText(getText(R.string.btn_done));
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A prefix over eight characters is refused with a toast and the page stays open.
				// Eight or fewer, including an empty entry, are saved.
				if (compNumberInput.getText().length() > 8) {
					UIHelper.Instance().toastShowSimple(CfgPrefixActivityEdit.this, getString(R.string.msg_verify_too_long));
				} else {

					CardInfo.CacheInstance().Intl_prefix = compNumberInput.getText();
					finish();
				}

			}
		});

	}

}
