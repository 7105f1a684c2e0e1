/*
 * Bridges the middleware to the NdCommplatform SDK for init, login, payment, the toolbar, exit and
 * pause. Every getInstance call rebinds one shared instance to the caller's context, intent and
 * extras Bundle, so getInstance must precede each operation. The context must also be an Activity,
 * because the code casts it to one. Login and payment write an integer code into the bundle, then
 * intentGame returns it as the activity result and exits the application.
 */
package cn.brivalio.middleware.platform.nightone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import cn.brivalio.GameConfig;
import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.model.OtherOrderTO;
import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.HttpUtil;
import cn.brivalio.common.util.JsonUtil;
import cn.brivalio.common.util.Logger;
import cn.brivalio.common.util.SharePreferencesEditor;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.gc.widget.NdToolBar;

import org.codehaus.jackson.type.TypeReference;

public class NightOnePlatform {
	private static NightOnePlatform platform;

	private static SharePreferencesEditor editor;
	/**
	 * Static and overwritten by init, nightOneExit and nightOnePause; each completion listener
	 * reads it when it fires, so it calls whichever handler was stored last.
	 */
	private static YunCallbackHandler handler;

	private HandlerThread mSDKSetupThread;
	private Context ctx;
	private Intent intent;
	/**
	 * Result extras, taken from the intent given to getInstance or created empty; intentGame
	 * copies them back into that intent.
	 */
	private Bundle bundle;

	public static NightOnePlatform getInstance(Context ctx, Intent intent) {
		if (platform == null) {
			platform = new NightOnePlatform();
		}
		editor = new SharePreferencesEditor(ctx);
		platform.ctx = ctx;
		platform.intent = intent;
		platform.bundle = intent.getExtras();
		if (platform.bundle == null) {
			platform.bundle = new Bundle();
		}
		return platform;
	}

