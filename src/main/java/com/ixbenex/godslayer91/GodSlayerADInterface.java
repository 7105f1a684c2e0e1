/*
 * Connects the game to the YunPlatform SDK and to Unity. Create stores the context and listener
 * and starts SDK init. When Common.UPDATE_IN_UNITY is set, Create also builds a GameUpdater whose
 * events are passed to Unity as YYYUP_* messages. DoCommand maps string commands to login, pay,
 * server selection, user center, updater and exit actions, and onActivityResult forwards SDK login
 * and pay results through CallUnity. The static s_sdkInit and s_userID are shared by all
 * instances. Create must run first, because m_content, vt and m_handler are set there.
 */
package com.ixbenex.godslayer91;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import cn.brivalio.Brivalio;
import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.Logger;
import cn.brivalio.middleware.platform.YunPlatform;

public class GodSlayerADInterface  {

	public Context m_content;
	public GameUpdater m_updater = null;
	public Handler 	m_handler = null;
        
	/**
	 * User id cached on successful login. Zero means no login yet, and loginGame uses this to
	 * choose between replaying the login and opening the login view.
	 */
	private static long s_userID = 0;
    /**
     * Set by both sdkInit methods. The static overload checks it, so only its first call in the
     * process reaches YunPlatform.init.
     */
    public static boolean s_sdkInit = false;
    /**
     * Ticket from the last login result, also handed to ClientUtil.
     */
    private static String ticket = null;

	public String m_serverID;
	/**
	 * Set by selectServer and sent with every pay request; it stays null until selectServer runs.
	 */
	public String m_serverSeq;
	
	public GodSlayerADInterfaceListener listener;
	
	 public void Create(Context content, GodSlayerADInterfaceListener newListener)	{
		 m_content = content;
		 listener = newListener;
		 // VibrateNow dereferences vt, so vibration commands need Create to have run.
		 vt = (Vibrator)m_content.getSystemService(Context.VIBRATOR_SERVICE); 
		 
			// Runs after m_content is assigned, because the SDK init call passes it as the
			// context.
			sdkInit();		//Call Sdk Init early
		 
		 m_handler = new Handler();
		 // The updater is built at most once per instance, and only in Unity-update mode;
		 // otherwise runUpdater reports FINISH straight away.
		 if (Common.UPDATE_IN_UNITY && m_updater == null) {
				m_updater = new GameUpdater();
				m_updater.Init(m_content);
				// Each updater event becomes a Unity message: phases go as YYYUP_Phase with a tag,
				// download and unzip progress share YYYUP_Progress, and failures send YYYUP_Failed
				// with the error text.
				m_updater.addMyListener(new GameUpdaterListener() {

					@Override
					public void onUpdateFinished() {
						// Temporary update files are cleared before Unity is told FINISH.
						m_updater.ClearTempFiles();
						CallUnity("YYYUP_Phase","FINISH");
						
					}

					@Override
					public void onUpdateFailed(String errorMessage) {
						CallUnity("YYYUP_Failed",errorMessage);
					}

					@Override
					public void onNewUpdateProgress(String message) {
						CallUnity("YYYUP_Phase",message);
					}

					@Override
					public void onDownloadProgressValue(String pvalue) {
						CallUnity("YYYUP_Progress",pvalue);
					}

					@Override
					public void onDownloadStart(String downloadFile) {
						// An "apk" download gets its own phase tag, DOWN_START_APK, so Unity can
						// tell it apart from a resource download.
						if(downloadFile=="apk")	{
							CallUnity("YYYUP_Phase","DOWN_START_APK");
						} else {
							CallUnity("YYYUP_Phase","DOWN_START");
						}
					}
					
					@Override
					public void onDownloadEnd() {
						CallUnity("YYYUP_Phase","DOWN_END");
						
					}
					
					@Override
					public void onUnzipStart() {
						CallUnity("YYYUP_Phase","UNZIP_START");
						
					}

					@Override
					public void onUnzipEnd() {
						CallUnity("YYYUP_Phase","UNZIP_END");
					}

					@Override
					public void onUnzipProgressValue(String pvalue) {
						CallUnity("YYYUP_Progress", pvalue);
					}
				});
			}
	 }
	 
