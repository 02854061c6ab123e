/*
 * Describes one API request: an action path chosen from the endpoint constants, an ordered list of
 * name-value parameters, and an optional image attachment. Callers set the action, add parameters
 * and optionally attach image bytes, and the getters expose them for building the request. The
 * constants are relative paths grouped by area, with comments naming each group.
 */
package com.priromex.joycitizen.common.sinaapi;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboCommand {

	// 1：微博类
	public static final String get_blogs_mentions_me = "statuses/mentions";
	public static final String get_blog_detail = "statuses/show";
	public static final String get_public_blogs = "statuses/public_timeline";
	public static final String get_my_friends_blogs = "statuses/friends_timeline";
	public static final String get_blogs_by_user = "statuses/user_timeline";
	public static final String send_blog = "statuses/update";
	public static final String send_blog_with_image = "statuses/upload";
	public static final String resend_blog_option_comment = "statuses/repost";// 转发微博
																				// 评论微博

	// 查询微博的评论数和转发数
	public static final String get_comments_resend_counts_of_blogs = "statuses/counts";
	// 删除微博
	public static final String delete_blog = "statuses/destroy";

	public static final String get_comments_of_blog = "statuses/comments";
	public static final String send_comment_of_blog = "statuses/comment";
	public static final String send_comment_of_comment = "statuses/reply";
	public static final String delete_my_comment_with_id = "statuses/comment_destroy";
	public static final String delete_batch_my_comments = "statuses/comment_destroy_batch";

	public static final String get_my_comments = "statuses/comments_timeline";
	public static final String get_comments_by_me = "statuses/comments_by_me";
	public static final String get_comments_to_me = "statuses/comments_to_me";

	// 2:用户类
	public static final String verify_my_account = "account/verify_credentials";
	public static final String get_friends_with_blog_everyone = "statuses/friends";
	public static final String get_followers_with_blog_everyone = "statuses/followers";
	public static final String get_user_by_id = "users/show";
	public static final String get_unread_count = "statuses/unread";
	public static final String reset_unread_count = "statuses/reset_count";
	// 获取系统推荐用户
	public static final String get_hot_users = "users/hot";
	// 获取一个用户的粉丝ID列表
	public static final String get_followers_by_user = "followers/ids";
	// 获取用户的收听列表
	public static final String get_friends_by_user = "friends/ids";
	// 返回两个用户关系的详细情况
	public static final String get_friendship_of_two_user = "friendships/show";

	// 3：关注类
	public static final String cancel_friendship = "friendships/destroy";
	public static final String set_friendship = "friendships/create";

	// 4：私信类
	public static final String get_my_recv_messages = "direct_messages";
	public static final String get_my_sent_messages = "direct_messages/sent";
	public static final String delete_my_recv_message_with_id = "direct_messages/destroy";
	public static final String delete_my_recv_batch_messages = "direct_messages/destroy_batch";
	public static final String send_message = "direct_messages/new";
	// 搜索用户
	public static final String search_users = "users/search";

	// 5：搜索
	public static final String search_blogs = "statuses/search";

	// 6：收藏
	public static final String get_my_favorites = "favorites";
	public static final String add_blog_to_favorites = "favorites/create";
	public static final String delete_favorite_with_id = "favorites/destroy";
	public static final String delete_batch_favorites = "favorites/destroy_batch";

	// 7：帐号类
	public static final String get_my_rate_limit = "account/rate_limit_status";
	public static final String update_my_profile_info = "account/update_profile";
	public static final String update_my_profile_image = "account/update_profile_image";
	public static final String activate_account = "account/activate";
	public static final String get_auth_code = "account/get_authcode";// 短信验证码
	public static final String register_account = "account/register";
	public static final String logout = "account/end_session";

	// 8: oauth验证
	public static final String oauth_authorize = "oauth/authorize";
	public static final String oauth_request_token = "oauth/request_token";
	public static final String oauth_access_token = "oauth/access_token";

	/**
	 * A relative path with no host or format suffix; setAction(action, id) appends "/" and an id,
	 * so "statuses/show" with id "123" becomes "statuses/show/123".
	 */
	private String action;
	/**
	 * Kept in insertion order and may hold repeated names, since addParameter appends without
	 * checking for an existing entry.
	 */
	private List<NameValuePair> params;

	/**
	 * Set true by either setImage overload and never reset, so a command carries only the last
	 * image set.
	 */
	private boolean hasImage;
	private String imgKey;
	private byte[] imgBytes;
	/**
	 * Stays null when only the two-argument setImage is used.
	 */
	private String imageType;

	public WeiboCommand() {
		// Created here so addParameter and getAllParameters never see a null list.
		params = new LinkedList<NameValuePair>();
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAction(String action, String id) {
		// Plain string concatenation, so a null id gives a path ending in "/null".
		this.action = action + "/" + id;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Add a parameter to the list of parameters
	 * 
	 * @param param
	 *            the name of the parameter
	 * @param value
	 *            the value of the parameter
	 * 
	 * @see java.util.List
	 */
	public void addParameter(String param, String value) {
		NameValuePair nvp = new BasicNameValuePair(param, value);
		params.add(nvp);
	}

	/**
	 * Add a parameter to the list of parameters
	 * 
	 * @param param
	 *            the name of the parameter
	 * @param value
	 *            the value of the parameter
	 * 
	 * @see java.util.List
	 */
	public void addParameter(String param, long value) {
		// The "#" pattern prints the whole number with no grouping separators or decimals, so
		// 3500000000 becomes "3500000000" rather than "3,500,000,000" or "3.5E9".
		DecimalFormat df = new DecimalFormat("#");
		String svalue = df.format(value);
		NameValuePair nvp = new BasicNameValuePair(param, svalue);
		params.add(nvp);
	}

	public List<NameValuePair> getAllParameters() {
		// Returns the live list, so changes made by the caller affect this command.
		return params;
	}

	public void setImage(String key, byte[] imgbytes, String imagetype) {
		hasImage = true;
		imgKey = key;
		// The array is stored by reference, not copied, so later changes to it show up when
		// getImgBytes is read.
		imgBytes = imgbytes;
		imageType = imagetype;
	}

	public void setImage(String key, byte[] imgbytes) {
		hasImage = true;
		imgKey = key;
		// Leaves imageType as it was: null unless the three-argument overload was called earlier.
		imgBytes = imgbytes;
	}

	public boolean hasImage() {
		return hasImage;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}

	public String getImageType() {
		return imageType;
	}

	public String getImgKey() {
		return imgKey;
	}

}
