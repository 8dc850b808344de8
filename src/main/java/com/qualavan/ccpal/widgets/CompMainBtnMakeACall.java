package com.qualavan.ccpal.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.qualavan.ccpal.fragments.DialerFragment;

public class CompMainBtnMakeACall extends CompMainBtn {

	public CompMainBtnMakeACall(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void bindEvent() {
		// Casts the context to Activity, so this view must be inflated inside an Activity or the
		// click throws ClassCastException.
		Activity activity = (Activity)getContext();
		Intent intent = new Intent(activity, DialerFragment.class);
		activity.startActivity(intent);
	}

}
