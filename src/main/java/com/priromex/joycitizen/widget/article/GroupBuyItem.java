/*
 * Holds a group-buy offer's name, price and image and builds its list row. The row shows the image
 * on the left and, to its right, a price line above a name of up to two lines, followed by a
 * one-pixel grey divider. A price that is missing or fails to parse is kept as -1 and shown as a
 * dash.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;

public class GroupBuyItem {
	private String name;
	/**
	 * -1 means there is no usable price, and buildView treats any negative value the same way.
	 */
	private double nowprice = -1;
	private Drawable drawable;
	private Activity appInstance;

	public GroupBuyItem(Activity appInstance) {
		this.appInstance = appInstance;
	}

	public void setNowPrice(String nowprice) {
		// For example, "12.5" stores 12.5. "abc" throws NumberFormatException and null throws
		// NullPointerException, and both of those leave -1.
		try {
			this.nowprice = Double.parseDouble(nowprice);
		} catch (Exception e) {
			this.nowprice = -1;
		}
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LinearLayout buildView() {
		LinearLayout rt = new LinearLayout(appInstance);
		rt.setOrientation(LinearLayout.VERTICAL);
		rt.setPadding(10, 10, 10, 10);
		rt.setBackgroundResource(R.drawable.groupbuy_list_bg);

		LinearLayout wholeView = new LinearLayout(appInstance);
		wholeView.setOrientation(LinearLayout.HORIZONTAL);
		wholeView.setGravity(Gravity.CENTER_VERTICAL);

		ImageView iv = new ImageView(appInstance);
		// Without a drawable, the default image is shown, stretched to 120x70 by FIT_XY.
		if (drawable != null)
			iv.setImageDrawable(drawable);
		else
			iv.setImageResource(R.drawable.default_image);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 70);
		wholeView.addView(iv, lp);

		LinearLayout descl = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2, 1);
		wholeView.addView(descl, lp1);
		descl.setPadding(10, 5, 0, 5);
		descl.setOrientation(LinearLayout.VERTICAL);

		TextView tvprice = new TextView(appInstance);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2, 1);
		descl.addView(tvprice, lp2);
		tvprice.setTextColor(Color.argb(255, 30, 30, 30));
		// A parsed negative price such as "-3" also prints the dash line. Other prices print
		// through Double.toString, so "12" prints as 12.0.
		if (nowprice < 0)
			tvprice.setText("仅售 - 元！");
		else
			tvprice.setText("仅售 " + Double.toString(nowprice) + " 元！");
		tvprice.setPadding(0, 0, 0, 10);

		TextView tvname = new TextView(appInstance);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-2, -2, 1);
		descl.addView(tvname, lp3);
		tvname.setTextColor(Color.argb(255, 30, 30, 30));
		tvname.setText(name);
		// Long names wrap to at most two lines and are cut with an ellipsis at the end.
		tvname.setEllipsize(TextUtils.TruncateAt.END);
		tvname.setMaxLines(2);
		tvname.setTextSize(16);

		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, -1);
		rt.addView(wholeView, lp4);
		
		View line=new View(appInstance);
		line.setBackgroundColor(Color.argb(255, 130, 130, 130));
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(-1, 1);
		rt.addView(line, lp5);
		
		return rt;
	}
}
