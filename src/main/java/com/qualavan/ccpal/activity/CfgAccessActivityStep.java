/*
 * Access-number step of the card setup flow: shows the cached card's access number and, on Done,
 * saves the input and opens the separator step.
 */
package com.qualavan.ccpal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompTextInput;

public class CfgAccessActivityStep extends BaseActivity {
	
	CompTextInput compNumberInput = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_access_number);
		
		compNumberInput = (CompTextInput)findViewById(R.id.compNumberInput);
		compNumberInput.setText( CardInfo.CacheInstance().Access_number );

		bindEvent();
	}

	private void bindEvent( )
	{
		Button btnDone = (Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value goes into the shared cached card so later steps in the flow can read
				// it.
				CardInfo.CacheInstance().Access_number = compNumberInput.getText();
				Intent intent = new Intent(CfgAccessActivityStep.this, CfgSeparatorActivityStep.class);
				// This screen is not finished here, so Back from the separator step returns to it.
				startActivity(intent);
			}
		});
	}
}