	 /**
	  * Commands are matched by exact string, and unknown ones are ignored. "pay" reads two params
	  * and "selectServer" one; passing fewer throws ArrayIndexOutOfBoundsException, and a null
	  * param throws on toString.
	  */
	 public void DoCommand(String strCommand,Object...params)	{
		 if (strCommand.equals("vibrateNow")) {
			 VibrateNow();
		 } else if (strCommand.equals("loginGame")) {
			 loginGame();
		 } else if (strCommand.equals("pay"))	{
			 pay(params[0].toString(), params[1].toString());
		 } else if (strCommand.equals("selectServer"))	{
			 selectServer(params[0].toString());
		 } else if (strCommand.equals("userCenter"))	{
			 userCenter();
		 } else if (strCommand.equals("runUpdater"))	{
			 runUpdater();
		 } else if (strCommand.equals("exitApp"))	{
			 callExitUI();
		 }
	 }
	 
	public void runUpdater()	{
		// With no updater, Unity still receives FINISH, so its update phase completes in either
		// branch.
		if(m_updater != null && Common.UPDATE_IN_UNITY)	{
			m_updater.DoGameUpdate();
		} else {
			CallUnity("YYYUP_Phase","FINISH");
		}
	}
		
	 public void CallUnity(String function,String parameters)	{
	     // Messages are dropped when no listener is set.
	     if (listener != null)
	     {
	    	 listener.onCallUnity(function, parameters);
	     }
	 }
		
 

