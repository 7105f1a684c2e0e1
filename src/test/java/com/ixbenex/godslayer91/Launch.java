/*
 * Runs one launch from end to end for inspection rather than checking. A resource update is
 * offered and accepted, then the game activity does a 91 login through the SDK screen, then the
 * SDK demo screen opens. The screen text, dialog, kept version and Unity messages are printed at
 * each step.
 */
package com.ixbenex.godslayer91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import backend.BackEnd;
import cn.brivalio.middleware.demo.MainActivity;

import com.nd.commplatform.NdCommplatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric with the stand-ins (mvn -q test -Dtest=Launch): the launcher's update
 * check with a resource update, the game activity and a 91 login, then the SDK demo screen. Prints
 * what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws Exception {
		BackEnd backEnd = Host.reset();
		// A version 1 resource zip holding a single text entry, offered with apk version 10.
		backEnd.putFile("http://update.beta.example/godslayer91/res1.zip", Host.zip("data/level1.txt", "level one"));
		Host.putUpdateInfo(backEnd, 10, 1, "http://update.beta.example/godslayer91/res1.zip", "");

		final Activity launcher = Robolectric.buildActivity(GodSlayerProxyActivity.class).setup().get();
		show("launcher", launcher);
		// The update confirm dialog appears only after the check answers in the background.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the unzip the launcher finishes, having started the game, whose intent startNext
		// picks up.
		Host.await(launcher::isFinishing);
		System.out.println("launcher finished; resource version kept: "
				+ launcher.getSharedPreferences("updater", 0).getInt("resVersion", 0));

		Activity game = Host.startNext(launcher);
		System.out.println("game activity: " + game.getClass().getName());
		NdCommplatform.getInstance().setLoginOutcome(0, "player1");
		((GodSlayerNativeActivity) game).m_adInterface.DoCommand("loginGame");
		Activity sdk = Host.startNext(game);
		System.out.println("SDK screen: " + sdk.getClass().getName());
		// Returning the SDK screen's result to the game is what sends the login message to Unity.
		Host.returnResult(game, sdk);
		System.out.println("sent to Unity: " + UnityPlayer.sentMessages);

		Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		show("SDK demo", demo);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void show(String name, Activity activity) {
		System.out.println(name + " shows:" + Host.screen(activity.getWindow().getDecorView()));
	}
}
