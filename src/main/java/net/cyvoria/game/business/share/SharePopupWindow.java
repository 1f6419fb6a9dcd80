/*
 * Bottom popup that lets the player share the game to one of five social platforms through
 * ShareSDK. showShareWindow dims the host activity's window to half opacity and fills a list from
 * ShareAdapter. Tapping a row dismisses the popup, cancels any pending rank fetch and starts
 * GetRankTask, which loads the player's rank off the main thread, builds shareParams with a
 * rank-based or default title, and then calls share with the tapped position. Each platform
 * reports back through myPlatformActionListener, which toasts the outcome on the UI thread,
 * restores full opacity and dismisses the popup. The context passed in must be an Activity, since
 * its window is changed directly.
 */
package net.cyvoria.game.business.share;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import net.cyvoria.game.R;
import net.cyvoria.game.base.EngineFactory;
import net.cyvoria.game.business.rank.model.Rank;
import net.cyvoria.game.business.statics.Statistics;
import net.cyvoria.game.util.PropertiesUtil;

public class SharePopupWindow extends PopupWindow {

	/**
	 * Built only by initShareParams, which GetRankTask runs just before share, so every share path
	 * reads params made for the current tap.
	 */
	private Platform.ShareParams shareParams;
	private Context context;
	/**
	 * At most one rank fetch is tracked; a new tap replaces it.
	 */
	private GetRankTask mRankTask;
	public SharePopupWindow(Context cx) {
		context = cx;
	}

