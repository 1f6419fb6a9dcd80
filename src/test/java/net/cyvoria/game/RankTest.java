/*
 * Posts two scores through the game page's script bridge, one under a swapped IMEI. It then opens
 * the rank board from the game screen and checks the player's own rank line. It also checks the
 * first two rows of the top list, which carry the rank_one and rank_two backgrounds. bridge
 * reaches the object the page calls as android.set through the WebView shadow's registered
 * interface.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import net.cyvoria.game.business.rank.activity.RankActivity;
import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RankTest extends AppTestBase {

	/** What the game page calls: android.set(key). */
	static void bridge(RunGameActivity game, String key) throws Exception {
		Object android = shadowOf((WebView) game.findViewById(R.id.rungame_webview)).getJavascriptInterface("android");
		Method set = android.getClass().getMethod("set", String.class);
		// setAccessible lets the reflective call through even when the interface's class is not
		// public.
		set.setAccessible(true);
		set.invoke(android, key);
	}

	@Test
	public void aScoreFromTheGamePageShowsOnTheRankBoard() throws Exception {
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		String me = Constants.IMEI;
		// A different IMEI makes 900 a second player's score. Restoring it afterwards keeps the
		// player's 300 under the original id.
		Constants.IMEI = "rank-test-rival";
		bridge(game, "score|900|0|rival");
		awaitRecord("appGameRank", "\"scores\":\"900\"");
		Constants.IMEI = me;
		bridge(game, "score|300|0|player");
		awaitRecord("appGameRank", "\"scores\":\"300\"", "\"users\":\"player\"");

		game.findViewById(R.id.title_rank).performClick();
		awaitRecord("app_game_click_tj", "\"code\":\"phb\"");
		RankActivity rank = follow(game, RankActivity.class);
		View hint = rank.findViewById(R.id.hint);
		waitFor(() -> hint.getVisibility() == View.GONE);

		// With 900 ahead and 300 behind, the player is second and ahead of 0% of players.
		assertEquals("2", ((TextView) rank.findViewById(R.id.rank_mynum)).getText().toString());
		assertEquals(View.VISIBLE, rank.findViewById(R.id.rank_th).getVisibility());
		String myScore = ((TextView) rank.findViewById(R.id.rank_myscore)).getText().toString();
		assertTrue(myScore, myScore.startsWith("300 points") && myScore.contains(" 0%"));

		ListView top = rank.findViewById(R.id.rank_list);
		shadowOf(top).populateItems();
		TextView first = top.getChildAt(0).findViewById(R.id.rank_score);
		assertEquals("900 points", first.getText().toString());
		// The top rows show their place through the background drawable, with an empty number
		// text.
		assertEquals("", ((TextView) top.getChildAt(0).findViewById(R.id.rank_num)).getText().toString());
		assertEquals(R.drawable.rank_one, shadowOf(first.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.rank_two,
				shadowOf(top.getChildAt(1).findViewById(R.id.rank_score).getBackground()).getCreatedFromResId());

		rank.findViewById(R.id.rank_back).performClick();
		assertTrue(rank.isFinishing());
	}
}
