/*
 * Holds one condition record, made of two integers and a name, filled from a DomHelper document by
 * parse. ConditionID and ConditionType are read with Integer.parseInt. Each keeps its earlier
 * value, 0 on a new object, when its tag is missing or not numeric. ConditionName takes the first
 * value, trimmed.
 */
package com.priromex.joycitizen.data;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

public class Condition {
	private int ConditionID; //条件ID
	private String ConditionName;//条件名称
	private int ConditionType;//条件类型
	
	/**
	 *  载入DomHelper解析过的xml文档，将属性赋值给类对应的变量
	 * @param dh DomHelper
	 */
	public void parse(DomHelper dh) {
		// A null document returns at once and leaves every field as it was.
		if (dh == null) {
			return;
		}
		String[] value = null;
		value = dh.getSimpleValue("ConditionID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					ConditionID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		value = dh.getSimpleValue("ConditionType");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					ConditionType = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		value = dh.getSimpleValue("ConditionName");
		if(value!=null){
			ConditionName = value[0].trim();
		}

	}

	public void setConditionID(int conditionID){
		this.ConditionID = conditionID;
	}
	public int getConditionID(){
		return ConditionID;
	}
	
	public void setConditionName(String conditionName){
		this.ConditionName = conditionName;
	}
	public String getConditionName(){
		return ConditionName;
	}
	
	public void setConditionType(int conditionType){
		this.ConditionType = conditionType;
	}
	public int getConditionType(){
		return ConditionType;
	}

}
