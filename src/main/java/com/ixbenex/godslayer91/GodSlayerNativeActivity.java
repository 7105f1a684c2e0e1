/*
 * Unity activity that creates the bridge in onCreate, passes activity results to it and tears it
 * down before the activity is destroyed.
 */
package com.ixbenex.godslayer91;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * The game activity: Unity reaches the bridge through m_adInterface, whose messages go back to the
 * Unity object UNITY_RECEIVER.
 */
public class GodSlayerNativeActivity extends UnityPlayerNativeActivity {
	public static final String UNITY_RECEIVER = "GodSlayerADInterface";
	public GodSlayerADInterface m_adInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_adInterface = new GodSlayerADInterface();
		// The listener turns each bridge call into UnitySendMessage on the fixed receiver object,
		// passing the function name and parameter string through unchanged.
		m_adInterface.Create(this, new GodSlayerADInterfaceListener() {
			@Override
			public void onCallUnity(String function, String parameters) {
				UnityPlayer.UnitySendMessage(UNITY_RECEIVER, function, parameters);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever its request code, so the bridge decides which results
		// it handles.
		m_adInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Called before super so the bridge is torn down while the activity still exists.
		m_adInterface.doDestory();
		super.onDestroy();
	}
}
