/*
 * Builds a horizontal list row that shows the given type name in black on the left and an arrow
 * image on the right, with an empty view between them that pushes the arrow to the far edge.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;

public class ArticleHomeItem extends LinearLayout {
	private String TypeName;
	private Activity appInstance;
	
	public ArticleHomeItem(Activity appInstance,String TypeName) {
		super(appInstance);
		this.appInstance=appInstance;
		this.TypeName=TypeName;
		setOrientation(HORIZONTAL);
		setPadding(10, 20, 10, 20);
		// Children are created once, here, so the name passed to the constructor is read only at
		// this point.
		buildView();
	}
	
	private void buildView() {
		//左边标题
		TextView tv = new TextView(appInstance);
		tv.setText(TypeName);
		tv.setTextColor(Color.argb(255, 0, 0, 0));
		tv.setTextSize(15);
		addView(tv);
		
		View blank = new View(appInstance);
    	// Wrap-content width (-2) with weight 1 makes this blank take all the leftover width.
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2,-2,1);
        addView(blank,lp);
		
        //右边箭头
        ImageView iv = new ImageView(appInstance);
        iv.setImageResource(R.drawable.arrow);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(13,-1);
		addView(iv,lp1);

		
	}
	
}
