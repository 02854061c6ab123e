/*
 * Shows one condition name as a centred white label between two transparent 2-pixel spacers,
 * stacked vertically. The padding and background setters act on the inner label, not on the
 * container, so anyone styling the item styles only the label. getText returns the last string
 * passed to setText instead of reading the view.
 */
package com.priromex.joycitizen.view.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;

/**
 * 通用的条件显示控件
 *
 */
public class ConditionItem extends LinearLayout {
	private TextView tvContent;
	/**
	 * Last value given to setText; null until setText is first called.
	 */
	private String strvalue;
	public ConditionItem(Context context) {
		super(context);
		setOrientation(VERTICAL);

		View topline = new View(context);
		LayoutParams lllp = new LayoutParams(LayoutParams.FILL_PARENT, 2);
		addView(topline, lllp);
		topline.setBackgroundColor(Color.argb(0, 0, 0, 0));

		tvContent = new TextView(context);
		LayoutParams lllp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(tvContent, lllp1);

		tvContent.setTextColor(Color.argb(255, 255, 255, 255));
		tvContent.setTextSize(22f);
		tvContent.setPadding(0, 8, 0, 8);
		tvContent.setGravity(android.view.Gravity.CENTER);
		tvContent.setBackgroundResource(R.drawable.nav_conditionbar);

		topline = new View(context);
		lllp = new LayoutParams(LayoutParams.FILL_PARENT, 2);
		addView(topline, lllp);
		topline.setBackgroundColor(Color.argb(0, 0, 0, 0));
	}
	public void setText(String text){
		tvContent.setText(text);
		strvalue = text;
	}
	
	public String getText(){
		return strvalue;
	}
	
	/**
	 * Applies only to the label, so the spacers keep their fixed 2-pixel height.
	 */
	public void setPadding(int left,int top, int right, int bottom)
	{
		tvContent.setPadding(left, top, right, bottom);
	}
	public void setBackgroundColor(int color){
		tvContent.setBackgroundColor(color);
	}
	public void setBackgroundResource(int resid)
	{
		tvContent.setBackgroundResource(resid);
	}
}
