/*
 * Edits the cached card's ending digits: the field is prefilled from CardInfo.Ending, and on Done
 * the text is checked against TextViewHelper's special modes, which toggle the stored tab-position
 * or ad switch, or else it is saved as the new Ending; in every case the screen then closes.
 */
package com.qualavan.ccpal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.TextViewHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompTextInput;
import com.qualavan.ccpal.widgets.CompTopBar;

public class CfgEndDigitsActivityEdit extends BaseActivity {

	/**
	 * Both views are bound in initData after setContentView; the constructor only nulls them.
	 */
	private CompTextInput compNumberInput;
	private CompTopBar compTopBar;
	
	public CfgEndDigitsActivityEdit(){
		this.compTopBar = null;
		this.compNumberInput = null;
	}
						  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_end_digits);
		initData();
		bindEvent();
	}
	
	private void initData(){
		compTopBar = (CompTopBar) findViewById(R.id.compTopbar);
		compTopBar.setCenterText(R.string.lb_end_digits_edit);
		compNumberInput = (CompTextInput) findViewById(R.id.compNumberInput);
		compNumberInput.setText(CardInfo.CacheInstance().Ending);
	}

	private void bindEvent() {
		CompTopBar compTopBar = (CompTopBar) findViewById(R.id.compTopbar);
		
		Button btnContinue = (Button) findViewById(R.id.btnDone);
		btnContinue.setText(getText(R.string.btn_done));
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextViewHelper.TextPoundMode mode = TextViewHelper.detectTextMode(compNumberInput.getText());
				if(mode == TextViewHelper.TextPoundMode.SwitchTabPos){
					int pos = StorageUtils.getSwitchTabPos(CfgEndDigitsActivityEdit.this);
					// XOR with 1 flips the low bit: 0 becomes 1 and 1 becomes 0, while a value
					// like 2 would become 3.
					pos = pos ^ 1;
					MyLog.d("ccpal","change to switchtabpos="+pos);
					StorageUtils.setSwitchTabPos(CfgEndDigitsActivityEdit.this, pos);
					// In both switch modes the typed text is not saved as the card's ending.
					CfgEndDigitsActivityEdit.this.finish();
				}else if(mode == TextViewHelper.TextPoundMode.SwitchAd){
					int pos = StorageUtils.getSwitchAd(CfgEndDigitsActivityEdit.this);
					pos = pos ^ 1;
					MyLog.d("ccpal","change to switchad="+pos);
					StorageUtils.setSwitchAd(CfgEndDigitsActivityEdit.this, pos);
					CfgEndDigitsActivityEdit.this.finish();
				}else{
					// Saved only to the shared in-memory CardInfo cache; nothing is written to
					// storage here.
					CardInfo.CacheInstance().Ending = compNumberInput.getText();
					CfgEndDigitsActivityEdit.this.finish();
				}
			}
		});
	}

}
