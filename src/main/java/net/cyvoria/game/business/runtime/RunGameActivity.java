/*
 * Hosts an HTML5 game in a WebView loaded from bundled assets, places a banner ad around it
 * according to Constants.AD_PLATFORM, and reports usage through Statistics. The page talks back
 * through the JavaScript object named android, whose set method receives pipe-separated event
 * strings. Events that touch the UI go as message codes to the main-thread handler, which either
 * opens the share popup or counts game overs toward an interstitial. Title buttons open the game
 * list and rank screens. onCreate records the start time so onDestroy can report the session
 * length in minutes, and a second back press within three seconds ends the process.
 */
package net.cyvoria.game.business.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.chance.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.love.api.LoveBManager;

import net.cyvoria.game.Constants;
import net.cyvoria.game.R;
import net.cyvoria.game.business.advertise.AdManager;
import net.cyvoria.game.business.games.activity.GamesActivity;
import net.cyvoria.game.business.rank.activity.RankActivity;
import net.cyvoria.game.business.share.SharePopupWindow;
import net.cyvoria.game.business.statics.Statistics;
import net.cyvoria.game.util.AppInfoUtils;
import net.cyvoria.game.util.PropertiesUtil;

public class RunGameActivity extends Activity {


    private Context mContext;
    private WebView mWebView;
    private SharePopupWindow share;
    private ImageView bannerAd;
    private com.google.android.gms.ads.AdView bannerGo;
    private AdView bannerCo;
    private LinearLayout bannerAz;
    private TextView closeAd;

