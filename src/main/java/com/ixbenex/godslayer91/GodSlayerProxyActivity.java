/*
 * Launcher activity that decides how the game starts. In Unity-update mode it checks the network,
 * then starts the game activity and closes, leaving updates to GodSlayerADInterface. Otherwise it
 * shows a menu, runs GameUpdater itself with progress dialogs, and starts the game only when the
 * update finishes without a close notice. startGame copies player prefs, picks the game activity
 * by SDK level, forwards the launch extras and always finishes this activity. The updater is
 * created once per instance and released in onDestroy.
 */
package com.ixbenex.godslayer91;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class GodSlayerProxyActivity extends Activity {
	/**
	 * Hidden at first and shown after a failed, cancelled or offline check so the user can retry.
	 */
	private Button m_btnCheckUpdate;
	/**
	 * Status line updated with check phases and failure messages.
	 */
	private TextView m_showingText;
	/**
	 * Created lazily by the first GameUpdate call and reused on retries.
	 */
	private GameUpdater m_updater;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Common.getVerCode(this);
	    
		TrackingManager.Init(this);
		
		if(Common.UPDATE_IN_UNITY)	{
			setContentView(R.layout.splash);
			
			int nNet;
			nNet = Common.getNetworkInfo(this);
			// A result of 0 leads to the no-network dialog, whose only button closes the activity,
			// so the game is not started.
			if (nNet == 0) {
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.ui_error)
						.setMessage(R.string.ui_no_network) 
						.setNegativeButton(
								R.string.ui_yes,
								new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create(); 
				dialog.show();
			} else {
				startGame();
			    finish();
			}
		} else {
			setContentView(R.layout.main);
		
			// Get widgets references
			Button btn = (Button) findViewById(R.id.buttonStartGame);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Send a intent to start launching main Activity
					startGame();
				}
			});
			// The start button stays hidden; the game is started by the update flow or by the
			// running-instance check.
			btn.setVisibility(View.INVISIBLE);
			
			m_btnCheckUpdate = (Button) findViewById(R.id.buttonCheckUpdate);
			m_btnCheckUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GameUpdate();
				}
			});
			m_btnCheckUpdate.setVisibility(View.INVISIBLE);
			
			btn = (Button) findViewById(R.id.buttonQuitApp);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.exit(0);
					finish();
				}
			});
	
			m_showingText = (TextView)findViewById(R.id.textView2);
	
			// When a Unity activity already exists, the update check is skipped and the game is
			// brought forward. The start is posted so it runs after onCreate returns.
			if(UnityPlayer.currentActivity!= null) {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						startGame();
					}
				});
			} else {
				GameUpdate();
			}
		}
	}
	
	private void initYYYSDK(){
		// Callbacks are empty, and the static guard makes this a no-op once the SDK has been
		// initialised.
		GodSlayerADInterface.sdkInit(this, new YunCallbackHandler() {
		    public void onSuccess(String rspContent, int statusCode) {
		    }
		    public void onFailure(YunCallbackException exp){
		    }
		});
	}
	
	private void startGame()	{
		TrackingManager.PostTracking(6);
		
		String activityClassNames[] = {"com.ixbenex.godslayer91.GodSlayerActivity", "com.ixbenex.godslayer91.GodSlayerNativeActivity"}; 
		// Prefs are copied under this package's name before the game launches.
		copyPlayerPrefs(this, activityClassNames);
		try {
			// Index 1 (the native activity) is used from API 9 up and index 0 below; for example,
			// SDK_INT 8 picks GodSlayerActivity.
			boolean nativeActivity = Build.VERSION.SDK_INT >= 9;
			Class<?> c = Class.forName(activityClassNames[nativeActivity ? 1:0]);
			Intent i = new Intent(GodSlayerProxyActivity.this, c);
			// CLEAR_TOP with SINGLE_TOP brings an existing game instance forward instead of
			// stacking a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			Bundle b = getIntent().getExtras();  
		    if(b != null)
		      i.putExtras(b);
	      
			startActivity(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Finishes even when the class lookup fails, so this activity never stays behind the
			// game.
			finish();
		}

	}
	
	private void GameUpdate()	{
		int nNet;
		nNet = Common.getNetworkInfo(this);
		// Only a positive network result starts the check; 0 goes to the offline branch.
		if (nNet > 0) {
			m_showingText.setText(R.string.ui_check_start);
			
			TrackingManager.CheckUID(this);
			
			if(m_updater == null)	{
				m_updater = new GameUpdater();
				m_updater.Init(this);
				m_updater.addMyListener(new GameUpdaterListener(){
					// Dialogs are created per download or unzip and set to null when they end, so
					// the next phase builds a fresh one.
					ProgressDialog m_pBar;
					ProgressDialog m_pBarZip;
					
					@Override
					public void onUpdateCancel() {
						m_showingText.setText(R.string.ui_connect_failed);
						m_btnCheckUpdate.setVisibility(View.VISIBLE);
					}
					@Override
					public void onUpdateFinished() {
						
						// A non-empty close notice blocks the launch: the dialog's button does
						// nothing and the method returns before startGame, leaving the user on
						// this screen.
						if(m_updater.GetCloseNotice().length() > 0)	{
							Dialog dialog = new AlertDialog.Builder(GodSlayerProxyActivity.this)
							.setTitle(R.string.ui_error)
							.setMessage(m_updater.GetCloseNotice()) 
							.setNegativeButton(
								R.string.ui_yes,
								new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create(); 
							dialog.show();
							return;
						}
						
						m_updater.ClearTempFiles();
						startGame();
					}
					@Override
					public void onUpdateFailed(String errorMessage) {
						// Both dialogs are dismissed on failure so neither stays open over the
						// retry button.
						if(m_pBar!=null)	{
							m_pBar.cancel();
						}
						m_pBar = null;
						if(m_pBarZip!=null)	{
							m_pBarZip.cancel();
						}
						m_pBarZip=null;
						m_showingText.setText(getResources().getString(R.string.ui_connect_failed));
						m_btnCheckUpdate.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onNewUpdateProgress(String message) {
						m_showingText.setText(message);
					}
					
					public void onDownloadStart(String downloadFile)		{
						// In Unity-update mode no dialog is built, which also leaves m_pBar null.
						if(Common.UPDATE_IN_UNITY)	{
							return;
						}
						if(m_pBar == null)	{
							m_pBar = new ProgressDialog(GodSlayerProxyActivity.this);
						}
						m_pBar.setTitle(R.string.ui_download_tip);
						if(downloadFile=="apk")	{
							m_pBar.setMessage(getResources().getString(R.string.ui_download_apk));
						} else {
							m_pBar.setMessage(getResources().getString(R.string.ui_download_res));
						}
						
						m_pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						m_pBar.setIndeterminate(false);
						m_pBar.setCancelable(false);
						m_pBar.show();
						// The maximum is 100, so progress values act as percentages; "42" fills
						// the bar to 42 of 100.
						m_pBar.setMax(100);    	
					}
					
					public void onDownloadEnd() {
						if(m_pBar!=null)	{
							m_pBar.cancel();
						}
						
						m_pBar = null;
					} 
					
					public void onDownloadProgressValue(String pvalue)	{
						if(Common.UPDATE_IN_UNITY)	{
							return;
						}
						// pvalue must be integer text or parseInt throws, and m_pBar must exist,
						// meaning onDownloadStart ran first.
						m_pBar.setProgress(Integer.parseInt(pvalue));
					}
					
					public void onUnzipStart()	{
						if(Common.UPDATE_IN_UNITY)	{
							return;
						}
						m_pBarZip = new ProgressDialog(GodSlayerProxyActivity.this);
						m_pBarZip.setTitle(R.string.ui_unzip);
						m_pBarZip.setMessage(getResources().getText(R.string.ui_update_res));
						m_pBarZip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						m_pBarZip.setIndeterminate(false);
						m_pBarZip.setCancelable(false);

						m_pBarZip.show();
						m_pBarZip.setMax(100);
					}
					
					public void onUnzipEnd() {
						if(m_pBarZip!=null)	{
							m_pBarZip.cancel();
						}
						
						m_pBarZip = null;
					}
					
					public void onUnzipProgressValue(String pvalue) {
						if(Common.UPDATE_IN_UNITY)	{
							return;
						}
						// Same rule as download progress: integer text, with m_pBarZip created by
						// onUnzipStart.
						m_pBarZip.setProgress(Integer.parseInt(pvalue));
					}
				});
			}
			
			// SDK init is requested right after the update is started.
			m_updater.DoGameUpdate();
			initYYYSDK();
    	} else {
			// Offline: the dialog's button closes the activity, and the status text and retry
			// button are also set.
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ui_error)
			.setMessage(R.string.ui_no_network) 
			.setNegativeButton(
				R.string.ui_yes,
				new DialogInterface.OnClickListener() {									
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create(); 
			dialog.show();
			m_showingText.setText(R.string.ui_unable_start);
			m_btnCheckUpdate.setVisibility(View.VISIBLE);
    	}
	}
	
	public void onDestroy()	{
	    super.onDestroy();
	    if(m_updater!=null)	{
	    	// Lets the updater release its resources; nothing happens if no check ever ran.
	    	m_updater.CallSafeDestroy();
	    }
	}
	

	
	// Copy the preferences of the other possible activities and copy it to our own package.
	@SuppressWarnings("deprecation")
	protected static void copyPlayerPrefs(Context ctx, String[] activityClassNames)
	{
		// First check that our own prefs are empty
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		// Once anything has been copied, later calls return here; if no source had values, copying
		// is tried again on the next call.
		if (!prefs.getAll().isEmpty())
			return; // There is already something set
		
		// We have no prefs, get the prefs from other possible activities
		SharedPreferences.Editor ourEditor = prefs.edit();
		// Sources are read in array order; a key found in both gets the later activity's value,
		// because the later put overwrites it.
		for (String name : activityClassNames) {
			prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
			Map<String, ?> prefsMap = prefs.getAll();
			
			if (prefsMap.isEmpty())
				continue; // no prefs for this activity

			for (Map.Entry<String, ?> kv : prefsMap.entrySet()) {
				Object v = kv.getValue();
		        // Only Integer, Float and String values are copied, matched by exact class; other
		        // types are skipped.
		        if (v.getClass() == Integer.class)
		        	ourEditor.putInt(kv.getKey(), (Integer)v);
		        else if (v.getClass() == Float.class)
		        	ourEditor.putFloat(kv.getKey(), (Float)v);
		        else if (v.getClass() == String.class)
		        	ourEditor.putString(kv.getKey(), (String)v);
		    }
		    // Commits once for each non-empty source activity.
		    ourEditor.commit();
		}
		
	}

}
