/*
 * Reads and writes strings and ints in the private preferences file brivalio.
 */
package cn.brivalio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesEditor {
	private final SharedPreferences prefs;

	public SharePreferencesEditor(Context ctx) {
		prefs = ctx.getSharedPreferences("brivalio", Context.MODE_PRIVATE);
	}

	public String get(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int get(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void put(String key, String value) {
		// commit writes synchronously and blocks the caller until the value is stored.
		prefs.edit().putString(key, value).commit();
	}
}
