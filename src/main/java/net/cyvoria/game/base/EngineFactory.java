/*
 * Hands out one lazily created instance each of the game, ad and rank engines, held in static
 * fields for the life of the process. Each engine is built with the context from the first call
 * that needs it, and the context passed on any later call is ignored.
 */
package net.cyvoria.game.base;

import android.content.Context;

import net.cyvoria.game.business.advertise.controller.AdEngine;
import net.cyvoria.game.business.games.controller.GameEngine;
import net.cyvoria.game.business.rank.controller.RankEngine;

public class EngineFactory {
	private static GameEngine gameEngine = null;
	private static AdEngine adEngine = null;
	private static RankEngine rankEngine = null;

	public static GameEngine getAllGameEngine(Context context) {
		if (gameEngine == null) {
			gameEngine = new GameEngine(context);
		}
		return gameEngine;
	}

	public static AdEngine getAdEngine(Context context) {
		if (adEngine == null) {
			adEngine = new AdEngine(context);
		}
		return adEngine;
	}

	public static RankEngine getRankEngine(Context context) {
		if (rankEngine == null) {
			rankEngine = new RankEngine(context);
		}
		return rankEngine;
	}

}
