/*
 * Holds one shop entry (ids, name, floor name, contract number and two picture paths), filled from
 * a DomHelper by parse. The ShopID and FloorID tags are parsed as int, and a failed parse leaves
 * the old value. The other tags are stored as trimmed text taken from the first value. A Drawable
 * for the shop picture can be cached through a SoftReference that the collector may clear.
 */
package com.priromex.joycitizen.data;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class ShopInfo {
	
	private int ShopID;
	private String ShopName;
	private int FloorID;
	private String ShopPic;
	
	private String FloorName;
	private String ContractNo;
	private String AttachmentPic;
	
	/**
	 * A null helper leaves every field unchanged. Calling parse twice overwrites only the fields
	 * whose tags are present in the second source.
	 */
	public void parse(DomHelper domhelper) {

		if (domhelper != null) {
			String vals[] = domhelper.getSimpleValue("ShopID");
			if (vals != null && vals.length > 0) {
				try {
					ShopID = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			
			vals = domhelper.getSimpleValue("FloorID");
			if (vals != null && vals.length > 0) {
				try {
					FloorID = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			
			vals = domhelper.getSimpleValue("ShopName");
			if (vals != null) {
				ShopName = vals[0].trim();
			}
			
			vals = domhelper.getSimpleValue("ShopPic");
			if (vals != null) {
				ShopPic = vals[0].trim();
			}
			
			vals = domhelper.getSimpleValue("FloorName");
			if (vals != null) {
				FloorName = vals[0].trim();
			}
			
			vals = domhelper.getSimpleValue("ContractNo");
			if (vals != null) {
				ContractNo = vals[0].trim();
			}
			
			vals = domhelper.getSimpleValue("AttachmentPic");
			if (vals != null) {
				AttachmentPic = vals[0].trim();
			}
		}

	}

	public void setShopID(int shopID) {
		ShopID = shopID;
	}

	public int getShopID() {
		return ShopID;
	}

	public void setShopName(String shopName) {
		ShopName = shopName;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setFloorID(int floorID) {
		FloorID = floorID;
	}

	public int getFloorID() {
		return FloorID;
	}

	public void setShopPic(String shopPic) {
		ShopPic = shopPic;
	}

	public String getShopPic() {
		return ShopPic;
	}

	public void setFloorName(String floorName) {
		FloorName = floorName;
	}

	public String getFloorName() {
		return FloorName;
	}

	public void setContractNo(String contractNo) {
		ContractNo = contractNo;
	}

	public String getContractNo() {
		return ContractNo;
	}

	public void setAttachmentPic(String attachmentPic) {
		AttachmentPic = attachmentPic;
	}

	public String getAttachmentPic() {
		return AttachmentPic;
	}
	
	/**
	 * Soft cache of the decoded ShopPic image, which is reclaimable when memory runs low.
	 */
	private SoftReference<Drawable> shopDrawable;

	public void setShopDrawable(Drawable shopDrawable) {
		if (shopDrawable == null) {
			this.shopDrawable = null;
		} else {
			this.shopDrawable = new SoftReference<Drawable>(shopDrawable);
		}
	}

	/**
	 * Returns null when unset or already reclaimed, and callers then need to reload the picture.
	 */
	public Drawable getShopDrawable() {
		return shopDrawable == null ? null : shopDrawable.get();
	}
	
}
