/*
 * Parses a JSON array of Weibo posts into BlogInfo entries and can load each author's avatar
 * afterwards. parse builds one BlogInfo per array element and appends it through addBlogInfo,
 * which creates the list lazily. getAllUsersPhoto is a separate step, called explicitly after
 * parsing, that fills each author's Drawable from its profile image URL.
 */
package com.priromex.joycitizen.common.sinaapi;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.ErrorInfo;
import com.priromex.joycitizen.common.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Timeline result. The list is null, not empty, until the first entry is added; an empty array is
 * reported as error 3001.
 */
public class BlogInfoList implements WeiboResponse {

	//parameters
	private LinkedList<BlogInfo> bloglist;
	
	//response
	private boolean isError;
	/**
	 * Set by parse for an empty array; for other failures it is set through setErrorInfo.
	 */
	private ErrorInfo errorInfo;
	
	public void parse(String jsonstr) throws Exception
	{
		// Throws JSONException if the body is not a JSON array, for example an error object
		// returned in place of a list.
		JSONArray blogarray = new JSONArray(jsonstr);
		int blogcnt =blogarray.length();
		// 空列表以3001(暂无数据)报告，列表界面据此提示
		if(blogcnt==0){
			// The error flag and code are set without any exception, so the caller must check
			// isError; the list stays null.
			errorInfo=new ErrorInfo();
			errorInfo.setErrorCode(3001);
			isError=true;
		}
		for(int i=0;i<blogcnt;i++){
			// getJSONObject throws rather than returning null when an element is not an object, so
			// one bad entry aborts the whole parse.
			JSONObject objblog= blogarray.getJSONObject(i);
			if(objblog!=null){
				BlogInfo blog = new BlogInfo();
				blog.parse(objblog);
				this.addBlogInfo(blog);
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
	
	/**
	 * Entries are appended in array order, so list order matches the server's order.
	 */
	private void addBlogInfo(BlogInfo blogInfo){
		if(bloglist==null){
			bloglist = new LinkedList<BlogInfo>();
		}
		
		bloglist.add(blogInfo);
	}
	
	//Result
	public LinkedList<BlogInfo> getBlogInfolist(){
		return this.bloglist;
	}
	
	//手动调用获取所有用户的头像
	public void getAllUsersPhoto(){
		// Authors with a blank or missing URL are skipped. An author who appears in several posts
		// has a separate UserInfo per post, so the image is loaded once per post.
		if(bloglist!=null){
			for(BlogInfo blogInfo:bloglist){
				UserInfo user = blogInfo.getUser();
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
