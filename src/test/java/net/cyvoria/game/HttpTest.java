package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.cyvoria.game.http.EncryHttpExecutor;
import net.cyvoria.game.http.EncryRequest;
import net.cyvoria.game.http.HttpExecutor;
import net.cyvoria.game.http.IRequesterExecutor;
import net.cyvoria.game.http.Request;
import net.cyvoria.game.http.Response;
import net.cyvoria.game.http.UrlExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpTest extends AppTestBase {
	private HttpServer server;
	private String base;
	/** Each request as "METHOD query|body", or "body|encryType" for the encrypted one. */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void echoServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "|" + body);
			byte[] reply = ("echo " + body).getBytes(StandardCharsets.UTF_8);
			if (exchange.getRequestURI().getPath().equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(zipped);
				gzip.write(reply);
				gzip.close();
				reply = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static Request request(String url, int method, Map<String, String> params, String text, byte[] bytes) {
		Request request = new Request(url, method);
		request.setRequestParams(params);
		request.setPostData(text);
		request.setPostByteData(bytes);
		return request;
	}

	private static String text(Response response) throws Exception {
		assertEquals(200, response.getStatusCode());
		InputStream in = response.getContent();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> params() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "road tiles");
		params.put("n", "2");
		return params;
	}

	private void getAndPost(IRequesterExecutor executor) throws Exception {
		assertEquals("echo ", text(executor.execute(request(base + "/get", Request.GET, params(), null, null))));
		assertTrue(seen.get(seen.size() - 1).startsWith("GET name=road+tiles&n=2|"));
		assertEquals("echo name=road+tiles&n=2", text(executor.execute(request(base + "/p", Request.POST, params(), null, null))));
		assertEquals("echo plain text", text(executor.execute(request(base + "/p", Request.POST, null, "plain text", null))));
		assertEquals("echo echo gzip", text(executor.execute(request(base + "/gzip", Request.POST, null, "echo gzip", null))));
	}

	@Test
	public void httpExecutorGetsAndPostsParamsTextBytesAndGzip() throws Exception {
		HttpExecutor executor = new HttpExecutor(RuntimeEnvironment.getApplication());
		getAndPost(executor);
		assertEquals("echo \u0001bytes", text(executor.execute(request(base + "/p", Request.POST, params(), null,
				"\u0001bytes".getBytes(StandardCharsets.UTF_8)))));
	}

	@Test
	public void urlExecutorGetsAndPosts() throws Exception {
		getAndPost(new UrlExecutor(RuntimeEnvironment.getApplication()));
	}

	/**
	 * A raw loopback server for the encrypted request: it answers "encryStatus: -1" to an
	 * encrypted body, with the header name in the case the app looks for.
	 */
	private int encryServer() throws Exception {
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				try (Socket client = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					int length = 0;
					String encryType = null;
					for (String line; !(line = in.readLine()).isEmpty();) {
						String[] header = line.split(": ", 2);
						if (header[0].equalsIgnoreCase("Content-Length")) {
							length = Integer.parseInt(header[1]);
						} else if (header[0].equals("encryType")) {
							encryType = header[1];
						}
					}
					char[] body = new char[length];
					for (int read = 0; read < length;) {
						read += in.read(body, read, length - read);
					}
					seen.add(new String(body) + "|" + encryType);
					String status = "1".equals(encryType) ? "encryStatus: -1\r\n" : "";
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + status
							+ "Content-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return socket.getLocalPort();
	}

	@Test
	public void encryRequestSendsAesEdataThenPlainWhenTheServerCannotDecrypt() throws Exception {
		EncryRequest request = new EncryRequest("http://127.0.0.1:" + encryServer() + "/encry");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("scores", "300");
		params.put("imei", "given-imei");
		request.setRequestParams(params);
		assertEquals("ok", text(new EncryHttpExecutor(RuntimeEnvironment.getApplication()).execute(request)));

		assertEquals(2, seen.size());
		String[] first = seen.get(0).split("\\|");
		String[] second = seen.get(1).split("\\|");
		assertEquals("1", first[1]);
		assertEquals("0", second[1]);
		String plain = URLDecoder.decode(second[0].substring("edata=".length()), "UTF-8");
		JSONObject json = new JSONObject(plain);
		assertEquals("300", json.getJSONObject("body").getString("scores"));
		assertEquals("given-imei", json.getJSONObject("header").getString("imei"));
		assertEquals(Constants.GAME_ID, json.getJSONObject("header").getString("gameId"));

		byte[] key = new byte[16];
		System.arraycopy("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 0, key, 0, 12);
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		String edata = URLDecoder.decode(first[0].substring("edata=".length()), "UTF-8");
		assertEquals(plain, new String(aes.doFinal(Base64.getDecoder().decode(edata)), StandardCharsets.UTF_8));
	}
}
