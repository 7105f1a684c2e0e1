/*
 * Receives a request's outcome: the response text with its status, or the exception.
 */
package cn.brivalio.common;

public interface YunCallbackHandler {
	void onSuccess(String rspContent, int statusCode);

	void onFailure(YunCallbackException exp);
}
