/*
 * A main button whose click starts AboutActivity from the view's own context, reusing the
 * attribute setup of its parent class.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.qualavan.ccpal.activity.AboutActivity;

public class CompMainBtnContact extends CompMainBtn {

	public CompMainBtnContact(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void bindEvent() {
		Intent intent = new Intent(getContext(), AboutActivity.class);
		getContext().startActivity(intent);
	}

}
