/*
 * Sets the enter and exit animations of the pending activity transition; each method casts its
 * context to Activity, so callers must pass an Activity.
 */
package com.qualavan.ccpal.helpers;

import android.app.Activity;
import android.content.Context;

import com.qualavan.ccpal.R;

public class AnimHelper {
	public static void FadeInOut(Context context) {
		((Activity)context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}
	
	public static void RightToLeft(Context context) {
		((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public static void BottomToTop(Context context) {
		((Activity)context).overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
	}
}
