package net.cyvoria.game.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Sets up the Universal Image Loader that every screen shares.
 */
public class ImageUtils {

	public static void init(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getInstance() {
		return ImageLoader.getInstance();
	}

	/**
	 * Shows resId while loading, for an empty address and on failure, with corners rounded by
	 * cornerRadius pixels.
	 */
	public static DisplayImageOptions getDefaultImage(int resId, int cornerRadius) {
		return new DisplayImageOptions.Builder()
				.showStubImage(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius))
				.build();
	}
}
