/*
 * Builds a translucent card laid out as a two-by-two grid in which each cell stacks two
 * single-line texts. The constructor stores the sizes, and buildView then creates two rows split
 * by a 2-pixel horizontal line. Each row holds a left and a right cell split by a 2-pixel vertical
 * line. Callers address the eight texts by index 1 to 8 through setText and setTextColor, and the
 * four cells by index 1 to 4 through setOnClickListener. Any other index is ignored without error.
 */
package com.priromex.joycitizen.widget.blog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.common.drawable.RoundRectDrawable;

public class SummaryView extends LinearLayout {

	/**
	 * Indexes follow reading order: 1 and 2 in the upper-left cell, 3 and 4 upper-right, 5 and 6
	 * lower-left, 7 and 8 lower-right; the odd one of each pair is the upper text.
	 */
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;

	private Context context;
	/**
	 * Pixel widths of the left and right columns; each row is given left + right + 2 so the
	 * 2-pixel divider fits between them.
	 */
	private int left;
	private int right;

	/**
	 * Outer padding goes above a cell's first text and below its second; inner padding is the
	 * total gap between the two texts.
	 */
	private int textoutpadding;
	private int textinnerpadding;

	/**
	 * Kept as fields because setOnClickListener attaches listeners to these cells after
	 * construction.
	 */
	private LinearLayout upleft;
	private LinearLayout upright;
	private LinearLayout downleft;
	private LinearLayout downright;

	public SummaryView(Context context, int left, int right,
			int textinnerpadding, int textoutpadding) {
		super(context);
		this.context = context;
		this.left = left;
		this.right = right;
		this.textinnerpadding = textinnerpadding;
		this.textoutpadding = textoutpadding;
		this.setOrientation(VERTICAL);
		this.setBackgroundDrawable(new RoundRectDrawable(Color.argb(230, 255,
				255, 255)));
		// Must run after the fields above are assigned, since it reads the context, widths and
		// paddings.
		buildView();
	}

	private void buildView() {
		// The inner gap is split so its halves always sum to the full value; for textinnerpadding
		// 5, padup is 2 and paddown is 3.
		int padup = textinnerpadding / 2;
		int paddown = textinnerpadding - padup;
		LinearLayout upview = new LinearLayout(context);
		// Weight 1.0 on each row shares any spare height of this view equally between the upper
		// and lower rows.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(left
				+ right + 2, LayoutParams.WRAP_CONTENT, 1.0f);
		this.addView(upview, lllp);
		upview.setOrientation(HORIZONTAL);
		upview.setGravity(Gravity.CENTER_VERTICAL);

		upleft = new LinearLayout(context);
		// Within the row the cells have fixed widths but equal weights, so any spare row width is
		// shared equally by both cells.
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(left,
				LayoutParams.WRAP_CONTENT, 1.0f);
		upview.addView(upleft, lllp1);
		upleft.setGravity(Gravity.CENTER);
		upleft.setOrientation(VERTICAL);
		text1 = new TextView(context);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		upleft.addView(text1, lllp2);
		text1.setSingleLine();
		text1.setPadding(0, textoutpadding, 0, padup);

		text2 = new TextView(context);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		upleft.addView(text2, lllp3);
		text2.setSingleLine();
		text2.setPadding(0, paddown, 0, textoutpadding);

