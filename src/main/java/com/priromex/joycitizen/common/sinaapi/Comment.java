/*
 * One Weibo comment parsed from JSON, with the commenter, the post it belongs to, and optionally
 * the comment it answers. parse reads the scalar fields, then builds a UserInfo, a BlogInfo and,
 * recursively, another Comment from the nested objects. The response error state is set from
 * outside through the WeiboResponse setters.
 */
package com.priromex.joycitizen.common.sinaapi;

import com.priromex.joycitizen.common.ErrorInfo;

import org.json.JSONObject;

public class Comment implements WeiboResponse {

	//parameters
	private String created_at;
	private String id;
	private String text;
	private String source;
	private boolean favorited;
	private boolean truncated;
	
	private UserInfo user;
	/**
	 * Parsed with BlogInfo, so it can itself contain a reposted post.
	 */
	private BlogInfo status;
	private Comment reply_comment;
	
	//Response
	private boolean isError;
	private ErrorInfo errorInfo;
	
	public void parse(String jsonstr) throws Exception
	{
		// Throws JSONException when the text is not a JSON object.
		JSONObject jsobj = new JSONObject(jsonstr);
		this.parse(jsobj);
	}
	
	//若返回字段为空，则使用方法获取到的字符串将“null”
	public void parse(JSONObject jsobj) throws Exception
	{
		// optString yields "" for absent keys, so the string fields are never null after parse.
		id=jsobj.optString("id");
		text=jsobj.optString("text");
		source=jsobj.optString("source");
		created_at=jsobj.optString("created_at");
		
		//user info
		JSONObject objuser = jsobj.optJSONObject("user");
		// Each nested object is parsed only when present, so a missing one leaves its field null
		// on a new instance.
		if(objuser!=null){
			this.user = new UserInfo();
			this.user.parse(objuser);
		}
		
		//status
		JSONObject objblog = jsobj.optJSONObject("status");
		if(objblog!=null){
			this.status = new BlogInfo();
			this.status.parse(objblog);
		}
		
		//reply comment
		JSONObject objrcm = jsobj.optJSONObject("reply_comment");
		if(objrcm!=null){
			this.reply_comment = new Comment();
			// Recurses once for each level of reply nesting in the JSON.
			this.reply_comment.parse(objrcm);
		}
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
	
	
	//parameters accessor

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

	public String getCreated_at() {
		return created_at;
	}
	
	public UserInfo getUser(){
		return this.user;
	}
	
	//回复对象微博
	public BlogInfo getStatus(){
		return this.status;
	}
	
	//回复对象评论
	public Comment getReply_comment(){
		return this.reply_comment;
	}
}
