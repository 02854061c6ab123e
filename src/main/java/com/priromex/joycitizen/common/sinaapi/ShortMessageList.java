/*
 * Parses a JSON array of direct messages into ShortMessage objects kept in a lazily created list,
 * and can then fetch each sender's avatar as a Drawable. parse must run before getAllUsersPhoto,
 * which only walks the list that parse filled.
 */
package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;
import com.priromex.joycitizen.common.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortMessageList implements WeiboResponse {
	private LinkedList<ShortMessage> shortmessagelist;
	private boolean isError;
	private ErrorInfo errorInfo;

	@Override
	public void parse(String jsonstr) throws Exception {
		JSONArray shortmessagearray = new JSONArray(jsonstr);
		int shortmessagecnt = shortmessagearray.length();
		for (int i = 0; i < shortmessagecnt; i++) {
			// getJSONObject throws if an element is not an object, which stops the rest of the
			// parse and leaves the messages added so far in the list.
			JSONObject objmsg = shortmessagearray.getJSONObject(i);
			if (objmsg != null) {
				ShortMessage shortmessage = new ShortMessage();
				shortmessage.parse(objmsg);
				this.addShortMessage(shortmessage);
			}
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

	private void addShortMessage(ShortMessage shortMessage) {
		// The list is created on the first add, so getShortMessagelist returns null, not an empty
		// list, for an empty array or before parse.
		if (shortmessagelist == null) {
			shortmessagelist = new LinkedList<ShortMessage>();
		}
		shortmessagelist.add(shortMessage);
	}

	public LinkedList<ShortMessage> getShortMessagelist() {
		return shortmessagelist;
	}

	// 获取所有发件人的头像
	public void getAllUsersPhoto() {
		if (shortmessagelist != null) {
			for (ShortMessage shortMessage : shortmessagelist) {
				UserInfo user = shortMessage.getSender();
				// The URL comes from optString in UserInfo.parse, so it is "" rather than null
				// when absent, and blank ones are skipped; getDrawableFromUrl is called once per
				// message, so a sender repeated across messages is fetched each time.
				if (user != null && user.getProfile_image_url().trim().length() > 0) {
					user.setDw_profile_image(Util.getDrawableFromUrl(user.getProfile_image_url()));
				}
			}
		}
	}

}
