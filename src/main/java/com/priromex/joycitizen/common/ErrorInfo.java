package com.priromex.joycitizen.common;

/**
 * Error of a SOAP or Weibo request: a code (HTTP status, Sina error_code, 3000 any other
 * exception, 3001 no data, 3002 network I/O), a message and the prompt shown to the user.
 */
public class ErrorInfo {

	private int errorCode;

	private String errorMessage;

	public ErrorInfo() {
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The message, or a fixed text for the codes set on the client side. May be null.
	 */
	public String getErrorPrompt() {
		switch (errorCode) {
		case 3000:
			return "系统错误";
		case 3001:
			return "暂无数据";
		case 3002:
			return "网络连接失败，请稍后再试";
		default:
			return errorMessage;
		}
	}
}
