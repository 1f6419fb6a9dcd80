/*
 * Stand-in for the "az" ad SDK's banner (the ad service is not rebuilt here): it has no ad to
 * give, so the banner container stays empty.
 */
package com.love.api;

import android.content.Context;
import android.widget.LinearLayout;

public class LoveBManager {
	private static final LoveBManager INSTANCE = new LoveBManager();

	public static LoveBManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appKey) {
	}

	public void loadBannerAD(Context context, LinearLayout container) {
	}
}
