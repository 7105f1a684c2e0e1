/*
 * Lazily created singleton built on Brivalio that forwards platform work to NightOnePlatform. Each
 * forwarding method first calls NightOnePlatform.getInstance with the given context and intent,
 * which rebinds that shared object to them, then invokes the matching operation. getActivityClass
 * names BrivaLioMiddleWareActivity.
 */
package cn.brivalio.middleware.platform;

import android.content.Context;
import android.content.Intent;

import cn.brivalio.Brivalio;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;
import cn.brivalio.middleware.platform.nightone.NightOnePlatform;

public class YunPlatform extends Brivalio {
	private static YunPlatform instance;

	public static YunPlatform getInstance() {
		if (instance == null) {
			instance = new YunPlatform();
		}
		return instance;
	}

	@Override
	public void initPlatformSdk(Context ctx, Intent intent, YunCallbackHandler handler) {
		// NightOnePlatform.init stores the handler statically and calls onSuccess("0", 1) on it
		// when SDK init reports flag 0.
		NightOnePlatform.getInstance(ctx, intent).init(handler);
	}
	

	@Override
	public Class<?> getActivityClass() {
		return BrivaLioMiddleWareActivity.class;
	}


	public void enterUserCenter(Context ctx, Intent intent) {
		NightOnePlatform.getInstance(ctx,intent).userCenter(ctx);
	}
	
	public void nightOneExit(Context context, Intent intent, YunCallbackHandler handler) {
		NightOnePlatform.getInstance(context, intent).nightOneExit(context, handler);
	}
	
	public void nightOnePause(Context context, Intent intent, YunCallbackHandler handler) {
		NightOnePlatform.getInstance(context, intent).nightOnePause(context, handler);
	}

}
