/*
 * Holds one floor-guide entry (floor number and name, shop name, picture, floor and shop ids and a
 * page count), filled from a DomHelper by parse. Text tags keep their first value, trimmed.
 * Integer tags keep their old value on a parse failure. isFavor is never read by parse and changes
 * only through setFavor. The shop image Drawable is cached through a SoftReference.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class TouchFloorInfo {

	private String Floornum; // 楼层"

	private String Floorname; // 楼层名"

	private String Shopname; // 品牌"

	private String Shoppic; // 图片

	private int Floorid; // 楼层ID

	/**
	 * Parsed from the Pagecount tag. It stays 0 unless the tag holds a valid whole number.
	 */
	private int Pagecount;

	private int Shopid; // 专卖店ID

	/** 是否收藏 */
	private boolean isFavor;

	/**
	 * Does nothing for a null helper. The four text tags come first, then the three int tags, and
	 * each NumberFormatException is swallowed. For example, Floorid "3" gives 3 and Floorid "3F"
	 * leaves Floorid unchanged.
	 */
	public void parse(DomHelper domhelper) {
		if (domhelper != null) {
			String vals[] = domhelper.getSimpleValue("Floornum");
			if (vals != null) {
				Floornum = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Floorname");
			if (vals != null) {
				Floorname = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Shopname");
			if (vals != null) {
				Shopname = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Shoppic");
			if (vals != null) {
				Shoppic = vals[0].trim();
			}

			vals = domhelper.getSimpleValue("Floorid");
			if (vals != null && vals.length > 0) {
				try {
					Floorid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

			vals = domhelper.getSimpleValue("Pagecount");
			if (vals != null && vals.length > 0) {
				try {
					Pagecount = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

			vals = domhelper
					.getSimpleValue("Shopid");
			if (vals != null && vals.length > 0) {
				try {
					Shopid = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}

		}
	}

	public void setFloornum(String floornum) {
		Floornum = floornum;
	}

	public String getFloornum() {
		return Floornum;
	}

	public void setFloorname(String floorname) {
		Floorname = floorname;
	}

	public String getFloorname() {
		return Floorname;
	}

	public void setShopname(String shopname) {
		Shopname = shopname;
	}

	public String getShopname() {
		return Shopname;
	}

	public void setShoppic(String shoppic) {
		Shoppic = shoppic;
	}

	public String getShoppic() {
		return Shoppic;
	}

	public void setFloorid(int floorid) {
		Floorid = floorid;
	}

	public int getFloorid() {
		return Floorid;
	}

	public void setPagecount(int pagecount) {
		Pagecount = pagecount;
	}

	public int getPagecount() {
		return Pagecount;
	}

	public void setShopid(int shopid) {
		Shopid = shopid;
	}

	public int getShopid() {
		return Shopid;
	}

	/**
	 * Soft cache of the decoded Shoppic image, which the collector may clear under memory
	 * pressure.
	 */
	private SoftReference<Drawable> shopimg;

	public void setShopimg(Drawable shopimg) {
		if (shopimg == null) {
			this.shopimg = null;
		} else {
			this.shopimg = new SoftReference<Drawable>(shopimg);
		}
	}

	/**
	 * Returns null when nothing was stored or the reference was cleared.
	 */
	public Drawable getShopimg() {
		if (shopimg == null) {
			return null;
		} else {
			return shopimg.get();
		}
	}

	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	public boolean isFavor() {
		return isFavor;
	}

}
