/*
 * Starts app-wide services when the process launches and keeps a static handle to itself for
 * getInstance. Ad data comes from shared preferences under "gameAd" when present, otherwise from
 * the ad engine on a background thread, and either way it is passed to AdManager.init. Image
 * loading and sharing are then set up, config values are copied into Constants, and install or
 * upgrade statistics are sent.
 */
package net.cyvoria.game.application;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import net.cyvoria.game.Constants;
import net.cyvoria.game.base.EngineFactory;
import net.cyvoria.game.business.advertise.AdManager;
import net.cyvoria.game.business.statics.Statistics;
import net.cyvoria.game.util.AppInfoUtils;
import net.cyvoria.game.util.ImageUtils;
import net.cyvoria.game.util.PropertiesUtil;
import net.cyvoria.game.util.SharePreferenceUtil;

public class MainApplication extends Application {

	private static MainApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		final String ads = SharePreferenceUtil.getString(this, "gameAd");
		if (TextUtils.isEmpty(ads)) {
			// With no cached ads, AdManager gets no data until onPostExecute passes it the fetched
			// string on the main thread.
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPostExecute(String result) {
					AdManager.getInstance().init(result);
				}

				@Override
				protected String doInBackground(String... params) {
					return EngineFactory.getAdEngine(getApplicationContext()).getAds();
				}
			}.execute();
		} else {
			// Cached ads are used at once; the fetch below still runs, but its result is not given
			// to AdManager in this run.
			AdManager.getInstance().init(ads);
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					return EngineFactory.getAdEngine(getApplicationContext()).getAds();
				}
			}.execute();
		}
		ImageUtils.init(this);
		ShareSDK.initSDK(this);
		initConfig();
		checkVersion();
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

	private void initConfig() {
		Constants.GAME_ID = PropertiesUtil.get("gameid");
		Constants.IMEI = AppInfoUtils.getPhoneID(getApplicationContext());
		Constants.AD_PLATFORM = AppInfoUtils.getAdPlatform(getApplicationContext());
	}

	/**
	 * 统计应用数据
	 */
	private void checkVersion() {
		int versionCode = AppInfoUtils.getAppVersionCode(getApplicationContext());
		// On first launch, report "0" and store the current version, so the upgrade check below
		// finds nothing on that same launch.
		if (!SharePreferenceUtil.getBoolean(this, "app", "installed")) {
			Statistics.getInstance(this).sendAppDataStatic("", "0");
			SharePreferenceUtil.setBoolean(this, "app", "installed", true);
			SharePreferenceUtil.setInt(this, "app", "dataver", versionCode);
		}
		int oldVersion = SharePreferenceUtil.getInt(this, "app", "dataver");
		if (oldVersion > 0) {
			// For example, stored 3 and current 5: report "2" and store 5, so each upgrade is
			// reported only once.
			if (oldVersion < versionCode) {
				Statistics.getInstance(this).sendAppDataStatic("", "2");
				SharePreferenceUtil.setInt(this, "app", "dataver", versionCode);
			}
		}
	}
}
