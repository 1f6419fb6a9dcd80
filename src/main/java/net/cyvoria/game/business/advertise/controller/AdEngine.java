/*
 * Fetches the advertising configuration from the server and splits it into three lists of Adware.
 * getAds posts a fixed request, keeps the reply in shared preferences under "gameAd" and returns
 * it. The caller then passes that text to getFullList, getBannerList or getInsertList, each of
 * which reads its own key of the reply's data object and appends to its own list field for as long
 * as the engine lives.
 */
package net.cyvoria.game.business.advertise.controller;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cyvoria.game.base.BaseEngine;
import net.cyvoria.game.business.advertise.model.Adware;
import net.cyvoria.game.http.Base64;
import net.cyvoria.game.http.HttpHelper;
import net.cyvoria.game.http.protocol.AdProtocol;
import net.cyvoria.game.util.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEngine extends BaseEngine {
	Context mContext;
	/**
	 * Filled from data key "2". The only change any shown code makes is add, so entries from every
	 * earlier getFullList call remain.
	 */
	private List<Adware> fullList = new ArrayList<Adware>();
	private List<Adware> bannerList = new ArrayList<Adware>();
	private List<Adware> insertList = new ArrayList<Adware>();

	public AdEngine(Context context) {
		mContext = context;
	}

	/**
	 * Returns the raw reply text, or an empty string when doPost gives null; the parsers treat
	 * that empty string as having no ads.
	 */
	public String getAds() {
		String result = "";

		JSONObject json = new JSONObject();
		try {
			json.put("os", "1");
			json.put("type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same encoded bytes go both to AdProtocol.getAd and as the body of the post.
		byte[] postData = Base64.encodeByDES(json.toString());

		String jsonStr = HttpHelper.doPost(mContext, AdProtocol.getAd(postData), null, postData);
		if (jsonStr == null) {
			result = "";
		} else {
			// The reply is stored first and then read back, so the returned value is whatever the
			// store now holds under "gameAd".
			SharePreferenceUtil.setString(mContext, "gameAd", jsonStr);
			result = SharePreferenceUtil.getString(mContext, "gameAd");
		}
		return result;

	}

	/**
	 * For null or empty input, nothing is added. A missing "data" field yields "" and a
	 * JSONException, which is printed and leaves the list as it was. For example
	 * {"retCode":1,"data":{"2":[{"adurl":"u","ids":"7","image":"i","pkey":"k"}]}} appends one
	 * Adware with those four values.
	 */
	public List<Adware> getFullList(String jsonStr) {

		if (TextUtils.isEmpty(jsonStr)) {

		} else {

			try {
				JSONObject json = new JSONObject(jsonStr);
				// Any other retCode leaves the list unchanged, and so does a missing one, since
				// optInt gives 0.
				if (json.optInt("retCode") == 1) {
					JSONObject jsonData = new JSONObject(json.optString("data"));
					JSONArray typeArray = jsonData.optJSONArray("2");
					if (typeArray != null && typeArray.length() > 0) {
						for (int i = 0; i < typeArray.length(); i++) {
							JSONObject modelObj = typeArray.optJSONObject(i);
							Adware ad = new Adware();
							ad.setAdUrl(modelObj.optString("adurl"));
							ad.setIds(modelObj.optString("ids"));
							ad.setImage(modelObj.optString("image"));
							ad.setPkey(modelObj.optString("pkey"));
							fullList.add(ad);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return fullList;

	}

	/**
	 * Parses as getFullList does, but reads the array under data key "1".
	 */
	public List<Adware> getBannerList(String jsonStr) {

		if (TextUtils.isEmpty(jsonStr)) {

		} else {
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (json.optInt("retCode") == 1) {
					JSONObject jsonData = new JSONObject(json.optString("data"));
					JSONArray typeArray = jsonData.optJSONArray("1");
					if (typeArray != null && typeArray.length() > 0) {
						for (int i = 0; i < typeArray.length(); i++) {
							JSONObject modelObj = typeArray.optJSONObject(i);
							Adware ad = new Adware();
							ad.setAdUrl(modelObj.optString("adurl"));
							ad.setIds(modelObj.optString("ids"));
							ad.setImage(modelObj.optString("image"));
							ad.setPkey(modelObj.optString("pkey"));
							bannerList.add(ad);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bannerList;

	}

	/**
	 * Parses as the other two do, reading data key "3"; the returned object is the field itself,
	 * so later calls change the list a caller already holds.
	 */
	public List<Adware> getInsertList(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {

		} else {
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (json.optInt("retCode") == 1) {
					JSONObject jsonData = new JSONObject(json.optString("data"));
					JSONArray typeArray = jsonData.optJSONArray("3");
					if (typeArray != null && typeArray.length() > 0) {
						for (int i = 0; i < typeArray.length(); i++) {
							JSONObject modelObj = typeArray.optJSONObject(i);
							Adware ad = new Adware();
							ad.setAdUrl(modelObj.optString("adurl"));
							ad.setIds(modelObj.optString("ids"));
							ad.setImage(modelObj.optString("image"));
							ad.setPkey(modelObj.optString("pkey"));
							insertList.add(ad);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return insertList;
	}

}
