/*
 * A screen listing games and promoted games, each opened through its apkUrl. onCreate wires the
 * two lists, the back button and the hint view, then calls startGet, which builds the request and
 * runs GetAllGamesTask to load games on a background thread. When that list is non-empty,
 * onPostExecute builds both adapters, taking the ad rows from the engine's getAds, and hides the
 * hint. Otherwise the hint shows an error, and tapping it retries.
 */
package net.cyvoria.game.business.games.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cyvoria.game.R;
import net.cyvoria.game.base.EngineFactory;
import net.cyvoria.game.business.games.adapter.AdAdapter;
import net.cyvoria.game.business.games.adapter.GameAdapter;
import net.cyvoria.game.business.games.model.Game;
import net.cyvoria.game.business.statics.Statistics;
import net.cyvoria.game.util.AppInfoUtils;
import net.cyvoria.game.util.CommonUtils;
import net.cyvoria.game.util.ImageUtils;
import net.cyvoria.game.view.HintView;

import org.json.JSONObject;

public class GamesActivity extends Activity {
	private GetAllGamesTask mGetGamesTask;
	private Context mContext;

	private ListView gameListView;
	private GameAdapter gameAdapter;
	private List<Game> gList;
	private ListView adListView;
	private AdAdapter adAdapter;

	private ImageView gameBack;
	private HintView mHintView;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_games);
		imageLoader = ImageUtils.getInstance();
		mContext = this;

		gameListView = findViewById(R.id.game_list);
		// Opens the row's apkUrl with ACTION_VIEW, then reports the game id; the report is sent
		// only once startActivity has returned without throwing.
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri uri = Uri.parse(gameAdapter.getItem(position).apkUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);
				Statistics.getInstance(mContext).sendGameStatic("", gameAdapter.getItem(position).id);
			}
		});
		adListView = findViewById(R.id.ad_list);
		// Behaves like the game list, but reads from adAdapter, which is set only after a load
		// succeeds.
		adListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Uri uri = Uri.parse(adAdapter.getItem(position).apkUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);
				Statistics.getInstance(mContext).sendGameStatic("", adAdapter.getItem(position).id);
			}
		});
		gameBack = findViewById(R.id.game_back);
		gameBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mHintView = findViewById(R.id.hint);
		// Tapping the hint starts a fresh request whatever mode it is showing.
		mHintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startGet(1);
			}
		});
		startGet(1);
	}

	/**
	 * Without a network, the error hint is shown and no task starts. Otherwise "os" is "1" for the
	 * "home" channel and the channel string itself for any other channel; for example, channel
	 * "xyz" sends {"os":"xyz"}.
	 */
	private void startGet(int pageNo) {
		if (CommonUtils.isNetworkReady(getApplicationContext())) {
			mHintView.showByModel(HintView.HINT_MODE.LOADING);
			JSONObject json = new JSONObject();
			try {
				if (AppInfoUtils.getChannel(this).equals("home")) {
					json.put("os", "1");
				} else {
					json.put("os", AppInfoUtils.getChannel(this));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Once a running task is cancelled, AsyncTask no longer calls its onPostExecute, so an
			// older reply cannot replace the adapters that the newer one sets.
			if (mGetGamesTask != null) {
				mGetGamesTask.cancel(true);
				mGetGamesTask = null;
			}

			mGetGamesTask = new GetAllGamesTask();
			mGetGamesTask.execute(json.toString());
		} else {
			mHintView.showByModel(HintView.HINT_MODE.DATA_ERROR);
		}

	}

	private class GetAllGamesTask extends AsyncTask<String, List<Game>, List<Game>> {

		@Override
		protected void onPostExecute(List<Game> list) {
			if (list != null && list.size() > 0) {
				gList = list;
				adAdapter = new AdAdapter(GamesActivity.this, EngineFactory.getAllGameEngine(getApplicationContext()).getAds(),
						imageLoader);
				adListView.setAdapter(adAdapter);
				gameAdapter = new GameAdapter(GamesActivity.this, list, imageLoader);
				gameListView.setAdapter(gameAdapter);
				mHintView.showByModel(HintView.HINT_MODE.HINDDEN);
			} else {
				mHintView.showByModel(HintView.HINT_MODE.DATA_ERROR);
			}
		}

		@Override
		protected List<Game> doInBackground(String... params) {
			// params[0] is the request JSON text built in startGet.
			return EngineFactory.getAllGameEngine(getApplicationContext()).getGames(params[0]);
		}
	}

}
