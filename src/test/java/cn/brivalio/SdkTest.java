/*
 * Drives the SDK side under Robolectric against the back end that Host.reset returns: the demo
 * screen's login, pay and logout, the resource update and channel prompt threads, the heartbeat
 * service, data encryption, the client config and ticket, and TrackingManager. Background work is
 * awaited with Host.await, which idles the main looper. Screens started for a result are run with
 * Host.startNext and answered with Host.returnResult.
 */
package cn.brivalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import backend.BackEnd;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.db.dao.ResourceDAO;
import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.common.thread.CheckPromptChannelThread;
import cn.brivalio.common.thread.CheckUpdateThread;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.view.BrivaLioAlertDialog;
import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;
import cn.brivalio.middleware.demo.MainActivity;
import cn.brivalio.middleware.service.HeartbeatService;

import com.ixbenex.godslayer91.Host;
import com.ixbenex.godslayer91.TrackingManager;
import com.nd.commplatform.NdCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private static final String CDN = "http://cdn.beta.example/game/yyysdk/";
	private BackEnd backEnd;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Every test starts from a reset back end and process state, which also reloads
		// TrackingManager from preferences.
		backEnd = Host.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void demoScreenInitsLogsInPaysAndLogsOut() throws Exception {
		Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.await(() -> "1:0".equals(ShadowToast.getTextOfLatestToast()));
		// The six buttons sit in the first child of the first child of the content view; index 0
		// logs in, 1 pays and 3 logs out.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(6, buttons.getChildCount());
		assertTrue(buttons.getChildAt(5) instanceof Button);

		NdCommplatform.getInstance().setLoginOutcome(0, "demo1");
		buttons.getChildAt(0).performClick();
		// Runs the screen the demo asked for and delivers its result once it finishes, completing
		// the 91 login.
		Host.returnResult(demo, Host.startNext(demo));
		// The toast carries the user id that the back end stored under "91/demo1".
		assertEquals("1:" + backEnd.users.get("91/demo1"), ShadowToast.getTextOfLatestToast());

		buttons.getChildAt(1).performClick();
		Host.returnResult(demo, Host.startNext(demo));
		assertEquals("9000", backEnd.orders.get(0).get("gameServerId"));
		assertEquals("test", backEnd.orders.get(0).get("extInfo"));
		assertEquals("0", ShadowToast.getTextOfLatestToast());

		buttons.getChildAt(3).performClick();
		// Logout finishes in the background, so the test waits until the back end has dropped the
		// ticket and the client no longer counts as logged in.
		Host.await(() -> backEnd.tickets.isEmpty() && !ClientUtil.isLogin());
	}

	@Test
	public void checkUpdateDownloadsNewerResourcesUntilAChannelFile() throws Exception {
		ClientUtil.setConfigMap(new YunOpParams());
		int library = ResourceTO.ResourceType.Library.getType();
		backEnd.putResource(1, "lib", 2, CDN + "lib.jar", new byte[] { 1, 2 });
		// run() is called on the test thread, so the download has completed when the assertions
		// run.
		new CheckUpdateThread(app, library).run();
		assertArrayEquals(new byte[] { 1, 2 }, read(new File(app.getFilesDir(), "lib.jar")));
		assertEquals(Integer.valueOf(2), new ResourceDAO(app).get(1L).getVersion());
		assertEquals(new File(app.getFilesDir(), "lib.jar").getPath(), BrivaLioApplication.getResourceMap().get("lib"));

		// Only the back end is cleared; the downloaded file and the stored version stay, so the
		// second run sees version 2 already kept.
		backEnd.reset();
		backEnd.putResource(1, "lib", 2, CDN + "lib.jar", new byte[] { 9 });
		backEnd.putResource(2, "chan", 1, CDN + "channel.txt", new byte[] { 3 });
		backEnd.putResource(3, "skin", 1, CDN + "skin.png", new byte[] { 4 });
		new CheckUpdateThread(app, library).run();
		// Resource 1 is offered again at version 2, equal to the kept one, so its new content {9}
		// is never downloaded.
		assertArrayEquals("a kept version is not fetched again", new byte[] { 1, 2 }, read(new File(app.getFilesDir(), "lib.jar")));
		assertFalse(new File(app.getFilesDir(), "channel.txt").exists());
		// Neither the channel file nor the resource listed after it is kept: channel.txt is absent
		// and id 3 has no record.
		assertNull("the channel file ends the run", new ResourceDAO(app).get(3L));
	}

	@Test
	public void promptChannelMessageShowsInAnAlert() throws Exception {
		ClientUtil.setConfigMap(new YunOpParams());
		backEnd.putPrompt("91", "Welcome to channel 91");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new CheckPromptChannelThread(screen).run();
		// The alert appears only after queued main-thread work runs, so the looper is idled before
		// the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof BrivaLioAlertDialog);
		assertTrue(Host.screen(alert.getWindow().getDecorView()).contains("[Welcome to channel 91]"));
	}

	@Test
	public void heartbeatPostsTheTicketOnlyWhileLoggedIn() throws Exception {
		Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
		// Advancing the main looper by one interval and pausing 300 ms gives a beat time to post;
		// with no ticket set, nothing arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.INTERVAL));
		Thread.sleep(300);
		assertTrue(backEnd.heartbeats.isEmpty());

		// The ticket has 32 characters, over the 20 that the config test requires for a login, and
		// the back end registers it for user 7.
		String ticket = "0123456789abcdef0123456789abcdef";
		backEnd.tickets.put(ticket, 7L);
		ClientUtil.setTicket(ticket);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.INTERVAL));
		Host.await(() -> !backEnd.heartbeats.isEmpty());
		assertEquals(ticket, backEnd.heartbeats.get(0).get("ticket"));
	}

	@Test
	public void encryptionDataUsesTheSecretKey() throws Exception {
		BrivaLioMiddleWareActivity sdk = new BrivaLioMiddleWareActivity();
		// Host.reset emptied the config map, so without a secret key encryptionData returns null.
		assertNull("no key, no data", sdk.encryptionData("role42"));

		ClientUtil.setConfigMap(new YunOpParams());
		String secret = sdk.encryptionData("role42");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Decrypts by reversing the expected scheme: Base64, then AES/ECB/PKCS5 keyed by the MD5
		// digest of the config's secretKey, which gives a 16-byte AES-128 key.
		byte[] key = MessageDigest.getInstance("MD5").digest(ClientUtil.getConfigMap().getValue("secretKey").getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		assertEquals("role42", new String(cipher.doFinal(Base64.decode(secret)), "UTF-8"));
	}

	@Test
	public void clientConfigTicketAndLogout() throws Exception {
		// The XML becomes the config map, and its ticket element becomes the current ticket.
		ClientUtil.setCongifXML("<config><secretKey>k1</secretKey><cpId>5</cpId><serverSeq>12</serverSeq><ticket>short</ticket></config>");
		assertEquals("k1", ClientUtil.getConfigMap().getValue("secretKey"));
		assertEquals("12", ClientUtil.getConfigMap().getValue("serverSeq"));
		assertEquals("short", ClientUtil.getTicket());
		assertFalse("a ticket of 20 characters or fewer is no login", ClientUtil.isLogin());

		String ticket = "0123456789abcdef0123456789abcdef";
		backEnd.tickets.put(ticket, 7L);
		ClientUtil.setTicket(ticket);
		assertTrue(ClientUtil.isLogin());
		assertTrue(ClientUtil.getConfigXML().contains("<ticket>" + ticket + "</ticket>"));
		// Logout runs in the background with no callback. Its end is detected by the config XML
		// turning null, after which the ticket, the config map and the back-end ticket are all
		// cleared.
		ClientUtil.logout(app, null);
		Host.await(() -> ClientUtil.getConfigXML() == null);
		assertEquals("", ClientUtil.getTicket());
		assertTrue(ClientUtil.getConfigMap().isEmpty());
		assertTrue(backEnd.tickets.isEmpty());
	}

	@Test
	public void trackingKeepsTheDeviceIdAndStopsAtSetOff() throws Exception {
		// No id is stored in a fresh run, so CheckUID makes and saves a new random UUID.
		TrackingManager.CheckUID(app);
		TrackingManager.PostTracking(6);
		Host.await(() -> backEnd.stats.size() == 1);
		String uid = backEnd.stats.get(0).get("uid");
		// A random UUID in text form has 36 characters: 32 hex digits and four hyphens.
		assertEquals(36, uid.length());
		assertEquals("6", backEnd.stats.get(0).get("step"));

		// Init reloads the saved id, so the following CheckUID sees it non-empty and keeps it, as
		// the last assertion checks.
		TrackingManager.Init(app);
		TrackingManager.CheckUID(app);
		TrackingManager.SetOff(app);
		// Reloading after SetOff reads off=true from disk, so PostTracking(7) returns early and
		// the 300 ms wait sees no second post.
		TrackingManager.Init(app);
		TrackingManager.PostTracking(7);
		Thread.sleep(300);
		assertEquals(1, backEnd.stats.size());
		assertEquals(uid, app.getSharedPreferences("tracking", 0).getString("uid", ""));
	}
}
