/*
 * Sends HTTP GET and POST requests described by a Request through HttpURLConnection, and wraps the
 * status, encoding and body stream in a Response. execute picks the handler for the method. Each
 * handler retries up to the request's retry count, opens a connection through getURLConnection,
 * which may route through the system proxy on mobile data, and adds headers with fillHeader. The
 * single connection field is shared state: it holds the latest connection, whose input stream the
 * returned Response carries. close() disconnects that connection, and a second request on the same
 * executor replaces the field, so close() then reaches only the newer connection.
 */
package net.cyvoria.game.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.cyvoria.game.log.ILogger;
import net.cyvoria.game.log.LoggerFactory;

public class UrlExecutor implements IRequesterExecutor {

	private static final ILogger logger = LoggerFactory.getLogger("request");
	/**
	 * Latest connection opened by either handler; a successful return leaves it open so the
	 * Response body can be read, and only close() clears it.
	 */
	private HttpURLConnection connection;
	private Context mContext;
	/**
	 * Used as both the read and the connect timeout, in milliseconds (30 s), on every attempt.
	 */
	public static final int TIMEOUT = 30000;

	public UrlExecutor(Context context) {
		mContext = context;
	}

	/**
	 * Returns null for any method other than GET or POST, and also when every attempt of the
	 * chosen handler fails.
	 */
	@Override
	public Response execute(Request request) {
		Response response = null;
		switch (request.getRequestMethod()) {
		case Request.GET:
			response = doGetRequest(request);
			break;
		case Request.POST:
			response = doPostRequest(request);
			break;
		}
		return response;
	}

