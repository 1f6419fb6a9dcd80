/*
 * Checks the singleGameCount reports: type 0 with the game id at start, type 3 once the game
 * screen is set up, and type 4 with the play time on destroy. It also checks for a type 2 report
 * when the version code rises.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import net.cyvoria.game.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	@Test
	public void anUpgradeIsReportedOnceAtTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Raising the installed version code to 2 and rerunning onCreate is expected to send type
		// 2 and store 2 under dataver.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		app.onCreate();
		awaitRecord("singleGameCount", "\"type\":\"2\"");
		assertEquals(2, SharePreferenceUtil.getInt(app, "app", "dataver"));
	}
}
