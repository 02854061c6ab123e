/*
 * Holds one record with event and condition fields, read from a DomHelper document by parse. The
 * three integer tags are converted with Integer.parseInt and keep their previous value when
 * missing or not numeric. The other three tags are copied as trimmed text. Unlike Condition, the
 * condition id here is kept as a String.
 */
package com.priromex.joycitizen.data;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

public class EventCondition {
	private int EventconditionID;//活动活动条件关联表ID
	private int EventID;//活动ID
	private String ConditioinID;//活动条件ID
	private String ConditionName;//活动条件名称
	private String EventName;//活动名称
	private int Conditiontype;//类型
	
	/**
	 * A null document returns before any lookup, leaving all fields unchanged.
	 */
	public void parse(DomHelper dh) {
		if (dh == null) {
			return;
		}
		String[] value = null;
		value = dh.getSimpleValue("EventconditionID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					EventconditionID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		value = dh.getSimpleValue("EventID");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					EventID = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		// The tag and field are spelled Conditiontype here, with a lower-case t, unlike
		// ConditionType in Condition. The lookup uses this spelling as written.
		value = dh.getSimpleValue("Conditiontype");
		if(value!=null){
			if (value != null && value.length > 0) {
				try {
					Conditiontype = Integer.parseInt(value[0].trim());
				} catch (Exception e) {
				}
			}
		}
		
		// The tag is spelled ConditioinID, and its value is stored as text without numeric
		// parsing, so a non-numeric id is kept rather than dropped.
		value = dh.getSimpleValue("ConditioinID");
		if(value!=null){
			ConditioinID = value[0].trim();
		}

		value = dh.getSimpleValue("ConditionName");
		if(value!=null){
			ConditionName = value[0].trim();
		}
		
		// EventName is copied like the other text fields: the first element, trimmed, or the
		// previous value when the tag is missing.
		value = dh.getSimpleValue("EventName");
		if(value!=null){
			EventName = value[0].trim();
		}
	}
	
	public void setEventconditionID(int eventconditionID){
		this.EventconditionID = eventconditionID;
	}
	public int getEventconditionID(){
		return EventconditionID;
	}
	
	public void setEventID(int eventID){
		this.EventID = eventID;
	}
	public int getEventID(){
		return EventID;
	}

	public void setConditioinID(String conditioinID){
		this.ConditioinID = conditioinID;
	}
	public String getConditioinID(){
		return ConditioinID;
	}
	
	public void setConditionName(String conditionName){
		this.ConditionName = conditionName;
	}
	public String getConditionName(){
		return ConditionName;
	}
	
	public void setEventName(String eventName){
		this.EventName = eventName;
	}
	public String getEventName(){
		return EventName;
	}
	
	public void setConditiontype(int conditiontype){
		this.Conditiontype = conditiontype;
	}
	public int getConditiontype(){
		return Conditiontype;
	}

}
