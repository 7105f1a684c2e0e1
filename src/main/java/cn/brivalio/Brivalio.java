/*
 * Abstract SDK entry point: a subclass supplies the platform setup and the activity to launch, and
 * this class stores the caller's parameters through ClientUtil before each step. init also records
 * the project id in preferences, then hands off to the subclass. executeAction starts the SDK
 * activity for a result, and logout stops registered services before delegating to ClientUtil.
 */
package cn.brivalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.util.Base64;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.PropUtil;
import cn.brivalio.common.util.SharePreferencesEditor;

public abstract class Brivalio {
	public static final int REQUEST_LOGIN = 1010;
	public static final int REQUEST_PAY = 1011;

	public abstract void initPlatformSdk(Context ctx, Intent intent, YunCallbackHandler handler);

	public abstract Class<?> getActivityClass();

	public void init(YunOpParams paramsMap, Context ctx, Intent intent, YunCallbackHandler handler) {
		ClientUtil.setConfigMap(paramsMap);
		// PropUtil reads the settings through the application instance, so BrivaLioApplication
		// must have run onCreate before init is called.
		new SharePreferencesEditor(ctx).put("proid", Base64.encode(PropUtil.getStringValue("PROID").getBytes()));
		// Platform setup runs last, after the config map and proid are already in place.
		initPlatformSdk(ctx, intent, handler);
	}

	/**
	 * 打开SDK界面，结果以1010(登录)或1011(支付)返回给调用的Activity
	 */
	public void executeAction(YunOpParams paramsMap, Context ctx, Intent intent) {
		ClientUtil.setConfigMap(paramsMap);
		// For example, action action_pay_view gives 1011, and any other or missing action gives
		// 1010.
		int requestCode = "action_pay_view".equals(paramsMap.getValue("action")) ? REQUEST_PAY : REQUEST_LOGIN;
		// ctx must be an Activity, because it is cast for startActivityForResult.
		intent.setClass(ctx, getActivityClass());
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	public void logout(Context ctx, Intent intent) {
		BrivaLioApplication.getInstance().stopIntentServices();
		ClientUtil.logout(ctx, intent);
	}
}
