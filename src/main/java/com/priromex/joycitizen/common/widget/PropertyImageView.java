/*
 * An ImageView that carries arbitrary caller values under string keys.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * image view with key-value map
 * 
 */
public class PropertyImageView extends ImageView {

	private HashMap<String, Object> propMap;

	public PropertyImageView(Context context) {
		super(context);
	}

	public void setProperty(String name, Object value) {
		// The map is created on first write, so getProperty returns null until then.
		if (propMap == null) {
			propMap = new HashMap<String, Object>();
		}
		propMap.put(name, value);
	}

	public Object getProperty(String name) {

		return propMap == null ? null : propMap.get(name);
	}

}
