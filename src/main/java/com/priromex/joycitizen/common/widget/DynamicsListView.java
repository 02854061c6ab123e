/*
 * A ListView that adds only the constructor layout inflation calls, passing attributes through
 * unchanged.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表视图
 */
public class DynamicsListView extends ListView {

	public DynamicsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
