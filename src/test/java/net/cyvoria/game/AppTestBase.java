package net.cyvoria.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import net.cyvoria.game.base.EngineFactory;
import net.cyvoria.game.business.advertise.AdManager;
import net.cyvoria.game.business.statics.Statistics;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * Runs the app under Robolectric against the game server stand-in, and clears the app's
 * singletons after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws Exception {
		String address = System.getProperty("game.server");
		GameServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
	}

	@After
	public void clearSingletons() throws Exception {
		ImageLoader.getInstance().destroy();
		Field banners = AdManager.class.getDeclaredField("scheduledExecutorService");
		banners.setAccessible(true);
		ExecutorService rotation = (ExecutorService) banners.get(AdManager.getInstance());
		if (rotation != null) {
			rotation.shutdownNow();
		}
		clear(AdManager.class, "adManager");
		clear(Statistics.class, "instance");
		clear(EngineFactory.class, "gameEngine");
		clear(EngineFactory.class, "adEngine");
		clear(EngineFactory.class, "rankEngine");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Runs the main looper, its clock moving with the wall clock, while background threads work,
	 * until the condition holds.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 10);
	}

	protected static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		for (int i = 0; i < seconds * 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the ad list that the application fetches at start has reached AdManager. */
	protected static void awaitAds() throws Exception {
		final Field ads = AdManager.class.getDeclaredField("ads");
		ads.setAccessible(true);
		waitFor(() -> ads.get(AdManager.getInstance()) != null);
	}

	/** Waits until this device's statistic or score reaches the server stand-in, and gives its line. */
	protected static String awaitRecord(final String... parts) throws Exception {
		return awaitRecord(10, parts);
	}

	protected static String awaitRecord(int seconds, final String... parts) throws Exception {
		final String[] found = new String[1];
		final String device = "\"imei\":\"" + Constants.IMEI + "\"";
		waitFor(() -> {
			synchronized (GameServer.RECORDS) {
				for (String record : GameServer.RECORDS) {
					boolean all = record.contains(device);
					for (String part : parts) {
						all &= record.contains(part);
					}
					if (all) {
						found[0] = record;
						return true;
					}
				}
			}
			return false;
		}, seconds);
		return found[0];
	}

	/** Builds and shows the activity that the given one started last. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return expected.cast(start(next));
	}

	/** The launcher's activity, started as the home screen starts it. */
	protected static Activity launch() throws Exception {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Builds and shows the activity that the intent names. */
	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts that are shown on the screen. */
	protected static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
