/*
 * Base for the app's activities: applies a right-to-left transition both on opening and on
 * finishing.
 */
package com.qualavan.ccpal.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qualavan.ccpal.helpers.AnimHelper;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animSwitchActivity();
	}
	
	protected void animSwitchActivity(){
		AnimHelper.RightToLeft(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the closing activity also uses the right-to-left
		// transition.
		animSwitchActivity();
	}

}
