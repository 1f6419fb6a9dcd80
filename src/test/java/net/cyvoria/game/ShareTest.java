/*
 * Opens the rank board's share popup and checks the five platform rows. For a chosen platform it
 * checks the report code, the shared title and the result toast. The window dims to half alpha
 * while the popup shows and returns to full when the popup closes, whether by a choice or by
 * cancel. sharedTitle reads the title back from the log messages the share call writes.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.cyvoria.game.business.rank.activity.RankActivity;
import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {

	private static PopupWindow openShare(RankActivity rank) throws Exception {
		rank.findViewById(R.id.rank_share).performClick();
		// The popup is found through the application shadow, not the activity.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		assertEquals(0.5f, rank.getWindow().getAttributes().alpha, 0f);
		return share;
	}

	private static String sharedTitle(String platform) throws Exception {
		String[] title = new String[1];
		// Polls the share log tag for messages that start with the platform name and " share: ".
		// peek stores each match, so the last one is returned.
		waitFor(() -> ShadowLog.getLogsForTag("ShareSDK").stream().filter(log -> log.msg.startsWith(platform + " share: "))
				.peek(log -> title[0] = log.msg).count() > 0);
		return title[0];
	}

	@Test
	public void choosingAPlatformReportsItSharesTheRankTitleAndToastsTheResult() throws Exception {
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		PopupWindow share = openShare(rank);
		ListView platforms = share.getContentView().findViewById(R.id.share_list);
		shadowOf(platforms).populateItems();
		String[] names = new String[5];
		for (int i = 0; i < 5; i++) {
			names[i] = ((TextView) platforms.getChildAt(i).findViewById(R.id.share_title)).getText().toString();
		}
		assertEquals("[QZone, Sina Weibo, WeChat, WeChat Moments, Facebook]", java.util.Arrays.toString(names));

		// no score yet: the default title
		platforms.performItemClick(platforms.getChildAt(2), 2, 2);
		awaitRecord("app_game_click_tj", "\"code\":\"fxwx\"");
		assertTrue(sharedTitle("Wechat").contains("I am playing Car 2048, come and play!"));
		waitFor(() -> rank.getString(R.string.share_status_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1f, rank.getWindow().getAttributes().alpha, 0f);
		assertFalse(share.isShowing());

		// with a score: the title tells my rank
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		RankTest.bridge(game, "score|640|0|player");
		awaitRecord("appGameRank", "\"scores\":\"640\"");
		share = openShare(rank);
		platforms = share.getContentView().findViewById(R.id.share_list);
		shadowOf(platforms).populateItems();
		platforms.performItemClick(platforms.getChildAt(0), 0, 0);
		awaitRecord("app_game_click_tj", "\"code\":\"fxqqkj\"");
		assertTrue(sharedTitle("QZone").contains("with 640 points, can you beat me?"));
	}

	@Test
	public void cancelClosesThePopupAndRestoresTheBackground() throws Exception {
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		PopupWindow share = openShare(rank);
		share.getContentView().findViewById(R.id.tv_cancel).performClick();
		assertFalse(share.isShowing());
		assertEquals(1f, rank.getWindow().getAttributes().alpha, 0f);
	}
}
