/*
 * Holds one uploaded picture entry (title, small and large image paths, time, uploader,
 * description, and support and oppose counts), filled from a DomHelper by parse. Each tag
 * contributes only its first value, trimmed. Integer tags that fail to parse keep their previous
 * value, and absent string tags leave their field unchanged. A small-image Drawable can be cached
 * through a SoftReference, so it may disappear under memory pressure.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

/**
 * 上传图片对象。
 * 
 */
public class SelectInfo {
	private int SelectID;

	private String SelectTitle;

	private String SmallImage;

	private String BigImage;

	private String SelectTime;

	private int UserID;

	/**
	 * Support count parsed from the Support tag. It stays 0 when the tag is missing or is not a
	 * number.
	 */
	private int Support;

	/**
	 * Oppose count parsed from the Oppose tag, with the same default of 0.
	 */
	private int Oppose;

	private String UserName;

	private String Description;

	/**
	 * Does nothing for a null helper. Four tags are parsed as int, and each NumberFormatException
	 * is swallowed. For example, Support "7" gives 7 and Support "" leaves the field as it was.
	 * The six string tags are copied trimmed whenever the lookup returns non-null.
	 */
	public void parse(DomHelper domhelper) {
		if (domhelper != null) {
			String vals[] = domhelper
					.getSimpleValue("SelectID");
			if (vals != null && vals.length > 0) {
				try {
					SelectID = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			vals = domhelper.getSimpleValue("UserID");
			if (vals != null && vals.length > 0) {
				try {
					UserID = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			vals = domhelper.getSimpleValue("Support");
			if (vals != null && vals.length > 0) {
				try {
					Support = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			vals = domhelper.getSimpleValue("Oppose");
			if (vals != null && vals.length > 0) {
				try {
					Oppose = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			vals = domhelper
					.getSimpleValue("SelectTitle");
			if (vals != null) {
				SelectTitle = vals[0].trim();
			}
			vals = domhelper.getSimpleValue("SmallImage");
			if (vals != null) {
				SmallImage = vals[0].trim();
			}
			vals = domhelper.getSimpleValue("BigImage");
			if (vals != null) {
				BigImage = vals[0].trim();
			}
			vals = domhelper
					.getSimpleValue("SelectTime");
			if (vals != null) {
				SelectTime = vals[0].trim();
			}
			vals = domhelper.getSimpleValue("UserName");
			if (vals != null) {
				UserName = vals[0].trim();
			}
			vals = domhelper.getSimpleValue("Description");
			if (vals != null) {
				Description = vals[0].trim();
			}

		}
	}

	public void setSelectID(int SelectID) {
		this.SelectID = SelectID;
	}

	public int getSelectID() {
		return SelectID;
	}

	public void setSelectTitle(String SelectTitle) {
		this.SelectTitle = SelectTitle;
	}

	public String getSelectTitle() {
		return SelectTitle;
	}

	public void setSmallImage(String SmallImage) {
		this.SmallImage = SmallImage;
	}

	public String getSmallImage() {
		return SmallImage;
	}

	public void setBigImage(String BigImage) {
		this.BigImage = BigImage;
	}

	public String getBigImage() {
		return BigImage;
	}

	public void setSelectTime(String SelectTime) {
		this.SelectTime = SelectTime;
	}

	public String getSelectTime() {
		return SelectTime;
	}

	public void setUserID(int UserID) {
		this.UserID = UserID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setSupport(int Support) {
		this.Support = Support;
	}

	public int getSupport() {
		return Support;
	}

	public void setOppose(int Oppose) {
		this.Oppose = Oppose;
	}

	public int getOppose() {
		return Oppose;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public String getDescription() {
		return Description;
	}
	
	/**
	 * Cache for the decoded SmallImage picture only. The BigImage path has no cached Drawable
	 * here.
	 */
	private SoftReference<Drawable> smallImageDrawable;

	/**
	 * A null argument clears the cache, while anything else is wrapped in a new SoftReference.
	 */
	public void setSmallImageDrawable(Drawable smallImageDrawable) {
		if (smallImageDrawable == null) {
			this.smallImageDrawable = null;
		} else {
			this.smallImageDrawable = new SoftReference<Drawable>(smallImageDrawable);
		}
	}

	/**
	 * Yields null when nothing was cached or the collector has reclaimed the Drawable, so the
	 * caller must then decode SmallImage again.
	 */
	public Drawable getSmallImageDrawable() {
		return smallImageDrawable == null ? null : smallImageDrawable.get();
	}

}
