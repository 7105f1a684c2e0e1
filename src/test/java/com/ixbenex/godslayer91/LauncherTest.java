/*
 * Tests GodSlayerProxyActivity, the launcher that checks the update host before starting the game.
 * Each test puts an update answer on the back end, launches, answers any dialog, then checks the
 * launcher's text, its check button, the started intent and the kept state. No change starts the
 * game, while being offline or a failed or declined check offers the check button. A resource
 * update is unzipped and its version kept, an apk update opens the installer and a close notice
 * blocks. Quit exits, and a live game or Unity update mode makes the launcher finish at once.
 */
package com.ixbenex.godslayer91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import backend.BackEnd;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private static final String RES_URL = "http://update.beta.example/godslayer91/res2.zip";
	private BackEnd backEnd;
	private Context app;
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		backEnd = Host.reset();
		app = RuntimeEnvironment.getApplication();
		// The active network is saved so that setOnline can restore it after going offline by
		// setting none.
		network = connectivity().getActiveNetworkInfo();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private Activity launch() {
		return Robolectric.buildActivity(GodSlayerProxyActivity.class).setup().get();
	}

	private static String text(Activity launcher) {
		return ((TextView) launcher.findViewById(R.id.textView2)).getText().toString();
	}

	private static boolean checkShown(Activity launcher) {
		return launcher.findViewById(R.id.buttonCheckUpdate).getVisibility() == View.VISIBLE;
	}

	/**
	 * The answer dialog appears only once the background check has answered.
	 */
	private static void answerUpdate(int button) throws Exception {
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	private void setOnline(boolean online) {
		shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
	}

	@Test
	public void nothingNewStartsTheGameWithPrefsAndExtras() throws Exception {
		Host.putUpdateInfo(backEnd, 10, 0, "", "");
		// Stored under the game activity's class name; the test then expects the value 7 in the
		// preferences named after the package.
		app.getSharedPreferences(GodSlayerNativeActivity.class.getName(), 0).edit().putInt("level", 7).commit();
		Intent start = new Intent(app, GodSlayerProxyActivity.class).putExtra("from", "push");
		Activity launcher = Robolectric.buildActivity(GodSlayerProxyActivity.class, start).setup().get();
		assertEquals(app.getString(R.string.ui_check_start), text(launcher));

		Host.await(launcher::isFinishing);
		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals(GodSlayerNativeActivity.class.getName(), game.getComponent().getClassName());
		// Extras of the launching intent are passed on to the game.
		assertEquals("push", game.getStringExtra("from"));
		assertEquals(7, app.getSharedPreferences(app.getPackageName(), 0).getInt("level", 0));
		// After the check the SDK is initialised and verApkCode is 10; Host.reset had zeroed both.
		assertTrue(GodSlayerADInterface.s_sdkInit);
		assertEquals(10, Common.verApkCode);
	}

	@Test
	public void offlineShowsTheDialogAndTheCheckRetries() throws Exception {
		// Offline, the no-network dialog is shown during launch itself, with no waiting, and the
		// SDK stays uninitialised.
		setOnline(false);
		Activity launcher = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ui_no_network), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.ui_unable_start), text(launcher));
		assertTrue(checkShown(launcher));
		assertFalse(GodSlayerADInterface.s_sdkInit);

		setOnline(true);
		Host.putUpdateInfo(backEnd, 10, 0, "", "");
		// The retry button runs the check again, which now finds nothing new and starts the game.
		launcher.findViewById(R.id.buttonCheckUpdate).performClick();
		Host.await(launcher::isFinishing);
		assertEquals(GodSlayerNativeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineDialogButtonFinishes() throws Exception {
		setOnline(false);
		Activity launcher = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.await(launcher::isFinishing);
	}

	@Test
	public void resourceUpdateUnzipsKeepsVersionAndStarts() throws Exception {
		// Resource version 2 is above the kept default of 0, which brings up the confirm dialog.
		Host.putUpdateInfo(backEnd, 10, 2, RES_URL, "");
		backEnd.putFile(RES_URL, Host.zip("data/a.txt", "new level"));
		Activity launcher = launch();
		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		Host.await(launcher::isFinishing);

		// A progress dialog was shown during the download. The zip entry lands under the files
		// directory, version 2 is saved in the "updater" preferences and the cache's update folder
		// is left empty.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertEquals("new level", new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), "data/a.txt").toPath()), "UTF-8"));
		assertEquals(2, app.getSharedPreferences("updater", 0).getInt("resVersion", 0));
		assertEquals(0, new File(app.getCacheDir(), "update").list().length);
		assertEquals(GodSlayerNativeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// A second launch offers version 2 again; since it equals the kept version, no dialog
		// appears.
		ShadowAlertDialog.reset();
		Activity again = launch();
		Host.await(again::isFinishing);
		assertNull("a kept version asks nothing", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void apkUpdateOpensTheInstaller() throws Exception {
		String apkUrl = "http://update.beta.example/godslayer91/game11.apk";
		// Apk version 11 is above the 10 that counts as nothing new, so the launcher downloads the
		// 4096-byte file, opens it with an install intent and stays open.
		Host.putUpdateInfo(backEnd, 11, 0, apkUrl, "");
		backEnd.putFile(apkUrl, new byte[4096]);
		Activity launcher = launch();
		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		Host.await(() -> shadowOf(launcher).peekNextStartedActivity() != null);

		Intent install = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(4096, new File(install.getData().getPath()).length());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void closeNoticeBlocksTheGame() throws Exception {
		// A non-empty close notice is shown as the dialog message, and the game is never started.
		Host.putUpdateInfo(backEnd, 10, 0, "", "Server maintenance");
		Activity launcher = launch();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Server maintenance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void unreachableOrBadAnswerOffersTheCheck() throws Exception {
		// After reset no update answer is put, so the check fails; an HTML page that is not in the
		// update format fails the same way.
		Activity launcher = launch();
		Host.await(() -> checkShown(launcher));
		assertEquals(app.getString(R.string.ui_connect_failed), text(launcher));

		backEnd.putFile(Common.UPDATE_URL, "<html>not found</html>".getBytes("UTF-8"));
		Activity second = launch();
		Host.await(() -> checkShown(second));
		assertEquals(app.getString(R.string.ui_connect_failed), text(second));
		assertFalse(second.isFinishing());
	}

	@Test
	public void declinedUpdateCancels() throws Exception {
		Host.putUpdateInfo(backEnd, 10, 2, RES_URL, "");
		Activity launcher = launch();
		answerUpdate(DialogInterface.BUTTON_NEGATIVE);
		Host.await(() -> checkShown(launcher));
		// Declining shows the same connect-failed text and check button, and the launcher stays
		// open.
		assertEquals(app.getString(R.string.ui_connect_failed), text(launcher));
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void quitExitsTheProcess() {
		Activity launcher = launch();
		SecurityManager previous = System.getSecurityManager();
		final int[] status = { -1 };
		// The SecurityManager records the exit status and throws so the JVM keeps running;
		// permitting every other check lets the previous manager be restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			launcher.findViewById(R.id.buttonQuitApp).performClick();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		// The status stays -1 unless exit was called, so 0 shows that System.exit(0) ran.
		assertEquals(0, status[0]);
	}

	@Test
	public void relaunchWithLiveGameStartsAtOnce() throws Exception {
		// A non-null UnityPlayer.currentActivity marks a running game: the launcher forwards to it
		// during create, with no check and no SDK init.
		UnityPlayer.currentActivity = new Activity();
		Activity launcher = launch();
		assertTrue(launcher.isFinishing());
		assertEquals(GodSlayerNativeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertFalse("no update check, no SDK init", GodSlayerADInterface.s_sdkInit);
	}

	@Test
	public void unityUpdateModeShowsSplash() throws Exception {
		Common.UPDATE_IN_UNITY = true;
		Activity launcher = launch();
		// Unity update mode uses a layout without textView2 and starts the game at once, but
		// offline it still shows the no-network dialog and stays open.
		assertNull(launcher.findViewById(R.id.textView2));
		assertTrue(launcher.isFinishing());
		assertEquals(GodSlayerNativeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		setOnline(false);
		Activity offline = launch();
		assertEquals(app.getString(R.string.ui_no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(offline.isFinishing());
	}
}
