package net.cyvoria.game.http;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.cyvoria.game.Constants;
import net.cyvoria.game.log.ILogger;
import net.cyvoria.game.log.LoggerFactory;
import net.cyvoria.game.util.AppInfoUtils;

import org.json.JSONObject;

public class HttpUtil {
	private static final ILogger logger = LoggerFactory.getLogger("HttpUtil");

	/**
	 * URL-encoded k=v pairs joined by "&", or "" for no params.
	 */
	public static String createGetParams(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * The params as one JSON object, "{}" for none.
	 */
	public static String parseParamsToJson(Map<String, String> params) {
		return params == null ? "{}" : new JSONObject(params).toString();
	}

	/**
	 * The device and app values sent as the header of every JSON request.
	 */
	public static Map<String, String> getCommonHeader(Context context) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("imei", Constants.IMEI);
		header.put("gameId", Constants.GAME_ID);
		header.put("channel", AppInfoUtils.getChannel(context));
		header.put("versionCode", String.valueOf(AppInfoUtils.getAppVersionCode(context)));
		header.put("versionName", AppInfoUtils.getAppVersionName(context));
		header.put("model", AppInfoUtils.getPhoneModel());
		header.put("osVersion", AppInfoUtils.getSysVersion());
		return header;
	}

	/**
	 * AES (ECB, PKCS5 padding) as Base64 text. The key's UTF-8 bytes are cut or zero-padded to 16.
	 */
	public static String encryptAES(byte[] data, String key) throws Exception {
		byte[] keyBytes = new byte[16];
		byte[] given = key.getBytes("UTF-8");
		System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return android.util.Base64.encodeToString(cipher.doFinal(data), android.util.Base64.NO_WRAP);
	}

	/**
	 * Logs the active network, to tell a failed request from a lost connection.
	 */
	public static void printConnectInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		logger.e("active network: " + manager.getActiveNetworkInfo());
	}
}
