/*
 * Shows the leaderboard: onCreate wires the views, then startGet runs a GetRankTask. Its
 * background step asks the rank engine for a Rank, and its result fills the player's own row and
 * the list. mHintView covers the screen while loading or on error, and tapping it calls startGet
 * again. The share button opens a SharePopupWindow that onResume dismisses.
 */
package net.cyvoria.game.business.rank.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.cyvoria.game.R;
import net.cyvoria.game.base.EngineFactory;
import net.cyvoria.game.business.rank.adapter.RankAdapter;
import net.cyvoria.game.business.rank.model.Rank;
import net.cyvoria.game.business.share.SharePopupWindow;
import net.cyvoria.game.util.CommonUtils;
import net.cyvoria.game.view.HintView;

public class RankActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		initView();
		startGet();
	}

	private ImageView back;
	private TextView myNum;
	private TextView myPlaceLabel;
	private TextView myScore;
	private TextView share;
	private SharePopupWindow sharePop;
	private ListView rankList;
	private RankAdapter rankAdapter;
	private HintView mHintView;
	private GetRankTask mRankTask;

	private void initView()
	{
		back = findViewById(R.id.rank_back);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		mHintView = findViewById(R.id.hint);
		mHintView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startGet();
			}
		});
		myNum = findViewById(R.id.rank_mynum);
		myScore = findViewById(R.id.rank_myscore);
		myPlaceLabel = findViewById(R.id.rank_th);
		rankList = findViewById(R.id.rank_list);
		share = findViewById(R.id.rank_share);
		share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A new popup is built on each tap and replaces the reference that onResume later
				// dismisses.
				sharePop = new SharePopupWindow(RankActivity.this);
				sharePop.showShareWindow();
				sharePop.showAtLocation(view, Gravity.BOTTOM, 0, -1000);
			}
		});
	}

	private void startGet()
	{
		// Without a network no task starts; DATA_ERROR stays up until a tap on the hint view
		// retries.
		if (CommonUtils.isNetworkReady(getApplicationContext()))
		{
			mHintView.showByModel(HintView.HINT_MODE.LOADING);
			// Cancelling the running task first means its onPostExecute is not called, so a slow
			// earlier reply cannot overwrite the newer one.
			if (mRankTask != null)
			{
				mRankTask.cancel(true);
				mRankTask = null;
			}
			mRankTask = new GetRankTask();
			mRankTask.execute();
		}
		else
		{
			mHintView.showByModel(HintView.HINT_MODE.DATA_ERROR);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// sharePop is never cleared, so every later resume dismisses it again and applies
		// backgroundAlpha(1).
		if (sharePop != null)
		{
			sharePop.dismiss();
			sharePop.backgroundAlpha(1);
		}
	}

	/**
	 * execute() passes no parameters and no progress is published; only the Rank result is used.
	 */
	private class GetRankTask extends AsyncTask<String, Rank, Rank>
	{
		@Override
		protected void onPostExecute(Rank rank)
		{
			if (rank != null)
			{
				// The player's own row is restyled only when both rank and score arrived.
				// Otherwise the layout's default text stays and myPlaceLabel stays hidden.
				if (!TextUtils.isEmpty(rank.num) && !TextUtils.isEmpty(rank.score))
				{
					myNum.setTextColor(Color.parseColor("#f245ff"));
					myNum.setTextSize(28);
					myNum.setText(rank.num);
					myNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					myNum.getPaint().setFakeBoldText(true);
					// Fills R.string.rank_score with the score plus unit and the ratio plus a
					// percent sign, e.g. score "120" and ratio "35" give "120" followed by the
					// unit, and "35%".
					myScore.setText(String.format(getString(R.string.rank_score), rank.score + getString(R.string.rank_unit), rank.rate +
							"%"));
					myPlaceLabel.setVisibility(View.VISIBLE);
				}
				// With a null or empty list no adapter is set, so a retry keeps whatever list was
				// shown before.
				if (rank.rankList != null && rank.rankList.size() > 0)
				{
					rankAdapter = new RankAdapter(RankActivity.this, rank.rankList);
					rankList.setAdapter(rankAdapter);
				}
				mHintView.showByModel(HintView.HINT_MODE.HINDDEN);
			}
			else
			{
				mHintView.showByModel(HintView.HINT_MODE.DATA_ERROR);
			}
		}

		@Override
		protected Rank doInBackground(String... params)
		{
			return EngineFactory.getRankEngine(getApplicationContext()).getRank();
		}
	}

}
