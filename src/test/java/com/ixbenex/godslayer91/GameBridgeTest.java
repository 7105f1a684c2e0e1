/*
 * Tests the bridge between Unity and the SDK that GodSlayerNativeActivity exposes as
 * m_adInterface: SDK set-up on create, the updater's phase messages, login, server selection and
 * pay, the user centre, exit, pause, vibration and logout on destroy. Commands go in through
 * DoCommand or direct calls. Screens the game starts for a result are run by Host.startNext and
 * answered by Host.returnResult. Outcomes are read from UnityPlayer.sentMessages and from the back
 * end's lists.
 */
package com.ixbenex.godslayer91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;

import backend.BackEnd;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.view.BrivaLioAlertDialog;
import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
	/**
	 * Each recorded message starts with the receiver name and a dot, so unityGot compares whole
	 * texts such as TO_UNITY + "YYYPay(0)".
	 */
	private static final String TO_UNITY = GodSlayerNativeActivity.UNITY_RECEIVER + ".";
	private BackEnd backEnd;
	private ActivityController<GodSlayerNativeActivity> controller;
	private GodSlayerNativeActivity game;

	@Before
	public void setUp() throws Exception {
		backEnd = Host.reset();
		Common.getVerCode(RuntimeEnvironment.getApplication());
	}

	private GodSlayerADInterface start() {
		// setup() runs create, start and resume, so the SDK is already initialised when the
		// interface is returned.
		controller = Robolectric.buildActivity(GodSlayerNativeActivity.class).setup();
		game = controller.get();
		return game.m_adInterface;
	}

	private static boolean unityGot(String message) {
		return UnityPlayer.sentMessages.contains(TO_UNITY + message);
	}

	/** Unity's loginGame through the SDK screen, the 91 login as the run set it, and back. */
	private void login(GodSlayerADInterface bridge, int ndCode) throws Exception {
		login(bridge, ndCode, "player1");
	}

	/**
	 * Sets the result the 91 platform will give, sends loginGame, runs the SDK screen the game
	 * starts and hands its result back to the game.
	 */
	private void login(GodSlayerADInterface bridge, int ndCode, String uin) throws Exception {
		NdCommplatform.getInstance().setLoginOutcome(ndCode, uin);
		bridge.DoCommand("loginGame");
		Activity sdk = Host.startNext(game);
		Host.returnResult(game, sdk);
	}

	/**
	 * Even after a second Create on a new interface, the test expects exactly one tracking post
	 * for step 2.
	 */
	@Test
	public void createInitsTheSdkOnceAndTracksStep2() throws Exception {
		GodSlayerADInterface bridge = start();
		assertTrue(GodSlayerADInterface.s_sdkInit);
		assertNull(bridge.m_updater);
		new GodSlayerADInterface().Create(game, new GodSlayerADInterfaceListener());
		// Waits for the first post, then sleeps 200 ms so that a second step-2 post would have
		// time to arrive and be counted.
		Host.await(() -> !backEnd.stats.isEmpty());
		Thread.sleep(200);
		assertEquals(1, backEnd.stats.stream().filter(s -> "2".equals(s.get("step"))).count());
	}

	@Test
	public void runUpdaterInUnityModeReportsEachPhase() throws Exception {
		// Unity mode makes the updater report its phases to Unity; a version 3 resource zip is on
		// offer and the confirm dialog is accepted.
		Common.UPDATE_IN_UNITY = true;
		String url = "http://update.beta.example/godslayer91/res3.zip";
		Host.putUpdateInfo(backEnd, 10, 3, url, "");
		backEnd.putFile(url, Host.zip("data/b.txt", "b"));
		GodSlayerADInterface bridge = start();
		bridge.DoCommand("runUpdater");
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(() -> unityGot("YYYUP_Phase(FINISH)"));
		// The regex keeps what is between the brackets, so a message ending
		// "YYYUP_Phase(DOWN_START)" yields DOWN_START; the phases must come in exactly this order.
		assertEquals(Arrays.asList("DOWN_START", "DOWN_END", "UNZIP_START", "UNZIP_END", "FINISH"),
				UnityPlayer.sentMessages.stream().filter(m -> m.startsWith(TO_UNITY + "YYYUP_Phase"))
						.map(m -> m.replaceAll(".*\\((.*)\\)", "$1")).collect(java.util.stream.Collectors.toList()));
		assertTrue(unityGot("YYYUP_Progress(100)"));

		// With the update info cleared, the same call now ends in a YYYUP_Failed message.
		backEnd.reset();
		bridge.runUpdater();
		Host.await(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m.startsWith(TO_UNITY + "YYYUP_Failed")));
	}

	@Test
	public void runUpdaterOutsideUnityModeFinishesAtOnce() {
		// Host.reset turned Unity mode off, so FINISH is sent during the call itself, with no
		// waiting.
		start().DoCommand("runUpdater");
		assertTrue(unityGot("YYYUP_Phase(FINISH)"));
	}

	@Test
	public void loginGameSendsTheUserToUnityAndShowsTheUserCentre() throws Exception {
		GodSlayerADInterface bridge = start();
		login(bridge, 0);
		Long userId = backEnd.users.get("91/player1");
		// The login message carries the user id, 10 and the channel 91, separated by semicolons.
		assertTrue(unityGot("YYYLogin(" + userId + ";10;91)"));
		assertTrue(ClientUtil.isLogin());
		assertTrue(backEnd.tickets.containsKey(ClientUtil.getTicket()));
		assertNotNull(NdToolBar.getShown());

		UnityPlayer.sentMessages.clear();
		// When already logged in, loginGame resends the same message at once and starts no SDK
		// screen.
		bridge.DoCommand("loginGame");
		assertEquals(Arrays.asList(TO_UNITY + "YYYLogin(" + userId + ";10;91)"), UnityPlayer.sentMessages);
		assertNull(shadowOf(game).peekNextStartedActivityForResult());
	}

	@Test
	public void failedCancelledRefusedOrUnreachableLoginFails() throws Exception {
		// Five failures in turn: a cancelled 91 login, result code -1, back pressed on the SDK
		// screen, an empty uin that the back end refuses, and an unreachable back end.
		GodSlayerADInterface bridge = start();
		login(bridge, NdCommplatform.LOGIN_CANCELLED);
		assertTrue(unityGot("YYYLoginFailed()"));
		UnityPlayer.sentMessages.clear();
		login(bridge, -1);
		assertTrue(unityGot("YYYLoginFailed()"));
		UnityPlayer.sentMessages.clear();
		bridge.DoCommand("loginGame");
		// The SDK screen is only created, not resumed, so back is pressed before the screen goes
		// further than create.
		Activity sdk = Robolectric.buildActivity(BrivaLioMiddleWareActivity.class,
				shadowOf(game).peekNextStartedActivityForResult().intent).create().get();
		sdk.onBackPressed();
		Host.returnResult(game, sdk);
		assertTrue("back on the SDK screen", unityGot("YYYLoginFailed()"));
		UnityPlayer.sentMessages.clear();
		login(bridge, 0, "");
		assertTrue("the back end refuses a login with no uin", unityGot("YYYLoginFailed()"));

		UnityPlayer.sentMessages.clear();
		String port = System.getProperty("http.proxyPort");
		// Port 1 as the HTTP proxy makes the requests fail; the old value is put back in finally
		// for later tests.
		System.setProperty("http.proxyPort", "1");
		try {
			login(bridge, 0);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(unityGot("YYYLoginFailed()"));
		assertFalse(ClientUtil.isLogin());
	}

	@Test
	public void selectServerSyncsTheLoginAndPayOrdersFor91() throws Exception {
		// selectServer sends serverSeq 3 with the current ticket to the back end in the
		// background.
		GodSlayerADInterface bridge = start();
		login(bridge, 0);
		bridge.DoCommand("selectServer", "3");
		Host.await(() -> !backEnd.serverLogins.isEmpty());
		assertEquals("3", backEnd.serverLogins.get(0).get("serverSeq"));
		assertEquals(ClientUtil.getTicket(), backEnd.serverLogins.get(0).get("ticket"));

		// The order made for the 91 pay carries server 3, the role as extInfo and spId 91, and its
		// id is the one passed to the 91 platform.
		bridge.DoCommand("pay", "100 diamonds", "role42");
		Activity sdk = Host.startNext(game);
		Host.returnResult(game, sdk);
		assertEquals("3", backEnd.orders.get(0).get("gameServerId"));
		assertEquals("role42", backEnd.orders.get(0).get("extInfo"));
		assertEquals("91", backEnd.orders.get(0).get("spId"));
		assertEquals(backEnd.orders.get(0).get("orderId"), NdCommplatform.getInstance().getLastOrderId());
		assertTrue(unityGot("YYYPay(0)"));
	}

	@Test
	public void payRefusedByTheBackEndShowsItsMessage() throws Exception {
		// No login precedes this pay, so the back end refuses it, the SDK screen finishes and an
		// alert shows the back end's message.
		GodSlayerADInterface bridge = start();
		bridge.selectServer("3");
		bridge.pay("100 diamonds", "role42");
		Activity sdk = Host.startNext(game);
		Host.await(sdk::isFinishing);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof BrivaLioAlertDialog);
		// Removing " []" drops empty text views, leaving only the message text.
		assertEquals(" [Please log in before paying]", Host.screen(alert.getWindow().getDecorView()).replace(" []", ""));
		assertTrue(backEnd.orders.isEmpty());
	}

	@Test
	public void userCenterShowsThe91ToolBar() {
		start().DoCommand("userCenter");
		assertNotNull(NdToolBar.getShown());
	}

	@Test
	public void exitAppLogsOutAndFinishes() throws Exception {
		GodSlayerADInterface bridge = start();
		login(bridge, 0);
		bridge.DoCommand("exitApp");
		// Logout finishes in the background, so the test waits for the activity to finish, the
		// ticket to go and the client to be logged out.
		Host.await(() -> game.isFinishing() && backEnd.tickets.isEmpty() && !ClientUtil.isLogin());
	}

	@Test
	public void pauseUiCallsBack() {
		GodSlayerADInterface bridge = start();
		// callPauseUI is expected to add exactly one entry under the "brivalio" log tag.
		int logged = ShadowLog.getLogsForTag("brivalio").size();
		bridge.callPauseUI();
		assertEquals(logged + 1, ShadowLog.getLogsForTag("brivalio").size());
	}

	@Test
	public void vibrateNowRuns50ms() {
		start().DoCommand("vibrateNow");
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void destroyingTheGameLogsOut() throws Exception {
		login(start(), 0);
		// Destroying the game logs out in the background and clears UnityPlayer.currentActivity.
		controller.pause().stop().destroy();
		Host.await(() -> backEnd.tickets.isEmpty() && !ClientUtil.isLogin());
		assertNull(UnityPlayer.currentActivity);
	}
}
