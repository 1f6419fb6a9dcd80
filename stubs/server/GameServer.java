/*
 * Game server stand-in (the game's real server can't be had here): a small JDK-only HTTP server on
 * this machine's loopback. It checks each request's token against its body, decodes the body
 * (Base64 of DES), and answers from catalog.txt beside it, from the scores posted to it and from
 * images it draws itself. Every statistic and score posted is printed as a line and kept in
 * RECORDS. Run: java server.GameServer [port], default 18081.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public class GameServer {
	/** The key the app codes its requests with (net.cyvoria.game.http.Base64). */
	private static final String DES_KEY = "YOUR_DES_KEY";
	private static final String API = "/gameApi/jf/";
	private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	/** Each statistic or score posted, as "path json", in the order it came. */
	public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;
	private final List<String[]> catalog = new ArrayList<String[]>();
	/** gameId -> imei -> {best score, users} */
	private final Map<String, Map<String, String[]>> scores = new HashMap<String, Map<String, String[]>>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
		System.out.println("game server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the stand-in once; later calls find it running. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		final GameServer handler = new GameServer();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	private GameServer() throws IOException {
		InputStream in = GameServer.class.getResourceAsStream("catalog.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				catalog.add(line.split("\t"));
			}
		}
		reader.close();
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/img/")) {
			reply(exchange, 200, "image/png", image(path));
			return;
		}
		if (!path.startsWith(API) || !"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String query = exchange.getRequestURI().getQuery();
		if (query == null || !query.equals("token=" + md5(body))) {
			reply(exchange, 403, "application/json", "{\"retCode\":0}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String json = decode(body);
		Map<String, String> request = fields(json);
		String call = path.substring(API.length());
		String answer;
		switch (call) {
		case "gameType_sdk/moreGame":
			answer = "{\"retCode\":1,\"data\":{\"ad\":" + games("promo", base) + ",\"splitpage\":{\"list\":"
					+ games("game", base) + "}}}";
			break;
		case "gameType_sdk/ad":
			answer = "{\"retCode\":1,\"data\":{\"1\":" + ads("banner", base) + ",\"2\":" + ads("full", base)
					+ ",\"3\":" + ads("insert", base) + "}}";
			break;
		case "app_game_sdk/findRank":
			answer = rank(request);
			break;
		case "app_game_sdk/appGameRank":
			recordScore(request);
			answer = record(call, json);
			break;
		case "app_game_sdk/app_ad":
		case "app_game_sdk/app_game_click_tj":
		case "app_game_sdk/singleGameCount":
			answer = record(call, json);
			break;
		default:
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static String record(String call, String json) {
		System.out.println("stand-in got " + call + " " + json);
		RECORDS.add(call + " " + json);
		return "{\"retCode\":1}";
	}

	private String games(String kind, String base) {
		return rows(kind, row -> pair("ids", row[1]) + ','
				+ pair("icon", base + "/img/icon" + row[1] + ".png") + ','
				+ pair("name", row[2]) + ','
				+ pair("description", row[4]) + ','
				+ pair("downloadnum", String.valueOf(row[1].hashCode() % 97 * 100)) + ','
				+ pair("advertiseimg", base + "/img/promo" + row[1] + ".png") + ','
				+ pair("size", "4.2M") + ','
				+ pair("packagename", row[3]) + ','
				+ pair("downloadurl", base + "/apk/" + row[3] + ".apk"));
	}

	private String ads(String kind, String base) {
		return rows(kind, row -> pair("ids", row[1]) + ','
				+ pair("image", base + "/img/ad" + row[1] + ".png") + ','
				+ pair("adurl", base + "/ad/" + row[1]) + ','
				+ pair("pkey", kind + row[1]));
	}

	/** A JSON array of one object for each catalog row of the kind. */
	private String rows(String kind, Function<String[], String> fields) {
		StringBuilder sb = new StringBuilder("[");
		for (String[] row : catalog) {
			if (row[0].equals(kind)) {
				sb.append(sb.length() > 1 ? "," : "").append('{').append(fields.apply(row)).append('}');
			}
		}
		return sb.append(']').toString();
	}

	private synchronized void recordScore(Map<String, String> request) {
		Map<String, String[]> game = scores.computeIfAbsent(request.get("gameId"), k -> new HashMap<String, String[]>());
		String[] best = game.get(request.get("imei"));
		long score = Long.parseLong(request.get("scores"));
		if (best == null || Long.parseLong(best[0]) < score) {
			game.put(request.get("imei"), new String[] { String.valueOf(score), request.get("users") });
		}
	}

	/** Ranks every player of the game by best score; my ratio is the share of players below me. */
	private synchronized String rank(Map<String, String> request) {
		Map<String, String[]> game = scores.getOrDefault(request.get("gameId"), new HashMap<String, String[]>());
		List<Long> all = new ArrayList<Long>();
		for (String[] best : game.values()) {
			all.add(Long.parseLong(best[0]));
		}
		all.sort(Collections.reverseOrder());
		StringBuilder sb = new StringBuilder("{\"retCode\":1");
		String[] mine = game.get(request.get("imei"));
		if (mine != null) {
			long score = Long.parseLong(mine[0]);
			int rank = all.indexOf(score) + 1;
			int below = all.size() - all.lastIndexOf(score) - 1;
			sb.append(",\"myRank\":{").append(pair("rank", String.valueOf(rank))).append(',')
					.append(pair("scores", mine[0])).append(',')
					.append(pair("ratio", String.valueOf(below * 100 / all.size()))).append('}');
		}
		sb.append(",\"ranks\":[");
		for (int i = 0; i < all.size() && i < 10; i++) {
			sb.append(i > 0 ? "," : "").append('{')
					.append(pair("rank", String.valueOf(all.indexOf(all.get(i)) + 1))).append(',')
					.append(pair("scores", String.valueOf(all.get(i)))).append('}');
		}
		return sb.append("]}").toString();
	}

	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String decode(byte[] body) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
	}

	private static Map<String, String> fields(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Matcher m = PAIR.matcher(json);
		while (m.find()) {
			map.put(m.group(1), m.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"));
		}
		return map;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static String pair(String key, String value) {
		return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}
}
