/*
 * Stand-in for the Chance ad SDK's interstitial (the ad service is not rebuilt here): it has no ad
 * to give, so showing it reports a failure to the listener on the main thread, after the caller
 * has set it.
 */
package com.chance.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chance.exception.PBException;
import com.chance.listener.AdListener;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Activity activity) {
	}

	public void setPlacementID(String id) {
	}

	public void setCloseMode(int mode) {
	}

	public void setDisplayTime(int seconds) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void showFloatView(Activity activity) throws PBException {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(new PBException("no ad"));
				}
			}
		});
	}

	public void destroy() {
	}
}
