/*
 * Builds the URLs to submit and fetch rankings, each joining the server base, a fixed path and a
 * token query computed from the given bytes.
 */
package net.cyvoria.game.http.protocol;

public class RankProtocol extends BaseProtocol {
		private static final String ADD_RANK_URL = "app_game_sdk/appGameRank";
        private static final String GET_RANK_URL = "app_game_sdk/findRank";

        public static String recordRank(byte[] srcData) {
                return BASE_SERVER + ADD_RANK_URL + mkToken(srcData);
        }

        public static String getRank(byte[] srcData) {
                return BASE_SERVER + GET_RANK_URL + mkToken(srcData);
        }
}
