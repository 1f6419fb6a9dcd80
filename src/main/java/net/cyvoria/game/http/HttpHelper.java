package net.cyvoria.game.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;

public class HttpHelper {

	/**
	 * The lower-case hex MD5 of the body; the server checks it against the body it gets.
	 */
	public static String getToken(byte[] srcData) {
		try {
			StringBuilder token = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(srcData)) {
				token.append(String.format("%02x", b));
			}
			return token.toString();
		} catch (Exception e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}

	/**
	 * Posts the body (or, without one, the params) and gives the reply text on HTTP 200, else
	 * null.
	 */
	public static String doPost(Context context, String url, Map<String, String> params, byte[] postData) {
		Request request = new Request(url, Request.POST);
		request.setRequestParams(params);
		request.setPostByteData(postData);
		Response response = new HttpExecutor(context).execute(request);
		if (response == null || response.getStatusCode() != 200 || response.getContent() == null) {
			return null;
		}
		try {
			InputStream is = response.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
