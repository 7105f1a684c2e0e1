/* Stand-in for the 91 platform SDK's floating tool bar (the user centre); a run can read whether it shows. */
package com.nd.commplatform.gc.widget;

import android.content.Context;

public class NdToolBar {
	private static NdToolBar shown;

	public static NdToolBar create(Context ctx, int position) {
		return new NdToolBar();
	}

	public static NdToolBar getShown() {
		return shown;
	}

	public static void reset() {
		shown = null;
	}

	public void show() {
		shown = this;
	}
}
