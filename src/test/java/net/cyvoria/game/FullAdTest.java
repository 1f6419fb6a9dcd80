/*
 * Follows the launcher through the full-screen ad. It checks the countdown shown in seconds and a
 * type 1 record for ad 401. A tap opens the ad link and gives a type 0 record. The screen closes
 * into the game after the countdown, and the next launch shows ad 402.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;

public class FullAdTest extends AppTestBase {

	@Test
	public void houseFullAdShowsCountsDownOpensTheGameAndTheNextLaunchShowsTheNextAd() throws Exception {
		awaitAds();
		Activity ad = launch();
		TextView time = ad.findViewById(R.id.ad_time);
		waitFor(() -> time.getVisibility() == View.VISIBLE);
		assertTrue(time.getText().toString().endsWith("秒"));
		awaitRecord("app_ad", "\"adId\":\"401\"", "\"type\":\"1\"");

		ad.findViewById(R.id.ad_img).performClick();
		Intent link = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().endsWith("/ad/401"));
		awaitRecord("app_ad", "\"adId\":\"401\"", "\"type\":\"0\"");

		// Four seconds of main-looper time let the countdown run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(ad.isFinishing());
		follow(ad, RunGameActivity.class);

		Activity next = launch();
		waitFor(() -> next.findViewById(R.id.ad_time).getVisibility() == View.VISIBLE);
		awaitRecord("app_ad", "\"adId\":\"402\"", "\"type\":\"1\"");
	}
}
