/*
 * Base activity that shows a loading dialog on creation, then posts a message to its own handler
 * so the configured action runs later on the main thread. On the first creation in the process it
 * also starts background update and prompt-channel checks. The handler reads a Base64-encoded
 * product id from preferences and calls executeAction. That method may start the heartbeat
 * service, hands off to the subclass hook checkSdkPlatform, and then closes the dialog. Subclasses
 * can call showSdkActivity to load a class from a dex archive and invoke its createView by
 * reflection, while results and the back key are written into the launching intent and returned
 * through setResult.
 */
package cn.brivalio.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.common.thread.CheckPromptChannelThread;
import cn.brivalio.common.thread.CheckUpdateThread;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.JsonUtil;
import cn.brivalio.common.util.Logger;
import cn.brivalio.common.util.SharePreferencesEditor;
import cn.brivalio.middleware.service.HeartbeatService;
import cn.brivalio.middleware.util.YunLibraryHelper;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public abstract class BrivaLioActivity extends Activity {
	
	/**
	 * Appended to the files directory in executeAction to build the SDK directory path.
	 */
	private String brivaLioSDKName = "";
	/**
	 * Name of the method looked up by reflection in showSdkActivity.
	 */
	private String startMethodName = "createView";

	protected Intent myIntent;
	protected Context ctx;
	protected SharePreferencesEditor editor;

	private String appdir;
	private static final int DOWNLOAD_COMPLETE = 1;
	/**
	 * Static, so the flag spans every instance in the process; the update and prompt threads start
	 * only on the first onCreate.
	 */
	private static boolean isFirstRun = true;
	

	/**
	 * 定义Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {						
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// The default is Base64 of an empty string; the stored value is decoded back to
				// text and parsed as an int product id.
				String strId = editor.get("proid", Base64.encode("".getBytes()));
				executeAction(ctx,myIntent,Integer.valueOf(new String(Base64.decode(strId))),appdir);
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ctx= this;		
		editor = new SharePreferencesEditor(ctx);
		//hide title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Logger.debug("brivalio middle sdk version=2.0.0");
		BrivaLioApplication.getInstance().addActivity("",this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String loadingTxt = ctx.getString(CommonUtil.getResourceId(ctx, "string", "loading_txt"));
		CommonUtil.showLoadingDialog(ctx, loadingTxt);
		myIntent = this.getIntent();
		// The message is posted rather than handled directly, so executeAction runs only after
		// onCreate returns; that is why appdir, assigned on the next line, is already set when the
		// handler uses it.
		handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
		appdir = getApplicationContext().getFilesDir().getAbsolutePath();
		//app is run the first time after started
		if(isFirstRun) {
			// Each check gets its own plain thread; isFirstRun is cleared below so later activity
			// instances skip them.
			Thread updateThread = new Thread(new CheckUpdateThread(ctx, ResourceTO.ResourceType.Library.getType()));
			updateThread.start();
			Thread promptThread = new Thread(new CheckPromptChannelThread(ctx));
			promptThread.start();
			isFirstRun = false;
		}				
	}	
		
	/**
	 * 获取回调信息
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result data nothing is forwarded, but the application still exits below.
		if (null != data) {
			Bundle mBundle = data.getExtras();
			if (null != mBundle) {
				// The ticket is stored globally through ClientUtil so later calls can use it.
				String ticket = mBundle.getString("ticket");
				ClientUtil.setTicket(ticket);
			}

			if (null != mBundle) {
				myIntent.putExtras(mBundle);
			}
			// Returns code 1 with the launching intent, which now carries the child's extras.
			setResult(1, myIntent);

		}
		// Runs on every result, with or without data.
		BrivaLioApplication.getInstance().exit();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Keeps any extras already on the launching intent and adds code 1004 before returning
		// RESULT_OK.
		Bundle bundle = myIntent.getExtras();
		if(null == bundle) {
			bundle = new Bundle();
		}
		bundle.putInt("code", 1004);
		myIntent.putExtras(bundle);
		setResult(RESULT_OK, myIntent);
		super.onBackPressed();
	}


	// //////template method////////////////////////
	public abstract void checkSdkPlatform(Context ctx, Intent myIntent,
			int proid, String appdir, String brivaLio_sdkDir, String selectui);

	/////////////////template method////////////////////////
	
	/**
	 * 加载SDK界面
	 * @param ctx
	 * @param dexpath
	 * @param dexoutputpath
	 * @param selectui
	 */
	protected void showSdkActivity(Context ctx, String dexpath,
			String dexoutputpath, String selectui) {
		// Loads classes from the archive at dexpath and writes optimized output to dexoutputpath,
		// with no native library path and the system class loader as parent.
		DexClassLoader classLoader = new DexClassLoader(dexpath, dexoutputpath,
				null, ClassLoader.getSystemClassLoader());
		Class<?> clazz;
		try {
			PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageArchiveInfo(dexpath,
							PackageManager.GET_ACTIVITIES);
			// Nothing is loaded when the archive declares no activities; any exception below is
			// only printed.
			if (packageInfo.activities != null && packageInfo.activities.length > 0) {
				String activityname = null;
				for (ActivityInfo actInfo : packageInfo.activities) {
					// Only an activity with this exact class name is chosen.
					if ("cn.brivalio.activity.StartupActivity".equals(actInfo.name)) {
						activityname = actInfo.name;
						break;
					}
				}
				//反射构造活动
				Logger.debug("activityname = " + activityname);
				clazz = classLoader.loadClass(activityname);
				Constructor<?> constructor = clazz.getConstructor();
				Object instance = constructor.newInstance();
				Logger.debug("instance = " + instance);

				Method method = null;
				Class<?>[] classparams = null;
				// The parameter types of the first declared method with this name are taken so
				// that getDeclaredMethod resolves that overload. The call then passes the context,
				// the selected action and the config map as JSON.
				for(Method m:clazz.getDeclaredMethods()){
					if(m.getName().equals(startMethodName)){
						classparams = m.getParameterTypes();
						break;
					}
				}
				method = clazz.getDeclaredMethod(startMethodName,classparams);
				
				method.setAccessible(true);				
				method.invoke(instance, ctx, selectui,JsonUtil.Object2Json(ClientUtil.getConfigMap()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}	
	
	/**
	 * 执行活动
	 * @param ctx
	 * @param myIntent
	 * @param proid
	 * @param appdir
	 */
	protected void executeAction(Context ctx,Intent myIntent,int proid,String appdir) {
		// The configured action decides whether the heartbeat starts, and it is also passed to the
		// subclass as selectui.
		String action = ClientUtil.getConfigMap().getValue("action");
		Logger.debug("come to executeaction");
		if("action_login_view".equals(action)) {
			Intent heartbeatIntent = new Intent(ctx, HeartbeatService.class);
			ctx.startService(heartbeatIntent);
			// Registered with the application so the service intent is tracked alongside the
			// activities.
			BrivaLioApplication.getInstance().addIntentService(heartbeatIntent);
		}
		
		String brivalio_sdkDir = appdir + "/" + brivaLioSDKName;
		checkSdkPlatform(ctx, myIntent, proid, brivalio_sdkDir, appdir,
				action);
		// The loading dialog from onCreate is closed only after checkSdkPlatform returns.
		CommonUtil.closeLodingDialog();

	}
	
	/**
	 * 设置登录信息
	 * @param ticket
	 */
	public void setTicket(String ticket) {
		Logger.debug(ticket);
		ClientUtil.setTicket(ticket);
	}

	/**
	 * 数据加密服务
	 * @param data 数据
	 * @return  加密后的数据
	 */
	public String encryptionData(String data) {
		try {
			// Returns null if encryption throws.
			return YunLibraryHelper.getInstance().encryption(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
