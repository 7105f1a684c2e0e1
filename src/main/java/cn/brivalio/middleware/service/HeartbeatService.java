/*
 * Started service that runs every 60 seconds on its own handler. It posts the ticket to the
 * heartbeat URL while ClientUtil reports a login, then reschedules itself either way.
 */
package cn.brivalio.middleware.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.HttpUtil;

/**
 * 登录后定时发送心跳
 */
public class HeartbeatService extends Service {
	public static final long INTERVAL = 60 * 1000;
	private final Handler handler = new Handler();

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			if (ClientUtil.isLogin()) {
				YunOpParams params = new YunOpParams();
				params.add("ticket", ClientUtil.getTicket());
				HttpUtil.postAsyn(ClientUtil.HEART_BEAT_URL, params, null);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps repeated start commands from stacking extra beat chains.
		handler.removeCallbacks(beat);
		handler.postDelayed(beat, INTERVAL);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Ends the loop; without this, the handler would keep beating after the service is
		// destroyed.
		handler.removeCallbacks(beat);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
