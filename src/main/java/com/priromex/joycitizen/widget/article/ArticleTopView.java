/*
 * Builds a horizontal title bar whose only child is one black, centred label with the given text
 * and size, drawn over a background made from four orange shades.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;

public class ArticleTopView extends LinearLayout {

	public ArticleTopView(Activity context,String str,int textsize) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundDrawable(new FourColorRectDrawable(
				Color.argb(255, 255, 180, 60),
				Color.argb(255, 245, 148, 18),
				Color.argb(255, 243, 135, 0),
				Color.argb(255, 234, 119, 0),
				0.5F));
		// Centre gravity with a wrap-content label keeps the text in the middle of the bar, and 10
		// pixels pad the top and bottom.
		setGravity(Gravity.CENTER);
		setPadding(0, 10, 0, 10);
		TextView tv=new TextView(context);
		tv.setText(str);
		tv.setTextSize(textsize);
		tv.setTextColor(Color.argb(255, 0, 0, 0));
		LinearLayout.LayoutParams toptitleparams = new LinearLayout.LayoutParams(-2,-2); 
        addView(tv,toptitleparams);
	}

}
