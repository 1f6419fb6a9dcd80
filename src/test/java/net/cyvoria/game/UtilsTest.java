/*
 * Robolectric tests for the app's utility classes. Each test drives a util against shadowed
 * Android services and checks the values it returns. They cover the phone id and its cache in
 * shared preferences, manifest meta-data and config properties, the status ApkSearchUtils gives a
 * game's APK, and the file logger's output and rollover. The logger test changes static
 * LoggerFactory settings and restores them in a finally block, so later tests see the console
 * logger again.
 */
package net.cyvoria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import net.cyvoria.game.business.games.model.Game;
import net.cyvoria.game.log.ILogger;
import net.cyvoria.game.log.LoggerFactory;
import net.cyvoria.game.util.ApkSearchUtils;
import net.cyvoria.game.util.AppInfoUtils;
import net.cyvoria.game.util.FileUtil;
import net.cyvoria.game.util.PropertiesUtil;
import net.cyvoria.game.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class UtilsTest extends AppTestBase {

	@Test
	public void phoneIdFallsBackToAStoredRandomIdAndIsCached() {
		Application app = RuntimeEnvironment.getApplication();
		// the application took it at start: no device id here, so the random id kept as "imei"
		String id = AppInfoUtils.getPhoneID(app);
		assertEquals(SharePreferenceUtil.getString(app, "imei"), id);
		assertEquals(36, id.length());
		// The shadow now reports a device id, yet the earlier id is still expected, so the first
		// result is cached rather than looked up again.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals(id, AppInfoUtils.getPhoneID(app));

		// Blanking "phone_local" makes the next call look again, and a real device id then wins
		// over the stored random one.
		SharePreferenceUtil.setString(app, "phone_local", "");
		assertEquals("356938035643809", AppInfoUtils.getPhoneID(app));
	}

	@Test
	public void manifestAndConfigValues() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("home", AppInfoUtils.getChannel(app));
		assertEquals("google", AppInfoUtils.getAdPlatform(app));
		assertEquals("2048", PropertiesUtil.get("gameid"));
		assertNull(PropertiesUtil.get("no_such_key"));

		// With the package's meta-data bundle gone, both lookups are expected to give null rather
		// than throw.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		assertNull(AppInfoUtils.getChannel(app));
		assertNull(AppInfoUtils.getAdPlatform(app));
	}

	@Test
	public void apkStatusIsInstalledThenDownloadedThenNotThere() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Game game = new Game();
		game.packageName = "com.example.roadtiles";
		game.apkUrl = "http://127.0.0.1/apk/road.apk";
		ApkSearchUtils search = new ApkSearchUtils(app);
		// apkName is taken from the last segment of apkUrl; with no such file on storage and no
		// such package installed, the status is NOT_APK.
		search.FindAllAPKFile(game);
		assertEquals("road.apk", game.apkName);
		assertEquals(ApkSearchUtils.NOT_APK, game.apkStatus);

		// Only the file name matters here: a one-byte road.apk in the storage root is enough to
		// turn the status to UNINSTALLED.
		Files.write(new File(Environment.getExternalStorageDirectory(), "road.apk").toPath(), new byte[] { 1 });
		search.FindAllAPKFile(game);
		assertEquals(ApkSearchUtils.UNINSTALLED, game.apkStatus);

		// storage that can't be listed
		ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "missing").toPath());
		search.FindAllAPKFile(game);
		assertEquals(ApkSearchUtils.NOT_SD, game.apkStatus);

		PackageInfo installed = new PackageInfo();
		installed.packageName = "COM.EXAMPLE.ROADTILES";
		// The installed name differs only in case and storage is still unlistable, yet INSTALLED
		// is expected, so the package match ignores case and is checked ahead of storage.
		shadowOf(app.getPackageManager()).installPackage(installed);
		search.FindAllAPKFile(game);
		assertEquals(ApkSearchUtils.INSTALLED, game.apkStatus);
	}

	@Test
	public void fileLoggerWritesUnderExternalStorageAndStartsANewFilePast2Mb() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(FileUtil.getSdcardRoot(), FileUtil.LOG_PATH);
		LoggerFactory.loggable = true;
		LoggerFactory.setLogType(LoggerFactory.LOGTYPE_FILE);
		try {
			ILogger logger = LoggerFactory.getLogger("test");
			logger.e("first line");
			// destory is called before each check, and the file is checked through waitFor rather
			// than asserted once.
			LoggerFactory.destory();
			File first = new File(dir, "log1.log");
			waitFor(() -> first.exists() && new String(Files.readAllBytes(first.toPath())).contains("[test]first line"));

			try (RandomAccessFile big = new RandomAccessFile(first, "rw")) {
				// 2 * 1024 * 1024 + 1 = 2,097,153 bytes, one byte past 2 MB, so the next line is
				// expected in a new log2.log.
				big.setLength(2 * 1024 * 1024 + 1);
			}
			LoggerFactory.getLogger("test").w("second line");
			LoggerFactory.destory();
			File second = new File(dir, "log2.log");
			waitFor(() -> second.exists() && new String(Files.readAllBytes(second.toPath())).contains("[test]second line"));
		} finally {
			LoggerFactory.loggable = false;
			LoggerFactory.setLogType(LoggerFactory.LOGTYPE_CONSOLE);
		}
		assertTrue(dir.isDirectory());
	}
}
