/*
 * Stand-in for the "az" ad SDK's insert ad (the ad service is not rebuilt here): it has no ad to
 * give, so showing it shows nothing.
 */
package com.love.api;

import android.content.Context;

public class LoveIManager {
	private static final LoveIManager INSTANCE = new LoveIManager();

	public static LoveIManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appKey) {
	}

	public void show(Context context) {
	}
}
