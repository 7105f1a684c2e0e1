/*
 * Generic envelope that Jackson fills from server JSON: a success flag, a ticket, a businessResult
 * whose type T is fixed by the caller's TypeReference, and an ErrorCode.
 */
package cn.brivalio.common.model;

/**
 * 服务端的统一返回
 */
public class ResponseTO<T> {
	/**
	 * OpenApiService and CheckPromptChannelThread act on businessResult only when this is true.
	 */
	private boolean success;
	private String ticket;
	private T businessResult;
	private ErrorCode errorCode;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public T getBusinessResult() {
		return businessResult;
	}

	public void setBusinessResult(T businessResult) {
		this.businessResult = businessResult;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Static nested class, so Jackson can build it without an outer instance.
	 */
	public static class ErrorCode {
		private int code;
		private String msg;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