	 Vibrator vt;
	//Call The system vibrator.
	 public void VibrateNow()	{
		 // Vibrates for 50 milliseconds.
		 vt.vibrate(50);
	 }

	 
	 private void sdkInit(){
		System.out.println("TSTS sdkInit");
		// Both callbacks are empty, so the init result is not reported anywhere.
		sdkInit(m_content, new YunCallbackHandler() {
            public void onSuccess(String rspContent, int statusCode) {
            }
            public void onFailure(YunCallbackException exp){
            }
        });
		s_sdkInit = true;
	  	 }
	 /**
	  * init yunplatform SDK
      * 
      * @param context The context
      * 
      */
    public static void sdkInit(Context context, YunCallbackHandler listener) {
        // The flag is set right after init is requested, before any callback arrives. Later calls
        // from any instance or from GodSlayerProxyActivity do nothing, and the tracking post also
        // happens only once.
        if (!s_sdkInit) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            intent.putExtras(b);
            YunOpParams paramsMap=new YunOpParams();
            paramsMap.add("action", "action_init_sdk");
            YunPlatform.getInstance().init(paramsMap,context, intent, listener);
            
            s_sdkInit = true;
            
            TrackingManager.PostTracking(2);
        }
    }
    @SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录
    	
        if (data != null) {
            // Code 1 is treated as success in the login branch; the pay branch passes the code
            // through unchanged.
            Bundle b = data.getExtras();
            int code = b.getInt("code");
            switch (requestCode) {
                case Brivalio.REQUEST_LOGIN:
                    String strUserid = b.getString("userid");
                     ticket = b.getString("ticket");
                    ClientUtil.setTicket(ticket);
                    // On success the id is parsed as a long (non-numeric text throws
                    // NumberFormatException), cached, and sent as "userid;verApkCode;91". For
                    // example, userid "12345" with verApkCode 7 gives "12345;7;91". The user
                    // center then opens.
                    if(code == 1){// 登录成功
                        s_userID = Long.valueOf(strUserid);
                        CallUnity("YYYLogin", strUserid+";"+Common.verApkCode+";91");
                        CallUnity("Log","logining!online");
                        userCenter();
                    }else { //登录失败或登录为非联网操作
                    	CallUnity("YYYLoginFailed", "");
                    }
                    
                    CallUnity("Log","logining!!!!!");
                    break;
                case Brivalio.REQUEST_PAY:
                    // Unity receives the raw pay result code as text, for example "1".
                    CallUnity("YYYPay",String.valueOf(code));
                    break;
            }
        }
    }

	public void loginGame() {
		// A cached id replays the login to Unity without the SDK; otherwise the ticket is cleared
		// and the login view opens, and its result arrives in onActivityResult under
		// REQUEST_LOGIN.
		if(s_userID != 0) {
			CallUnity("YYYLogin", String.valueOf(s_userID)+";"+Common.verApkCode+";91");
		}else {
			ClientUtil.setTicket(null);
			Intent intent = new Intent();
            Bundle b=new Bundle();
            intent.putExtras(b);
            final YunOpParams paramsMap = new YunOpParams();
            paramsMap.add("action", "action_login_view");
            YunPlatform.getInstance().executeAction(paramsMap, m_content,intent);
            TrackingManager.PostTracking(7);
            TrackingManager.SetOff(m_content);
        }
	}
	
	/**
	 * Opens the SDK pay view with the sequence from selectServer and the caller's extra info; the
	 * outcome comes back through onActivityResult as REQUEST_PAY.
	 */
	public void pay(String description, String extInfo) {
        Intent intent = new Intent();
        Bundle b=new Bundle();
        intent.putExtras(b);
        final YunOpParams paramsMap = new YunOpParams();
        paramsMap.add("action", "action_pay_view");
        paramsMap.add("serverSeq", GetServerSeq());
        paramsMap.add("extinfo", extInfo);
        YunPlatform.getInstance().executeAction(paramsMap,m_content, intent);
	}

	public void userCenter() {
        Intent intent = new Intent();
        YunPlatform.getInstance().enterUserCenter(m_content,intent);
	}
	
	public void selectServer(String serverID) {
		// The id is stored before the sync call. A non-numeric id makes Long.valueOf throw, which
		// is caught and printed, yet m_serverSeq keeps the new value.
		m_serverSeq = serverID;
		try {
			 OpenApiService.getInstance(m_content).loginSyncService(Long.valueOf(m_serverSeq));
		 }catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	
	
	 public void callPauseUI(){
		System.out.println("TSTS callPauseUI");
        Intent intent = new Intent();
        // Unlike callExitUI, this runs on the calling thread and only logs the success response.
        YunPlatform.getInstance().nightOnePause(m_content,intent,new YunCallbackHandler() {
            public void onSuccess(String rspContent, int statusCode) {
                Logger.debug(rspContent);
            }
            public void onFailure(YunCallbackException exp) {
            }
        });
	}
	 
	public void callExitUI() {
		System.out.println("TSTS callExitUI");
		// Posted to the Handler made in Create, so the exit UI runs on that Handler's thread.
		m_handler.post(new Runnable(){
			public void run()	{
		        Intent intent = new Intent();
		        YunPlatform.getInstance().nightOneExit(m_content,intent,new YunCallbackHandler() {
		            public void onSuccess(String rspContent, int statusCode) {
		            	System.out.println("TSTS callExitUI onComplete");
		            	
		                // On confirmed exit the user is logged out and the activity finished;
		                // m_content must be an Activity or the cast throws ClassCastException.
		                YunPlatform.getInstance().logout(m_content, null);
		                ((Activity) m_content).finish();
	
		            }
		            public void onFailure(YunCallbackException exp) {
		            }
		        });
			}
		});
	}

	public String GetServerSeq()	{
		return m_serverSeq;
	}
	public void doDestory() {
		// Any exception from logout is printed and swallowed, so teardown continues.
		try	{
			YunPlatform.getInstance().logout(m_content, null);
		} catch (Exception e)	{
			e.printStackTrace();
		}
	}
}
