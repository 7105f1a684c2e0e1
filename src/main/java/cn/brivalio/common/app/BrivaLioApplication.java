/*
 * Application subclass holding process-wide state. onCreate sets a static instance, and
 * getInstance returns null before that runs. It also keeps a shared resource map and lists of open
 * SDK activities and started service intents. exit and stopIntentServices finish or stop
 * everything in those lists at once.
 */
package cn.brivalio.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrivaLioApplication extends Application {
	private static BrivaLioApplication instance;
	/** 资源名 -> 本地路径 */
	private static final Map<String, String> resourceMap = new ConcurrentHashMap<String, String>();

	private final List<Activity> activityList = new ArrayList<Activity>();
	private final List<Intent> serviceList = new ArrayList<Intent>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BrivaLioApplication getInstance() {
		return instance;
	}

	public static Map<String, String> getResourceMap() {
		return resourceMap;
	}

	/**
	 * name is ignored; only the activity is kept.
	 */
	public void addActivity(String name, Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭SDK的所有界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after finishing means a second exit call does nothing.
		activityList.clear();
	}

	public void addIntentService(Intent intent) {
		serviceList.add(intent);
	}

	public void stopIntentServices() {
		for (Intent intent : serviceList) {
			stopService(intent);
		}
		// Cleared so that a later stop call does not stop the same intents again.
		serviceList.clear();
	}
}
