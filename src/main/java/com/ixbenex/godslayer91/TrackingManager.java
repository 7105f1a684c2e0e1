/*
 * Keeps a random per-install id and an opt-out flag in the "tracking" shared preferences, and
 * sends launch step numbers with that id as asynchronous posts to the message-centre queue. Init
 * loads both values into the static fields. CheckUID creates and commits an id only while it is
 * empty. SetOff sets the flag in memory and on disk, after which PostTracking returns without
 * posting.
 */
package com.ixbenex.godslayer91;

import android.content.Context;
import android.content.SharedPreferences;

import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.HttpUtil;

import java.util.UUID;

/**
 * Posts the player's launch steps to the stats queue, keyed by a device id, until SetOff.
 */
public class TrackingManager {
	private static final String PREFS = "tracking";
	private static String s_uid = "";
	private static boolean s_off = false;

	public static void Init(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		s_uid = prefs.getString("uid", "");
		s_off = prefs.getBoolean("off", false);
	}

	public static void CheckUID(Context ctx) {
		if (s_uid.length() == 0) {
			s_uid = UUID.randomUUID().toString();
			ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("uid", s_uid).commit();
		}
	}

	public static void PostTracking(int step) {
		if (s_off) {
			return;
		}
		YunOpParams params = new YunOpParams();
		// Until Init or CheckUID has given it a value, the id sent is the empty string.
		params.add("uid", s_uid);
		params.add("step", String.valueOf(step));
		HttpUtil.postAsyn(ClientUtil.MESSAGE_CENTER_QUEUE_URL, params, null);
	}

	public static void SetOff(Context ctx) {
		s_off = true;
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("off", true).commit();
	}
}
