package net.cyvoria.game.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * Log folder under the external storage root.
	 */
	public static final String LOG_PATH = "demoGame" + File.separator + "log";

	/**
	 * The external storage root, or "" when no storage is mounted.
	 */
	public static String getSdcardRoot() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	public static void checkAndMakeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
