/*
 * Launches the app and follows it from the ad screen to the game screen. It checks that the
 * WebView loads the bundled index.html, whose text calls the android.set bridge, and that the rank
 * title is on screen.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import net.cyvoria.game.business.runtime.AdActivity;
import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherReachesTheGameScreenWithTheGamePage() throws Exception {
		Activity ad = launch();
		assertTrue(ad instanceof AdActivity);
		// a house ad counts down first, if the ad list came in time; else the SDK stand-in has none
		waitFor(() -> {
			// Each poll runs one second of main-looper time so any countdown can finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return ad.isFinishing();
		});
		RunGameActivity game = follow(ad, RunGameActivity.class);

		WebView page = game.findViewById(R.id.rungame_webview);
		assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(new String(game.getAssets().open("index.html").readAllBytes()).contains("android.set("));
		assertTrue(visibleTexts(game).contains(game.getString(R.string.rank_title)));
	}
}
