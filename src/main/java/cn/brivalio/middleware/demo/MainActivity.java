/*
 * Demo screen that builds a scrollable column of buttons in code and drives the YunPlatform
 * singleton from them. onCreate lays out the buttons, then initialises YunPlatform with the
 * action_init_sdk parameter and toasts the success result. The login and pay buttons hand an
 * action name and its parameters to executeAction. The exit, pause, user-center and logout buttons
 * call dedicated YunPlatform methods. Login and pay outcomes come back through onActivityResult as
 * a Bundle whose integer code extra is set by NightOnePlatform.
 */
package cn.brivalio.middleware.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.brivalio.Brivalio;
import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;
import cn.brivalio.common.YunOpParams;
import cn.brivalio.common.util.Logger;
import cn.brivalio.middleware.platform.YunPlatform;

public class MainActivity extends Activity {
	/**
	 * Holds this activity so the listener classes and anonymous callbacks can pass it as the
	 * Context; NightOnePlatform later casts that Context to Activity, so it must stay an Activity.
	 */
	private Context ctx;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // One Intent is shared by init and by the exit and pause buttons; it is final so the
        // anonymous listeners can capture it, and its empty Bundle is attached further down,
        // before init runs.
        final Intent intent = new Intent();
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		
        Button loginbutton = new Button(this);
        loginbutton.setText("");
        loginbutton.setOnClickListener(new LoginListener());
        loginbutton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        Button paybutton = new Button(this);
        paybutton.setText("");
        paybutton.setOnClickListener(new PayListener());
        paybutton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button userCenterButton = new Button(this);
        userCenterButton.setText("");
        userCenterButton.setOnClickListener(new UserCenterListener());
        userCenterButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        Button loginOutButton = new Button(this);
        loginOutButton.setText("");
        loginOutButton.setOnClickListener(new LoginOutListener());
        loginOutButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        Button exitButton = new Button(this);
        exitButton.setText("91退出页面接口");
        exitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each click replaces the handler NightOnePlatform keeps statically, so this
				// callback is the one run when the exit page completes; failures are ignored.
				YunPlatform.getInstance().nightOneExit(ctx, intent, new YunCallbackHandler() {
					@Override
					public void onSuccess(String rspContent, int statusCode) {
						Logger.debug(rspContent);
					}
					
					@Override
					public void onFailure(YunCallbackException exp) {
					}
				});
			}
        });
        exitButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        Button pauseButton = new Button(this);
        pauseButton.setText("91暂停页面接口");
        pauseButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same pattern as exit: this handler is stored and then called when the SDK
				// reports that pause has completed.
				YunPlatform.getInstance().nightOnePause(ctx, intent, new YunCallbackHandler() {
					@Override
					public void onSuccess(String rspContent, int statusCode) {
						Logger.debug(rspContent);
					}
					
					@Override
					public void onFailure(YunCallbackException exp) {
					}
				});
			}
        });
        pauseButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        linear.addView(loginbutton);
        linear.addView(paybutton);
        linear.addView(userCenterButton);
        linear.addView(loginOutButton);
        linear.addView(exitButton);
        linear.addView(pauseButton);
        // The column sits in a ScrollView so all six buttons stay reachable on short screens.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(linear);
        
        setContentView(scroll);

        Bundle bundle = new Bundle();
        // NightOnePlatform takes this intent's extras as its result bundle, and creates one itself
        // if the extras are missing.
        intent.putExtras(bundle);
        
        YunOpParams paramsMap = new YunOpParams();
		paramsMap.add("action", "action_init_sdk");
		// If the success comes from InitCompleteHandler's onSuccess("0", 1), the toast reads 1:0.
		YunPlatform.getInstance().init(paramsMap, ctx, intent, new YunCallbackHandler() {
			
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				Toast.makeText(MainActivity.this, statusCode+":"+rspContent, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(YunCallbackException exp) {
			}
		});
    }
    
   
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; code is the value NightOnePlatform wrote, for example
        // 1 on success, 0 on failure, or 1000 when the SDK login returned -12.
        if (data != null) {
			Bundle bundle = data.getExtras();

			int code = bundle.getInt("code");
			switch (requestCode) {
			// Shows code:userid, so a successful login for user 42 reads 1:42.
			case Brivalio.REQUEST_LOGIN: {
				String userid = bundle.getString("userid");
				Toast.makeText(MainActivity.this, code+":"+userid, Toast.LENGTH_SHORT).show();
				break;
			}
			case Brivalio.REQUEST_PAY: {

				// A pay call returning 0 becomes code 1 and any other value becomes 0, so this
				// toast reads 1 or 0.
				Toast.makeText(MainActivity.this, code+"", Toast.LENGTH_SHORT).show();
				break;
			}
			}

		}
        
	}
    class LoginListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			 // Each click sends a fresh Intent; NightOnePlatform fills its Bundle with code,
			 // ticket and userid before returning it as the activity result.
			 Intent intent = new Intent();

			 Bundle bundle = new Bundle();
			 intent.putExtras(bundle);
			 
			 YunOpParams paramsMap = new YunOpParams();
			 // This is the value NightOnePlatform.executeAction matches to start the login flow.
			 paramsMap.add("action", "action_login_view");
			 
			 YunPlatform.getInstance().executeAction(paramsMap, ctx, intent);

		}
    	
    }
    class PayListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			 Intent intent = new Intent();

			 Bundle bundle = new Bundle();
			 intent.putExtras(bundle);
			 
			 YunOpParams paramsMap = new YunOpParams();
			 paramsMap.add("action", "action_pay_view");
			 // payAsyn parses serverSeq with Long.parseLong, so it must be a numeric string; 9000
			 // becomes game server id 9000.
			 paramsMap.add("serverSeq", "9000");
			 paramsMap.add("extinfo", "test");
			 YunPlatform.getInstance().executeAction(paramsMap, ctx, intent);

		}
    	
    }
    class LoginOutListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			try {
				// Any exception from logout is caught and printed here, so it does not leave the
				// click handler.
				YunPlatform.getInstance().logout(ctx, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    }
    class UserCenterListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// This intent has no extras, so NightOnePlatform.getInstance substitutes an empty
			// Bundle.
			Intent intent = new Intent();
			YunPlatform.getInstance().enterUserCenter(ctx,intent);
		}
    	
    }
}
