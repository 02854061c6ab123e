/*
 * A horizontal header bar with a four-color gradient background split at half height, vertical
 * padding and a centered title image. Everything is set up in the constructor, so the bar needs no
 * further calls.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;

public class SelectTopView extends LinearLayout{

	public SelectTopView(Activity context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundDrawable(new FourColorRectDrawable(Color.argb(255, 255, 180, 60), Color.argb(255, 245, 148, 18), Color.argb(255, 243, 135, 0), Color.argb(255, 234, 119, 0),0.5f));
		setGravity(Gravity.CENTER);
		setPadding(0, 10, 0, 10);
		ImageView topTitle=new ImageView(context);
		topTitle.setImageResource(R.drawable.select_toptitle);
		// Weight 1 stretches the title image view over the bar's free width, and center gravity
		// keeps the content in the middle.
		LinearLayout.LayoutParams toptitleparams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,1);
		this.addView(topTitle, toptitleparams);
	}

}
