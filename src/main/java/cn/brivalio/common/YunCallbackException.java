/*
 * Checked error with a status code: HttpUtil passes the HTTP status, or 0 for I/O failures.
 */
package cn.brivalio.common;

public class YunCallbackException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int statusCode;

	public YunCallbackException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
