/*
 * Result holder filled by SoapRequest.sendCommand. On success it carries the parsed reply in
 * domHelper, and on failure it carries errorInfo. isSuccess tells which of the two is set.
 */
package com.priromex.joycitizen.common.joycitizenapi;

import com.priromex.joycitizen.common.ErrorInfo;

/**
 * SOAP调用结果。成功时domHelper包装soap:Envelope，errorInfo为null；失败时反之。
 */
public class Response {

	private boolean success;
	private DomHelper domHelper;
	private ErrorInfo errorInfo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public DomHelper getDomHelper() {
		return domHelper;
	}

	public void setDomHelper(DomHelper domHelper) {
		this.domHelper = domHelper;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}
}
