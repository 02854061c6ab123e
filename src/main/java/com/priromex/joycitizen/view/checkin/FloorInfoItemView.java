/*
 * Builds one selectable row for a floor entry: a fixed-size image, a vertical column with the shop
 * name and floor text, and a toggle button. Clicking the button flips the entry's favor flag and
 * restyles the button to match. setUnCheck forces the unselected look and clears the flag.
 * Selection state is written straight into the TouchFloorInfo passed in, so whoever holds that
 * object reads the row's choice from it.
 */
package com.priromex.joycitizen.view.checkin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.data.TouchFloorInfo;

/**
 * The row stays horizontal, the LinearLayout default, so the image, text column and button sit
 * side by side.
 */
public class FloorInfoItemView extends LinearLayout {
	private Activity activity; 
	private TouchFloorInfo floorinfo;
	private PropertyTextButton checkbtn;
	/**
	 * toogle picks the background: exactly 1 gives the lighter color, and any other value gives
	 * the second color.
	 */
	public FloorInfoItemView(Activity activity, TouchFloorInfo floorinfo,
			int toogle) {
		super(activity);
		this.activity = activity;
		this.floorinfo = floorinfo;
		this.setPadding(10, 10, 10, 10);
		this.setGravity(Gravity.CENTER_VERTICAL);
		if (toogle == 1)
			setBackgroundColor(Color.argb(255, 235, 235, 255));
		else
			setBackgroundColor(Color.argb(255, 200, 215, 225));
		// createView reads floorinfo, so it must run after the field is assigned above.
		createView();
	}
	
	private void createView() {
		ImageView img = new ImageView(activity);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(77,40);
		addView(img, llp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// A null shop image falls back to the bundled default resource, so the 77x40 slot is never
		// left empty.
		if (floorinfo.getShopimg()!=null)
			img.setImageDrawable(floorinfo.getShopimg());
		else
			img.setImageResource(R.drawable.default_image);
		LinearLayout namedesc = new LinearLayout(activity);
		// Weight 1 lets the name/description column take all the width left between the fixed
		// image and the wrap-content button.
		llp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		addView(namedesc,llp);
		namedesc.setOrientation(LinearLayout.VERTICAL);
		TextView tvname = new TextView(activity);
		llp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		namedesc.addView(tvname,llp);
		tvname.setText(floorinfo.getShopname());
		tvname.setTextColor(Color.argb(255, 30, 30, 30));
		tvname.setPadding(10, 0, 0, 5);
		TextView tvdesc = new TextView(activity);
		llp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		namedesc.addView(tvdesc,llp);
		tvdesc.setPadding(10, 5, 0, 0);
		tvdesc.setTextColor(Color.argb(255, 100, 100, 100));
		// The floor number and floor name are joined with no separator, and each null part is
		// skipped. For example, "2" and "East" give "2East", and two nulls leave the text empty.
		String desc = "";
		if (floorinfo.getFloornum()!=null)
		    desc = desc + floorinfo.getFloornum();
		if (floorinfo.getFloorname()!=null)
		    desc = desc + floorinfo.getFloorname();
		tvdesc.setText(desc);
	
		// The button starts with the unselected label and green colors. This is the same look that
		// setUnCheck and the favor-true branch of the click handler restore.
		checkbtn = new PropertyTextButton(activity);
		checkbtn.setText("选择");
		checkbtn.setTextColor(Color.argb(200, 0, 0, 0));
		checkbtn.setBackground(
				new FourColorRoundRectDrawable(Color.argb(255, 136,195,113), 
						Color.argb(255,114,210,72), 
						Color.argb(255,114,210,72), 
						Color.argb(255,85,193,39), 
						0.5f), 
				new FourColorRoundRectDrawable(Color.argb(255, 136,195,113), 
						Color.argb(255,114,210,72), 
						Color.argb(255,114,210,72), 
						Color.argb(255,85,193,39), 
						0.5f));
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(checkbtn,llp);
        checkbtn.setOnClickListener(new CheckClick());
	}
	
	private class CheckClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The branch follows the data flag, not the button text, so the label and colors
			// always end up matching what the flag is set to below.
			if (floorinfo.isFavor()) {
				checkbtn.setText("选择");
				checkbtn.setPadding(15, 10, 15, 10);
				checkbtn.setTextColor(Color.argb(200, 0, 0, 0));
				checkbtn.setBackground(
						new FourColorRoundRectDrawable(Color.argb(255, 136,195,113), 
								Color.argb(255,114,210,72), 
								Color.argb(255,114,210,72), 
								Color.argb(255,85,193,39), 
								0.5f), 
						new FourColorRoundRectDrawable(Color.argb(255, 136,195,113), 
								Color.argb(255,114,210,72), 
								Color.argb(255,114,210,72), 
								Color.argb(255,85,193,39), 
								0.5f));
				floorinfo.setFavor(false);
			}
			else {
				checkbtn.setText("已选择");
				// The selected look uses narrower horizontal padding (7 instead of 15) and
				// switches to the blue color set.
				checkbtn.setPadding(7, 10, 7, 10);
				checkbtn.setTextColor(Color.argb(200, 200, 200, 200));
				checkbtn.setBackground(
						new FourColorRoundRectDrawable(Color.argb(255, 86,109,149), 
								Color.argb(255,61,92,153), 
								Color.argb(255,61,92,153), 
								Color.argb(255,89,114,161), 
								0.5f), 
						new FourColorRoundRectDrawable(Color.argb(255, 86,109,149), 
								Color.argb(255,61,92,153), 
								Color.argb(255,61,92,153), 
								Color.argb(255,89,114,161), 
								0.5f));
				floorinfo.setFavor(true);
			}
		}
	}

	/**
	 * Resets the button and clears the flag without a click. This matches the favor-true branch of
	 * CheckClick. invalidate asks for a redraw so the new look shows at once.
	 */
	public void setUnCheck() {
		checkbtn.setText("选择");
		checkbtn.setPadding(15, 10, 15, 10);
		checkbtn.setTextColor(Color.argb(200, 0, 0, 0));
		checkbtn.setBackground(
				new FourColorRoundRectDrawable(Color.argb(255, 136,195,113), 
						Color.argb(255,114,210,72), 
						Color.argb(255,114,210,72), 
						Color.argb(255,85,193,39), 
						0.5f), 
				new FourColorRoundRectDrawable(Color.argb(255, 136,195,113), 
						Color.argb(255,114,210,72), 
						Color.argb(255,114,210,72), 
						Color.argb(255,85,193,39), 
						0.5f));
		floorinfo.setFavor(false);
        invalidate();
	}
	
}
