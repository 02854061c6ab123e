/*
 * Parses a JSON array of comments into Comment entries and can load each commenter's avatar
 * afterwards. Like the post list, parse appends through addComment, which creates the list on the
 * first entry, and getAllUsersPhoto is called separately once parsing is done.
 */
package com.priromex.joycitizen.common.sinaapi;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.ErrorInfo;
import com.priromex.joycitizen.common.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList implements WeiboResponse {

	//parameters
	private LinkedList<Comment> commentlist;
	
	//response
	private boolean isError;
	private ErrorInfo errorInfo;
	
	public void parse(String jsonstr) throws Exception
	{
		// Throws JSONException if the body is not a JSON array.
		JSONArray commentarray = new JSONArray(jsonstr);
		int commentcnt =commentarray.length();
		// An empty array adds nothing and sets no error, so getCommentlist returns null with
		// isError false.
		for(int i=0;i<commentcnt;i++){
			// getJSONObject throws for a non-object element, which ends the parse with the entries
			// already added kept.
			JSONObject objcmt= commentarray.getJSONObject(i);
			if(objcmt!=null){
				Comment comment = new Comment();
				comment.parse(objcmt);
				this.addComment(comment);
			}
		}
	}
	
	//Result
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
	
	private void addComment(Comment comment){
		if(commentlist==null){
			commentlist = new LinkedList<Comment>();
		}
		
		commentlist.add(comment);
	}
	
	//Result
	public LinkedList<Comment> getCommentlist(){
		return this.commentlist;
	}
	
	//手动调用获取所有用户的头像
	public void getAllUsersPhoto(){
		// Avatars are loaded in list order, and only for commenters with a non-blank profile URL.
		if(commentlist!=null){
			for(Comment comment:commentlist){
				UserInfo user = comment.getUser();
				if(user!=null){
					String photourl = user.getProfile_image_url();
					if(photourl!=null && photourl.trim().length()>0){
						Drawable headimg = Util.getDrawableFromUrl(photourl);
						user.setDw_profile_image(headimg);
					}
				}
			}
		}
	}
}
