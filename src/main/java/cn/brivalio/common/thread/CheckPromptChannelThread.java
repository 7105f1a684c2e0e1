/*
 * Runnable that posts the configured promptChannel on whatever thread runs it. When the server
 * answers success with non-empty text, it shows that text in an alert dialog on the main thread.
 */
package cn.brivalio.common.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.HttpUtil;
import cn.brivalio.common.util.JsonUtil;
import cn.brivalio.common.util.Logger;

import org.codehaus.jackson.type.TypeReference;

/**
 * 检查渠道是否需要弹窗提示
 */
public class CheckPromptChannelThread implements Runnable {
	private Context ctx;

	public CheckPromptChannelThread(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void run() {
		// Unlike OpenApiService, this sends only this one field and not the whole config map; a
		// null value is left out of the form by HttpUtil.post.
		YunOpParams params = new YunOpParams();
		params.add("promptChannel", ClientUtil.getConfigMap().getValue("promptChannel"));
		try {
			ResponseTO<String> res = JsonUtil.Json2Object(HttpUtil.post(ClientUtil.CHECK_PROMPT_CHANNEL_STATUS_URL, params),
					new TypeReference<ResponseTO<String>>() { });
			final String msg = res.getBusinessResult();
			if (res.isSuccess() && !TextUtils.isEmpty(msg)) {
				// Dialogs must be shown from the main looper, so the alert is posted there from
				// the blocking worker.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showAlertDialog(ctx, msg);
					}
				});
			}
		} catch (YunCallbackException e) {
			// Failures are only logged, and no dialog is shown.
			Logger.sysLog("prompt channel: " + e.getMessage());
		}
	}
}
