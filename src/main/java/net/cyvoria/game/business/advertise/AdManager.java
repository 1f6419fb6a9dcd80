/*
 * Runs the app's ad flows from one shared instance: a rotating banner on the game screen, a
 * full-screen ad before the game starts, and a dialog ad shown on request. Each flow first uses
 * the house ads obtained from the string given to init, which must run before any show method. It
 * reports "1" when a house ad is displayed and "0" when one is clicked. When house ads are absent
 * or used up, it falls back to the network chosen by Constants.AD_PLATFORM. In the full-screen
 * flow, the ad finishing or failing leads to RunGameActivity.
 */
package net.cyvoria.game.business.advertise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chance.ads.AdView;
import com.chance.ads.InterstitialAd;
import com.chance.exception.PBException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.love.api.LoveFSManager;
import com.love.api.LoveIManager;
import com.love.api.listener.LoveSplashAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.cyvoria.game.Constants;
import net.cyvoria.game.R;
import net.cyvoria.game.base.EngineFactory;
import net.cyvoria.game.business.advertise.model.Adware;
import net.cyvoria.game.business.runtime.RunGameActivity;
import net.cyvoria.game.business.statics.Statistics;
import net.cyvoria.game.util.CommonUtils;
import net.cyvoria.game.util.ImageUtils;
import net.cyvoria.game.util.SharePreferenceUtil;

public class AdManager {

	private static AdManager adManager = null;

	/**
	 * Starts at -1 because each tick increments before posting, so the first tick shows index 0.
	 * The ticks advance it on the executor's thread; the handler reads it on the main thread.
	 */
	private volatile int bannerIndex = -1;
	/**
	 * Position in fullList; stored under "fullAdIndex" so each app launch shows the next
	 * full-screen ad.
	 */
	private int fullAdIndex = 0;
	/**
	 * Position in insertList, kept only in memory and never reset here, so once it reaches the
	 * list size every later dialog request goes to the network ad.
	 */
	private int insertIndex = 0;
	private List<Adware> bannerList; // 悬浮banner队列
	private List<Adware> insertList; // 插屏广告队列
	private List<Adware> fullList; // 跳转广告队列

	private ImageView bannerAd; // 悬浮banner
	private AlertDialog dlg; // 插屏广告
	private com.google.android.gms.ads.AdView bannerGo; // google Banner 广告
	private AdView bannerCo; // com banner
	private LinearLayout bannerAz; // az banner
	
	private com.google.android.gms.ads.InterstitialAd interstitial; // google
																	// 插屏广告
	private InterstitialAd ad;// com 插屏广告
	private CountDownTimer mCountDownTimer;// 倒计时时钟
	private ImageLoader imageLoader;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Raw ad data from init; each ad list is obtained from it through the ad engine.
	 */
	private String ads;
	private Context context;
	/**
	 * 广告轮询队列数据
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reaching the list size means every banner has been shown once. With two banners, the
			// ticks at 0 s and 30 s show indices 0 and 1, and the tick at 60 s stops the rotation,
			// hides the house banner and reveals the network banner ("az", "google", or the other
			// view). An empty list switches on the first tick, and bannerList must already be set
			// by getBannerList.
			if (bannerIndex == bannerList.size()) {
				scheduledExecutorService.shutdown();
				bannerAd.setVisibility(View.GONE);
				if (Constants.AD_PLATFORM.equals("az")) {
					bannerAz.setVisibility(View.VISIBLE);
				} else if(Constants.AD_PLATFORM.equals("google")) {
					bannerGo.setVisibility(View.VISIBLE);
				} else {
					bannerCo.setVisibility(View.VISIBLE);
				}
			} else {
				imageLoader.displayImage(bannerList.get(bannerIndex).getImage(), bannerAd);
				// the next tick advances the index, so keep the one that is shown
				final int shownIndex = bannerIndex;
				bannerAd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(bannerList.get(shownIndex).getAdUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
						Statistics.getInstance(context).sendAdStatic(bannerList.get(shownIndex).getIds(), "0");
					}
				});
				Statistics.getInstance(context).sendAdStatic(bannerList.get(bannerIndex).getIds(), "1");
			}
		}
	};

	public static AdManager getInstance() {
		if (adManager == null) {
			adManager = new AdManager();
		}
		return adManager;
	}

	/**
	 * Must run before any list or show method, since it supplies the ad data and the image loader
	 * they use.
	 */
	public void init(String ads) {
		this.ads = ads;
		imageLoader = ImageUtils.getInstance();
	}

