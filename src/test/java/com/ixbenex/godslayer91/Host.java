package com.ixbenex.godslayer91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackEnd;
import cn.brivalio.common.util.ClientUtil;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The Android host's part in a run: the back-end stand-in, a fresh process state, idling the main
 * looper while background work answers, and starting the activities the app asks for.
 */
public class Host {
	/** Starts the back-end stand-in and gives the run the state of a newly started process. */
	public static BackEnd reset() throws Exception {
		BackEnd backEnd = BackEnd.start();
		backEnd.reset();
		Common.UPDATE_IN_UNITY = false;
		GodSlayerADInterface.s_sdkInit = false;
		Field userId = GodSlayerADInterface.class.getDeclaredField("s_userID");
		userId.setAccessible(true);
		userId.setLong(null, 0);
		ClientUtil.setTicket(null);
		ClientUtil.getConfigMap().clear();
		UnityPlayer.currentActivity = null;
		UnityPlayer.sentMessages.clear();
		NdCommplatform.getInstance().setLoginOutcome(NdCommplatform.LOGIN_CANCELLED, null);
		NdCommplatform.getInstance().setPaid(false);
		NdToolBar.reset();
		TrackingManager.Init(RuntimeEnvironment.getApplication());
		return backEnd;
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Starts the activity that caller asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity startNext(Activity caller) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(caller).peekNextStartedActivityForResult();
		Intent intent = next != null ? next.intent : shadowOf(caller).peekNextStartedActivity();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** Once callee has finished, hands its result back to caller's onActivityResult. */
	public static void returnResult(Activity caller, Activity callee) throws Exception {
		await(callee::isFinishing);
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}
}
