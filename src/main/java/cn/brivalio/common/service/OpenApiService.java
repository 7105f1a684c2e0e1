/*
 * Client for server calls. Each method copies the configuration map from ClientUtil into a fresh
 * parameter map, adds its own fields and posts the form to a ClientUtil URL. Most calls go through
 * HttpUtil.postAsyn, which delivers results on the main thread or drops them when the handler is
 * null. getSDKResources blocks the calling thread, so it must run off the Android main thread.
 */
package cn.brivalio.common.service;

import android.content.Context;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.model.OtherOrderTO;
import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.common.model.ResponseTO;
import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.HttpUtil;
import cn.brivalio.common.util.JsonUtil;
import cn.brivalio.common.util.Logger;

import org.codehaus.jackson.type.TypeReference;

import java.util.List;

/**
 * 服务端接口：每个请求带上配置参数
 */
public class OpenApiService {
	private static OpenApiService instance;

	/**
	 * Lazily created singleton without synchronization. Every call replaces HttpUtil's static
	 * context with ctx, so HttpUtil.getContext returns the most recent caller's context.
	 */
	public static OpenApiService getInstance(Context ctx) {
		if (instance == null) {
			instance = new OpenApiService();
		}
		HttpUtil.setContext(ctx);
		return instance;
	}

	/**
	 * A new map for each call, so added fields never reach the shared config map or other
	 * requests.
	 */
	private YunOpParams params() {
		YunOpParams params = new YunOpParams();
		params.putAll(ClientUtil.getConfigMap());
		return params;
	}

	public void thirdUserCommonLogin(String tid, String sessionId, YunCallbackHandler handler) {
		YunOpParams params = params();
		params.add("tid", tid);
		params.add("sessionId", sessionId);
		HttpUtil.postAsyn(ClientUtil.THRID_USER_LOGIN_URL, params, handler);
	}

	public void logout(YunCallbackHandler handler) {
		HttpUtil.postAsyn(ClientUtil.LOGOUT_URL, params(), handler);
	}

	public void createOtherOrder(OtherOrderTO order, YunCallbackHandler handler) {
		YunOpParams params = params();
		params.add("gameServerId", String.valueOf(order.getGameServerId()));
		params.add("spId", String.valueOf(order.getSpId()));
		params.add("extInfo", order.getExtInfo());
		HttpUtil.postAsyn(ClientUtil.CREATE_PAY_ORDER_URL, params, handler);
	}

	/**
	 * 同步获取SDK资源列表，失败时返回null
	 */
	public List<ResourceTO> getSDKResources(int type) {
		YunOpParams params = params();
		params.add("type", String.valueOf(type));
		try {
			// JSON errors escape from JsonUtil as IllegalArgumentException; only HTTP and I/O
			// failures reach the catch below.
			ResponseTO<List<ResourceTO>> res = JsonUtil.Json2Object(HttpUtil.post(ClientUtil.GET_SDK_RESOURCES, params),
					new TypeReference<ResponseTO<List<ResourceTO>>>() { });
			// An unsuccessful envelope and a failed request both return null, so callers can't
			// tell them apart.
			return res.isSuccess() ? res.getBusinessResult() : null;
		} catch (YunCallbackException e) {
			Logger.sysLog("sdk resources: " + e.getMessage());
			return null;
		}
	}

	public void loginSyncService(long serverSeq) {
		YunOpParams params = params();
		params.add("serverSeq", String.valueOf(serverSeq));
		// With a null handler the outcome is discarded, and only a failure is logged by HttpUtil.
		HttpUtil.postAsyn(ClientUtil.LOGIN_GAME_SERVER, params, null);
	}

	public void updateCollectionApp(UserTO user) {
		YunOpParams params = params();
		params.add("userid", String.valueOf(user.getId()));
		params.add("username", user.getName());
		HttpUtil.postAsyn(ClientUtil.CHECK_DOWNLOAD_CHEANNEL_URL, params, null);
	}
}
