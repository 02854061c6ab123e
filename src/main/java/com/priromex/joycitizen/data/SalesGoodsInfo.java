/*
 * Holds one promotional goods record, plus user and comment fields such as displayname, content
 * and commenttime, filled from a DomHelper by parse and then read through plain getters and
 * setters. parse looks up each tag by name and keeps only its first value, trimmed. Numeric tags
 * go through Integer.parseInt, and a failure keeps the old value. Goods name, image and
 * description each have a fallback tag and are written only while still null, so the order of
 * steps in parse decides which tag wins. A decoded image Drawable can be cached through a
 * SoftReference, which the garbage collector may clear when memory runs low.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class SalesGoodsInfo {

	private int goodsid; // 促销产品id

	/**
	 * Filled from the Ifavorited tag. It stays 0 when that tag is missing or is not a whole
	 * number.
	 */
	private int ifavoritedid; // 是否收藏过了

	private int floorid; // 楼层id

	private int shopid; // 商家ID

	/**
	 * Read with a case-insensitive lookup, unlike every other tag in parse.
	 */
	private int jc_fk_id;

	/**
	 * Taken from Goodsname, or from Name when Goodsname is absent.
	 */
	private String goodsname; // 名称

	/**
	 * Taken from Goodsimage, or from Activityimage when Goodsimage is absent.
	 */
	private String goodsimage; // 图片

	/**
	 * Both prices are kept as the trimmed text the server sent and are never parsed as numbers.
	 */
	private String origprice; // 原始价格

	private String nowprice; // 现在的价格

	/**
	 * Taken from Goodsdescription, or from Memo when that is absent. In both cases &lt; and &gt;
	 * are turned into angle brackets.
	 */
	private String goodsdescription; // "热销产品描述"

	/**
	 * Always filled from Name, the same tag that can also serve as the fallback for goodsname.
	 */
	private String name; // 活动名称"

	private String starttime; // 开始时间"

	private String endtime; // 结束时间"

	private String publishtime; // "发布时间

	private String floornum; // 楼层数"

	private String floorName; // 楼层名称"

	private String brandname; // 所属品牌名称"

	private String shopname; // 商家名称"

	private String shoptitle; // 商家简介"

	private String contractno;

	private String billtoaddress; // 详细地址"
	
	private int brandid;

	private String displayname;

	/**
	 * Filled from the Memo tag without entity conversion, so it can hold the same text as a
	 * Memo-based goodsdescription, but still with &lt; and &gt; in it.
	 */
	private String content;

	private String commenttime;

	private int userid;

	private String gravatarimage;

	/**
	 * Does nothing when the helper is null. A tag that yields null leaves its field untouched, so
	 * calling parse again on a used object merges the new values over the old ones. For example,
	 * Goodsid " 42 " gives 42, while "abc" throws NumberFormatException, which is caught and
	 * leaves goodsid as it was.
	 */
	public void parse(DomHelper domhelper) {
		if (domhelper != null) {
			String vals[] = domhelper
					.getSimpleValue("Goodsid");
			if (vals != null && vals.length > 0) {
				try {
					// The value is trimmed before parsing, because Integer.parseInt rejects
					// surrounding spaces.
					goodsid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			vals = domhelper.getSimpleValue("Ifavorited");
			if (vals != null && vals.length > 0) {
				try {
					ifavoritedid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

			vals = domhelper.getSimpleValue("Floorid");
			if (vals != null && vals.length > 0) {
				try {
					floorid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			vals = domhelper.getSimpleValue("Shopid");
			if (vals != null && vals.length > 0) {
				try {
					shopid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

			vals = domhelper
					.getSimpleValueIngoreCase("Jc_fk_id");
			if (vals != null && vals.length > 0) {
				try {
					jc_fk_id = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

			vals = domhelper.getSimpleValue("Userid"); // 评论列表里的userid
			if (vals != null && vals.length > 0) {
				try {
					userid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

			vals = domhelper
					.getSimpleValue("Goodsname");
			// Written only while goodsname is still null, so Goodsname wins over Name. A second
			// parse call keeps the first name it found.
			if (vals != null && goodsname == null) {
				goodsname = vals[0].trim();
			}
			vals = domhelper.getSimpleValue("Name");
			// Name is used here only when Goodsname gave nothing. The same Name value is read
			// again further down for name.
			if (vals != null && goodsname == null) {
				goodsname = vals[0].trim();
			}
			vals = domhelper
					.getSimpleValue("Goodsimage");
			if (vals != null && goodsimage == null) {
				goodsimage = vals[0].trim();
			}
			vals = domhelper.getSimpleValue("Activityimage");
			// Activityimage fills goodsimage only if Goodsimage was absent, whether in this call
			// or in an earlier one.
			if (vals != null && goodsimage == null) {
				goodsimage = vals[0].trim();
			}
			vals = domhelper
					.getSimpleValue("Origprice");
			// String tags check only for null and overwrite any earlier value, unlike the fallback
			// fields above.
			if (vals != null) {
				origprice = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Nowprice");
			if (vals != null) {
				nowprice = vals[0].trim();
			}

			// Only &lt; and &gt; are turned back into angle brackets, and other entities such as
			// &amp; stay as they are. For example, "&lt;b&gt;" becomes "<b>".
			vals = domhelper
					.getSimpleValue("Goodsdescription");
			if (vals != null && goodsdescription == null) {
				goodsdescription = vals[0].trim();
				if (goodsdescription != null) {
					goodsdescription = goodsdescription.replaceAll("&lt;", "<");
					goodsdescription = goodsdescription.replaceAll("&gt;", ">");
				}
			}
			
			vals = domhelper
					.getSimpleValue("Memo");
			// Memo is used only when no Goodsdescription was found, and it gets the same bracket
			// conversion. For example, "&lt;p&gt;" becomes "<p>".
			if (vals != null && goodsdescription == null) {
				goodsdescription = vals[0].trim();
				if (goodsdescription != null) {
					goodsdescription = goodsdescription.replaceAll("&lt;", "<");
					goodsdescription = goodsdescription.replaceAll("&gt;", ">");
				}
			}

			// Read again without the null guard used for goodsname, so name always follows the
			// latest Name tag.
			vals = domhelper.getSimpleValue("Name");
			if (vals != null) {
				name = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Starttime");
			if (vals != null) {
				starttime = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Endtime");
			if (vals != null) {
				endtime = vals[0].trim();
			}

			vals = domhelper
					.getSimpleValue("Publishtime");
			if (vals != null) {
				publishtime = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Floornum");
			if (vals != null) {
				floornum = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("FloorName");
			if (vals != null) {
				floorName = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Brandid");
			if (vals != null && vals.length > 0) {
				try {
					brandid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

			vals = domhelper.getSimpleValue("Brandname");
			if (vals != null) {
				brandname = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Shopname");
			if (vals != null) {
				shopname = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Shoptitle");
			if (vals != null) {
				shoptitle = vals[0].trim();
			}

			vals = domhelper
					.getSimpleValue("Contractno");
			if (vals != null) {
				contractno = vals[0].trim();
			}

			vals = domhelper
					.getSimpleValue("Billtoaddress");
			if (vals != null) {
				billtoaddress = vals[0].trim();
			}

			vals = domhelper
					.getSimpleValue("Displayname");
			if (vals != null) {
				displayname = vals[0].trim();
			}

			vals = domhelper
					.getSimpleValue("Memo");
			if (vals != null) {
				content = vals[0].trim();
			}

			vals = domhelper
					.getSimpleValue("Commenttime");
			if (vals != null) {
				commenttime = vals[0].trim();
			}
			
			vals = domhelper
			.getSimpleValue("Gravatarimage");
			if (vals != null) {
				gravatarimage = vals[0].trim();
			}
		}

	}

	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}

	public int getGoodsid() {
		return goodsid;
	}

	public void setIfavoritedid(int ifavoritedid) {
		this.ifavoritedid = ifavoritedid;
	}

	public int getIfavoritedid() {
		return ifavoritedid;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}

	public String getGoodsimage() {
		return goodsimage;
	}

	public void setOrigprice(String origprice) {
		this.origprice = origprice;
	}

	public String getOrigprice() {
		return origprice;
	}

	public void setNowprice(String nowprice) {
		this.nowprice = nowprice;
	}

	public String getNowprice() {
		return nowprice;
	}

	public void setGoodsdescription(String goodsdescription) {
		this.goodsdescription = goodsdescription;
	}

	public String getGoodsdescription() {
		return goodsdescription;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setFloorid(int floorid) {
		this.floorid = floorid;
	}

	public int getFloorid() {
		return floorid;
	}

	public void setFloornum(String floornum) {
		this.floornum = floornum;
	}

	public String getFloornum() {
		return floornum;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShoptitle(String shoptitle) {
		this.shoptitle = shoptitle;
	}

	public String getShoptitle() {
		return shoptitle;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public int getShopid() {
		return shopid;
	}

	public void setContractno(String contractno) {
		this.contractno = contractno;
	}

	public String getContractno() {
		return contractno;
	}

	public void setBilltoaddress(String billtoaddress) {
		this.billtoaddress = billtoaddress;
	}

	public String getBilltoaddress() {
		return billtoaddress;
	}

	public void setJc_fk_id(int jc_fk_id) {
		this.jc_fk_id = jc_fk_id;
	}

	public int getJc_fk_id() {
		return jc_fk_id;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public void setGravatarimage(String gravatarimage) {
		this.gravatarimage = gravatarimage;
	}

	public String getGravatarimage() {
		return gravatarimage;
	}
	
	
	/**
	 * Soft reference to the decoded goods image, so that a large list of records does not keep
	 * every bitmap in memory.
	 */
	private SoftReference<Drawable> goodsImgDrawable;

	/**
	 * Passing null clears the cache, while any other Drawable is wrapped in a new SoftReference.
	 */
	public void setGoodsImgDrawable(Drawable mDrawable) {
		if (mDrawable == null) {
			goodsImgDrawable = null;
		} else {
			this.goodsImgDrawable = new SoftReference<Drawable>(mDrawable);
		}
	}

	/**
	 * Returns null when nothing was set, when null was set, or when the collector has cleared the
	 * reference, so a caller must be ready to load the image again.
	 */
	public Drawable getGoodsImgDrawable() {
		if (goodsImgDrawable == null) {
			return null;
		} else {
			return goodsImgDrawable.get();
		}
	}

}
