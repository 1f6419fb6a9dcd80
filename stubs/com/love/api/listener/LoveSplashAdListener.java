/*
 * Stand-in for the "az" ad SDK's splash listener (the ad service is not rebuilt here).
 */
package com.love.api.listener;

public interface LoveSplashAdListener {
	void onSplashPresent();

	void onSplashLoadFailed();

	void onSplashDismiss();
}
