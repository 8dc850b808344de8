// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads banner). It shows nothing and
// keeps the last request that loadAd was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;
	private AdRequest lastAdRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Unlike Google Mobile Ads, this does not need a size or unit id set first.
	 */
	public void loadAd(AdRequest adRequest) {
		lastAdRequest = adRequest;
	}

	/**
	 * Stand-in only: the request last given to loadAd, or null.
	 */
	public AdRequest getLastAdRequest() {
		return lastAdRequest;
	}
}
