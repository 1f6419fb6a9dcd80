/*
 * Builds two URLs, each joining the server base, a fixed path and a token query computed from the
 * given bytes.
 */
package net.cyvoria.game.http.protocol;

public class RecordProtocol extends BaseProtocol {
        private static final String RECORD_URL = "app_game_sdk/app_game_click_tj";
        private static final String APPDATA_URL = "app_game_sdk/singleGameCount";

        public static String getRecordUrl(byte[] srcData) {
                return BASE_SERVER + RECORD_URL + mkToken(srcData);
        }

        public static String getAppDataUrl(byte[] srcData) {
                return BASE_SERVER + APPDATA_URL + mkToken(srcData);
        }
}
