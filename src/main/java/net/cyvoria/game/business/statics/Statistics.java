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
		JSONObject json = newRecord();
		put(json, "time", time);
		put(json, "type", type);
		byte[] postData = Base64.encodeByDES(json.toString());
		post(RecordProtocol.getAppDataUrl(postData), postData);
	}

	/**
	 * code names the control ("gdyx", "phb", "fx..."); gameId is the game that was opened, if any.
	 */
	public void sendGameStatic(String code, String gameId) {
		JSONObject json = newRecord();
		put(json, "code", code);
		put(json, "clickId", gameId);
		byte[] postData = Base64.encodeByDES(json.toString());
		post(RecordProtocol.getRecordUrl(postData), postData);
	}

	/**
	 * type "1" an impression, "0" a click.
	 */
	public void sendAdStatic(String adId, String type) {
		JSONObject json = newRecord();
		put(json, "adId", adId);
		put(json, "type", type);
		byte[] postData = Base64.encodeByDES(json.toString());
		post(AdProtocol.recordAd(postData), postData);
	}

	public void sendRankStatic(String score, String type, String users) {
		JSONObject json = newRecord();
		put(json, "scores", score);
		put(json, "type", type);
		put(json, "users", users);
		byte[] postData = Base64.encodeByDES(json.toString());
		post(RankProtocol.recordRank(postData), postData);
	}

	private JSONObject newRecord() {
		JSONObject json = new JSONObject();
		put(json, "imei", Constants.IMEI);
		put(json, "gameId", Constants.GAME_ID);
		return json;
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
