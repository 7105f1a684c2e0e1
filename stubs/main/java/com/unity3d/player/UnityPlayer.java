/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt): keeps the game activity and
 * every message sent to Unity, so a run can read them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Each message as "object.method(message)". */
	public static final List<String> sentMessages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		sentMessages.add(gameObject + "." + method + "(" + message + ")");
	}
}
