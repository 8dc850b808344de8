/*
 * First step of manual card setup: it prefills the phone from the cached card or, failing that,
 * from the device's number. On Done an empty entry is refused, an auto-config code opens
 * CfgAutoConfigCardActivity with the code minus its first character as the card id, and any other
 * number is cached before moving on to CfgPrefixActivityStep.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyNumberHelper;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.TextViewHelper;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompPhoneInput;
import com.qualavan.ccpal.widgets.CompTopBar;

public class CfgPhoneActivityStep extends BaseActivity {

	private CompPhoneInput phoneInput;
	
	public CfgPhoneActivityStep(){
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
		phoneInput = (CompPhoneInput) findViewById(R.id.compPhoneInput);
		
		phoneInput.setPhoneNumber(CardInfo.CacheInstance().Phone_number);
		// An empty cached number falls back to the number MyNumberHelper reports for the device.
		if	(phoneInput.getPhoneNumber().equalsIgnoreCase(""))
			phoneInput.setPhoneNumber(MyNumberHelper.getMyNumber(this));
	}

	private void bindEvent() {
		// A negative stored activate position hides the top bar's left button on this step.
		int activatePos = StorageUtils.getActivatePos(this);
		if(activatePos < 0){
			CompTopBar topBar = (CompTopBar)findViewById(R.id.compTopbar);
			topBar.setLeftBtnGone();
		}
		
		Button btnContinue = (Button) findViewById(R.id.btnDone);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone_number = phoneInput.getPhoneNumber().trim();
				
		    	if (phone_number.length() == 0){
		    		String msg = getString(R.string.popup_invalid_phone_msg);
		    		UIHelper.Instance().toastShowSimple(CfgPhoneActivityStep.this, msg);
		    		return;
		    	}
		    	
		    	TextViewHelper.TextPoundMode mode = TextViewHelper.detectTextMode(phone_number);
		    	if(mode == TextViewHelper.TextPoundMode.AutoConfig){
		    		Intent intent = new Intent(CfgPhoneActivityStep.this, CfgAutoConfigCardActivity.class);
		    		// substring(1) drops the first character of the code before it is passed as
		    		// the card id.
		    		intent.putExtra(CfgAutoConfigCardActivity.CARD_ID, phone_number.substring(1));
					
					startActivity(intent);
		    	}else{
		    		// The number is only held in the shared CardInfo cache when moving on to the
		    		// prefix step.
		    		savePhoneToTmp(phone_number);
		    		Intent intent = new Intent(CfgPhoneActivityStep.this, CfgPrefixActivityStep.class);

		    		startActivity(intent);
		    	}
			}
		});
	}

	private void savePhoneToTmp(String phone_number) { 
		CardInfo.CacheInstance().Phone_number = phone_number;
	}

}
