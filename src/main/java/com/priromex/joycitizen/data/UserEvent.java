/*
 * Holds a user event's id and name, filled from a DomHelper by parse. The UsereventID tag is
 * parsed as int and keeps its old value on failure. UsereventName is stored as trimmed text.
 */
package com.priromex.joycitizen.data;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

public class UserEvent {
	private int UsereventID;

	private String UsereventName;

	/**
	 * A null helper or a missing tag leaves the fields as they were, so the id defaults to 0.
	 */
	public void parse(DomHelper domhelper) {
		if (domhelper != null) {
			String vals[] = domhelper
					.getSimpleValue("UsereventID");
			if (vals != null && vals.length > 0) {
				try {
					UsereventID = Integer.parseInt(vals[0].trim());
				} catch (Exception e) {
				}
			}
			
			vals = domhelper
					.getSimpleValue("UsereventName");
			if (vals != null) {
				UsereventName = vals[0].trim();
			}

		}
	}

	public void setUsereventID(int UsereventID) {
		this.UsereventID = UsereventID;
	}

	public int getUsereventID() {
		return UsereventID;
	}

	public void setUsereventName(String UsereventName) {
		this.UsereventName = UsereventName;
	}

	public String getUsereventName() {
		return UsereventName;
	}

}
