/*
 * Checks the more-games screen from end to end: opening it from the game screen, listing the
 * server's games and ad rows, and opening downloads from both lists. It also checks the retry
 * after a network failure, and the adapters' download threads reporting progress on their buttons
 * before starting the installer. Network state is set through the ConnectivityManager shadow. The
 * download test serves its files from its own loopback HttpServer.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cyvoria.game.business.games.activity.GamesActivity;
import net.cyvoria.game.business.games.adapter.AdAdapter;
import net.cyvoria.game.business.games.adapter.GameAdapter;
import net.cyvoria.game.business.games.model.Game;
import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GamesTest extends AppTestBase {

	@Test
	public void moreGamesListsTheServersGamesAndAdRowsAndATapOpensTheDownload() throws Exception {
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		game.findViewById(R.id.title_more).performClick();
		// Tapping the title's more button is expected to record code gdyx before the games screen
		// starts.
		awaitRecord("app_game_click_tj", "\"code\":\"gdyx\"");
		GamesActivity games = follow(game, GamesActivity.class);

		View hint = games.findViewById(R.id.hint);
		// The hint hides once the lists have loaded, so the adapters are read only after that.
		waitFor(() -> hint.getVisibility() == View.GONE);
		ListView list = games.findViewById(R.id.game_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Road Tiles", ((Game) list.getAdapter().getItem(0)).name);
		assertEquals("Parking Rush", ((Game) list.getAdapter().getItem(1)).name);
		ListView ads = games.findViewById(R.id.ad_list);
		assertEquals("Night Racer", ((Game) ads.getAdapter().getItem(0)).name);

		// populateItems lays out the rows so their child views can be read and clicked.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("Road Tiles", ((TextView) row.findViewById(R.id.game_name)).getText().toString());
		// Tapping a game row opens its APK link through a view intent and records that game's
		// click id, 101.
		list.performItemClick(row, 0, 0);
		Intent download = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/apk/com.example.roadtiles.apk"));
		awaitRecord("app_game_click_tj", "\"clickId\":\"101\"");

		shadowOf(ads).populateItems();
		// The ad row is opened through its game_top_btn view, which records click id 201.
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
		// The active network is saved so it can be restored before the retry.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
		TextView message = games.findViewById(R.id.errorMessage);
		waitFor(() -> games.getString(R.string.network_data_error).equals(message.getText().toString()));
		View hint = games.findViewById(R.id.hint);
		// Without a network, the error tips show under the message.
		assertEquals(View.VISIBLE, games.findViewById(R.id.errorTips).getVisibility());

		shadowOf(network).setActiveNetworkInfo(connected);
		// With the network back, tapping the hint loads the list again.
		hint.performClick();
		waitFor(() -> hint.getVisibility() == View.GONE);
		assertEquals(2, ((ListView) games.findViewById(R.id.game_list)).getAdapter().getCount());
	}

	@Test
	public void aDownloadShowsItsProgressThenOpensTheInstaller() throws Exception {
		// a 22 MB file, sent with its length at /sized/ and without it elsewhere
		final byte[] apk = new byte[22 * 1024 * 1024];
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", exchange -> {
			// Length 0 makes HttpServer send the body chunked, so only the /sized/ file gives the
			// client its total size.
			exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().startsWith("/sized/") ? apk.length : 0);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		files.start();
		try {
			GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
			View hint = games.findViewById(R.id.hint);
			waitFor(() -> hint.getVisibility() == View.GONE);
			final List<String> shown = new ArrayList<String>();
			final List<Thread> enabledOn = new ArrayList<Thread>();
			TextView[] buttons = new TextView[2];
			for (int i = 0; i < buttons.length; i++) {
				// a button on the screen that notes each text it shows and the thread that enables it
				buttons[i] = new TextView(games) {
					@Override
					public void setText(CharSequence text, BufferType type) {
						shown.add(String.valueOf(text));
						super.setText(text, type);
					}

					@Override
					public void setEnabled(boolean enabled) {
						enabledOn.add(Thread.currentThread());
						super.setEnabled(enabled);
					}
				};
				games.addContentView(buttons[i], new ViewGroup.LayoutParams(1, 1));
			}
			ListView list = games.findViewById(R.id.game_list);
			ListView ads = games.findViewById(R.id.ad_list);
			String base = "http://127.0.0.1:" + files.getAddress().getPort();
			// DownloadThread is an inner class of each adapter, so it is built through the adapter
			// instance. One download has a known length and the other has none.
			Thread[] downloads = { ((GameAdapter) list.getAdapter()).new DownloadThread(buttons[0], download(base + "/sized/a.apk")),
					((AdAdapter) ads.getAdapter()).new DownloadThread(buttons[1], download(base + "/b.apk")) };
			for (Thread download : downloads) {
				download.start();
				// Each download is joined and the main looper idled, so the UI work it posted runs
				// before the installer intent is checked.
				download.join();
				shadowOf(Looper.getMainLooper()).idle();
				Intent install = shadowOf(games).getNextStartedActivity();
				assertEquals("application/vnd.android.package-archive", install.getType());
			}
			assertEquals(0, ShadowToast.shownToastCount());
			// Four enable calls in all, two per download, each on the main thread.
			assertEquals(Collections.nCopies(4, Looper.getMainLooper().getThread()), enabledOn);
			assertTrue(shown.contains("100%"));
			for (String text : shown) {
				// Every percentage text must be a whole number from 0 to 100 with no leading zero,
				// such as 7% or 100%.
				assertTrue(text, !text.endsWith("%") || text.matches("([0-9]|[1-9][0-9]|100)%"));
			}
		} finally {
			files.stop(0);
		}
	}

	private static Game download(String url) {
		Game game = new Game();
		game.apkUrl = url;
		// apkName is the text after the last slash, so base + "/sized/a.apk" gives "a.apk".
		game.apkName = url.substring(url.lastIndexOf('/') + 1);
		return game;
	}
}
