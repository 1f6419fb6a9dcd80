package net.cyvoria.game.http.protocol;

import net.cyvoria.game.http.HttpHelper;

public class BaseProtocol {
        protected static final String BASE_URL = "http://203.0.113.25";
        // the setting "game.server" (scheme, host and port) points the app at another server
        protected static final String BASE_SERVER = System.getProperty("game.server", BASE_URL + ":8081") + "/gameApi/jf/";

        protected static String mkToken(byte[] srcData) {
                return "?token=" + HttpHelper.getToken(srcData);
        }
}
