/*
 * Reads and writes single string, int and boolean settings in private SharedPreferences files.
 * Each call fetches its file by name, and the forms without a file name go to the config file.
 */
package net.cyvoria.game.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings. The forms without a file name use the app's default preferences file.
 */
public class SharePreferenceUtil {

	/**
	 * Every form without a file name uses this one file, so a key set with setInt(context, key, v)
	 * reads back with getInt(context, "config", key).
	 */
	private static final String DEFAULT_FILE = "config";

	private static SharedPreferences get(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A missing key reads as the empty string here, as 0 for ints and as false for booleans.
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context, DEFAULT_FILE).getString(key, defValue);
	}

	/**
	 * commit writes synchronously, and its success flag is dropped.
	 */
	public static void setString(Context context, String key, String value) {
		get(context, DEFAULT_FILE).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return getInt(context, DEFAULT_FILE, key);
	}

	public static void setInt(Context context, String key, int value) {
		setInt(context, DEFAULT_FILE, key, value);
	}

	public static int getInt(Context context, String file, String key) {
		return get(context, file).getInt(key, 0);
	}

	public static void setInt(Context context, String file, String key, int value) {
		get(context, file).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String file, String key) {
		return get(context, file).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String file, String key, boolean value) {
		get(context, file).edit().putBoolean(key, value).commit();
	}
}
