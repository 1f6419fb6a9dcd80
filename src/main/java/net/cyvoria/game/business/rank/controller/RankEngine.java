package net.cyvoria.game.business.rank.controller;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import net.cyvoria.game.Constants;
import net.cyvoria.game.base.BaseEngine;
import net.cyvoria.game.business.rank.model.Rank;
import net.cyvoria.game.http.Base64;
import net.cyvoria.game.http.HttpHelper;
import net.cyvoria.game.http.protocol.RankProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankEngine extends BaseEngine
{
	private Context mContext;

	public RankEngine(Context context)
	{
		mContext = context;
	}

	private Rank rank;

	/**
	 * Sends imei, gameId, type "0" and an empty users field. Returns the last parsed Rank when the
	 * response is empty, which is null before any success or after a reply that does not parse.
	 */
	public Rank getRank()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("imei", Constants.IMEI);
			json.put("gameId", Constants.GAME_ID);
			json.put("type", "0");
			json.put("users", "");
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		byte[] postData = Base64.encodeByDES(json.toString());
		String jsonStr = HttpHelper.doPost(mContext, RankProtocol.getRank(postData), null, postData);

		if (TextUtils.isEmpty(jsonStr))
		{
			return rank;
		}

		try
		{
			// A fresh Rank is made before parsing, so a retCode other than 1 returns an empty Rank
			// instead of null, and the activity hides the hint.
			rank = new Rank();

			JSONObject resultJson = new JSONObject(jsonStr);

			if (resultJson.optInt("retCode") == 1)
			{
				// Without "myRank", num and score stay null, and the activity skips the player's
				// own row.
				if (!TextUtils.isEmpty(resultJson.optString("myRank")))
				{
					JSONObject jsonObj = new JSONObject(resultJson.optString("myRank"));
					rank.num = jsonObj.optString("rank");
					rank.score = jsonObj.optString("scores");
					rank.rate = jsonObj.optString("ratio");
				}
				// A missing or empty "ranks" array, as when no one is ranked yet, leaves rankList
				// null.
				if (resultJson.optJSONArray("ranks") != null && resultJson.optJSONArray("ranks").length() > 0)
				{
					JSONArray rankArray = resultJson.optJSONArray("ranks");
					rank.rankList = new ArrayList<Rank>();
					for (int i = 0; i < rankArray.length(); i++)
					{
						JSONObject modelObj = rankArray.optJSONObject(i);
						Rank item = new Rank();
						item.num = modelObj.optString("rank");
						item.score = modelObj.optString("scores");
						rank.rankList.add(item);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// a reply that does not parse is no result, so the activity shows the error
			rank = null;
		}

		return rank;
	}
}
