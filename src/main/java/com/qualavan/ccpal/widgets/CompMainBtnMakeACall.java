package com.qualavan.ccpal.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;

public class CompMainBtnMakeACall extends CompMainBtn {

	public CompMainBtnMakeACall(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void bindEvent() {
		// Casts the context to Activity, so this view must be inflated inside an Activity or the
		// click throws ClassCastException.
		Activity activity = (Activity)getContext();
		// The dialer is the keypad page of the main screen, which resumes on the page last stored.
		StorageUtils.setLastCloseIndex(activity, CompTableBarBottom.INDEX_KEYPAD);
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

}
