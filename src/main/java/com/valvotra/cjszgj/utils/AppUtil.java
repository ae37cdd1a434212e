/*
 * Static helpers used by the screens: status bar and dp sizing for their top bars, version and
 * device info, network type, and package-manager work on installed apps and apk files. The screens
 * shown call translucentStatus first and, only when it returns true, add getStatusHeight plus
 * dip2px(50) to their top bar height. scanInstallApp, getPackageInfoFromApk and getAppLiuLiang
 * each build new lists or objects from PackageManager queries and keep no state between calls.
 */
package com.valvotra.cjszgj.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtil {
	// 广告开关与广告位
	public static final boolean SHOWAD = true;
	public static final int TUIA = 0;
	public static final String GDTID = "YOUR_GDT_APP_ID";
	public static final String GDTYSID = "YOUR_GDT_POS_ID";

	// 沉浸式状态栏，平台支持时返回true
	public static boolean translucentStatus(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions leave the window alone and
		// the caller keeps its normal bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			return true;
		}
		return false;
	}

	public static int getStatusHeight(Context context) {
		// The size comes from the platform's own "status_bar_height" dimension; when that lookup
		// finds nothing, 0 is returned and callers add no extra height.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds to nearest: 50dp at density 2.75 is 137.5 + 0.5 =
		// 138.0, so 138px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 设备号，平台不提供时为空串
	public static String getImei(Context context) {
		try {
			// Any exception, such as a missing phone permission, also ends in an empty string.
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			// An unknown package gives an empty string here, and 0 in getVersionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void toast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 网络类型：w为WiFi，m为数据网络，无网络为空串
	public static String GetNetType(Context context) {
		// getActiveNetworkInfo is null with no active network; any connected type other than
		// Wi-Fi, not only mobile data, returns "m".
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "w" : "m";
	}

	// 已安装的非系统应用
	public static List<AppProcessInfo> scanInstallApp(Context context) {
		PackageManager pm = context.getPackageManager();
		List<AppProcessInfo> list = new ArrayList<>();
		// Flags 0 fetch only basic package details; label and icon are loaded per app below.
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			ApplicationInfo ai = pi.applicationInfo;
			// Skips packages with no application info and those carrying FLAG_SYSTEM, which is why
			// every entry gets isSystem false.
			if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppProcessInfo info = new AppProcessInfo();
			info.appName = ai.loadLabel(pm).toString();
			info.icon = ai.loadIcon(pm);
			info.processName = pi.packageName;
			info.version = pi.versionName;
			info.apkpath = ai.sourceDir;
			info.isSystem = false;
			list.add(info);
		}
		return list;
	}

	public static void uninstallApk(Context context, String packageName) {
		// Only starts the system uninstall prompt; whether the user confirms is not reported back.
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 读取安装包信息，无法解析时以文件名作为名称
	public static AppProcessInfo getPackageInfoFromApk(Context context, File file) {
		// Defaults kept if the archive cannot be parsed: the file name as the name, empty package
		// name and version, and no icon.
		AppProcessInfo info = new AppProcessInfo();
		info.appName = file.getName();
		info.processName = "";
		info.version = "";
		info.apkpath = file.getAbsolutePath();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(info.apkpath, 0);
		if (pi != null && pi.applicationInfo != null) {
			// Pointing both source paths at the apk lets loadLabel and loadIcon read resources
			// from the archive itself, since the package is not installed.
			pi.applicationInfo.sourceDir = info.apkpath;
			pi.applicationInfo.publicSourceDir = info.apkpath;
			info.appName = pi.applicationInfo.loadLabel(pm).toString();
			info.icon = pi.applicationInfo.loadIcon(pm);
			info.processName = pi.packageName;
			info.version = pi.versionName;
		}
		return info;
	}

	/**
	 * Looks the package up directly; NameNotFoundException means it is not installed.
	 */
	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 请求联网权限的应用及其收发流量
	public static List<AppBean> getAppLiuLiang(Context context) {
		PackageManager pm = context.getPackageManager();
		List<AppBean> list = new ArrayList<>();
		// GET_PERMISSIONS is needed for requestedPermissions to be filled in.
		for (PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			// Keeps only apps that request the INTERNET permission, system apps included; apps
			// declaring no permissions at all are skipped too.
			if (pi.requestedPermissions == null || pi.applicationInfo == null
					|| !Arrays.asList(pi.requestedPermissions).contains(Manifest.permission.INTERNET)) {
				continue;
			}
			int uid = pi.applicationInfo.uid;
			AppBean bean = new AppBean();
			bean.name = pi.applicationInfo.loadLabel(pm).toString();
			bean.logo = pi.applicationInfo.loadIcon(pm);
			// TrafficStats returns a negative value when a count is unavailable, so each count is
			// clamped to 0 before summing: received -1 and sent 2048 give 2048 bytes.
			bean.liul = Math.max(TrafficStats.getUidRxBytes(uid), 0) + Math.max(TrafficStats.getUidTxBytes(uid), 0);
			list.add(bean);
		}
		return list;
	}

	public static String liul(long bytes) {
		// Formats a byte count through StorageUtil, e.g. 2048 gives "2.0KB".
		return StorageUtil.convertStorage(bytes);
	}
}
