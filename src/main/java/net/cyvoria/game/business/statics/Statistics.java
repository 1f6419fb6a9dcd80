package net.cyvoria.game.business.statics;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.cyvoria.game.Constants;
import net.cyvoria.game.http.Base64;
import net.cyvoria.game.http.HttpHelper;
import net.cyvoria.game.http.protocol.AdProtocol;
import net.cyvoria.game.http.protocol.RankProtocol;
import net.cyvoria.game.http.protocol.RecordProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends app data, clicks, ad events and scores to the server, one at a time off the UI thread.
 */
public class Statistics {

	private static Statistics instance;

	private final Context mContext;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private Statistics(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized Statistics getInstance(Context context) {
		if (instance == null) {
			instance = new Statistics(context);
		}
		return instance;
	}

	/**
	 * type "0" install, "2" upgrade, "3" resume, "4" play time (time in minutes).
	 */
	public void sendAppDataStatic(String time, String type) {
		byte[] postData = record("time", time, "type", type);
		post(RecordProtocol.getAppDataUrl(postData), postData);
	}

	/**
	 * code names the control ("gdyx", "phb", "fx..."); gameId is the game that was opened, if any.
	 */
	public void sendGameStatic(String code, String gameId) {
		byte[] postData = record("code", code, "clickId", gameId);
		post(RecordProtocol.getRecordUrl(postData), postData);
	}

	/**
	 * type "1" an impression, "0" a click.
	 */
	public void sendAdStatic(String adId, String type) {
		byte[] postData = record("adId", adId, "type", type);
		post(AdProtocol.recordAd(postData), postData);
	}

	public void sendRankStatic(String score, String type, String users) {
		byte[] postData = record("scores", score, "type", type, "users", users);
		post(RankProtocol.recordRank(postData), postData);
	}

	/**
	 * This device and game, then the given key and value pairs, coded for the server.
	 */
	private static byte[] record(String... pairs) {
		JSONObject json = new JSONObject();
		put(json, "imei", Constants.IMEI);
		put(json, "gameId", Constants.GAME_ID);
		for (int i = 0; i < pairs.length; i += 2) {
			put(json, pairs[i], pairs[i + 1]);
		}
		return Base64.encodeByDES(json.toString());
	}

	private static void put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void post(final String url, final byte[] postData) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.doPost(mContext, url, null, postData);
			}
		});
	}
}
