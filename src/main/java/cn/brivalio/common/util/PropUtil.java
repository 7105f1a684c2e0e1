/*
 * On first lookup, lazily loads the raw resource named brivalio as Properties through the
 * application instance, then answers every key from that cached object.
 */
package cn.brivalio.common.util;

import android.content.Context;

import cn.brivalio.common.app.BrivaLioApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取SDK配置(res/raw/brivalio)
 */
public class PropUtil {
	private static Properties props;

	public static String getStringValue(String key) {
		if (props == null) {
			Context ctx = BrivaLioApplication.getInstance();
			Properties loaded = new Properties();
			try {
				InputStream in = ctx.getResources().openRawResource(CommonUtil.getResourceId(ctx, "raw", "brivalio"));
				try {
					loaded.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Logger.sysLog("brivalio settings unreadable: " + e);
			}
			// Cached even when loading failed, so a read error is never retried and every later
			// lookup returns the default.
			props = loaded;
		}
		return props.getProperty(key, "");
	}
}
