/*
 * One Weibo post parsed from JSON, together with the response error state that every WeiboResponse
 * carries. parse reads the scalar fields, then builds a nested UserInfo for the author and,
 * recursively, another BlogInfo for a reposted post. The three Drawable fields are not touched by
 * parse; callers fill them through the setters once the images have been loaded.
 */
package com.priromex.joycitizen.common.sinaapi;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.ErrorInfo;

import org.json.JSONObject;

public class BlogInfo implements WeiboResponse {

	//parameters
	private String created_at;
	private String id;//微博ID
	private String text;//微博内容
	private String source;//发表微博的终端
	private boolean favorited;//是否为用户的收藏
	private boolean truncated;//是否被截断
	private String in_reply_to_status_id;//如果是是一条评论，而且指向的微博存在，该设置设置为该微博id；其他情况为null
	private String in_reply_to_user_id;//所指向的微博作者用户id
	private String in_reply_to_screen_name;//所指向的微博作者的昵称
	private String thumbnail_pic;//微博的小图URL
	private String bmiddle_pic;//微博的中图URL
	private String original_pic;//微博的大图URL
	private UserInfo user;//发表该微博信息的用户
	/**
	 * Nests to the same depth as the JSON, since each nested object is parsed by another BlogInfo.
	 */
	private BlogInfo retweeted_status;//被转发微博信息
	
	/**
	 * These image fields are filled only through the setters below, typically after loading the
	 * matching URL field.
	 */
	private Drawable dw_thumbnail_pic;//小图图像
	private Drawable dw_bmiddle_pic;//中图图像
	private Drawable dw_original_pic;//大图图像
	
	//Response
	private boolean isError;
	private ErrorInfo errorInfo;
	
	public void parse(String jsonstr) throws Exception
	{
		// Throws JSONException if the text is not a JSON object, and nothing is assigned in that
		// case.
		JSONObject jsobj = new JSONObject(jsonstr);
		this.parse(jsobj);
	}
	
	//若返回字段为空，则使用方法获取到的字符串将“null”
	public void parse(JSONObject jsobj) throws Exception
	{
		// optString gives "" for a missing key, so these fields are never null after parse.
		created_at=jsobj.optString("created_at");
		id=jsobj.optString("id");
		text=jsobj.optString("text");
		source=jsobj.optString("source");
		
		// The flag is compared as the string "true", so both a JSON boolean and the string "true"
		// count. It is only ever set, never cleared, so reusing an object keeps an earlier true.
		String favstr=jsobj.optString("favorited");
		if("true".equals(favstr))
			this.favorited=true;
		
		String sc = jsobj.optString("truncated");
		if("true".equals(sc))
			this.truncated=true;
		
		in_reply_to_status_id=jsobj.optString("in_reply_to_status_id");
		in_reply_to_user_id=jsobj.optString("in_reply_to_user_id");
		in_reply_to_screen_name=jsobj.optString("in_reply_to_screen_name");
		thumbnail_pic=jsobj.optString("thumbnail_pic");
		bmiddle_pic=jsobj.optString("bmiddle_pic");
		original_pic=jsobj.optString("original_pic");
		
		//user info
		JSONObject objuser = jsobj.optJSONObject("user");
		// The author is only replaced when the "user" value is a JSON object; otherwise the field
		// keeps its prior value, which is null on a new instance.
		if(objuser!=null){
			this.user = new UserInfo();
			this.user.parse(objuser);
		}
		
		//retweeted status
		JSONObject objretweed = jsobj.optJSONObject("retweeted_status");
		if(objretweed!=null){
			// Recurses into the reposted post, which can have its own user and its own repost.
			this.retweeted_status = new BlogInfo();
			this.retweeted_status.parse(objretweed);
		}
	}
	
	public  String getCreated_at() {
		return created_at;
	}

	//Response
	public void setError(boolean isError){
		this.isError = isError;
	}
	
	public boolean isError(){
		return this.isError;
	}
	
	public void setErrorInfo(ErrorInfo errorInfo){
		this.errorInfo = errorInfo;
	}
	
	public ErrorInfo getErrorInfo(){
		return this.errorInfo;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public boolean isTruncated() {
		return truncated;
	}

	public String getIn_reply_to_status_id() {
		return in_reply_to_status_id;
	}

	public String getIn_reply_to_user_id() {
		return in_reply_to_user_id;
	}

	public String getIn_reply_to_screen_name() {
		return in_reply_to_screen_name;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	//小图图像
	public void setDw_thumbnail_pic(Drawable dw_thumbnail_pic) {
		this.dw_thumbnail_pic = dw_thumbnail_pic;
	}
	
	public Drawable getDw_thumbnail_pic() {
		return dw_thumbnail_pic;
	}
	//中图图像
	public void setDw_bmiddle_pic(Drawable dw_bmiddle_pic) {
		this.dw_bmiddle_pic = dw_bmiddle_pic;
	}
	
	public Drawable getDw_bmiddle_pic() {
		return dw_bmiddle_pic;
	}

	//大图图像
	public void setDw_original_pic(Drawable dw_original_pic) {
		this.dw_original_pic = dw_original_pic;
	}
	
	public Drawable getDw_original_pic() {
		return dw_original_pic;
	}
	
	public UserInfo getUser(){
		return this.user;
	}
	
	//被转发微博信息
	public BlogInfo getRetweeted_status(){
		return this.retweeted_status;
	}
}
