package com.ixbenex.godslayer91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("data/level1.txt"));
		out.write("level one".getBytes("UTF-8"));
		out.close();
		backEnd.putFile("http://update.beta.example/godslayer91/res1.zip", zip.toByteArray());
		backEnd.putFile(Common.UPDATE_URL, ("<update><apkVersion>10</apkVersion><resVersion>1</resVersion>"
				+ "<resUrl>http://update.beta.example/godslayer91/res1.zip</resUrl><closeNotice></closeNotice></update>").getBytes("UTF-8"));

		final Activity launcher = Robolectric.buildActivity(GodSlayerProxyActivity.class).setup().get();
		show("launcher", launcher);
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(launcher::isFinishing);
		System.out.println("launcher finished; resource version kept: "
				+ launcher.getSharedPreferences("updater", 0).getInt("resVersion", 0));

		Activity game = Host.startNext(launcher);
		System.out.println("game activity: " + game.getClass().getName());
		NdCommplatform.getInstance().setLoginOutcome(0, "player1");
		((GodSlayerNativeActivity) game).m_adInterface.DoCommand("loginGame");
		Activity sdk = Host.startNext(game);
		System.out.println("SDK screen: " + sdk.getClass().getName());
		Host.returnResult(game, sdk);
		System.out.println("sent to Unity: " + UnityPlayer.sentMessages);

		Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		show("SDK demo", demo);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void show(String name, Activity activity) {
		StringBuilder screen = new StringBuilder();
		collect(activity.getWindow().getDecorView(), screen);
		System.out.println(name + " shows:" + screen);
	}

	private static void collect(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			screen.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
