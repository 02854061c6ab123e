/*
 * A LinearLayout that carries a key-to-object map, so callers can attach values to the view and
 * read them back later by key.
 */
package com.priromex.joycitizen.widget.article;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;

public class PropertyLinearLayout extends LinearLayout{
	
	private HashMap<String,Object> propMap=new HashMap<String,Object>();
	
	public PropertyLinearLayout(Context context) {
		super(context);
	}
	
	public PropertyLinearLayout(Context context,AttributeSet attr){
		super(context,attr);
	}

	public void setProperty(String key,Object o){
		propMap.put(key, o);
	}
	
	/**
	 * Returns null for a key that was never set, and also for one stored with a null value.
	 */
	public Object getProperty(String key){
		return propMap.get(key);
	}

}
