/*
 * Stand-in for the Chance ad SDK's banner view (the ad service is not rebuilt here): it has no ad
 * to give, so it stays empty.
 */
package com.chance.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
