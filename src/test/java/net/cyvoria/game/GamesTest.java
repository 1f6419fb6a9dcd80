package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.cyvoria.game.business.games.activity.GamesActivity;
import net.cyvoria.game.business.games.model.Game;
import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GamesTest extends AppTestBase {

	@Test
	public void moreGamesListsTheServersGamesAndAdRowsAndATapOpensTheDownload() throws Exception {
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		game.findViewById(R.id.title_more).performClick();
		awaitRecord("app_game_click_tj", "\"code\":\"gdyx\"");
		GamesActivity games = follow(game, GamesActivity.class);

		View hint = games.findViewById(R.id.hint);
		waitFor(() -> hint.getVisibility() == View.GONE);
		ListView list = games.findViewById(R.id.game_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Road Tiles", ((Game) list.getAdapter().getItem(0)).name);
		assertEquals("Parking Rush", ((Game) list.getAdapter().getItem(1)).name);
		ListView ads = games.findViewById(R.id.ad_list);
		assertEquals("Night Racer", ((Game) ads.getAdapter().getItem(0)).name);

		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("Road Tiles", ((TextView) row.findViewById(R.id.game_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent download = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/apk/com.example.roadtiles.apk"));
		awaitRecord("app_game_click_tj", "\"clickId\":\"101\"");

		shadowOf(ads).populateItems();
		ads.getChildAt(0).findViewById(R.id.game_top_btn).performClick();
		assertTrue(shadowOf(games).getNextStartedActivity().getDataString().endsWith("/apk/com.example.nightracer.apk"));
		awaitRecord("app_game_click_tj", "\"clickId\":\"201\"");

		games.findViewById(R.id.game_back).performClick();
		assertTrue(games.isFinishing());
	}

	@Test
	public void withoutNetworkTheHintShowsTheErrorAndATapRetries() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
		TextView message = games.findViewById(R.id.errorMessage);
		waitFor(() -> games.getString(R.string.network_data_error).equals(message.getText().toString()));
		View hint = games.findViewById(R.id.hint);
		assertEquals(View.VISIBLE, games.findViewById(R.id.errorTips).getVisibility());

		shadowOf(network).setActiveNetworkInfo(connected);
		hint.performClick();
		waitFor(() -> hint.getVisibility() == View.GONE);
		assertEquals(2, ((ListView) games.findViewById(R.id.game_list)).getAdapter().getCount());
	}
}
