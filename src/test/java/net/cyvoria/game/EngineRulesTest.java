/*
 * Drives the ad, game and rank engines with canned server replies. It checks how each engine turns
 * good, empty, refused and malformed replies into lists or Rank objects. replyWith swaps
 * HttpExecutor's static client for one routed through a loopback HttpServer acting as a proxy.
 * That server hands out the queued replies in order to the tested path and a bare retCode 1 to
 * every other path. stopProxy stops the server and clears the field after each test.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.cyvoria.game.business.advertise.controller.AdEngine;
import net.cyvoria.game.business.advertise.model.Adware;
import net.cyvoria.game.business.games.controller.GameEngine;
import net.cyvoria.game.business.games.model.Game;
import net.cyvoria.game.business.rank.activity.RankActivity;
import net.cyvoria.game.business.rank.controller.RankEngine;
import net.cyvoria.game.business.rank.model.Rank;
import net.cyvoria.game.http.HttpExecutor;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EngineRulesTest extends AppTestBase {
	private HttpServer server;
	/** The replies the server gives in turn to the tested call, each "status|body". */
	private final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<String>();

	/**
	 * Routes the app's HTTP client through a loopback proxy that gives the queued replies to
	 * requests for the path, and a plain success to the app's other calls.
	 */
	private void replyWith(final String path, String... queued) throws Exception {
		for (String reply : queued) {
			replies.add(reply);
		}
		// The server is built once per test instance. A later call only appends to the queue, so
		// replies from both calls are served in order by the same proxy.
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back below for the proxy
			// host.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				exchange.getRequestBody().readAllBytes();
				// Each request to the tested path takes the head of the queue, so the queue needs
				// one entry per such request. The split limit of 2 keeps any '|' inside the body
				// and turns "200|" into status 200 with an empty body.
				String[] reply = (exchange.getRequestURI().getPath().endsWith(path) ? replies.remove()
						: "200|{\"retCode\":1}").split("\\|", 2);
				byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
				// An empty body passes length 0, and HttpServer then answers chunked with no
				// bytes. This is the "no reply" case the tests use.
				exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost("127.0.0.1", server.getAddress().getPort()));
			// HTTP_CLIENT is static, so set takes null for the instance.
			httpClient().set(null, client);
		}
	}

	private static Field httpClient() throws Exception {
		Field field = HttpExecutor.class.getDeclaredField("HTTP_CLIENT");
		field.setAccessible(true);
		return field;
	}

	@After
	public void stopProxy() throws Exception {
		if (server != null) {
			server.stop(0);
			// Clearing the field means no proxied client outlives this test's server.
			httpClient().set(null, null);
		}
	}

	@Test
	public void adEngineSplitsTheThreeListsByKeyAndSkipsBadReplies() {
		AdEngine engine = new AdEngine(RuntimeEnvironment.getApplication());
		String reply = "{\"retCode\":1,\"data\":{\"1\":[{\"ids\":\"b1\",\"image\":\"i\",\"adurl\":\"u\",\"pkey\":\"k\"}],"
				+ "\"2\":[{\"ids\":\"f1\"},{\"ids\":\"f2\"}]}}";
		List<Adware> banners = engine.getBannerList(reply);
		assertEquals(1, banners.size());
		assertEquals("u", banners.get(0).getAdUrl());
		assertEquals("k", banners.get(0).getPkey());
		assertEquals("f2", engine.getFullList(reply).get(1).getIds());
		// Key 1 feeds the banners and key 2 feeds getFullList. The reply has no key for the insert
		// list, so that list is empty.
		assertEquals(0, engine.getInsertList(reply).size());

		// A retCode of 0, a missing retCode, non-JSON text and an empty string each leave the full
		// list at the two entries from the first reply.
		assertEquals(2, engine.getFullList("{\"retCode\":0,\"data\":{\"2\":[{\"ids\":\"f3\"}]}}").size());
		assertEquals(2, engine.getFullList("{\"data\":{\"2\":[{\"ids\":\"f3\"}]}}").size());
		assertEquals(2, engine.getFullList("not json").size());
		assertEquals(2, engine.getFullList("").size());
		// the lists are kept, so a second good reply adds to them
		assertEquals(4, engine.getFullList(reply).size());
	}

	@Test
	public void gameEngineKeepsItsListOnNoReplyAndEmptiesItOnABadOne() throws Exception {
		GameEngine engine = new GameEngine(RuntimeEnvironment.getApplication());
		String good = "200|{\"retCode\":1,\"data\":{\"ad\":[{\"ids\":\"9\",\"name\":\"Promo\"}],\"splitpage\":{\"list\":["
				+ "{\"ids\":\"1\",\"name\":\"Other\",\"packagename\":\"com.example.other\"},"
				+ "{\"ids\":\"2\",\"name\":\"Me\",\"packagename\":\"NET.CYVORIA.CAR2048\"}]}}}";
		// Six replies in order: empty, good, empty, retCode 0, good, then good but with data that
		// is not an object. The good reply lists two games, and the one whose package name is in
		// upper case is expected to be left out.
		replyWith("moreGame", "200|", good, "200|", "200|{\"retCode\":0}", good, "200|{\"retCode\":1,\"data\":\"oops\"}");
		assertNull(engine.getGames("{}"));
		List<Game> games = engine.getGames("{}");
		assertEquals(1, games.size());
		assertEquals("Other", games.get(0).name);
		assertEquals("Promo", engine.getAds().get(0).name);
		// The third, empty reply keeps the list from the second.
		assertEquals(1, engine.getGames("{}").size());
		assertEquals(0, engine.getGames("{}").size());
		// This good reply refills the list, so the zero below comes from the malformed data and
		// not from the earlier refusal.
		engine.getGames("{}");
		assertEquals(0, engine.getGames("{}").size());
	}

	@Test
	public void rankEngineOnNoBadAndPartialRepliesAndTheBoardRetries() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RankEngine engine = new RankEngine(app);
		// Four replies: empty, ranks but no myRank, refused, and myRank but no ranks.
		replyWith("findRank", "200|", "200|{\"retCode\":1,\"ranks\":[]}", "200|{\"retCode\":0}",
				"200|{\"retCode\":1,\"myRank\":{\"rank\":\"1\",\"scores\":\"10\",\"ratio\":\"0\"}}");
		assertNull(engine.getRank());
		Rank partial = engine.getRank();
		assertNull(partial.num);
		assertNull(partial.rankList);
		// A refusal still yields a Rank with num null, and it is a new object, not the earlier
		// one.
		Rank refused = engine.getRank();
		assertTrue(refused != partial && refused.num == null);
		// no one else ranked yet: no "ranks" array at all
		Rank alone = engine.getRank();
		assertEquals("1", alone.num);
		assertNull(alone.rankList);

		// The server already exists, so these replies are only queued. The board's first request
		// gets the empty one and shows the data error; the retry gets the full one.
		replyWith("findRank", "200|", "200|{\"retCode\":1,\"myRank\":{\"rank\":\"4\",\"scores\":\"80\",\"ratio\":\"25\"},\"ranks\":[]}");
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		View hint = rank.findViewById(R.id.hint);
		TextView message = rank.findViewById(R.id.errorMessage);
		waitFor(() -> rank.getString(R.string.network_data_error).equals(message.getText().toString()));
		hint.performClick();
		waitFor(() -> hint.getVisibility() == View.GONE);
		assertEquals("4", ((TextView) rank.findViewById(R.id.rank_mynum)).getText().toString());
		// Scores 80 and ratio 25 from the reply produce this line.
		assertEquals("80 points, ahead of 25% of players",
				((TextView) rank.findViewById(R.id.rank_myscore)).getText().toString());
	}
}
