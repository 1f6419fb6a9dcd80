/*
 * Backs the share list with one text row per platform: the row count, each item and each row title
 * all come from one fixed array of string resource ids, and a row's position also serves as its
 * item id.
 */
package net.cyvoria.game.business.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cyvoria.game.R;

/**
 * The share list: one row per platform, in the order SharePopupWindow.share(position) reads.
 */
public class ShareAdapter extends BaseAdapter {
	private static final int[] PLATFORMS = { R.string.share_platform_qqzone, R.string.share_platform_sina,
			R.string.share_platform_wechat, R.string.share_platform_wechatMoments,
			R.string.share_platform_facebook };

	private Context mContext;

	public ShareAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return PLATFORMS.length;
	}

	@Override
	public Integer getItem(int position) {
		// Gives the string resource id, not the text itself.
		return PLATFORMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false because the list adds the row itself; a recycled
			// view is reused as is, and only its title is set again.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
		}
		((TextView) convertView.findViewById(R.id.share_title)).setText(PLATFORMS[position]);
		return convertView;
	}
}
