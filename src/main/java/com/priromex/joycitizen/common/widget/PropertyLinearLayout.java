/*
 * A LinearLayout that stores arbitrary caller values under string keys.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * linearlayout with key-value map
 * 
 */
public class PropertyLinearLayout extends LinearLayout {
	private HashMap<String, Object> propMap = new HashMap<String, Object>();

	/**
	 * This constructor is the one used when the layout is inflated from XML.
	 */
	public PropertyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PropertyLinearLayout(Context context) {
		super(context);
	}

	public void setProperty(String name, Object value) {
		propMap.put(name, value);
	}

	public Object getProperty(String name) {

		return propMap.get(name);
	}
}
