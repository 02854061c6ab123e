/*
 * Holds one article type, an integer ID and a display name, filled by parse from a DomHelper
 * document. The ID comes from the tag "articletypeID" and keeps its earlier value when missing or
 * not numeric; the name is trimmed.
 */
package com.priromex.joycitizen.data;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

public class ArticleType {

	private int articletypeID;
	private String TypeName;//名称

	/**
	 *  载入DomHelper解析过的xml文档，将属性赋值给类对应的变量
	 * @param dh DomHelper
	 */
	public void parse(DomHelper dh) {
		if (dh == null) {
			return;
		}
		String[] value = null;
		value = dh.getSimpleValue("articletypeID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					articletypeID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		
		value = dh.getSimpleValue("TypeName");
		if(value!=null){
			TypeName = value[0].trim();
		}
	}

	
	/**
	 * The accessors are named ArticleTypeID, while the field and the tag use articletypeID.
	 */
	public void setArticleTypeID(int articletypeID) {
		this.articletypeID = articletypeID;
	}

	public int getArticleTypeID() {
		return articletypeID;
	}

	public void setTypeName(String TypeName) {
		this.TypeName = TypeName;
	}

	public String getTypeName() {
		return TypeName;
	}

}
