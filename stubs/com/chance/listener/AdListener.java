/*
 * Stand-in for the Chance ad SDK's listener (the ad service is not rebuilt here).
 */
package com.chance.listener;

import com.chance.exception.PBException;

public interface AdListener {
	void onReceiveAd();

	void onPresentScreen();

	void onFailedToReceiveAd(PBException exception);

	void onDismissScreen();
}
