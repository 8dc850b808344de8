package com.qualavan.ccpal.voip.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qualavan.ccpal.voip.helpers.SipCallHelper;

/**
 * invisible middle page, starts a SIP call to the given phone number
 */
public class SipEmptyActivity extends Activity {
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The number comes from the "phone" extra and may be null if the sender left it out.
		phoneNumber = getIntent().getStringExtra("phone");
		// The activity sets no content view and does not call finish itself.
		SipCallHelper.SipToCall(this, phoneNumber);

	}

}
