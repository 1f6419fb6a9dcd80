/*
 * Fetches the game catalogue from the server and turns it into Game objects. getGames posts the
 * Base64.encodeByDES bytes of the caller's JSON and keeps the reply's "ad" array in adJsonArray.
 * It returns the listed games, minus this app's own package. getAds later builds Game objects,
 * with advertiseImg, from that kept array. Both methods write the shared mGameList, so getGames
 * must succeed before getAds, and the list each returns is replaced, not updated, by the next
 * call.
 */
package net.cyvoria.game.business.games.controller;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cyvoria.game.base.BaseEngine;
import net.cyvoria.game.business.games.model.Game;
import net.cyvoria.game.http.Base64;
import net.cyvoria.game.http.HttpHelper;
import net.cyvoria.game.http.protocol.GameProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine extends BaseEngine
{
    private Context mContext;

    public GameEngine(Context context)
    {
        mContext = context;
    }

    private JSONArray adJsonArray;
    private List<Game> mGameList = null;

    /**
     * Reads the adJsonArray left by the last successful getGames; it is null before that, or when
     * the reply had no "ad" array. Unlike the game list, no package is filtered out here.
     */
    public List<Game> getAds()
    {
        mGameList = new ArrayList<Game>();
        for (int i = 0; i < adJsonArray.length(); i++)
        {
            JSONObject modelObj = adJsonArray.optJSONObject(i);
            Game game = new Game();
            game.id = modelObj.optString("ids");
            game.icon = modelObj.optString("icon");
            game.name = modelObj.optString("name");
            game.desc = modelObj.optString("description");
            game.count = modelObj.optString("downloadnum");
            game.advertiseImg = modelObj.optString("advertiseimg");
            game.size = modelObj.optString("size");
            game.packageName = modelObj.optString("packagename");
            game.apkUrl = modelObj.optString("downloadurl");
            mGameList.add(game);
        }
        return mGameList;
    }

    public List<Game> getGames(String jsonStr)
    {
        byte[] postData = Base64.encodeByDES(jsonStr);
        String response = HttpHelper.doPost(mContext, GameProtocol.getAllGame(postData), null, postData);

        // An empty reply returns mGameList unchanged: null before any call, otherwise whatever the
        // last getGames or getAds built.
        if (TextUtils.isEmpty(response))
        {
            return mGameList;
        }

        try
        {
            // Reset before parsing, so a retCode other than 1 gives an empty list and a
            // JSONException gives the games read up to the error.
            mGameList = new ArrayList<Game>();

            JSONObject json = new JSONObject(response);

            if (json.optInt("retCode") == 1)
            {
                // data is read as a string and parsed again, so it may arrive as a nested object
                // or as JSON text; splitpage is handled the same way.
                JSONObject jsonObj = new JSONObject(json.optString("data"));
                adJsonArray = jsonObj.optJSONArray("ad");
                JSONObject dataObj = new JSONObject(jsonObj.optString("splitpage"));
                JSONArray typeArray = dataObj.optJSONArray("list");

                for (int i = 0; i < typeArray.length(); i++)
                {
                    JSONObject modelObj = typeArray.optJSONObject(i);
                    Game game = new Game();
                    game.id = modelObj.optString("ids");
                    game.icon = modelObj.optString("icon");
                    game.name = modelObj.optString("name");
                    game.desc = modelObj.optString("description");
                    game.count = modelObj.optString("downloadnum");
                    game.size = modelObj.optString("size");
                    game.packageName = modelObj.optString("packagename");
                    game.apkUrl = modelObj.optString("downloadurl");
                    // Leave out this app itself
                    if (!game.packageName.equalsIgnoreCase(mContext.getPackageName()))
                    {
                        mGameList.add(game);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mGameList;
    }
}
