/*
 * Stand-in for the "az" ad SDK's full-screen splash (the ad service is not rebuilt here): it has
 * no ad to give, so a load reports a failure to the listener on the main thread.
 */
package com.love.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.love.api.listener.LoveSplashAdListener;

public class LoveFSManager {
	private static final LoveFSManager INSTANCE = new LoveFSManager();

	public static LoveFSManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appKey) {
	}

	public void loadAdSplashStyle(Activity activity, int style, final LoveSplashAdListener listener,
			int timeoutMillis, boolean skippable) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSplashLoadFailed();
			}
		});
	}
}
