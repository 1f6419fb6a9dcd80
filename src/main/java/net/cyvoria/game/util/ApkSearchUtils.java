package net.cyvoria.game.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.List;

import net.cyvoria.game.business.games.model.Game;

public class ApkSearchUtils {

	private Context context;
	String apkName;

	public static int INSTALLED = 0;// 安装
	public static int UNINSTALLED = 1;// 未安装
	public static int INSTALLED_UPDATE = 2;// 更新
	public static int NOT_APK = 3;// 未下载
	public static int NOT_SD = 4;// 未插入sdcard

	public ApkSearchUtils(Context context) {
		this.context = context;
	}

	/**
	 * Takes the text after the last "/" of apkUrl, so ".../files/demo.apk" gives "demo.apk". It
	 * must run before doType, which matches files by this name.
	 */
	public void FindAllAPKFile(Game game) {
		apkName = game.apkUrl.substring(game.apkUrl.lastIndexOf("/") + 1,
				game.apkUrl.length());
		game.apkName = apkName;

		game.apkStatus = doType(game.packageName);

	}

	/**
	 * An installed package wins over a downloaded file. Package names match case-insensitively.
	 * Only top-level files of external storage are checked, by exact file name; storage that
	 * can't be listed gives NOT_SD.
	 */
	private int doType(String packagename) {

		List<PackageInfo> lists = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo install : lists) {
			if (packagename.equalsIgnoreCase(install.packageName)) {
				return INSTALLED;
			}

		}

		File mSDFile = Environment.getExternalStorageDirectory();

		File[] files = mSDFile.listFiles();
		if (files == null) {
			return NOT_SD;
		}
		for (File file : files) {
			if (apkName.equals(file.getName())) {
				return UNINSTALLED;
			}
		}

		return NOT_APK;
	}

}
