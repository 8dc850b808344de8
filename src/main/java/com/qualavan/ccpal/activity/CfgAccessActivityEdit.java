/*
 * Edits the access number of the cached card in place. The field starts with the cached value, and
 * Done writes the input back to the same shared card and closes the screen.
 */
package com.qualavan.ccpal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompTextInput;
import com.qualavan.ccpal.widgets.CompTopBar;

public class CfgAccessActivityEdit extends BaseActivity {
	
	private CompTextInput compNumberInput = null;
	private CompTopBar compTopBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_access_number);
		
		initData();
		bindEvent();
	}
	
	private void initData( )
	{
		this.compTopBar = (CompTopBar)findViewById(R.id.compTopbar);
		compTopBar.setCenterText(R.string.lb_config_access_number_edit);

		this.compNumberInput = (CompTextInput)findViewById(R.id.compNumberInput);
		// Prefills the field from the shared cached card, so the user edits the current value.
		this.compNumberInput.setText( CardInfo.CacheInstance().Access_number );
	}

	private void bindEvent( )
	{

		compTopBar = (CompTopBar)findViewById(R.id.compTopbar);
		
		Button btnDone = (Button)findViewById(R.id.btnDone);
		btnDone.setText(getText(R.string.btn_done));
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the in-memory cached card is updated here; nothing is saved to storage by
				// this screen.
				CardInfo.CacheInstance().Access_number = compNumberInput.getText();
				finish();
			}
		});
	}
}
