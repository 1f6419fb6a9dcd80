package net.cyvoria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import net.cyvoria.game.business.runtime.RunGameActivity;

import org.junit.Test;

/**
 * The start (README's run command): plays the host's part only. Robolectric makes the application
 * from the manifest, the launcher's activity is started, and the main looper runs until the game
 * screen shows; each screen is printed with its visible texts.
 */
public class AppHost extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		print(screen);
		for (int second = 0; second < 30 && !(screen instanceof RunGameActivity); second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = start(next);
				print(screen);
			}
		}
		WebView page = screen.findViewById(R.id.rungame_webview);
		System.out.println("  game page: " + shadowOf(page).getLastLoadedUrl());
	}

	private static void print(Activity screen) {
		System.out.println("screen: " + screen.getClass().getSimpleName() + " " + visibleTexts(screen));
	}
}
