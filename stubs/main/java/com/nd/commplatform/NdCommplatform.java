/*
 * Stand-in for the 91 platform SDK's entry point (sign-in and billing services are not rebuilt).
 * Init, exit and pause complete at once; login answers with the outcome the run sets (by default the
 * user cancels, -12); paying answers unpaid unless a test's own call sets it paid.
 */
package com.nd.commplatform;

import android.app.Activity;
import android.content.Context;

import com.nd.commplatform.entry.NdAppInfo;

public class NdCommplatform {
	public static final int LOGIN_CANCELLED = -12;
	public static final int PAY_UNPAID = -1;

	private static final NdCommplatform instance = new NdCommplatform();

	private int loginCode = LOGIN_CANCELLED;
	private String loginUin = null;
	private boolean paid = false;
	private String lastOrderId;

	public static NdCommplatform getInstance() {
		return instance;
	}

	/** Sets what the next logins answer: 0 with the account uin, or an error code with none. */
	public void setLoginOutcome(int code, String uin) {
		loginCode = code;
		loginUin = uin;
	}

	/** Only a test's own call may make payments succeed. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public String getLastOrderId() {
		return lastOrderId;
	}

	public void ndSetScreenOrientation(int orientation) {
	}

	public void ndInit(Activity activity, NdAppInfo appInfo, OnInitCompleteListener listener) {
		listener.onComplete(0);
	}

	public void ndLogin(Context ctx, NdMiscCallbackListener.OnLoginProcessListener listener) {
		listener.finishLoginProcess(loginCode);
	}

	public String getLoginUin() {
		return loginCode == 0 ? loginUin : null;
	}

	public int ndUniPayForCoin(String orderId, int amount, String description, Context ctx) {
		lastOrderId = orderId;
		return paid ? 0 : PAY_UNPAID;
	}

	public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
		listener.onComplete();
	}

	public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
		listener.onComplete();
	}
}
