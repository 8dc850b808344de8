/*
 * Edits the activated card's enabled state, its two exception country lists and the switch for the
 * native dialer. initData loads all of these from storage, and the two check boxes share one
 * listener that flips a single enable flag, so exactly one box is on. Nothing is saved until
 * Apply: the list for the chosen state is checked against CountryPrefix.ctable, and only if it
 * passes are the values written back to the card and ServiceStatus.checkStatus called before the
 * screen closes.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.ServiceStatus;
import com.qualavan.ccpal.helpers.CountryPrefix;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompCheckBox;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtnSwitch;
import com.qualavan.ccpal.widgets.CompTextInput;

public class EnableDisableActivity extends BaseActivity {

	private CompCheckBox compCbEnabel;
	private CompCheckBox compCbDisable;
	private CompTextInput compTxtEnable;
	private CompTextInput compTxtDisable;
	private ImageView ivHelperEn;
	private ImageView ivHelperDis;
	private Button btnApply;

	/**
	 * True when the enable box is on; it also decides which exception list Apply validates.
	 */
	private boolean enable;
	private CompMenuCfgItemBtnSwitch ccpalDialer;
	/**
	 * Local switch state, loaded in initData and written to storage only by saveToFile.
	 */
	private boolean on_off = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_enable_disable);

		compCbEnabel = (CompCheckBox) findViewById(R.id.cbEnable);
		compCbDisable = (CompCheckBox) findViewById(R.id.cbDisable);
		compTxtEnable = (CompTextInput) findViewById(R.id.txtEnable);
		compTxtDisable = (CompTextInput) findViewById(R.id.txtDisable);
		ivHelperEn = (ImageView) findViewById(R.id.imgEnableHelper);
		ivHelperDis = (ImageView) findViewById(R.id.imgDisableHelper);
		btnApply = (Button) findViewById(R.id.btnApply);
		ccpalDialer = (CompMenuCfgItemBtnSwitch )findViewById(R.id.ccpalDialer);

		initData();
		bindEvent();
	}

	/**
	 * 绑定事件 Description: 绑定事件
	 */
	private void bindEvent() {
		ivHelperEn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnableDisableActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL, C.URL_HELP_ENABLE);
				startActivity(intent);
			}

		});

		ivHelperDis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EnableDisableActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL, C.URL_HELP_DISABLE);
				startActivity(intent);
			}
		});

		// Both boxes share this listener, so clicking either one, even the box that is already on,
		// flips the state.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enable = !enable;
				setStatus();
			}
		};

		compCbEnabel.setOnClickListener(ocl);
		compCbDisable.setOnClickListener(ocl);

		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the list for the chosen state is checked; the other list is saved unchecked.
				CompTextInput comp = enable ? compTxtEnable : compTxtDisable;

				// On failure checkExceptionCountryList has already shown a toast, and the screen
				// stays open with nothing saved.
				if (!checkExceptionCountryList(comp.getText())) {
					return;
				}

				saveToFile();
				finish();
			}

		});
		
		ccpalDialer.addEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changes only the local state and its display; storage is updated on Apply.
				on_off = !on_off;
				ccpalDialer.setIvSwitch(true,on_off);
			}
		});
		
	}

	private void initData() {
		CardInfo card = StorageUtils.getActivitedCard(EnableDisableActivity.this);
		enable = card.Enabled;
		String enExcept = card.En_except;
		String disExcept = card.Dis_except;
		setStatus();

		compTxtEnable.setText(enExcept);
		compTxtDisable.setText(disExcept);
		
		on_off = StorageUtils.getAffectNativeDialer(this);
		ccpalDialer.setIvSwitch(true, on_off);
	}

	private void setStatus() {
		if (enable) {
			compCbEnabel.setOn();
			compCbDisable.setOff();
		} else {
			compCbEnabel.setOff();
			compCbDisable.setOn();
		}
	}

	/**
	 * 保存到文件 Description: 保存到文件
	 */
	private void saveToFile() {
		// The card is read again here rather than kept from initData, and updateCard writes it
		// back at the activated position.
		int pos = StorageUtils.getActivatePos(EnableDisableActivity.this);
		CardInfo card = StorageUtils.getActivitedCard(EnableDisableActivity.this);

		card.Enabled = enable;
		// Lists are stored lowercase; validation ignores case, so an entry "US" passes and is
		// saved as "us".
		card.En_except = compTxtEnable.getText().toLowerCase();
		card.Dis_except = compTxtDisable.getText().toLowerCase();

		StorageUtils.setAffectNativeDialer(this, on_off);
		
		StorageUtils.updateCard(EnableDisableActivity.this, pos, card);
		
		// Runs after the card and the dialer setting are stored, so it sees the new values.
		ServiceStatus.checkStatus(this);
	}
	
	// 检查排除列表
	public boolean checkExceptionCountryList(String exceptionCountrys) {
		// An empty or whitespace-only list is valid and means no exceptions.
		exceptionCountrys = exceptionCountrys.trim();
		if (exceptionCountrys.length() == 0)
			return true;
		// String.split drops trailing empty strings, so input made only of commas, e.g. ",,",
		// gives an empty array and the not-found message.
		String[] exceptionArray = exceptionCountrys.split(",");
		if (exceptionArray.length == 0) {
			UIHelper.Instance().toastShowSimple(EnableDisableActivity.this, getString(R.string.msg_country_code_not_found));
			return false;
		}
		for (int i = 0; i < exceptionArray.length; i++) {
			// Each item is trimmed and compared without case against the first column of every
			// ctable row; "us, fr" is checked as "us" then "fr".
			String exceptionCode = exceptionArray[i].trim();
			int j;
			for (j = 0; j < CountryPrefix.ctable.length; j++) {
				if (exceptionCode.equalsIgnoreCase(CountryPrefix.ctable[j][0])) {
					break;
				}
			}
			// j reaching the table length means no row matched; the first unknown code is reported
			// and later items are not checked.
			if (j == CountryPrefix.ctable.length) {
				//弹出错误
				String msg = String.format(getString(R.string.msg_country_code_invalide), exceptionCode);
				UIHelper.Instance().toastShowSimple(EnableDisableActivity.this, msg);
				return false;
			}
		}
		return true;
	}

}
