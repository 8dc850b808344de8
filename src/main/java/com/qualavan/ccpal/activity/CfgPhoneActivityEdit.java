/*
 * Edits the cached card's phone number: the input is trimmed and must not be empty, and text that
 * TextViewHelper sees as an auto-config code opens CfgAutoConfigCardActivity with the code minus
 * its first character as the card id; any other number is stored in CardInfo.Phone_number and the
 * screen closes.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.TextViewHelper;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTopBar;

public class CfgPhoneActivityEdit extends BaseActivity {

	private CompPhoneInput phoneInput;
	private CompTopBar compTopBar;
	
	public CfgPhoneActivityEdit(){
		this.compTopBar = null;
		this.phoneInput = null;
	}
						  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_phone_number);
		initData();
		bindEvent();
	}
	
	private void initData(){
		compTopBar = (CompTopBar) findViewById(R.id.compTopbar);
		compTopBar.setCenterText(R.string.lb_config_number_edit);
		phoneInput = (CompPhoneInput) findViewById(R.id.compPhoneInput);
		phoneInput.setPhoneNumber(CardInfo.CacheInstance().Phone_number);
	}

	private void bindEvent() {
		CompTopBar compTopBar = (CompTopBar) findViewById(R.id.compTopbar);
		
		Button btnContinue = (Button) findViewById(R.id.btnDone);
		btnContinue.setText(getText(R.string.btn_done));
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty.
				String phone_number = phoneInput.getPhoneNumber().trim();
				
		    	if (phone_number.length() == 0){
		    		String msg = getString(R.string.popup_invalid_phone_msg);
		    		UIHelper.Instance().toastShowSimple(CfgPhoneActivityEdit.this, msg);
		    		return;
		    	}
		    	
		    	TextViewHelper.TextPoundMode mode = TextViewHelper.detectTextMode(phone_number);
		    	if(mode == TextViewHelper.TextPoundMode.AutoConfig){
		    		Intent intent = new Intent(CfgPhoneActivityEdit.this, CfgAutoConfigCardActivity.class);
		    		// substring(1) drops the first character of the code; this screen stays open
		    		// behind the auto-config activity.
		    		intent.putExtra(CfgAutoConfigCardActivity.CARD_ID, phone_number.substring(1));
					
					startActivity(intent);
		    	}else{
		    		CardInfo.CacheInstance().Phone_number = phone_number;
		    		CfgPhoneActivityEdit.this.finish();
		    	}
			}
		});
	}
	
	/**
	 * Returns true only when the input begins with "#".
	 */
	private boolean toAutoConfig(String phone_number) {
		if (phone_number.startsWith("#"))
			return true;
		else
			return false;
	}

}
