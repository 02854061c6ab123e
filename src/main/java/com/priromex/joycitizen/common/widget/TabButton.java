/*
 * A centered TextView with black text and fixed padding that also stores caller values under
 * string keys.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;

public class TabButton extends TextView {
	private int textcolor;
	private HashMap<String, Object> propMap;

	public TabButton(Context context) {
		super(context);
		this.setGravity(Gravity.CENTER);
		textcolor = Color.argb(255, 0, 0, 0);
		this.setTextColor(textcolor);
		// Padding is in pixels: 15 left and right, 10 top and bottom.
		this.setPadding(15, 10, 15, 10);
	}

	public void setProperty(String name, Object value) {
		if (propMap == null) {
			propMap = new HashMap<String, Object>();
		}
		propMap.put(name, value);
	}

	public Object getProperty(String name) {

		// Null until the first setProperty creates the map.
		return propMap == null ? null : propMap.get(name);
	}
}