    /**
     * Created during construction, so it is bound to the main thread. Bridge calls arrive on a
     * WebView thread, so set posts code 0 for share and 1 for game over here instead of touching
     * views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                shareInfo();
            } else if (msg.what == 1) {
                // Every third game over shows an interstitial and resets the count: counts 1 and 2
                // do nothing, and 3 shows the ad and goes back to 0. The count lives only as long
                // as this activity.
                gameOverCount++;
                if (gameOverCount == 3) {
                    AdManager.getInstance().showInsertAd(mContext);
                    gameOverCount = 0;
                }
            }
        }
    };
    private TextView more;
    private TextView rank;
    private long time = 0;
    private int gameOverCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rungame);
        mContext = this;
        // Session start, later replaced in onDestroy by the elapsed minutes.
        time = System.currentTimeMillis();
        initView();
        // The uc platform gets no banner at all. az, google and any other value each load their
        // own SDK banner and make only that view visible.
        if (!Constants.AD_PLATFORM.equals("uc")) {
            if (Constants.AD_PLATFORM.equals("az")) {
                LoveBManager.getInstance().init(mContext, "YOUR_AZ_APP_KEY");
                LoveBManager.getInstance().loadBannerAD(mContext, bannerAz);
                bannerAz.setVisibility(View.VISIBLE);
            } else if (Constants.AD_PLATFORM.equals("google")) {
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerGo.loadAd(adRequest);
                bannerGo.setVisibility(View.VISIBLE);

            } else {
                // Any platform value other than uc, az or google ends up on this banner view.
                com.chance.ads.AdRequest request = new com.chance.ads.AdRequest();
                bannerCo.loadAd(request);
                bannerCo.setVisibility(View.VISIBLE);
            }
            // When AdManager already holds banner entries, all three SDK banners are hidden.
            // AdManager then takes over and receives every banner view so it can choose what to
            // show.
            if (AdManager.getInstance().getBannerList().size() > 0) {
                bannerAz.setVisibility(View.GONE);
                bannerGo.setVisibility(View.GONE);
                bannerCo.setVisibility(View.GONE);
                AdManager.getInstance().showBannerAd(bannerAd, bannerGo, bannerCo, bannerAz, this);

            }
        }
    }

    private void initView() {
        bannerAd = findViewById(R.id.adImage);
        bannerGo = findViewById(R.id.google_banner);
        bannerCo = findViewById(R.id.cocos_banner);
        bannerAz = findViewById(R.id.az_banner);
        closeAd = findViewById(R.id.ad_close);

        mWebView = findViewById(R.id.rungame_webview);
        initWebView();
        mWebView.setWebViewClient(new WebViewClient() {

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Loads every link inside this WebView and returns true, so the system does not hand
            // the URL to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Only the tx platform shows a close button; tapping it hides the image, google and cocos
        // banners along with the button itself.
        if (Constants.AD_PLATFORM.equals("tx")) {
            closeAd.setVisibility(View.VISIBLE);
            closeAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd.setVisibility(View.GONE);
                    bannerAd.setVisibility(View.GONE);
                    bannerGo.setVisibility(View.GONE);
                    bannerCo.setVisibility(View.GONE);
                }
            });
        }
        more = findViewById(R.id.title_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, GamesActivity.class));
                // Each title button also reports its own fixed event code to Statistics.
                Statistics.getInstance(mContext).sendGameStatic("gdyx", "");
            }
        });
        rank = findViewById(R.id.title_rank);
        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RankActivity.class));
                Statistics.getInstance(mContext).sendGameStatic("phb", "");
            }
        });
    }

    private void initWebView() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes AndroidToastForJs to page scripts under the name android, so the game calls
        // android.set(...) or android.reloadView().
        mWebView.addJavascriptInterface(new AndroidToastForJs(), "android");
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        /**
         * 设置数据存储
         */
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Database storage goes under the app's files directory, and the app cache goes under its
        // cache directory.
        String dir = getFilesDir().getAbsolutePath() + "/webview";
        String appCacheDir = getCacheDir().getAbsolutePath()
                + "/webcache/html";
        mWebView.getSettings().setDatabasePath(dir);
        mWebView.getSettings().setAppCachePath(appCacheDir);
        mWebView.getSettings().setAppCacheEnabled(true);

        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version check. It
        // lets file-URL pages read content from any origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        mWebView.getSettings().setAllowFileAccess(true);
        // With hasEn set to false, a single asset index is loaded. Otherwise the zh or en copy is
        // chosen from the device language via AppInfoUtils.isZh.
        if (PropertiesUtil.get("hasEn").equals("false")) {
            mWebView.loadUrl("file:///android_asset/index.html");
        } else {
            if (AppInfoUtils.isZh(this)) {
                mWebView.loadUrl("file:///android_asset/zh/index.html");
            } else {
                mWebView.loadUrl("file:///android_asset/en/index.html");
            }
        }
    }

    /**
     * Builds a fresh popup on each call. Its share parameters are filled later, after a platform
     * is tapped and the rank fetch completes.
     */
    public void shareInfo() {
        share = new SharePopupWindow(mContext);
        share.showShareWindow();
        // The WebView only supplies the window token; Gravity.BOTTOM together with the offsets
        // places the popup within that window.
        share.showAtLocation(mWebView, Gravity.BOTTOM, 0, -1000);
    }


    protected void onResume() {
        super.onResume();
        // Coming back from a share app can leave the popup open and the window dimmed to 0.5, so
        // both are undone here before the resume event code 3 is reported.
        if (share != null) {
            share.dismiss();
            share.backgroundAlpha(1f);
        }
        Statistics.getInstance(this).sendAppDataStatic("", "3");
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Elapsed time in whole minutes, rounded down and at least 1. For example, 150,000 ms
        // gives 150 s and then 2, while 30,000 ms gives 0 and is raised to 1.
        time = System.currentTimeMillis() - time;
        time = time / 1000 / 60;
        if (time < 1) {
            time = 1;
        }
        // Reported with event code 4 before ShareSDK is stopped for this context.
        Statistics.getInstance(this).sendAppDataStatic(time + "", "4");
        ShareSDK.stopSDK(this);
    }

    class AndroidToastForJs {
        @JavascriptInterface
        public void reloadView() {
            mWebView.reload();
        }

        @JavascriptInterface
        public void set(String key) {
            Log.e("RunGameActivity.set", key);
            // Splits on a literal pipe, which is escaped because split takes a regex. Limit 0
            // drops trailing empty parts, so "gameOver" and "gameOver|" both give a one-element
            // array.
            String[] keys = key.split("\\|",0);
            // index and gameStart are accepted and ignored, and any unknown tag falls through with
            // no effect.
            switch (keys[0]) {
                case "index":
                case "gameStart":
                    break;
                case "gameOver":
                    handler.sendEmptyMessage(1);
                    break;
                case "moreGame":
                    startActivity(new Intent(mContext, GamesActivity.class));
                    break;
                case "share":
                    handler.sendEmptyMessage(0);
                    break;
                // score needs at least four parts: "score|a|b|c" passes a, b and c to
                // sendRankStatic, and fewer parts throw ArrayIndexOutOfBoundsException.
                case "score":
                    Statistics.getInstance(getApplicationContext()).sendRankStatic(
                            keys[1], keys[2], keys[3]);
                    break;
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always just shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the back key's down action is handled and consumed here; every other key goes to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 两次按返回键间隔在3秒内则退出程序，否则先提示
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                // More than 3000 ms since the last toast: show it again and restart the window.
                // Example: after a toast at 10,000 ms, a press at 12,000 ms exits, while one at
                // 14,000 ms shows the toast again.
                Toast.makeText(getApplicationContext(), getString(R.string.game_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // finish alone would close only this screen; System.exit(0) then ends the whole
                // process.
                finish();
                System.exit(0);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
