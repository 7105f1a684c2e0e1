package com.ixbenex.godslayer91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackEnd;
import cn.brivalio.common.util.ClientUtil;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
		Common.verApkCode = 0;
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

	/** The update info that the update host answers with. */
	public static void putUpdateInfo(BackEnd backEnd, int apkVersion, int resVersion, String url, String notice) throws Exception {
		backEnd.putFile(Common.UPDATE_URL, ("<update><apkVersion>" + apkVersion + "</apkVersion><apkUrl>" + url
				+ "</apkUrl><resVersion>" + resVersion + "</resVersion><resUrl>" + url + "</resUrl><closeNotice>"
				+ notice + "</closeNotice></update>").getBytes("UTF-8"));
	}

	/** A zip of one entry. */
	public static byte[] zip(String name, String content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry(name));
		out.write(content.getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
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

	/** As on a device, a result set once the activity is finishing does not reach its caller. */
	@Implements(Activity.class)
	public static class ResultAtFinish extends ShadowActivity {
		@Override
		@Implementation
		protected void setResult(int resultCode, Intent data) {
			if (!isFinishing()) {
				super.setResult(resultCode, data);
			}
		}
	}

	/** The texts a view tree shows, each in brackets. */
	public static String screen(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String screen = view instanceof TextView ? " [" + ((TextView) view).getText() + "]" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			screen += screen(((ViewGroup) view).getChildAt(i));
		}
		return screen;
	}
}