	public List<Adware> getBannerList() {
		// Uses the context last given to showBannerAd and stores the list that the banner handler
		// reads.
		bannerList = EngineFactory.getAdEngine(context).getBannerList(ads);
		return bannerList;
	}

	public void showFullAd(final ImageView image, final TextView tv, final Context context) {
		// On "uc", no house or network ad is shown and the game opens at once.
		if (Constants.AD_PLATFORM.equals("uc")) {
			toRunGameActivity((Activity) context);
		} else {
			fullList = EngineFactory.getAdEngine(context).getFullList(ads);
			if (fullList.size() > 0) {
				// A stored index past the end wraps to 0; for example, with 3 ads a stored 3 gives
				// index 0.
				fullAdIndex = SharePreferenceUtil.getInt(context, "fullAdIndex");
				if (fullAdIndex >= fullList.size()) {
					SharePreferenceUtil.setInt(context, "fullAdIndex", 0);
					fullAdIndex = 0;
				}
				imageLoader.displayImage(fullList.get(fullAdIndex).getImage(), image, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed image must not block start-up, so failure goes straight to the
						// game.
						toRunGameActivity((Activity) context);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						tv.setVisibility(View.VISIBLE);
						// the index is advanced below, so keep the one that is shown
						final int shownIndex = fullAdIndex;
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse(fullList.get(shownIndex).getAdUrl());
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(it);
								Statistics.getInstance(context).sendAdStatic(fullList.get(shownIndex).getIds(), "0");
							}
						});
						// Passing true makes the countdown open the game when it ends instead of
						// offering a close button.
						countDown(context, tv, true);
						Statistics.getInstance(context).sendAdStatic(fullList.get(fullAdIndex).getIds(), "1");
						// Storing the next index makes the following launch show the next ad; the
						// wrap above resets it.
						SharePreferenceUtil.setInt(context, "fullAdIndex", ++fullAdIndex);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} else {
				// With no house ads and no network nothing can load, so the game opens; otherwise
				// the platform's pre-game ad is used, and each of these opens the game when
				// dismissed or failed.
				if (!CommonUtils.isNetworkReady(context)) { // 如果没连网
					toRunGameActivity((Activity) context);
				} else {
					if (Constants.AD_PLATFORM.equals("az")) {
						loadInterstitial(context);
					} else if(Constants.AD_PLATFORM.equals("google")) {
						loadInterstitial(context, true);
					} else {
						loadInterstitial(context, "YOUR_FULL_PLACEMENT_ID", 2);
					}
				}
			}
		}
	}

	public void showBannerAd(ImageView image, com.google.android.gms.ads.AdView bannerGo, AdView bannerCo, LinearLayout bannerAz, Context context) {
		this.bannerAd = image;
		this.bannerGo = bannerGo;
		this.bannerAz = bannerAz;
		this.bannerCo = bannerCo;
		this.context = context;
		// A new game screen starts the rotation again from the first banner, and the earlier
		// screen's rotation stops with its pending tick.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		handler.removeMessages(1);
		bannerIndex = -1;
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// A delay of 0 shows the first banner at once, and the next ones follow every 30 seconds;
		// all view work stays in the handler.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				++bannerIndex;
				handler.sendEmptyMessage(1);
			}
		}, 0, 30, TimeUnit.SECONDS);
	}

	public void showInsertAd(final Context context) {
		// The list is fetched only when none is cached or the cached one is empty, so a non-empty
		// list stays for the life of the process.
		if (insertList == null || insertList.size() <= 0) {
			insertList = EngineFactory.getAdEngine(context).getInsertList(ads);
		}
		// Falls back to the network's dialog-style ad; the google and chance paths pass their
		// non-pre-game flags, so closing the ad leaves the current screen in place.
		if (insertList.size() == 0 || insertIndex >= insertList.size()) {
			if (Constants.AD_PLATFORM.equals("az")) {
		    	LoveIManager.getInstance().init(context,"YOUR_LOVE_APP_KEY");
		    	LoveIManager.getInstance().show(context);
			} else if(Constants.AD_PLATFORM.equals("google")) {
				loadInterstitial(context, false);
			} else {
				loadInterstitial(context, "YOUR_INSERT_PLACEMENT_ID", 1);
			}
		} else {
			if (dlg == null || !dlg.isShowing()) {
				// Made for the screen that asks, as an earlier screen may be gone. Not cancelable,
				// so the dialog closes only through the X that appears after the countdown.
				dlg = new AlertDialog.Builder(context).setCancelable(false).create();
			}
			// If a dialog is already showing, the call does nothing and the index does not
			// advance.
			if (!dlg.isShowing()) {
				dlg.show();
				Window window = dlg.getWindow();
				// The layout is set after show(), because showing installs the dialog's own
				// content and would replace a layout set earlier.
				window.setContentView(R.layout.dialog_ad);
				window.setGravity(Gravity.CENTER);
				ImageView adImg = window.findViewById(R.id.ad_insert);
				TextView adtv = window.findViewById(R.id.ad_time);
				imageLoader.displayImage(insertList.get(insertIndex).getImage(), adImg);
				// the index is advanced below, so keep the one that is shown
				final int shownIndex = insertIndex;
				adImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(insertList.get(shownIndex).getAdUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
						Statistics.getInstance(context).sendAdStatic(insertList.get(shownIndex).getIds(), "0");
					}
				});
				// With false, the label turns into an X that dismisses the dialog when the count
				// ends.
				countDown(context, adtv, false);
				Statistics.getInstance(context).sendAdStatic(insertList.get(insertIndex).getIds(), "1");
				// The index advances only after a display, so each house ad is shown once per
				// process.
				insertIndex++;
			}
		}
	}

	/**
	 * Google interstitial. With isFull true (the pre-game path), closing or failing opens the
	 * game; with false, the current screen simply stays.
	 */
	private void loadInterstitial(final Context context, final Boolean isFull) {
		interstitial = new com.google.android.gms.ads.InterstitialAd(context);
		interstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				if (isFull) {
					toRunGameActivity((Activity) context);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (isFull) {
					toRunGameActivity((Activity) context);
				}
			}

			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	}

	/**
	 * Splash ad for the "az" platform, used only on the pre-game path; both dismissal and load
	 * failure open the game.
	 */
	private void loadInterstitial(final Context context) {
		LoveFSManager.getInstance().init(context, "YOUR_LOVE_APP_KEY");
		LoveFSManager.getInstance().loadAdSplashStyle((Activity) context, 288, new LoveSplashAdListener() {

			@Override
			public void onSplashPresent() {
			}

			@Override
			public void onSplashLoadFailed() {
				toRunGameActivity((Activity) context);
			}

			@Override
			public void onSplashDismiss() {
				toRunGameActivity((Activity) context);
			}
		}, 3000, true);
	}

	/**
	 * model is 2 on the pre-game path and 1 for the dialog request; only 2 opens the game and
	 * destroys the ad on failure or dismissal.
	 */
	private void loadInterstitial(final Context context, String id, final int model) {
		ad = new InterstitialAd((Activity) context);
		ad.setPlacementID(id);
		try {
			ad.showFloatView((Activity) context);
		} catch (PBException e) {
			e.printStackTrace();
			// the splash path opens the game here, and no listener is set to open it again
			if (model == 2) {
				toRunGameActivity((Activity) context);
				return;
			}
		}
		ad.setCloseMode(model);
		ad.setDisplayTime(3);
		ad.setAdListener(new com.chance.listener.AdListener() {

			@Override
			public void onReceiveAd() {
			}

			@Override
			public void onPresentScreen() {
			}

			@Override
			public void onFailedToReceiveAd(PBException exception) {
				if (model == 2) {
					toRunGameActivity((Activity) context);
					ad.destroy(); // 销毁广告
				}
			}

			@Override
			public void onDismissScreen() {
				if (model == 2) {
					toRunGameActivity((Activity) context);
					ad.destroy(); // 销毁广告
				}
			}

		});
	}

	public void countDown(final Context context, final TextView tv, final Boolean isFull) {
		// Counts 4000 ms in 1000 ms steps, and the label shows whole seconds left by integer
		// division, so 2999 ms left shows 2秒.
		mCountDownTimer = new CountDownTimer(4000, 1000) {
			public void onTick(long millisUntilFinished) {
				// The label stays disabled while counting and is enabled only once the X is
				// offered.
				tv.setEnabled(false);
				tv.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				mCountDownTimer.cancel();
				// For the pre-game ad, the end of the count opens the game; for the dialog ad, it
				// shows a clickable X that dismisses the dialog held in dlg.
				if (isFull) {
					toRunGameActivity((Activity) context);
				} else {
					tv.setText("X");
					tv.setEnabled(true);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
				}

			}
		};
		mCountDownTimer.start();
	}

	/**
	 * Starts the game screen and finishes the calling activity, so Back does not return to the ad
	 * screen.
	 */
	private void toRunGameActivity(Activity context) {
		Intent intent = new Intent(context, RunGameActivity.class);
		context.startActivity(intent);
		context.finish();
	}

}
