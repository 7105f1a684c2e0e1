package com.ixbenex.godslayer91;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {
	/** true: the update runs inside the game (GodSlayerADInterface.runUpdater); false: on the launcher screen. */
	public static boolean UPDATE_IN_UNITY = false;
	/** Update info: apkVersion, apkUrl, resVersion, resUrl and closeNotice elements. */
	public static final String UPDATE_URL = "http://update.beta.example/godslayer91/update.xml";

	public static int verApkCode = 0;

	@SuppressWarnings("deprecation")
	public static int getVerCode(Context ctx) {
		try {
			verApkCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verApkCode;
	}

	/** 0 when offline, otherwise the connected network's type + 1. */
	@SuppressWarnings("deprecation")
	public static int getNetworkInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() + 1;
	}
}
