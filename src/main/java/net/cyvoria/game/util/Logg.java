/*
 * Logs at error level and writes the text "null" when the content is null.
 */
package net.cyvoria.game.util;

import android.util.Log;

public class Logg {

	public static void e(String flag, String content) {
		if (null == content) {
			Log.e(flag, "null");
		} else {
			Log.e(flag, content);
		}
	}
}