	// 显示分享对话框
	public void showShareWindow() {
		backgroundAlpha(0.5f);
		// Inflated with no parent; the popup's own width, height and style set below supply the
		// layout.
		View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
		ListView listView = view.findViewById(R.id.share_list);
		ShareAdapter share = new ShareAdapter(context);
		listView.setAdapter(share);

		TextView tv_cancel = view.findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backgroundAlpha(1f);
				dismiss();
			}
		});
		this.setContentView(view);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.PopupAnimation);
		// Focusable so the popup takes focus while shown, which lets the back key dismiss it.
		this.setFocusable(true);
		// The listener receives this popup so it can dismiss it on a tap.
		listView.setOnItemClickListener(new ShareItemClickListener(this));
	}

	// 控制弹出窗体后面背景的透明度
	public void backgroundAlpha(float bgAlpha) {
		// Casts the constructor's context to Activity; any other Context type throws
		// ClassCastException here.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Maps the tapped position to a platform: 0 QZone, 1 SinaWeibo, 2 Wechat, 3 WechatMoments, 4
	 * Facebook. Each first reports its own Statistics code, and any other position shares nothing.
	 */
	private void share(int position) {
		switch (position) {
		case 0:
			Statistics.getInstance(context).sendGameStatic("fxqqkj", "");
			qzone();
			break;
		case 1:
			Statistics.getInstance(context).sendGameStatic("fxxlwb", "");
			shareToPlatform("SinaWeibo");
			break;
		case 2:
			Statistics.getInstance(context).sendGameStatic("fxwx", "");
			shareToPlatform("Wechat");
			break;
		case 3:
			Statistics.getInstance(context).sendGameStatic("fxwxpyq", "");
			shareToPlatform("WechatMoments");
			break;
		case 4:
			Statistics.getInstance(context).sendGameStatic("fxfacebook", "");
			facebook();
			break;
		default:
			break;
		}
	}
	
	/**
	 * QZone gets a copy of shareParams in which the page URL also serves as the title link and
	 * site URL.
	 */
	private void qzone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getUrl()); 			// 标题的超链接
		sp.setText(shareParams.getText());
		sp.setImageUrl(shareParams.getImageUrl());
		sp.setSite(shareParams.getTitle());
		sp.setSiteUrl(shareParams.getUrl());

		Platform qzone = ShareSDK.getPlatform (context, "QZone");
		qzone.setPlatformActionListener (new myPlatformActionListener());
		// 执行图文分享
		qzone.share(sp);
	}
	
	
	private void facebook() {
		Platform.ShareParams sp = new Platform.ShareParams();
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		// Title and text are left blank, so Facebook receives only the link, image and site
		// fields.
		sp.setTitle("");
		sp.setTitleUrl(shareParams.getUrl()); // 标题的超链接
		sp.setText("");
		sp.setImageUrl(shareParams.getImageUrl());
		sp.setSite(shareParams.getTitle());
		sp.setSiteUrl(shareParams.getUrl());

		Platform facebook = ShareSDK.getPlatform (context, "Facebook");
		facebook.setPlatformActionListener (new myPlatformActionListener());
		// 执行图文分享
		facebook.share(sp);
	}

	public void initShareParams(String title) {
		shareParams = new Platform.ShareParams();
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		shareParams.setTitle(title);
		shareParams.setText(context.getString(R.string.share_text));
		// Appends ?gg= and the current time in milliseconds. The two URLs are computed separately,
		// so they can differ by a millisecond.
		shareParams.setUrl(PropertiesUtil.get("shareurl")+"?gg="+System.currentTimeMillis());
		shareParams.setImageUrl(PropertiesUtil.get("shareimg"));
		shareParams.setSite(title);
		shareParams.setSiteUrl(PropertiesUtil.get("shareurl")+"?gg="+System.currentTimeMillis());
	}
	
	/**
	 * SinaWeibo and both Wechat targets take shareParams as is.
	 */
	private void shareToPlatform(String platform) {
		Platform pf = ShareSDK.getPlatform(context,platform);
		pf.setPlatformActionListener (new myPlatformActionListener());
		// 执行图文分享
		pf.share(shareParams);
	}
	
	/**
	 * Takes no arguments even though its input type is String, and produces a Rank.
	 */
	private class GetRankTask extends AsyncTask<String, Rank, Rank>{

		private int position;

		public GetRankTask(int position) {
			this.position = position;
		}

		@Override
		protected void onPostExecute(Rank result) {
			// Needs a non-null result. With num "12" and score "350", share_title is formatted
			// with "12" and "350" plus the rank_unit text. If either is empty, the default title
			// with the app name is used instead.
			if (!TextUtils.isEmpty(result.num) && !TextUtils.isEmpty(result.score)) {
				initShareParams(String.format(context.getString(R.string.share_title), result.num, result.score+ context.getString(R.string.rank_unit)));
			} else {
				initShareParams(context.getString(R.string.share_default_title, context.getString(R.string.app_name)));
			}
			// Sharing starts only once the title is known, and it runs on the main thread.
			share(position);
		}

		@Override
		protected Rank doInBackground(String... params) {
			// Runs on the AsyncTask worker thread, keeping the rank lookup off the main thread.
			return EngineFactory.getRankEngine(context).getRank();
		}
	}
	
	// 自定义分享栏item的点击事件
	private class ShareItemClickListener implements AdapterView.OnItemClickListener {

		private PopupWindow pop;

		public ShareItemClickListener(PopupWindow pop) {
			this.pop = pop;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			pop.dismiss();
			// cancel(true) may interrupt the earlier fetch, and a cancelled AsyncTask skips
			// onPostExecute, so only the latest tap leads to a share.
			if (mRankTask != null) {
				mRankTask.cancel(true);
				mRankTask = null;
			}
			mRankTask = new GetRankTask(position);
			mRankTask.execute();
		}
	}
	
	/**
	 * ShareSDK callbacks can arrive off the main thread. Each one posts a code (1 complete, 2
	 * error, 3 cancel) through UIHandler to handleMessage on the UI thread.
	 */
	class myPlatformActionListener implements PlatformActionListener, Handler.Callback {
		@Override
		public void onCancel(Platform platform, int action) {
			Message msg = new Message ();
			msg.what = 3;
			UIHandler.sendMessage(msg, this );
		}

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			Message msg = new Message ();
			msg.what = 1;
			UIHandler.sendMessage(msg, this );
		}

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			Message msg = new Message ();
			msg.what = 2;
			UIHandler.sendMessage(msg, this );
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, R.string.share_status_success, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, R.string.share_status_fail, Toast.LENGTH_SHORT).show();
				break;
			// Code 3 from onCancel lands here.
			default:
				Toast.makeText(context, R.string.share_status_cancel, Toast.LENGTH_SHORT).show();
				break;
			}
			if(SharePopupWindow.this!=null){
				// Whatever the outcome, restores the window opacity dimmed in showShareWindow and
				// closes the popup.
				SharePopupWindow.this.backgroundAlpha(1f);
				SharePopupWindow.this.dismiss();
			}
			return false;
		}
	}
}
