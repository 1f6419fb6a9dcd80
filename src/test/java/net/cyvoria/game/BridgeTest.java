/*
 * Passes commands to the game screen through RankTest.bridge and checks what each one opens: the
 * insert ad, the share popup and the more-games list.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import net.cyvoria.game.business.games.activity.GamesActivity;
import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BridgeTest extends AppTestBase {

	@Test
	public void gamePageCommandsShowTheInsertAdTheShareAndMoreGames() throws Exception {
		awaitAds();
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		RankTest.bridge(game, "gameStart");
		RankTest.bridge(game, "gameOver");
		RankTest.bridge(game, "gameOver");
		// A single looper step, so a dialog posted by the first two gameOver calls would already
		// be visible before the null check.
		waitFor(() -> true);
		assertEquals(null, ShadowDialog.getLatestDialog());
		// The third gameOver is the one expected to show the insert ad, and 501 is the first one
		// shown.
		RankTest.bridge(game, "gameOver");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog insert = ShadowDialog.getLatestDialog();
		assertTrue(insert.isShowing());
		awaitRecord("app_ad", "\"adId\":\"501\"", "\"type\":\"1\"");

		RankTest.bridge(game, "share");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// The share popup dims the game window to half opacity.
		assertEquals(0.5f, game.getWindow().getAttributes().alpha, 0f);

		RankTest.bridge(game, "moreGame");
		GamesActivity games = follow(game, GamesActivity.class);
		// Opening the list leaves the game screen running underneath.
		assertFalse(game.isFinishing());
		// the list's reply comes within this test, not in the next one
		waitFor(() -> games.findViewById(R.id.hint).getVisibility() == View.GONE);
	}
}
