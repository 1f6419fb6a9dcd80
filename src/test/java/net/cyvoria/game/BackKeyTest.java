/*
 * Checks the game screen's back key. A first press is consumed and shows the exit toast. A second
 * press right after finishes the screen and calls System.exit(0), which is caught here through a
 * security manager.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import java.security.Permission;

import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BackKeyTest extends AppTestBase {

	/** Turns the app's System.exit into an exception, so the test's JVM stays. */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkExit(int status) {
			// The status goes into the message so the test can assert that it was 0.
			throw new SecurityException("exit " + status);
		}

		/**
		 * Allows every other check, including the setSecurityManager call that puts the old
		 * manager back.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
	}

	@Test
	public void firstBackToastsASecondWithin3SecondsLeaves() throws Exception {
		RunGameActivity game = Robolectric.buildActivity(RunGameActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(game.getString(R.string.game_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());

		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second back press should end the process");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// finish() must run before the exit call, since the exception stops the method at that
		// point.
		assertTrue(game.isFinishing());
	}
}
