package net.cyvoria.game;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.cyvoria.game.business.runtime.RunGameActivity;

public class StatisticsTest extends AppTestBase {

	@Test
	public void installResumeAndPlayTimeReachTheServer() throws Exception {
		awaitRecord("singleGameCount", "\"gameId\":\"2048\"", "\"type\":\"0\"");
		ActivityController<RunGameActivity> game = Robolectric.buildActivity(RunGameActivity.class).setup();
		awaitRecord("singleGameCount", "\"type\":\"3\"");
		// under a minute of play counts as one minute
		game.pause().stop().destroy();
		awaitRecord("singleGameCount", "\"time\":\"1\"", "\"type\":\"4\"");
	}
}
