/*
 * Holds one comment record read from a DomHelper document, plus a softly held avatar drawable.
 * parse first reads the integer fields, converting the first value of each tag with
 * Integer.parseInt and keeping the old value when a tag is missing or not a number. It then copies
 * the text fields, trimmed. The getters and setters only read or overwrite the stored values.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class CommentInfo {
	private int CommentsID;
	private int Jc_FK_ID;
	private String Content;
	private int CommentStatus;//状态
	private String CheckType;
	private int CommentType;//评论类型
	private String CommentTypeName;
	private int UserID;//用户ID
	private String UserName;//用户名
	private String UserImage;//用户头像
	private String CommentTime;//点评时间
	private int supportCount;
	private int oppostioncount;
	private String Tisinaid;
	private int Type;
	private int AscOrDesc;
	
	/**
	 *  载入DomHelper解析过的xml文档，将属性赋值给类对应的变量
	 * @param dh DomHelper
	 */
	public void parse(DomHelper dh) {
		// A null document returns at once and leaves all fields as they are.
		if (dh == null) {
			return;
		}
		String[] value = null;
		// The integer tags below share one pattern. A null or empty lookup result, or text that
		// parseInt rejects, is skipped silently. The field then keeps its prior value, which is 0
		// on a new object.
		value = dh.getSimpleValue("CommentsID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					CommentsID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		
		// Jc_FK_ID is the only key in this class looked up through getSimpleValueIngoreCase
		// instead of getSimpleValue, so its tag is found through a different DomHelper method from
		// the rest.
		value = dh.getSimpleValueIngoreCase("Jc_FK_ID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					Jc_FK_ID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		
		value = dh.getSimpleValue("CommentStatus");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					CommentStatus = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		value = dh.getSimpleValue("CommentType");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					CommentType = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		
		value = dh.getSimpleValue("UserID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					UserID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		
		// The tags supportCount and oppostioncount are passed to the lookup exactly as spelled
		// here, so changing these strings changes which tags are read.
		value = dh.getSimpleValue("supportCount");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					supportCount = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		
		value = dh.getSimpleValue("oppostioncount");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					oppostioncount = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		value = dh.getSimpleValue("Type");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					Type = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		
		value = dh.getSimpleValue("AscOrDesc");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					AscOrDesc = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		
		// Content here keeps any "&lt;" and "&gt;" as sent. Unlike ArticleListInfo, this class
		// decodes no entities.
		value = dh.getSimpleValue("Content");
		if(value!=null){
			Content = value[0].trim();
		}
		
		// For each text tag below, a non-null lookup result sets the field to its first element,
		// trimmed. A missing tag leaves the previous string, which is null on a new object.
		value = dh.getSimpleValue("CheckType");
		if(value!=null){
			CheckType = value[0].trim();
		}

		
		value = dh.getSimpleValue("CommentTypeName");
		if(value!=null){
			CommentTypeName = value[0].trim();
		}

		
		value = dh.getSimpleValue("UserName");
		if(value!=null){
			UserName = value[0].trim();
		}

		
		value = dh.getSimpleValue("UserImage");
		if(value!=null){
			UserImage = value[0].trim();
		}

		
		// CommentTime is kept as received. It is not reshaped the way ArticleListInfo reshapes
		// CreateTime.
		value = dh.getSimpleValue("CommentTime");
		if(value!=null){
			CommentTime = value[0].trim();
		}

		
		// The tag is spelled Tisinaid here, not TsinaID as in ArticleListInfo, and the lookup uses
		// this spelling as written.
		value = dh.getSimpleValue("Tisinaid");
		if(value!=null){
			Tisinaid = value[0].trim();
		}

	}

	
	public void setCommentsID(int CommentsID) {
		this.CommentsID = CommentsID;
	}

	public int getCommentsID() {
		return CommentsID;
	}

	public void setJc_FK_ID(int Jc_FK_ID) {
		this.Jc_FK_ID = Jc_FK_ID;
	}

	public int getJc_FK_ID() {
		return Jc_FK_ID;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getContent() {
		return Content;
	}

	public void setCommentStatus(int CommentStatus) {
		this.CommentStatus = CommentStatus;
	}

	public int getCommentStatus() {
		return CommentStatus;
	}

	public void setCheckType(String CheckType) {
		this.CheckType = CheckType;
	}

	public String getCheckType() {
		return CheckType;
	}

	public void setCommentType(int CommentType) {
		this.CommentType = CommentType;
	}

	public int getCommentType() {
		return CommentType;
	}

	public void setCommentTypeName(String CommentTypeName) {
		this.CommentTypeName = CommentTypeName;
	}

	public String getCommentTypeName() {
		return CommentTypeName;
	}

	public void setUserID(int UserID) {
		this.UserID = UserID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserImage(String UserImage) {
		this.UserImage = UserImage;
	}

	public String getUserImage() {
		return UserImage;
	}

	public void setCommentTime(String CommentTime) {
		this.CommentTime = CommentTime;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	/**
	 * The accessors for supportCount and oppostioncount keep the fields' lower-case spelling, as
	 * setsupportCount and getoppostioncount.
	 */
	public void setsupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public int getsupportCount() {
		return supportCount;
	}

	public void setoppostioncount(int oppostioncount) {
		this.oppostioncount = oppostioncount;
	}

	public int getoppostioncount() {
		return oppostioncount;
	}

	public void setTisinaid(String Tisinaid) {
		this.Tisinaid = Tisinaid;
	}

	public String getTisinaid() {
		return Tisinaid;
	}
	
	public void setType(int type){
		this.Type = type;
	}

	public int getType(){
		return Type;
	}

	public void setAscOrDesc(int ascOrDesc){
		this.AscOrDesc = ascOrDesc;
	}
	public int getAscOrDesc(){
		return AscOrDesc;
	}
	
	/**
	 * Soft reference, so the avatar can be reclaimed under memory pressure. parse never sets it.
	 */
	private SoftReference<Drawable> userImageDrawable;
	
	public void setUserImageDrawable(Drawable UserImageDrawable){
		// A null argument clears the cache instead of wrapping null.
		if (UserImageDrawable == null) {
			userImageDrawable = null;
		} else {
			userImageDrawable = new SoftReference<Drawable>(UserImageDrawable);
		}
	}
	public Drawable getUserImageDrawable(){
		// Returns null when nothing was set or when the collector has cleared the reference, so
		// the image may need reloading.
		return (userImageDrawable == null ? null : userImageDrawable.get());
	}
}
