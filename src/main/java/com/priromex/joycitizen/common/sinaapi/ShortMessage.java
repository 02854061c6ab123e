/*
 * Holds one direct message parsed from a JSON object. The string fields are copied with optString,
 * and nested sender and recipient objects are handed to UserInfo.parse. The string overload only
 * builds the JSONObject and delegates, so both paths fill the same fields. The error flag and
 * error info are not set by parse; callers set them through the WeiboResponse methods.
 */
package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;

import org.json.JSONObject;

public class ShortMessage implements WeiboResponse {

	private String id;
	private String text;
	private String sender_id;
	private String recipient_id;
	private String created_at;
	private String sender_screen_name;
	private String recipient_screen_name;
	private UserInfo sender;
	private UserInfo recipient;
	private boolean isError;
	private ErrorInfo errorInfo;

	@Override
	public void parse(String jsonstr) throws Exception {
		JSONObject jsobj = new JSONObject(jsonstr);
		parse(jsobj);
	}

	public void parse(JSONObject jsobj) throws Exception {
		// optString yields an empty string, not null, for a missing key, so these getters return
		// "" rather than null when the message lacks a field.
		id = jsobj.optString("id");
		text = jsobj.optString("text");
		sender_id = jsobj.optString("sender_id");
		recipient_id = jsobj.optString("recipient_id");
		created_at = jsobj.optString("created_at");
		sender_screen_name = jsobj.optString("sender_screen_name");
		recipient_screen_name = jsobj.optString("recipient_screen_name");

		// sender and recipient stay null when the key is absent or not an object, so callers such
		// as ShortMessageList.getAllUsersPhoto must check for null before use.
		JSONObject objsender = jsobj.optJSONObject("sender");
		if (objsender != null) {
			sender = new UserInfo();
			sender.parse(objsender);
		}

		JSONObject objrecipient = jsobj.optJSONObject("recipient");
		if (objrecipient != null) {
			recipient = new UserInfo();
			recipient.parse(objrecipient);
		}

	}

	@Override
	public void setError(boolean isError) {
		this.isError = isError;
	}

	@Override
	public boolean isError() {
		return isError;
	}

	@Override
	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;

	}

	@Override
	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getRecipient_id() {
		return recipient_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getSender_screen_name() {
		return sender_screen_name;
	}

	public String getRecipient_screen_name() {
		return recipient_screen_name;
	}

	public UserInfo getSender() {
		return sender;
	}

	public UserInfo getRecipient() {
		return recipient;
	}

}
