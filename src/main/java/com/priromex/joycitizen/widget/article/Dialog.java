/*
 * Builds a menu overlay inside the layout: a half-transparent black layer, hidden at first, with a
 * rounded panel of tappable text items at its bottom. A weighted blank fills the space above the
 * panel. show and close switch the visibility and keep the isvisual flag in step with it. addItem
 * appends an item and a spacer to the panel, and each item swaps its background while it is
 * pressed.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;

public class Dialog extends LinearLayout {

	private final LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private final LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout cntview;
	private Activity appInstance;
	/**
	 * Changes only through show and close, and both isVisual and isVisuable return it.
	 */
	private boolean isvisual;

	public Dialog(Activity appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.argb(127, 0, 0, 0));
		// Starts GONE, so the overlay takes no space until show is called.
		setVisibility(View.GONE);
		cntview = new LinearLayout(appInstance);
		buildView();
		LinearLayout blank = new LinearLayout(appInstance);
		// A height of 50 with weight 1 lets this blank grow into all the space above the panel,
		// which keeps the panel at the bottom.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 50,
				1F);
		addView(blank, lp);
		addView(cntview, LP_FW);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		isvisual = true;
	}

	public boolean isVisual() {
		return isvisual;
	}

	public boolean isVisuable() {
		return isvisual;
	}

	public void close() {
		setVisibility(View.GONE);
		isvisual = false;
	}

	private void buildView() {
		cntview.setBackgroundDrawable(new FourColorRoundRectDrawable(Color
				.argb(191, 100, 100, 100), Color.argb(191, 50, 50, 50), Color
				.argb(191, 0, 0, 0), Color.argb(191, 0, 0, 0), 0.15F));
		// There is no bottom padding because each item is followed by its own 20-pixel spacer.
		cntview.setPadding(20, 20, 20, 0);
		cntview.setOrientation(LinearLayout.VERTICAL);
	}

	public void addItem(String item, View.OnClickListener clicklistener) {
		TextView tv = new TextView(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -2);
		cntview.addView(tv, lllp);
		tv.setBackgroundDrawable(new FourColorRoundRectDrawable(Color.argb(255,
				250, 250, 250), Color.argb(255, 210, 210, 210), Color.argb(255,
				190, 190, 190), Color.argb(255, 190, 190, 190), 0.5F));
		tv.setPadding(20, 10, 20, 10);
		// Each item gets its own ItemTouch, and so its own pair of drawables.
		tv.setOnTouchListener(new ItemTouch());
		tv.setText(item);
		tv.setOnClickListener(clicklistener);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.argb(255, 30, 30, 30));
		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(-1, 20);
		cntview.addView(padding, lllp1);
	}

	private class ItemTouch implements OnTouchListener {
		private Drawable up = new FourColorRoundRectDrawable(Color.argb(255,
				250, 250, 250), Color.argb(255, 210, 210, 210), Color.argb(255,
				190, 190, 190), Color.argb(255, 190, 190, 190), 0.5F);
		private Drawable down = new FourColorRoundRectDrawable(Color.argb(255,
				255, 200, 50), Color.argb(255, 240, 160, 0), Color.argb(255,
				220, 140, 0), Color.argb(255, 220, 140, 0), 0.5F);

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down shows the orange pressed background and up restores the light one; other
			// actions leave the background unchanged.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(down);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(up);
			}
			// Returning false leaves the event unconsumed, so the click listener set in addItem
			// still runs.
			return false;
		}

	}

}
