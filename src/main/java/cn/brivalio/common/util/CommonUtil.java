/*
 * UI and file helpers: resource lookup by name, one shared loading dialog, an alert dialog, a
 * filename splitter and a download into the app's files directory.
 */
package cn.brivalio.common.util;

import android.app.ProgressDialog;
import android.content.Context;

import cn.brivalio.common.view.BrivaLioAlertDialog;

import java.io.File;
import java.io.IOException;

public class CommonUtil {
	/**
	 * At most one loading dialog exists at a time; showing a new one dismisses the previous one
	 * first.
	 */
	private static ProgressDialog loadingDialog;

	public static int getResourceId(Context ctx, String type, String name) {
		// getIdentifier returns 0 when no resource of that type and name exists.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static void showLoadingDialog(Context ctx) {
		showLoadingDialog(ctx, ctx.getString(getResourceId(ctx, "string", "loading_txt")));
	}

	public static void showLoadingDialog(Context ctx, String text) {
		closeLodingDialog();
		// Indeterminate and not cancelable by the user, so it stays until closeLodingDialog is
		// called.
		loadingDialog = ProgressDialog.show(ctx, null, text, true, false);
	}

	public static void closeLodingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public static void showAlertDialog(Context ctx, String msg) {
		BrivaLioAlertDialog dialog = new BrivaLioAlertDialog(ctx);
		dialog.setTitle(msg);
		dialog.show();
	}

	public static String getFilename(String path) {
		// Returns the text after the last slash, e.g. a/b.apk gives b.apk. Without a slash,
		// lastIndexOf is -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 下载文件到应用目录
	 */
	public static boolean downloadApktoappDir(Context ctx, String url, String filename) throws IOException {
		HttpUtil.download(url, new File(ctx.getApplicationContext().getFilesDir(), filename));
		return true;
	}
}
