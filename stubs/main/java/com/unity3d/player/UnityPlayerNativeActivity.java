/* Stand-in for the Unity engine's game activity: it registers itself as UnityPlayer.currentActivity while it lives. */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (UnityPlayer.currentActivity == this) {
			UnityPlayer.currentActivity = null;
		}
		super.onDestroy();
	}
}
