/*
 * Holds one record read from a DomHelper document, plus a softly held drawable. The record has
 * five text values, taken from the tags Imageurl, Shopname, Insignianame, Insigniatype and Shopid,
 * and one integer taken from Pagecount. parse copies each tag's first value, trimmed, and the
 * getters and setters expose or replace what it stored.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class CheckInModal {
	private String Imageurl;
	private String Shopname;
	private String Insignianame;
	private String Insigniatype;
	private String Shopid;
	private int Pagecount;

	/**
	 * Soft reference: the drawable can be reclaimed under memory pressure, after which getImage
	 * returns null. parse never touches it.
	 */
	private SoftReference<Drawable> img;
	
	public void parse(DomHelper dh) {
		// A null document returns before any lookup, leaving all fields unchanged.
		if (dh == null) {
			return;
		}
		String[] value = null;
		value = dh.getSimpleValue("Imageurl");
		if(value!=null){
			Imageurl = value[0].trim();
		}
		value = dh.getSimpleValue("Shopname");
		if(value!=null){
			Shopname = value[0].trim();
		}
		value = dh.getSimpleValue("Insignianame");
		if(value!=null){
			Insignianame = value[0].trim();
		}
		value = dh.getSimpleValue("Insigniatype");
		if(value!=null){
			Insigniatype = value[0].trim();
		}
		// Shopid stays text and is never parsed as a number, so leading zeros or letters are kept
		// as sent.
		value = dh.getSimpleValue("Shopid");
		if(value!=null){
			Shopid = value[0].trim();
		}
		// Pagecount is the only numeric field. A missing tag, an empty array or unparsable text
		// leaves the previous count, which is 0 on a new object.
		value = dh.getSimpleValue("Pagecount");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					Pagecount = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
	}
	
	public void setImageurl(String imageurl){
		this.Imageurl = imageurl;
	}
	public String getImageurl(){
		return Imageurl;
	}
	
	public void setShopname(String shopname){
		this.Shopname = shopname;
	}
	public String getShopname(){
		return Shopname;
	}
	
	public void setInsignianame(String insignianame){
		this.Insignianame = insignianame;
	}
	public String getInsignianame(){
		return Insignianame;
	}
	
	public void setInsigniatype(String insigniatype){
		this.Insigniatype = insigniatype;
	}
	public String getInsigniatype(){
		return Insigniatype;
	}
	
	public void setShopid(String shopid){
		this.Shopid = shopid;
	}
	public String getShopid(){
		
		return Shopid;
	}
	
	public void setPagecount(int pagecount){
		this.Pagecount = pagecount;
	}
	public int getPagecount(){
		return Pagecount;
	}
	
	public void setImage(Drawable imgDrawable){
		// A null argument clears the cache rather than wrapping null.
		if (imgDrawable == null) {
			img = null;
		} else {
			img = new SoftReference<Drawable>(imgDrawable);
		}
	}
	public Drawable getImage(){
		return (img ==null?null:img.get());
	}

}
