/*
 * Binds each Rank in the list to an item_rank row, reusing recycled rows through a ViewHolder kept
 * in the view tag. Ranks "1" to "3" show a medal background with no number; every other rank shows
 * its number on a plain background.
 */
package net.cyvoria.game.business.rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cyvoria.game.R;
import net.cyvoria.game.business.rank.model.Rank;

public class RankAdapter extends BaseAdapter
{
	List<Rank> mRankList;
	Context mContext;
	public int status;

	public RankAdapter(Context context, List<Rank> rankList)
	{
		mRankList = rankList;
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return mRankList.size();
	}

	@Override
	public Rank getItem(int position)
	{
		return mRankList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Rank rank = mRankList.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rank, null);
			holder.num = convertView.findViewById(R.id.rank_num);
			holder.score = convertView.findViewById(R.id.rank_score);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch sets both the number text and the background, because a recycled row from a
		// medal position would otherwise keep its medal. An empty num, which optString gives when
		// rank is missing, takes the default branch.
		switch (rank.num)
		{
			case "1":
				holder.num.setText("");
				holder.score.setBackgroundResource(R.drawable.rank_one);
				break;
			case "2":
				holder.num.setText("");
				holder.score.setBackgroundResource(R.drawable.rank_two);
				break;
			case "3":
				holder.num.setText("");
				holder.score.setBackgroundResource(R.drawable.rank_three);
				break;
			default:
				holder.num.setText(rank.num);
				holder.score.setBackgroundResource(R.drawable.rank_other);
				break;
		}
		holder.score.setText(rank.score + mContext.getString(R.string.rank_unit));
		return convertView;
	}

	class ViewHolder
	{
		TextView num;
		TextView score;
	}
}
