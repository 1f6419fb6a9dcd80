/*
 * Builds the game list URL: the server base, a fixed path, then a token query from the given
 * bytes.
 */
package net.cyvoria.game.http.protocol;

public class GameProtocol extends BaseProtocol {
	private static final String GAME_URL = "gameType_sdk/moreGame";

        public static String getAllGame(byte[] srcData) {
                return BASE_SERVER + GAME_URL + mkToken(srcData);
        }
}
