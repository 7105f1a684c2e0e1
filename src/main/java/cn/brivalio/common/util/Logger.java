/*
 * Logs at info or debug level under tag brivalio; a null message prints as null.
 */
package cn.brivalio.common.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "brivalio";

	public static void sysLog(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
