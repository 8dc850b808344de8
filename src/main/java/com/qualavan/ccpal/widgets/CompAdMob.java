package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Google banner ad; MainActivity asks it to load when the activated card wants ads.
 */
public class CompAdMob extends LinearLayout {

	// Google's sample banner unit
	private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

	private AdView adView;

	public CompAdMob(Context context, AttributeSet attrs) {
		super(context, attrs);
		adView = new AdView(context);
		// The size and the unit id are set before any loadAd. An AdView takes each of them only
		// once.
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		addView(adView);
	}

	public void loadAds() {
		// Each call sends a new request.
		adView.loadAd(new AdRequest.Builder().build());
	}
}
