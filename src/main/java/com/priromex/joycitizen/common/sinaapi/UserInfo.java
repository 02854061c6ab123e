/*
 * Holds a user profile parsed from a JSON object, plus a Drawable avatar that the list classes set
 * after downloading the profile image. The string overload builds a JSONObject and defers to the
 * object overload. Strings come from optString, the four counts are parsed from their string form,
 * and booleans are set only when the value reads as "true". Error state is not touched by parse
 * and is kept for callers through the WeiboResponse methods.
 */
package com.priromex.joycitizen.common.sinaapi;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.ErrorInfo;

import org.json.JSONObject;

public class UserInfo implements WeiboResponse {

	private String id;
	private String screen_name;
	private String name;
	private String province;
	private String city;
	private String location;
	private String description;
	private String url;
	private String profile_image_url;
	private String domain;
	private String gender;
	private int followers_count;
	private int friends_count;
	private int statuses_count;
	private int favourites_count;
	private String created_at;
	private boolean following;
	private boolean allow_all_act_msg;
	private boolean geo_enabled;
	private boolean verified;
	private boolean isError;

	/**
	 * Not filled by parse; ShortMessageList and UserInfoList set it from the downloaded profile
	 * image, and it stays null until then.
	 */
	private Drawable dw_profile_image;
	private ErrorInfo errorInfo;

	@Override
	public void parse(String jsonstr) throws Exception {
		JSONObject jsobj = new JSONObject(jsonstr);
		parse(jsobj);
	}

	public void parse(JSONObject jsobj) throws Exception {
		id = jsobj.optString("id");
		screen_name = jsobj.optString("screen_name");
		name = jsobj.optString("name");
		province = jsobj.optString("province");
		city = jsobj.optString("city");
		location = jsobj.optString("location");
		description = jsobj.optString("description");
		url = jsobj.optString("url");
		profile_image_url = jsobj.optString("profile_image_url");
		domain = jsobj.optString("domain");
		gender = jsobj.optString("gender");

		try {
			// optString returns a JSON number as text, so 1200 becomes "1200" and parses to 1200;
			// a missing key gives "", parseInt throws, and the swallowed exception leaves the
			// count at its previous value, 0 on a fresh object. Values beyond int range, such as
			// "3000000000", also fail and leave it unchanged.
			followers_count = Integer.parseInt(jsobj.optString("followers_count"));
		} catch (Exception e) {
		}
		try {
			friends_count = Integer.parseInt(jsobj.optString("friends_count"));
		} catch (Exception e) {
		}
		try {
			statuses_count = Integer.parseInt(jsobj.optString("statuses_count"));
		} catch (Exception e) {
		}
		try {
			favourites_count = Integer.parseInt(jsobj.optString("favourites_count"));
		} catch (Exception e) {
		}
		created_at = jsobj.optString("created_at");

		// optString turns a JSON boolean true into "true", and the string "true" matches as well;
		// any other value leaves the flag untouched rather than setting it false, so parsing again
		// into the same object cannot clear a flag.
		if ("true".equals(jsobj.optString("allow_all_act_msg"))) {
			allow_all_act_msg = true;
		}
		if ("true".equals(jsobj.optString("geo_enabled"))) {
			geo_enabled = true;
		}
		if ("true".equals(jsobj.optString("verified"))) {
			verified = true;
		}
		if ("true".equals(jsobj.optString("following"))) {
			following = true;
		}
		if ("true".equals(jsobj.optString("allow_all_act_msg"))) {
			allow_all_act_msg = true;
		}

	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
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

	public String getScreen_name() {
		return screen_name;
	}

	public String getName() {
		return name;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getDomain() {
		return domain;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public String getGender() {
		return gender;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public int getFavourites_count() {
		return favourites_count;
	}

	public String getCreated_at() {
		return created_at;
	}

	public boolean isAllow_all_act_msg() {
		return allow_all_act_msg;
	}

	public boolean isGeo_enabled() {
		return geo_enabled;
	}

	public boolean isFollowing() {
		return following;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setDw_profile_image(Drawable dw_profile_image) {
		this.dw_profile_image = dw_profile_image;
	}

	public Drawable getDw_profile_image() {
		return dw_profile_image;
	}

}
