/*
 * Adapter for the main games list. Each row shows an icon loaded with shared display options, the
 * name and the description, plus a button that opens apkUrl with ACTION_VIEW and logs the game id.
 * It also carries a download path: download starts a DownloadThread, which writes apkUrl's bytes
 * to a storage file checked by fileInside and sends progress, finish or failure codes to
 * MyHandler. installApk then launches the installer for the saved file.
 */
package net.cyvoria.game.business.games.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.cyvoria.game.R;
import net.cyvoria.game.business.games.model.Game;
import net.cyvoria.game.business.statics.Statistics;
import net.cyvoria.game.util.ApkSearchUtils;
import net.cyvoria.game.util.ImageUtils;

public class GameAdapter extends BaseAdapter {
	List<Game> mGameList;
	Context mContext;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public GameAdapter(Context context, List<Game> gameList, ImageLoader imageLoader) {
		mGameList = gameList;
		this.mContext = context;
		this.imageLoader = imageLoader;
		// Built once per adapter and reused for every icon in getView, not rebuilt for each row.
		options = ImageUtils.getDefaultImage(R.drawable.default_icon, 20);
	}

	@Override
	public int getCount() {
		// The list is the caller's own reference, so size and items reflect it as it stands
		// whenever the ListView asks.
		return mGameList.size();
	}

	@Override
	public Game getItem(int position) {
		return mGameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Game game = mGameList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only a fresh row is inflated and has its child views looked up; a recycled row gets
			// its ViewHolder back from the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game, null);
			holder.gameIcon = convertView.findViewById(R.id.game_icon);
			holder.gameName = convertView.findViewById(R.id.game_name);
			holder.gameDesc = convertView.findViewById(R.id.game_desc);
			holder.gameBtn = convertView.findViewById(R.id.game_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets the icon, texts and listener again, since a recycled row may still show
		// the previous game.
		imageLoader.displayImage(game.icon, holder.gameIcon,options);
		holder.gameName.setText(game.name);
		holder.gameDesc.setText(game.desc);
		holder.gameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse(game.apkUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);
				Statistics.getInstance(mContext).sendGameStatic("", game.id);
			}
		});
		return convertView;
	}

	private void download(Game game, TextView tv) {
		DownloadThread dt = new DownloadThread(tv, game);
		dt.start();
	}

	public class DownloadThread extends Thread {
		private MyHandler myHandler;
		private int hasDownload = 0;
		private int len = -1;
		private int size = 0;
		private int rate = 0;
		private Message msg;
		private Game game;
		private TextView tv;

		public DownloadThread(TextView tv, Game game) {
			this.game = game;
			this.tv = tv;
			// The handler is created here on the caller's thread, so progress messages are handled
			// on that thread's Looper, not on the download thread.
			this.myHandler = new MyHandler(this.tv, game);
		}

		public void run() {
			try {
				URL fileUrl = new URL(game.apkUrl);
				HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				size = conn.getContentLength();
				String path = game.apkName;
				File file = fileInside(Environment.getExternalStorageDirectory(), path);
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024 * 4];
				// Each pass writes at most 4096 bytes and sends one progress message, so a 1 MB
				// file sends at least 256 of them.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					hasDownload += len;
					// Percent of the content length; for example, 2048 of 8192 bytes gives 25. It
					// stays 0 when the server gives no length.
					rate = size > 0 ? (int) (hasDownload * 100L / size) : 0;
					msg = new Message();
					msg.arg1 = rate;
					// 0: progress update
					msg.what = 0;
					myHandler.sendMessage(msg);
				}
				fos.flush();
				fos.close();
				bis.close();
				is.close();
				// 1: download finished
				myHandler.sendEmptyMessage(1);

				// Reached only when the whole stream was read and written without an exception.
				// Any exception, including one from fileInside, skips the install and sends the
				// failure code instead.
				installApk(file, tv);

			} catch (Exception e) {
				// 2: download failed
				myHandler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	}

	class MyHandler extends Handler {
		private TextView textView;
		private Game game;

		public MyHandler(TextView textView, Game game) {
			this.textView = textView;
			this.game = game;
		}

		/**
		 * On finish, the button text is cleared and the install background is shown. On failure
		 * only a toast appears, and the button's enabled state stays as it was.
		 */
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				textView.setText("");
				textView.setBackgroundResource(R.drawable.game_install);
				game.apkStatus = ApkSearchUtils.UNINSTALLED;
				textView.setEnabled(true);
			} else if (msg.what == 0) {
				textView.setBackgroundResource(R.drawable.game_download_bg);
				textView.setText(msg.arg1 + "%");
			} else {
				Toast.makeText(mContext, "下载异常", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The name is joined to base, both are canonicalized, and the result must start with base plus
	 * a separator. For example, with base /storage/emulated/0, game.apk passes, while ../game.apk
	 * resolves to /storage/emulated/game.apk and throws IOException.
	 */
	private static File fileInside(File base, String name) throws IOException {
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Starts the installer for the file, then posts the re-enable so that it runs on the view's UI
	 * thread after this call returns.
	 */
	private void installApk(File file, final View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// called on the download thread, so the button changes on the main thread
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		});
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and reused through the row's
	 * tag.
	 */
	class ViewHolder {
		ImageView gameIcon;
		TextView gameName;
		TextView gameDesc;
		TextView gameSize;
		TextView gameCount;
		TextView gameBtn;
	}

	public int status;

}