		// MATCH_PARENT height makes the divider span the full row height, even when the two cells
		// differ in height.
		View upline = new View(context);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT);
		upview.addView(upline, lllp4);
		upline.setBackgroundColor(Color.argb(255, 200, 200, 200));

		upright = new LinearLayout(context);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(right,
				LayoutParams.WRAP_CONTENT, 1.0f);
		upview.addView(upright, lllp5);
		upright.setGravity(Gravity.CENTER);
		upright.setOrientation(VERTICAL);
		text3 = new TextView(context);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		upright.addView(text3, lllp6);
		text3.setSingleLine();
		text3.setPadding(0, textoutpadding, 0, padup);

		text4 = new TextView(context);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		upright.addView(text4, lllp7);
		text4.setSingleLine();
		text4.setPadding(0, paddown, 0, textoutpadding);

		// Full-width 2-pixel line between the upper and lower rows, in the same grey as the
		// vertical dividers.
		View hline = new View(context);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		this.addView(hline, lllp8);
		hline.setBackgroundColor(Color.argb(255, 200, 200, 200));
		// No orientation is set here, so this row uses LinearLayout's default horizontal
		// orientation, as the upper row does explicitly.
		LinearLayout downview = new LinearLayout(context);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(left
				+ right + 2, LayoutParams.WRAP_CONTENT, 1.0f);
		this.addView(downview, lllp9);
		downview.setGravity(Gravity.CENTER_VERTICAL);
		downleft = new LinearLayout(context);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(left,
				LayoutParams.WRAP_CONTENT, 1.0f);
		downview.addView(downleft, lllp10);
		downleft.setGravity(Gravity.CENTER);
		downleft.setOrientation(VERTICAL);
		text5 = new TextView(context);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downleft.addView(text5, lllp11);
		text5.setSingleLine();
		text5.setPadding(0, textoutpadding, 0, padup);

		text6 = new TextView(context);
		LinearLayout.LayoutParams lllp12 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downleft.addView(text6, lllp12);
		text6.setSingleLine();
		text6.setPadding(0, paddown, 0, textoutpadding);

		View downline = new View(context);
		LinearLayout.LayoutParams lllp13 = new LinearLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT);
		downview.addView(downline, lllp13);
		downline.setBackgroundColor(Color.argb(255, 200, 200, 200));
		
		downright=new LinearLayout(context);
		LinearLayout.LayoutParams lllp14=new LinearLayout.LayoutParams(right, LayoutParams.WRAP_CONTENT, 1.0f);
		downview.addView(downright,lllp14);
		downright.setGravity(Gravity.CENTER);
		downright.setOrientation(VERTICAL);
		
		text7=new TextView(context);
		LinearLayout.LayoutParams lllp15=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downright.addView(text7,lllp15);
		text7.setSingleLine();
		text7.setPadding(0, textoutpadding, 0, padup);
		
		
		text8=new TextView(context);
		LinearLayout.LayoutParams lllp16=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downright.addView(text8,lllp16);
		text8.setSingleLine();
		text8.setPadding(0, paddown, 0, textoutpadding);
		
	}

	/**
	 * Overloads View.setOnClickListener by adding an index. The listener goes on the whole cell
	 * rather than on a text, so 1 is upper-left, 2 upper-right, 3 lower-left and 4 lower-right.
	 */
	public void setOnClickListener(int index,View.OnClickListener l){
		if(index==1){
			this.upleft.setOnClickListener(l);
		}
		if(index==2){
			this.upright.setOnClickListener(l);
		}
		if(index==3){
			this.downleft.setOnClickListener(l);
		}
		if(index==4){
			this.downright.setOnClickListener(l);
		}
	}
	/**
	 * Each index from 1 to 8 picks one text view. An index outside that range changes nothing.
	 */
	public void setText(int index,String text){
		if(index==1){
			text1.setText(text);
		}
		if(index==2){
			text2.setText(text);
		}
		if(index==3){
			text3.setText(text);
		}
		if(index==4){
			text4.setText(text);
		}
		if(index==5){
			text5.setText(text);
		}
		if(index==6){
			text6.setText(text);
		}
		if(index==7){
			text7.setText(text);
		}
		if(index==8){
			text8.setText(text);
		}
	}
	/**
	 * Uses the same 1-to-8 mapping as setText; the color is a packed ARGB int such as one made by
	 * Color.argb.
	 */
	public void setTextColor(int index,int color){
		if(index==1){
			text1.setTextColor(color);
		}
		if(index==2){
			text2.setTextColor(color);
		}
		if(index==3){
			text3.setTextColor(color);
		}
		if(index==4){
			text4.setTextColor(color);
		}
		if(index==5){
			text5.setTextColor(color);
		}
		if(index==6){
			text6.setTextColor(color);
		}
		if(index==7){
			text7.setTextColor(color);
		}
		if(index==8){
			text8.setTextColor(color);
		}
	}

}
