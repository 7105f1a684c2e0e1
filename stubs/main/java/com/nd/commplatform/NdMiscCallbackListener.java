/* Stand-in for the 91 platform SDK's login callback. */
package com.nd.commplatform;

public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}
}
