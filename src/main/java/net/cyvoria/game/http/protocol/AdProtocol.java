/*
 * Builds the full URLs for fetching and recording ads: the shared server base, a fixed path, and a
 * token query derived from the given bytes.
 */
package net.cyvoria.game.http.protocol;

public class AdProtocol extends BaseProtocol {
        private static final String AD_URL = "gameType_sdk/ad";

        private static final String RECORD_AD_URL = "app_game_sdk/app_ad";

        public static String getAd(byte[] srcData) {
                return BASE_SERVER + AD_URL + mkToken(srcData);
        }

        public static String recordAd(byte[] srcData) {
                return BASE_SERVER + RECORD_AD_URL + mkToken(srcData);
        }
}