	public void init(YunCallbackHandler handler) {

		NdCommplatform.getInstance().ndSetScreenOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		NightOnePlatform.handler = handler;
		mSDKSetupThread = new HandlerThread("init[sdk]",
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		mSDKSetupThread.start();
		// new Handler() attaches to the calling thread's Looper, so initApp runs later on that
		// thread rather than on mSDKSetupThread, which is quit once initApp returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				initApp();
				mSDKSetupThread.quit();
			}
		});
	}

	private void initApp() {
		Logger.sysLog("call 91 initApp" + "\t version=" + "v3.2.6.1");
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(ctx);
		appInfo.setAppId(GameConfig.APPID_91);
		appInfo.setAppKey("");
		appInfo.setNdVersionCheckStatus(0);
		// Completion is reported to InitCompleteHandler.
		NdCommplatform.getInstance().ndInit((Activity) ctx, appInfo,
				new InitCompleteHandler());
	}

	/**
	 * 登陆，支付请求
	 */
	public void executeAction() {
		// The action is read from ClientUtil's config map rather than from parameters; any other
		// value does nothing.
		String action = ClientUtil.getConfigMap().getValue("action");
		if ("action_login_view".equals(action)) {

			login();
		} else if ("action_pay_view".equals(action)) {
			payAsyn();
		}
	}

	

	private class InitCompleteHandler extends OnInitCompleteListener {

		@Override
		protected void onComplete(int ndFlag) {

			// Flag 0 reports success as onSuccess("0", 1), flag 1 is ignored, and any other flag
			// exits the application without calling the handler.
			switch (ndFlag) {
			case 0: {
				NightOnePlatform.handler.onSuccess(String.valueOf(ndFlag), 1);

				break;
			}
			case 1:

				break;
			default: {
				BrivaLioApplication.getInstance().exit();
				break;
			}
			}
		}

	}

	private void login() {
		NdCommplatform.getInstance().ndLogin(ctx, new OnLoginListener());
	}

	private class OnLoginListener implements
			NdMiscCallbackListener.OnLoginProcessListener {

		@Override
		public void finishLoginProcess(int code) {
			// Code 0 exchanges the SDK's login uin for a middleware user, -12 maps to result code
			// 1000, and any other code maps to 0; each branch ends in intentGame, the first one
			// only once the service calls back.
			if (code == 0) {

				final String tid = NdCommplatform.getInstance().getLoginUin();

				OpenApiService.getInstance(ctx).thirdUserCommonLogin(tid, null, new YunCallbackHandler(){

					@Override
					public void onSuccess(String rspContent, int statusCode) {
						final  ResponseTO<Long> res = JsonUtil.Json2Object(rspContent, new TypeReference<ResponseTO<Long>>() {  });
						if (res.isSuccess()){
							String pid = ClientUtil.getConfigMap().getValue("promptChannel");
							Long userid = res.getBusinessResult();
							// The ticket goes to ClientUtil and into the result bundle; userid is
							// the business result as text, so 42L becomes "42".
							ClientUtil.setTicket(res.getTicket());
							UserTO user = new UserTO();
							user.setId(userid);
							user.setName(tid);
							OpenApiService.getInstance(ctx).updateCollectionApp(user);
							bundle.putInt("code", 1);
							bundle.putString("ticket", res.getTicket());
							bundle.putString("userid", String.valueOf(user.getId()));
							editor.put("account", String.format("", pid, tid));
							String encode_pwd = Base64.encode("".getBytes());
							editor.put("password", encode_pwd);
							intentGame();
						} else {
							bundle.putInt("code", 0);
							intentGame();
						}
					}

					@Override
					public void onFailure(YunCallbackException exp) {
						bundle.putInt("code", 0);
						intentGame();
					}});

			} else if (code == -12) {
				bundle.putInt("code", 1000);
				intentGame();
			} else {
				bundle.putInt("code", 0);
				intentGame();
			}

		}
	}

	private void payAsyn() {
		CommonUtil.showLoadingDialog(ctx);
		// The stored value is Base64-decoded before parsing and, like serverSeq, must decode to
		// digits or Long.parseLong throws NumberFormatException.
		String encodedSpId = editor.get("proid", Base64.encode("".getBytes()));
		String spId = new String(Base64.decode(encodedSpId));
		String serverId = ClientUtil.getConfigMap().getValue("serverSeq");
		String extInfo = ClientUtil.getConfigMap().getValue("extinfo");
		OtherOrderTO order = new OtherOrderTO();
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setSpId(Long.parseLong(spId));
		OpenApiService.getInstance(ctx).createOtherOrder(order,
				new YunCallbackHandler() {

					@Override
					public void onSuccess(String rspContent, int statusCode) {

						final ResponseTO<OtherOrderTO> response = JsonUtil
								.Json2Object(
										rspContent,
										new TypeReference<ResponseTO<OtherOrderTO>>() {
										});
						if (response.isSuccess()) {
							OtherOrderTO result = response.getBusinessResult();
							int payCode = NdCommplatform.getInstance().ndUniPayForCoin(
									result.getOrderId(), 0,
									result.getExtInfo(), ctx);
							// The pay call's return value sets the code: 0 gives 1, anything else
							// gives 0.
							bundle.putInt("code", payCode == 0 ? 1 : 0);
						} else {
							// A rejected order only shows an alert and writes no code, so the
							// result carries whatever code the bundle already held.
							CommonUtil
									.showAlertDialog(HttpUtil.getContext(),
											response.getErrorCode().getMsg());
						}
						CommonUtil.closeLodingDialog();
						intentGame();
						
					}

					@Override
					public void onFailure(YunCallbackException exp) {
						CommonUtil.closeLodingDialog();
						intentGame();
					}
				});

	}
	
	
	public void userCenter(Context context) {
		NdToolBar toolBar = NdToolBar.create(context, 4);
		toolBar.show();
	}

	private void intentGame() {
		// The result is always RESULT_OK, and success travels only in the code extra; the bundle
		// is put into the intent before setResult, and the application exits afterwards.
		intent.putExtras(bundle);
		((Activity) ctx).setResult(Activity.RESULT_OK, intent);
		BrivaLioApplication.getInstance().exit();
	}
	
	public void nightOneExit(Context context, YunCallbackHandler handler) {
		NightOnePlatform.handler = handler;
		NdCommplatform.getInstance().ndExit(new ExitCompleteHandler(context));
	}
	
	public void nightOnePause(Context context, YunCallbackHandler handler) {
		NightOnePlatform.handler = handler;
		NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(context){

			@Override
			public void onComplete() {
				// Reports status 1 to the stored handler, which for MainActivity's pause button is
				// the handler that button supplied.
				NightOnePlatform.handler.onSuccess("", 1);
			}});
	}
	
	private class ExitCompleteHandler extends NdPageCallbackListener.OnExitCompleteListener {

		public ExitCompleteHandler(Context mCtx) {
			super(mCtx);
		}

		@Override
		public void onComplete() {
			NightOnePlatform.handler.onSuccess("", 1);
		}
	}

}
