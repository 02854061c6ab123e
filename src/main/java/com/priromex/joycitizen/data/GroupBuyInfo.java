/*
 * Holds one group-buy offer, with its goods and shop details, filled from a DomHelper by tag name,
 * plus an image drawable held softly. parse fetches each tag, takes the first array entry, trims
 * it and passes it to the matching setter. The three ID and count tags are parsed as long and the
 * flag and shop-ID tags as int; a failed parse keeps the field's previous value. Prices, discount
 * and person limits stay as trimmed text. A tag that yields no array leaves its field unchanged,
 * so reusing an object can mix values from two records, and the drawable is set only through its
 * own setter.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class GroupBuyInfo {
	/**
	 * GroupBuyID, GoodsID and ActPersonNum are longs, while MinPersonNum and MaxPersonNum are kept
	 * as unparsed strings, so comparing them needs a conversion by the caller.
	 */
	private long GroupBuyID;
	private long GoodsID;
	private String GoodsName;
	private String GoodsDescription;
	private String GroupBuyName;
	private String Description;
	/**
	 * NowPrice and DiscountRate hold the trimmed text as received; nothing here checks that they
	 * are numeric.
	 */
	private String NowPrice;
	private String DiscountRate;
	private String MinPersonNum;
	private String MaxPersonNum;
	private long ActPersonNum;
	private String PublishBy;
	private String PublishTime;
	private int PublishFlag;
	private String StartTime;
	private String EndTime;
	private String ArticleUrl;
	/**
	 * SucessFlag is read from a tag spelled the same way, so the field, its accessors and the tag
	 * name passed to getSimpleValue must stay in step.
	 */
	private int SucessFlag;
	private int AscOrDesc;
	private String ImgesUrl;
	private int BrandShopID;
	private String ShopName;
	private String ShopAddress;
	private String ShopPhone;
	private String ShopDesc;
	private String Highlights;
	
	/**
	 * Wrapped in a SoftReference so the collector may drop the drawable when memory runs low; the
	 * getter can then return null even after a set.
	 */
	private SoftReference<Drawable> imgDrawable;
	
	public void parse(DomHelper dom) {
		// A null helper returns at once and leaves every field untouched.
		if (dom == null) return;
		
		String[] node;
		
		// The value is trimmed before Long.parseLong, so " 9000000000 " parses to 9000000000,
		// which fits a long; a blank or non-numeric value throws, the exception is swallowed and
		// GroupBuyID keeps its earlier value, 0 on a new object.
		node = dom.getSimpleValue("GroupBuyID");
		if (node != null && node.length > 0) {
			try {
				setGroupBuyID(Long.parseLong(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("GoodsID");
		if (node != null && node.length > 0) {
			try {
				setGoodsID(Long.parseLong(node[0].trim()));
			} catch (Exception e) {}
		}

		node = dom.getSimpleValue("ActPersonNum");
		if (node != null && node.length > 0) {
			try {
				setActPersonNum(Long.parseLong(node[0].trim()));
			} catch (Exception e) {}
		}
		
		// The int tags follow the same rule through Integer.parseInt: "1" sets 1, while "yes" or a
		// value past the int range leaves the flag as it was.
		node = dom.getSimpleValue("PublishFlag");
		if (node != null && node.length > 0) {
			try {
				setPublishFlag(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("SucessFlag");
		if (node != null && node.length > 0) {
			try {
				setSucessFlag(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("AscOrDesc");
		if (node != null && node.length > 0) {
			try {
				setAscOrDesc(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("BrandShopID");
		if (node != null && node.length > 0) {
			try {
				setBrandShopID(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		// Text tags index the first entry without a length check, so they rely on a non-null array
		// holding at least one element; the value is stored trimmed.
		node = dom.getSimpleValue("GoodsName");
		if (node != null) {
			setGoodsName(node[0].trim());
		}
		
		node = dom.getSimpleValue("GoodsDescription");
		if (node != null) {
			setGoodsDescription(node[0].trim());
		}
		
		node = dom.getSimpleValue("GroupBuyName");
		if (node != null) {
			setGroupBuyName(node[0].trim());
		}
		
		// Only the &lt; and &gt; entities are turned back into angle brackets, so "&lt;p&gt;Hi"
		// becomes "<p>Hi". Other entities such as &amp; stay as written. GoodsDescription and
		// ShopDesc get no such decoding.
		node = dom.getSimpleValue("Description");
		if (node != null) {
			// Trimming runs before the entity replacement. replaceAll takes its first argument as
			// a regular expression, and these patterns contain no special characters, so they
			// match literally.
			String temp = node[0].trim();
			if (temp != null) {
				temp = temp.replaceAll("&lt;", "<");
				temp = temp.replaceAll("&gt;", ">");
			}
			setDescription(temp);
		}
		
		node = dom.getSimpleValue("NowPrice");
		if (node != null) {
			setNowPrice(node[0].trim());
		}
		
		node = dom.getSimpleValue("DiscountRate");
		if (node != null) {
			setDiscountRate(node[0].trim());
		}
		
		node = dom.getSimpleValue("MinPersonNum");
		if (node != null) {
			setMinPersonNum(node[0].trim());
		}
		
		node = dom.getSimpleValue("MaxPersonNum");
		if (node != null) {
			setMaxPersonNum(node[0].trim());
		}
		
		node = dom.getSimpleValue("PublishBy");
		if (node != null) {
			setPublishBy(node[0].trim());
		}
		
		node = dom.getSimpleValue("PublishTime");
		if (node != null) {
			setPublishTime(node[0].trim());
		}
		
		node = dom.getSimpleValue("StartTime");
		if (node != null) {
			setStartTime(node[0].trim());
		}
		
		node = dom.getSimpleValue("EndTime");
		if (node != null) {
			setEndTime(node[0].trim());
		}
		
		node = dom.getSimpleValue("ArticleUrl");
		if (node != null) {
			setArticleUrl(node[0].trim());
		}
		
		// ImgesUrl is stored as text only; parse never loads or sets the drawable.
		node = dom.getSimpleValue("ImgesUrl");
		if (node != null) {
			setImgesUrl(node[0].trim());
		}
		
		node = dom.getSimpleValue("ShopName");
		if (node != null) {
			setShopName(node[0].trim());
		}
		
		node = dom.getSimpleValue("ShopAddress");
		if (node != null) {
			setShopAddress(node[0].trim());
		}
		
		node = dom.getSimpleValue("ShopPhone");
		if (node != null) {
			setShopPhone(node[0].trim());
		}
		
		node = dom.getSimpleValue("ShopDesc");
		if (node != null) {
			setShopDesc(node[0].trim());
		}
		
		node = dom.getSimpleValue("Highlights");
		if (node != null) {
			setHighlights(node[0].trim());
		}
	}
	
	//GroupBuyID
	public void setGroupBuyID(long GroupBuyID) {
		this.GroupBuyID = GroupBuyID;
	}
	
	public long getGroupBuyID() {
		return GroupBuyID;
	}
	
	//GoodsID
	public void setGoodsID(long GoodsID) {
		this.GoodsID = GoodsID;
	}
	
	public long getGoodsID() {
		return GoodsID;
	}
	
	//GoodsName
	public void setGoodsName(String GoodsName) {
		this.GoodsName = GoodsName;
	}
	
	public String getGoodsName() {
		return GoodsName;
	}
	
	//GoodsDescription
	public void setGoodsDescription(String GoodsDescription) {
		this.GoodsDescription = GoodsDescription;
	}
	
	public String getGoodsDescription() {
		return GoodsDescription;
	}
	
	//GroupBuyName
	public void setGroupBuyName(String GroupBuyName) {
		this.GroupBuyName = GroupBuyName;
	}
	
	public String getGroupBuyName() {
		return GroupBuyName;
	}
	
	//Description
	public void setDescription(String Description) {
		this.Description = Description;
	}
	
	public String getDescription() {
		return Description;
	}
	
	//NowPrice
	public void setNowPrice(String NowPrice) {
		this.NowPrice = NowPrice;
	}
	
	public String getNowPrice() {
		return NowPrice;
	}
	
	//DiscountRate
	public void setDiscountRate(String DiscountRate) {
		this.DiscountRate = DiscountRate;
	}
	
	public String getDiscountRate() {
		return DiscountRate;
	}
	
	//MinPersonNum
	public void setMinPersonNum(String MinPersonNum) {
		this.MinPersonNum = MinPersonNum;
	}
	
	public String getMinPersonNum() {
		return MinPersonNum;
	}
	
	//MaxPersonNum
	public void setMaxPersonNum(String MaxPersonNum) {
		this.MaxPersonNum = MaxPersonNum;
	}
	
	public String getMaxPersonNum() {
		return MaxPersonNum;
	}
	
	//ActPersonNum
	public void setActPersonNum(long ActPersonNum) {
		this.ActPersonNum = ActPersonNum;
	}
	
	public long getActPersonNum() {
		return ActPersonNum;
	}
	
	//PublishBy
	public void setPublishBy(String PublishBy) {
		this.PublishBy = PublishBy;
	}
	
	public String getPublishBy() {
		return PublishBy;
	}
	
	//PublishTime
	public void setPublishTime(String PublishTime) {
		this.PublishTime = PublishTime;
	}
	
	/**
	 * Returns the value stored by setPublishTime even though the getter name differs from the
	 * setter's.
	 */
	public String getPublicTime() {
		return PublishTime;
	}
	
	//PublishFlag
	public void setPublishFlag(int PublishFlag) {
		this.PublishFlag = PublishFlag;
	}
	
	public int getPublishFlag() {
		return PublishFlag;
	}
	
	//StartTime
	public void setStartTime(String StartTime) {
		this.StartTime = StartTime;
	}
	
	public String getStartTime() {
		return StartTime;
	}
	
	//EndTime
	public void setEndTime(String EndTime) {
		this.EndTime = EndTime;
	}
	
	public String getEndTime() {
		return EndTime;
	}
	
	//ArticleUrl
	public void setArticleUrl(String ArticleUrl) {
		this.ArticleUrl = ArticleUrl;
	}
	
	public String getArticleUrl() {
		return ArticleUrl;
	}
	
	//SucessFlag
	public void setSucessFlag(int SucessFlag) {
		this.SucessFlag = SucessFlag;
	}
	
	public int getSucessFlag() {
		return SucessFlag;
	}
	
	//AscOrDesc
	public void setAscOrDesc(int AscOrDesc) {
		this.AscOrDesc = AscOrDesc;
	}
	
	public int getAscOrDesc() {
		return AscOrDesc;
	}
	
	//ImgesUrl
	public void setImgesUrl(String ImgesUrl) {
		this.ImgesUrl = ImgesUrl;
	}
	
	public String getImgesUrl() {
		return ImgesUrl;
	}
	
	//BrandShopID
	public void setBrandShopID(int BrandShopID) {
		this.BrandShopID = BrandShopID;
	}
	
	public int getBrandShopID() {
		return BrandShopID;
	}
	
	//ShopName
	public void setShopName(String ShopName) {
		this.ShopName = ShopName;
	}
	
	public String getShopName() {
		return ShopName;
	}
	
	//ShopAddress
	public void setShopAddress(String ShopAddress) {
		this.ShopAddress = ShopAddress;
	}
	
	public String getShopAddress() {
		return ShopAddress;
	}
	
	//ShopPhone
	public void setShopPhone(String ShopPhone) {
		this.ShopPhone = ShopPhone;
	}
	
	public String getShopPhone() {
		return ShopPhone;
	}
	
	//ShopDesc
	public void setShopDesc(String ShopDesc) {
		this.ShopDesc = ShopDesc;
	}
	
	public String getShopDesc() {
		return ShopDesc;
	}
	
	//Highlights
	public void setHighlights(String Highlights) {
		this.Highlights = Highlights;
	}
	
	public String getHighlights() {
		return Highlights;
	}
	
	
	/**
	 * Null clears the reference; any other drawable is wrapped in a new SoftReference that
	 * replaces the earlier one.
	 */
	public void setImageDrawable(Drawable imgDrawable) {
		if (imgDrawable == null) this.imgDrawable = null;
		else this.imgDrawable = new SoftReference<Drawable>(imgDrawable);
	}
	
	/**
	 * Yields null when nothing was set or when the collector has cleared the referent.
	 */
	public Drawable getImageDrawable() {
		return imgDrawable == null ? null : imgDrawable.get();
	}
}
