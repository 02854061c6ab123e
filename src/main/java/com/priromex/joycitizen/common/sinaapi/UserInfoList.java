/*
 * Parses a list of user profiles into UserInfo objects kept in a lazily created list, then can
 * download each user's avatar into its UserInfo. The input may be a bare JSON array or an object
 * whose "users" key holds the array.
 */
package com.priromex.joycitizen.common.sinaapi;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.ErrorInfo;
import com.priromex.joycitizen.common.Util;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoList implements WeiboResponse {
	private LinkedList<UserInfo> userInfolist;
	private boolean isError;
	private ErrorInfo errorInfo;

	@Override
	public void parse(String jsonstr) throws Exception {
		JSONArray userarray;
		try {
			// A JSONException from the array form triggers the object form; for example
			// {"users":[...]} fails as an array and is read through "users", while text that is
			// neither propagates the second exception.
			userarray = new JSONArray(jsonstr);
		} catch (JSONException e) {
			JSONObject objvalue = new JSONObject(jsonstr);
			userarray = objvalue.getJSONArray("users");
		}
		int usercnt = userarray.length();
		for (int i = 0; i < usercnt; i++) {
			JSONObject objuser = userarray.getJSONObject(i);
			if (objuser != null) {
				UserInfo user = new UserInfo();
				user.parse(objuser);
				this.addUserInfo(user);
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

	private void addUserInfo(UserInfo user) {
		// Created on the first add, so getUserInfolist returns null for an empty array or before
		// parse.
		if (userInfolist == null) {
			userInfolist = new LinkedList<UserInfo>();
		}
		userInfolist.add(user);
	}

	public LinkedList<UserInfo> getUserInfolist() {
		return userInfolist;
	}

	public void getAllUsersPhoto() {
		if (userInfolist == null) {
			return;
		}
		String photourl;
		Iterator<UserInfo> iter = userInfolist.iterator();

		while (iter.hasNext()) {
			UserInfo user = iter.next();
			if (user == null)
				continue;
			photourl = user.getProfile_image_url();
			// Null or blank URLs are skipped, so those users keep a null Drawable.
			if (photourl == null || photourl.trim().length() <= 0) {
				continue;
			}
			Drawable headimg = Util.getDrawableFromUrl(photourl);
			user.setDw_profile_image(headimg);
		}

	}

}
