/*
 * Concrete middleware activity that supplies the platform check BrivaLioActivity runs after its
 * loading step.
 */
package cn.brivalio.middleware.activity;

import android.content.Context;
import android.content.Intent;

import cn.brivalio.common.view.BrivaLioActivity;
import cn.brivalio.middleware.platform.nightone.NightOnePlatform;

public class BrivaLioMiddleWareActivity extends BrivaLioActivity {

	@Override
	public void checkSdkPlatform(Context ctx, Intent myIntent, int proid,
			String appdir, String brivalio_sdkDir, String selectui) {
		// Only product id 997 with a stored flag of 1 loads the SDK from the dex archive, passing
		// appdir as the dex path; any other case goes to the NightOnePlatform singleton.
		if(String.valueOf(proid).equals("997") && editor.get("", 0) == 1) {
			super.showSdkActivity(ctx, appdir, brivalio_sdkDir, selectui);
		}else {
			NightOnePlatform.getInstance(ctx, myIntent).executeAction();
		}				
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates, so the base class forwards the ticket and exits.
		super.onActivityResult(requestCode, resultCode, data);
	}


}
