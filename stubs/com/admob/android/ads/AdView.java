package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's view: an empty slot that fetches no ads.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Asks for an ad; there is no ad service here, so the slot stays empty. */
	public void requestFreshAd() {
	}
}
