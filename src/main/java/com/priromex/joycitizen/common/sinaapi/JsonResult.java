package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;

import org.json.JSONObject;

/**
 * The reply of an action that returns no status, user or message (unread counts, a followed
 * topic's id, a sent or checked code), kept as its JSON object.
 */
public class JsonResult implements WeiboResponse {
	private JSONObject json = new JSONObject();
	private boolean isError;
	private ErrorInfo errorInfo;

	public void parse(String jsonstr) throws Exception {
		json = new JSONObject(jsonstr);
	}

	public JSONObject getJson() {
		return json;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public boolean isError() {
		return isError;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}
}
