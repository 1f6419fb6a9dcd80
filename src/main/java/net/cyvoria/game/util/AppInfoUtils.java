/*
 * Static helpers that read device and app details from Android system services and the package
 * manager: device identifiers, build and version data, manifest meta-data, the local IPv4 address,
 * the locale language and signing-certificate data. Most methods catch lookup failures and return
 * an empty string, 0 or null instead of throwing. getImei and getPhoneID save the fallback
 * identifiers they create through SharePreferenceUtil, so later calls return the same value.
 * getPhoneID starts its search with getImei.
 */
package net.cyvoria.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 应用程序相关信息
 */
public class AppInfoUtils {

	/**
	 * 私有构造函数确保类对象不会被创建
	 */
	private AppInfoUtils(Context context) {
	}

	/**
	 * 获取mac地址
	 */
	public static String getLocalMac(Context context) {
		WifiManager wifiMng = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		// Returns whatever the current Wi-Fi connection info reports, with none of the fallbacks
		// used by getPhoneID.
		return wifiInfo.getMacAddress();
	}

	/**
	 * 获取IMEI
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		// getDeviceId is called once to test the value and again to keep it.
		if (null != tm && !TextUtils.isEmpty(tm.getDeviceId())) { // 获取到了
			deviceId = tm.getDeviceId();
		} else { // 未获取到
			// Fallback order: a value saved earlier under "imei", else a new random UUID that is
			// saved under that key, so the result is never empty.
			deviceId = SharePreferenceUtil.getString(context, "imei");
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString(); // 获取一个随机码
				SharePreferenceUtil.setString(context, "imei", deviceId);
			}
		}
		return deviceId;
	}

	/**
	 * 获取手机型号 HUAWEI:B199
	 */
	public static String getPhoneModel() {
		return Build.BRAND + ":" + Build.MODEL;
	}

	/**
	 * 获取手机当前系统版本号 返回数值，如2.3.3
	 */
	public static String getSysVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取应用程序版本性名称
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// The empty string stays the result if the package lookup throws
			// NameNotFoundException.
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 获取应用程序版本号
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			// The result stays 0 if the package lookup throws.
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Reads the "channel" meta-data entry from this app's manifest. Returns null when that key, or
	 * any meta-data, is not declared.
	 */
	public static String getChannel(Context context) {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString("channel");
	}

	/**
	 * Reads the "ad" meta-data key the same way getChannel reads "channel", and returns null when
	 * there is no meta-data or the key is absent.
	 */
	public static String getAdPlatform(Context context) {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString("ad");
	}

	/**
	 * Walks the interfaces in the order NetworkInterface gives them and returns the first address
	 * that is not loopback and whose text form is IPv4, so IPv6 addresses are skipped. Returns ""
	 * when nothing matches or the enumeration throws SocketException.
	 */
	public static String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipaddress;
	}

	public static boolean isZh(Context context) {
		String language = context.getResources().getConfiguration().locale
				.getLanguage();
		// The language is logged at error level on every call.
		Log.e("AppInfoUtils.isZh", language);
		// A prefix test, so every Chinese locale matches whatever its region.
		if (language.startsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Preference key under which the computed phone ID is cached.
	 */
	private static final String PHONE_LOCAL = "phone_local";

	public static String getPhoneID(Context context) {
		// A cached non-empty ID wins, and every later call then skips all the lookups below.
		String sn = SharePreferenceUtil.getString(context, PHONE_LOCAL, "");
		if (TextUtils.isEmpty(sn)) {
			// Each later source is tried only while sn is still empty, in this order: IMEI, Wi-Fi
			// MAC, SIM serial, line number, then "android:" followed by the millisecond clock.
			sn = getImei(context);
			try {
				if (TextUtils.isEmpty(sn)) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					if (null != wifiManager) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (null == wifiInfo) {
							sn = "";
						} else {
							sn = wifiInfo.getMacAddress();// 得到mac地址
						}
					}
				}
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (TextUtils.isEmpty(sn)) {
					sn = tm.getSimSerialNumber();
				}
				if (TextUtils.isEmpty(sn)) {
					sn = tm.getLine1Number();
				}
				if (TextUtils.isEmpty(sn)) {
					sn = "android:" + System.currentTimeMillis();
				}
			} catch (Exception e) {
				// An exception ends the chain early, but sn keeps whatever value was found before
				// it.
				e.printStackTrace();
			}
			// Only a non-empty ID is cached, so an empty result is looked up again on the next
			// call.
			if (!TextUtils.isEmpty(sn)) {
				SharePreferenceUtil.setString(context, PHONE_LOCAL, sn);
			}
		}
		return sn;
	}

	/**
	 * Reads the first signing certificate of an APK file through reflection on
	 * android.content.pm.PackageParser. It builds the parser with the path, calls parsePackage and
	 * then collectCertificates, and finally reads the package's mSignatures field. If any
	 * reflective lookup or call fails, it prints the stack trace and returns null.
	 */
	public static String getUninstallAPKSign(String apkPath) {
		String PATH_PackageParser = "android.content.pm.PackageParser";
		String sign = null;
		try {
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
			Class<?>[] typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			Object pkgParser = pkgParserCt.newInstance(valueArgs);
			DisplayMetrics metrics = new DisplayMetrics();
			// parsePackage takes a DisplayMetrics argument, so a default one is supplied.
			metrics.setToDefaults();
			typeArgs = new Class<?>[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			typeArgs[3] = Integer.TYPE;
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod(
					"parsePackage", typeArgs);
			valueArgs = new Object[4];
			valueArgs[0] = new File(apkPath);
			valueArgs[1] = apkPath;
			valueArgs[2] = metrics;
			valueArgs[3] = PackageManager.GET_SIGNATURES;
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,
					valueArgs);
			typeArgs = new Class<?>[2];
			// getDeclaredMethod needs an exact parameter match, so the type is taken from the
			// runtime class of the parse result.
			typeArgs[0] = pkgParserPkg.getClass();
			typeArgs[1] = Integer.TYPE;
			Method pkgParser_collectCertificatesMtd = pkgParserCls
					.getDeclaredMethod("collectCertificates", typeArgs);
			valueArgs = new Object[2];
			valueArgs[0] = pkgParserPkg;
			valueArgs[1] = PackageManager.GET_SIGNATURES;
			pkgParser_collectCertificatesMtd.invoke(pkgParser, valueArgs);
			Field packageInfoFld = pkgParserPkg.getClass().getDeclaredField(
					"mSignatures");
			Signature[] info = (Signature[]) packageInfoFld.get(pkgParserPkg);
			// toCharsString renders the certificate bytes as hex text.
			sign = info[0].toCharsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Scans every installed package with signatures requested and stops at this app's own package.
	 * Returns the first signature as hex text, or null if the package is not in the list.
	 */
	public static String getSign(Context context) {
		String sign = null;
		List<PackageInfo> apps = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo packageinfo = iter.next();
			String packageName = packageinfo.packageName;
			if (packageName.equals(context.getPackageName())) {
				sign = packageinfo.signatures[0].toCharsString();
				return sign;
			}
		}
		return sign;
	}

	public static String getKeyHash(Context ctx) {
		PackageInfo info;
		try {
			info = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = info.signatures;
			if (signs.length != 0) {
				Signature sign = signs[0];
				// In Java, "SHA" names SHA-1. The digest of the first certificate is
				// Base64-encoded with DEFAULT flags, which end the text with a newline. An empty
				// string is returned when there are no signatures or when anything throws.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sign.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (Exception e) {
		}
		return "";
	}
}
