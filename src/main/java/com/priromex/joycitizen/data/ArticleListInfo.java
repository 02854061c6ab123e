/*
 * Holds one article record read from a DomHelper document, plus an optional cached image. parse
 * looks up each field's tag by name through getSimpleValue and copies the first value returned.
 * Integer fields go through Integer.parseInt and keep their old value when the tag is missing or
 * not a number. Text fields are trimmed, with Content and CreateTime reshaped on the way in. The
 * getters and setters then read or overwrite the stored values, and the drawable is held only
 * softly, so memory pressure can drop it.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class ArticleListInfo {
	private int ArticleID;
	private int FavoriteID;//收藏ID
	private int Type;
	private String TypeName;
	private String Title;
	private String Content;
	private String ImageID;
	private String Location;
	private int CommentStatus;
	private String ModifyTime;//修改时间
	private String ModifyBy;//修改者
	private String StartTime;//起始时间
	private String EndTime;//结束时间
	private int PublishFlag;
	private String PublishBy;
	private String PublishTime;
	private int CommentCount;
	private String CreateBY;
	private String CreateTime;//创建时间
	private String TsinaID;//微博ID
	private int ActiveFlag;
	private String ActiveSummary;
	private int AscOrDesc;

	/**
	 *  载入DomHelper解析过的xml文档，将属性赋值给类对应的变量
	 * @param dh DomHelper
	 */
	public void parse(DomHelper dh) {
		// A null document returns at once and leaves every field as it was, rather than throwing.
		if (dh == null) {
			return;
		}
		String[] value = null;
		// Every integer block below follows this pattern. A missing tag (null array), an empty
		// array, or text that Integer.parseInt rejects, such as "" or "12a", is skipped silently.
		// The field then keeps whatever it held before, which is 0 on a new object. Only the first
		// element of the array is read; later ones are ignored.
		value = dh.getSimpleValue("ArticleID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					// trim runs first so that padded text such as " 42 " parses as 42 instead of
					// throwing NumberFormatException.
					ArticleID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		
		value = dh.getSimpleValue("FavoriteID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					FavoriteID = Integer.parseInt(value[0].trim());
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

		value = dh.getSimpleValue("CommentStatus");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					CommentStatus = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		value = dh.getSimpleValue("PublishFlag");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					PublishFlag = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		value = dh.getSimpleValue("CommentCount");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					CommentCount = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}

		
		value = dh.getSimpleValue("ActiveFlag");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					ActiveFlag = Integer.parseInt(value[0].trim());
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
		// Text fields are assigned only when the lookup returns an array. Each takes its first
		// element, trimmed. A missing tag leaves the previous string, which is null on a new
		// object.
		value = dh.getSimpleValue("TypeName");
		if(value!=null){
			TypeName = value[0].trim();
		}

		value = dh.getSimpleValue("Title");
		if(value!=null){
			Title = value[0].trim();
		}

		value = dh.getSimpleValue("Content");
		if(value!=null){
			Content = value[0].trim();
			if(Content!=null){
				// Turns escaped angle brackets back into markup, e.g. "&lt;p&gt;" becomes "<p>".
				// Only these two entities are decoded, and "&amp;" and others stay as they are.
				// The patterns hold no regex metacharacters, so replaceAll acts as a plain replace
				// here.
				Content = Content.replaceAll("&lt;", "<");
				Content = Content.replaceAll("&gt;", ">");
			}
		}
		
		value = dh.getSimpleValue("ImageID");
		if(value!=null){
			ImageID = value[0].trim();
		}

		value = dh.getSimpleValue("Location");
		if(value!=null){
			Location = value[0].trim();
		}

		
		value = dh.getSimpleValue("ModifyTime");
		if(value!=null){
			ModifyTime = value[0].trim();
		}

		value = dh.getSimpleValue("ModifyBy");
		if(value!=null){
			ModifyBy = value[0].trim();
		}

		value = dh.getSimpleValue("StartTime");
		if(value!=null){
			StartTime = value[0].trim();
		}

		value = dh.getSimpleValue("EndTime");
		if(value!=null){
			EndTime = value[0].trim();
		}
		
		value = dh.getSimpleValue("PublishBy");
		if(value!=null){
			PublishBy = value[0].trim();
		}

		value = dh.getSimpleValue("PublishTime");
		if(value!=null){
			PublishTime = value[0].trim();
		}

		value = dh.getSimpleValue("CreateBY");
		if(value!=null){
			CreateBY = value[0].trim();
		}

		// CreateTime is stored already reformatted, so getCreateTime returns the display form and
		// not the raw text from the document.
		value = dh.getSimpleValue("CreateTime");
		if(value!=null){
			CreateTime = value[0].trim();
			// An empty string skips the reshaping and stays empty.
			if(CreateTime.length()>0){
				// Reads the raw text as laid out like yyyy-MM-dd HH:mm. It takes characters 5 to 6
				// as the month, 8 to 9 as the day and 11 to 15 as the hour and minute, joined with
				// the Chinese characters for month and day. For "yyyy-MM-dd HH:mm:ss" the result
				// reads "MM月dd日 HH:mm". A non-empty value shorter than 16 characters makes
				// substring throw StringIndexOutOfBoundsException, which parse does not catch.
				CreateTime = CreateTime.substring(5, 7)+"月"+CreateTime.substring(8,10)+"日 "
							 +CreateTime.substring(11,16);
			}
		}
		
		value = dh.getSimpleValue("TsinaID");
		if(value!=null){
			TsinaID = value[0].trim();
		}
		
		value = dh.getSimpleValue("ActiveSummary");
		if(value!=null){
			ActiveSummary = value[0].trim();
		}


	}

	
	public void setArticleID(int ArticleID) {
		this.ArticleID = ArticleID;
	}

	public int getArticleID() {
		return ArticleID;
	}
	
	public void setFavoriteID(int favoriteID){
		this.FavoriteID = favoriteID;
	}
	public int getFavoriteID(){
		return FavoriteID;
	}

	public void setType(int Type) {
		this.Type = Type;
	}

	public int getType() {
		return Type;
	}

	public void setTypeName(String TypeName) {
		this.TypeName = TypeName;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getTitle() {
		return Title;
	}

	/**
	 * Stores the text as given; the entity decoding that parse applies does not happen here.
	 */
	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getContent() {
		return Content;
	}

	public void setImageID(String ImageID) {
		this.ImageID = ImageID;
	}

	public String getImageID() {
		return ImageID;
	}

	public void setLocation(String Location) {
		this.Location = Location;
	}

	public String getLocation() {
		return Location;
	}

	public void setCommentStatus(int CommentStatus) {
		this.CommentStatus = CommentStatus;
	}

	public int getCommentStatus() {
		return CommentStatus;
	}

	public void setModifyTime(String ModifyTime) {
		this.ModifyTime = ModifyTime;
	}

	public String getModifyTime() {
		return ModifyTime;
	}

	public void setModifyBy(String ModifyBy) {
		this.ModifyBy = ModifyBy;
	}

	public String getModifyBy() {
		return ModifyBy;
	}

	public void setStartTime(String StartTime) {
		this.StartTime = StartTime;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setEndTime(String EndTime) {
		this.EndTime = EndTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setPublishFlag(int PublishFlag) {
		this.PublishFlag = PublishFlag;
	}

	public int getPublishFlag() {
		return PublishFlag;
	}

	public void setPublishBy(String PublishBy) {
		this.PublishBy = PublishBy;
	}

	public String getPublishBy() {
		return PublishBy;
	}

	public void setPublishTime(String PublishTime) {
		this.PublishTime = PublishTime;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public void setCommentCount(int CommentCount) {
		this.CommentCount = CommentCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCreateBY(String CreateBY) {
		this.CreateBY = CreateBY;
	}

	public String getCreateBY() {
		return CreateBY;
	}

	/**
	 * Stores the value as given, without the month and day reshaping that parse applies, so values
	 * set here and values from parse can differ in format.
	 */
	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setTsinaID(String TsinaID) {
		this.TsinaID = TsinaID;
	}

	public String getTsinaID() {
		return TsinaID;
	}

	public void setActiveFlag(int ActiveFlag) {
		this.ActiveFlag = ActiveFlag;
	}

	public int getActiveFlag() {
		return ActiveFlag;
	}

	public void setActiveSummary(String ActiveSummary) {
		this.ActiveSummary = ActiveSummary;
	}

	public String getActiveSummary() {
		return ActiveSummary;
	}

	public void setAscOrDesc(int ascOrDesc) {
		this.AscOrDesc = ascOrDesc;
	}

	public int getAscOrDesc() {
		return AscOrDesc;
	}

	/**
	 * Held through a SoftReference so the garbage collector may reclaim the image when memory runs
	 * low. parse never sets it.
	 */
	private SoftReference<Drawable> imgDrawable;
	public void setImageDrawable(Drawable ImgDrawable){
		// A null argument clears the cache instead of wrapping null in a reference.
		if (ImgDrawable == null) {
			imgDrawable = null;
		} else {
			imgDrawable = new SoftReference<Drawable>(ImgDrawable);
		}
	}
	public Drawable getImageDrawable(){
		// Returns null both when no image was set and when the collector has already cleared the
		// soft reference, so callers must be ready to load the image again.
		return (imgDrawable == null ? null : imgDrawable.get());
	}
}