	/**
	 * Returns null at once for an empty URL, and null when all attempts fail; a retry count of
	 * zero or less makes no attempt. Any non-200 status is returned without a retry, with the code
	 * set but no content.
	 */
	private Response doGetRequest(Request request) {
		int responseCode = -1;
		String baseUrl = request.getUrl();
		String requestUrl = baseUrl;
		if (TextUtils.isEmpty(requestUrl)) {
			logger.e("do get request invaild，request url is null，please check");
			return null;
		}
		for (int i = 0; i < request.getRetryTimes(); i++) {
			try {
				// start from the bare url on every attempt
				requestUrl = baseUrl;
				long starttime = System.currentTimeMillis();
				if (null != request.getRequestParams()) {
					String params = HttpUtil.createGetParams(request
							.getRequestParams());
					if (!TextUtils.isEmpty(params))
						requestUrl += ("?" + params);
				}

				connection = getURLConnection(requestUrl,
						request.getConnProperty());
				connection.setRequestMethod("GET");
				connection.setReadTimeout(TIMEOUT);
				connection.setConnectTimeout(TIMEOUT);
				fillHeader(connection, request.getHeaderInfo());
				connection.connect();
				// The status code is stored here so the failure log can show it; it stays -1 when
				// the failure comes before this call.
				responseCode = connection.getResponseCode();

				String contentEncode = connection.getContentEncoding();

				Response response = new Response();
				response.setContentEncoding(contentEncode);
				response.setStatusCode(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					// The match is case-insensitive and by substring, so any Content-Encoding
					// containing "gzip" is unwrapped before the Response receives the stream.
					if (contentEncode != null
							&& contentEncode.toLowerCase().indexOf("gzip") != -1) {
						inputStream = new GZIPInputStream(inputStream);
					}
					response.setContent(inputStream);
				}

				// A slow request is only logged, not failed: 12500 ms is over the 10000 ms limit
				// and is reported as 12s by integer division.
				long timeCount = System.currentTimeMillis() - starttime;
				if (timeCount > 10000) {
					logger.e("request url[" + requestUrl + "] too long，time:"
							+ timeCount / 1000L + "s");
				}
				return response;
			} catch (Exception e) {
				// The failed connection is dropped before the next attempt, then the loop waits
				// one second and ignores an interrupted sleep.
				close();
				logger.e("request url error，url[" + requestUrl
						+ "]，responseCode[" + responseCode + "]，tryTime:"
						+ (i + 1), e);
				HttpUtil.printConnectInfo(mContext);
				try {
					Thread.sleep(1000);
				} catch (Exception e1) {
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same retry, status and body handling as the GET path, but sends the parameters as
	 * the request body and also records the content length.
	 */
	private Response doPostRequest(Request request) {
		int responseCode = -1;
		String requestUrl = request.getUrl();
		if (TextUtils.isEmpty(requestUrl)) {
			logger.e("do get request invaild，request url is null，please check");
			return null;
		}
		for (int i = 0; i < request.getRetryTimes(); i++) {
			try {
				long starttime = System.currentTimeMillis();
				connection = getURLConnection(requestUrl,
						request.getConnProperty());
				connection.setRequestMethod("POST");
				// Output has to be enabled before connect(), or getOutputStream is not allowed.
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setReadTimeout(TIMEOUT);
				connection.setConnectTimeout(TIMEOUT);
				fillHeader(connection, request.getHeaderInfo());
				connection.connect();

				// Encoded form parameters come first; raw post data is sent only when the
				// parameters give an empty string.
				String params = HttpUtil
						.createGetParams(request.getParamMap());

				if (TextUtils.isEmpty(params)) {
					if (!TextUtils.isEmpty(request.getPostData())) {
						params = request.getPostData();
					}
				}

				DataOutputStream outputStream = new DataOutputStream(
						connection.getOutputStream());
				// The body is sent as UTF-8 bytes, and the stream is closed before the status is
				// read.
				byte[] paramsData = params.getBytes("UTF-8");
				outputStream.write(paramsData);
				outputStream.flush();
				outputStream.close();

				responseCode = connection.getResponseCode();
				String contentEncode = connection.getContentEncoding();

				Response response = new Response();
				response.setContentEncoding(contentEncode);
				response.setStatusCode(responseCode);
				response.setContentLength(connection.getContentLength());

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					if (contentEncode != null
							&& contentEncode.toLowerCase().indexOf("gzip") != -1) {
						inputStream = new GZIPInputStream(inputStream);
					}
					response.setContent(inputStream);
				}
				long timeCount = System.currentTimeMillis() - starttime;
				if (timeCount > 10000) {
					logger.e("request url[" + requestUrl + "] too long，time:"
							+ timeCount / 1000L + "s");
				}
				return response;
			} catch (Exception e) {
				close();
				logger.e("request url error，url[" + requestUrl
						+ "]，responseCode[" + responseCode + "]，tryTime:"
						+ (i + 1), e);
				HttpUtil.printConnectInfo(mContext);
				try {
					Thread.sleep(1000);
				} catch (Exception e1) {
				}
			}
		}
		return null;
	}

	/**
	 * Opens a connection but does not connect it. An HTTP proxy is used only when the active
	 * network is mobile and the system reports a non-empty proxy host with a positive port;
	 * otherwise the default route is used.
	 */
	private HttpURLConnection getURLConnection(String url,
			Map<String, Object> conProperty)
			throws Exception {
		boolean useProxy = false;
		HttpURLConnection conn;
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		String proxyHost = Proxy.getHost(mContext);
		int proxyPort = Proxy.getPort(mContext);

		if (networkInfo != null
				&& (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				&& !TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
			useProxy = true;
		}

		if (useProxy) {
			java.net.Proxy p = new java.net.Proxy(
					java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
							proxyPort));
			conn = (HttpURLConnection) new URL(url).openConnection(p);
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}

		try {
			// Each connection property is set as a request header with its value turned into text,
			// so a null value is sent as "null"; errors are printed and the connection is still
			// returned.
			if (conn != null && conProperty != null && conProperty.size() > 0) {
				Set<String> keys = conProperty.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					conn.setRequestProperty(key, "" + conProperty.get(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return conn;

	}

	/**
	 * Copies every header entry onto the connection; any exception, such as one from a null map,
	 * is printed and stops further headers without failing the request.
	 */
	private void fillHeader(HttpURLConnection con, Map<String, String> headInfo) {

		try {
			Set<String> keys = headInfo.keySet();

			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				String value = headInfo.get(key);
				con.setRequestProperty(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects and forgets the latest connection, which ends any Response stream taken from it,
	 * so the body has to be read first; a second call does nothing.
	 */
	@Override
	public void close() {
		try {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
		}
	}
}
