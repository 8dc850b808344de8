/*
 * Last step of manual card setup: it shows the ending digits prefilled from the cached card, and
 * on Done it saves them, resets the logo string and marks the card activated and enabled. A
 * confirmation dialog follows, and its OK button starts a Notify task with mode 0, opens
 * MainActivity and dismisses the shared dialog.
 */
package com.qualavan.ccpal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.net.Notify;
import com.qualavan.ccpal.widgets.CompDialog;
import com.qualavan.ccpal.widgets.CompTextInput;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CfgEndDigitsActivityStep extends BaseActivity {

	CompTextInput compNumberInput = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cfg_end_digits);
		compNumberInput = (CompTextInput) findViewById(R.id.compNumberInput);
		compNumberInput.setText(CardInfo.CacheInstance().Ending);
		bindEvent();
	}

	private void bindEvent() {
		Button btnContinue = (Button) findViewById(R.id.btnDone);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = CfgEndDigitsActivityStep.this;			
				// The logo string is reset to empty on this path before the card is marked active.
				CardInfo.CacheInstance().Card_logo_b64str="";
				CardInfo.CacheInstance().Ending = compNumberInput.getText();
				CardInfo.CacheInstance().Activated = true;
				CardInfo.CacheInstance().Enabled = true;
				CompDialog compDialog = CompDialog.getInstance(context);
				// ShowAlert is static; the listener passed here runs only when the user presses
				// OK.
				CompDialog.ShowAlert(context,  context.getString(R.string.ok),
						null, context.getString(R.string.msg_pop_up_configure_ok),
						new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Mode 0 is always used here, with no lookup of saved cards by name as in
						// CfgAutoConfigCardActivity.finishConfig.
						Notify notify = new Notify(CfgEndDigitsActivityStep.this, 0);
						ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
						cachedThreadPool.execute(notify);
						
						// No CLEAR_TOP flag is set, so the earlier setup screens stay on the back
						// stack under MainActivity.
						Intent intent = new Intent(CfgEndDigitsActivityStep.this, MainActivity.class);
						Log.d("ccpal", "this is end called");
						CfgEndDigitsActivityStep.this.startActivity(intent);
						
						// The same singleton dialog is fetched again so it can be dismissed after
						// navigating.
						CompDialog compDialog = CompDialog.getInstance(CfgEndDigitsActivityStep.this);
						compDialog.dismiss();
					}
				});
			}
		});
	}

}
