/*
 * Checks the ad behaviour of the game screen and the launcher under Robolectric: banner rotation,
 * the tx close control, the insert-ad dialog and its countdown, the stored full-ad index, and the
 * fallbacks when there are no house full ads. Most tests first wait for the ad list fetched at
 * start. They then confirm each impression (type 1) and each click (type 0) by waiting for its
 * record to reach the test server.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.cyvoria.game.business.advertise.AdManager;
import net.cyvoria.game.business.runtime.RunGameActivity;
import net.cyvoria.game.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

public class AdsTest extends AppTestBase {

	@Test
	public void houseBannersRotateEvery30SecondsThenThePlatformBannerShows() throws Exception {
		awaitAds();
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		View banner = game.findViewById(R.id.adImage);
		View platform = game.findViewById(R.id.google_banner);
		// The platform banner stays hidden while a house banner is up.
		assertEquals(View.GONE, platform.getVisibility());
		awaitRecord("app_ad", "\"adId\":\"301\"", "\"type\":\"1\"");
		banner.performClick();
		// Tapping the banner starts an activity whose data URL ends in the ad's path, and it also
		// records a click.
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("/ad/301"));
		awaitRecord("app_ad", "\"adId\":\"301\"", "\"type\":\"0\"");

		// the rotation runs on the wall clock: 302 at 30 s, the platform banner at 60 s
		awaitRecord(40, "app_ad", "\"adId\":\"302\"", "\"type\":\"1\"");
		// waitFor runs 40 × 50 = 2000 steps, each idling the looper 20 ms and sleeping 20 ms, so
		// this allows at least 40 s of wall time.
		waitFor(() -> platform.getVisibility() == View.VISIBLE, 40);
		assertEquals(View.GONE, banner.getVisibility());

		// a new game screen starts again from the first banner
		GameServer.RECORDS.clear();
		// The records were cleared first, so the 301 impression awaited next can only come from
		// this new screen.
		Robolectric.buildActivity(RunGameActivity.class).setup();
		awaitRecord("app_ad", "\"adId\":\"301\"", "\"type\":\"1\"");
	}

	@Test
	public void onTxTheCloseControlHidesTheBanners() throws Exception {
		Constants.AD_PLATFORM = "tx";
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		View close = game.findViewById(R.id.ad_close);
		assertEquals(View.VISIBLE, close.getVisibility());
		// One tap hides the close control, the house banner and the cocos banner together.
		close.performClick();
		assertEquals(View.GONE, close.getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.adImage).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.cocos_banner).getVisibility());
	}

	@Test
	public void insertAdCountsDownThenItsXClosesItAndWhenUsedUpTheSdkIsAsked() throws Exception {
		awaitAds();
		ActivityController<RunGameActivity> screen = Robolectric.buildActivity(RunGameActivity.class).setup();
		RunGameActivity game = screen.get();
		for (String id : new String[] { "501", "502" }) {
			AdManager.getInstance().showInsertAd(game);
			Dialog insert = ShadowDialog.getLatestDialog();
			assertTrue(insert.isShowing());
			Context owner = insert.getContext();
			// Dialog contexts are often wrappers, so the chain of base contexts is followed down
			// to an activity to prove the dialog belongs to this screen.
			while (!(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			assertSame(game, owner);
			awaitRecord("app_ad", "\"adId\":\"" + id + "\"", "\"type\":\"1\"");
			TextView time = insert.findViewById(R.id.ad_time);
			assertTrue(time.getText().toString().endsWith("秒"));
			// Tapping the countdown text before it ends leaves the dialog open.
			time.performClick();
			assertTrue(insert.isShowing());

			insert.findViewById(R.id.ad_insert).performClick();
			Intent link = shadowOf(game).getNextStartedActivity();
			assertTrue(link.getDataString().endsWith("/ad/" + id));
			awaitRecord("app_ad", "\"adId\":\"" + id + "\"", "\"type\":\"0\"");

			// Advances the looper's clock by 4 s without real waiting, which is long enough for
			// the countdown to reach X.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals("X", time.getText().toString());
			time.performClick();
			assertFalse(insert.isShowing());

			// the next insert shows on a new game screen, after this one is gone
			screen.pause().stop().destroy();
			screen = Robolectric.buildActivity(RunGameActivity.class).setup();
			game = screen.get();
		}
		// With 501 and 502 both shown, a third request shows no dialog and instead logs a line
		// under the Ads tag that names the ad unit id.
		AdManager.getInstance().showInsertAd(game);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.contains("YOUR_ADMOB_AD_UNIT_ID")));
	}

	@Test
	public void aStoredFullAdIndexPastTheListWrapsToTheFirstAd() throws Exception {
		awaitAds();
		// 5 is past the end of the full-ad list; the test expects ad 401 to be shown and 1 to be
		// stored for the next launch.
		SharePreferenceUtil.setInt(RuntimeEnvironment.getApplication(), "fullAdIndex", 5);
		launch();
		awaitRecord("app_ad", "\"adId\":\"401\"", "\"type\":\"1\"");
		assertEquals(1, SharePreferenceUtil.getInt(RuntimeEnvironment.getApplication(), "fullAdIndex"));
	}

	@Test
	public void withoutHouseFullAdsEachPlatformOrNoNetworkEndsOnTheGameScreen() throws Exception {
		awaitAds();
		AdManager.getInstance().init("");
		for (String platform : new String[] { "uc", "az", "other", "google" }) {
			Constants.AD_PLATFORM = platform;
			if (platform.equals("google")) {
				// google runs last and with no active network, so that pass covers the offline
				// path.
				shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			Activity ad = launch();
			// Each pass expects the launcher's ad screen to finish by itself and start the game
			// screen.
			waitFor(() -> ad.isFinishing());
			assertEquals(RunGameActivity.class.getName(),
					shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
