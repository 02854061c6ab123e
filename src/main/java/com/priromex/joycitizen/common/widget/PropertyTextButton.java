/*
 * A TextView button with highlighted and normal looks for background, text color and text size,
 * plus a string-keyed property map. Background setters show the normal look at once and clear the
 * flags of the other background kinds, so only one kind is active; text color and size pairs are
 * only stored and first applied on a touch. The touch listener swaps to the highlighted values on
 * press and back on release, or, after setHighLight, applies the chosen set on every event.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;

import java.util.HashMap;

/**
 * text button with key-value map
 * 
 */
public class PropertyTextButton extends TextView {

	private HashMap<String, Object> propMap = new HashMap<String, Object>();

	public PropertyTextButton(Context context) {
		super(context);

		this.setGravity(Gravity.CENTER);
		// Padding is in pixels, so its on-screen size depends on display density.
		this.setPadding(15, 10, 15, 10);

		// Both drawables use the same colors, so pressing does not change the background until
		// another setBackground call replaces them.
		FourColorRoundRectDrawable dbgd = new FourColorRoundRectDrawable(Color.argb(255, 241, 155, 105),
				Color.argb(255, 236, 101, 38),
				Color.argb(255, 236, 101, 38),
				Color.argb(255, 236, 101, 38),
				0.5f);
		FourColorRoundRectDrawable hbgd = new FourColorRoundRectDrawable(Color.argb(255, 241, 155, 105),
				Color.argb(255, 236, 101, 38),
				Color.argb(255, 236, 101, 38),
				Color.argb(255, 236, 101, 38),
				0.5f);

		setBackground(hbgd, dbgd);

		setOnTouchListener(new TouchListener());
	}

	private boolean highlightset = false;
	private boolean highlight = false;

	public void setHighLight(boolean hl) {
		this.highlight = hl;
		highlightset = true;
	}

	/**
	 * Returning false lets the view's normal touch and click handling still run.
	 */
	private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With setHighLight, press and release apply the same pinned look.
			if (highlightset) {
				if (highlight) {
					if (hdbgset) {
						v.setBackgroundDrawable(hdbg);
					}
					if (hbgresidset) {
						v.setBackgroundResource(hbgresid);
					}
					if (hbgcolorset) {
						v.setBackgroundColor(hbgcolor);
					}
					// Only the constructor installs this listener, on this button, so the
					// instanceof checks pass for it.
					if (htcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						// applyTextColor calls the superclass so the stored pairs survive; the
						// overridden setTextColor would clear them.
						tv.applyTextColor(htcolor);
					}
					if (htsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.applyTextSize(htsize);
					}
				} else {
					if (dbgset) {
						v.setBackgroundDrawable(dbg);
					}
					if (bgresidset) {
						v.setBackgroundResource(bgresid);
					}
					if (bgcolorset) {
						v.setBackgroundColor(bgcolor);
					}
					if (tcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.applyTextColor(tcolor);
					}
					if (tsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.applyTextSize(tsize);
					}
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (hdbgset) {
						v.setBackgroundDrawable(hdbg);
					}
					if (hbgresidset) {
						v.setBackgroundResource(hbgresid);
					}
					if (hbgcolorset) {
						v.setBackgroundColor(hbgcolor);
					}
					if (htcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.applyTextColor(htcolor);
					}
					if (htsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.applyTextSize(htsize);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (dbgset) {
						v.setBackgroundDrawable(dbg);
					}
					if (bgresidset) {
						v.setBackgroundResource(bgresid);
					}
					if (bgcolorset) {
						v.setBackgroundColor(bgcolor);
					}
					if (tcolorset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.applyTextColor(tcolor);
					}
					if (tsizeset && v instanceof PropertyTextButton) {
						PropertyTextButton tv = (PropertyTextButton) v;
						tv.applyTextSize(tsize);
					}
				}
			}
			return false;
		}
	}

	private int hbgcolor;
	private boolean hbgcolorset = false;
	private int bgcolor;
	private boolean bgcolorset = false;

	/**
	 * Calls the inherited one-argument setBackgroundColor, which keeps no flags, then makes colors
	 * the only background kind the touch listener applies.
	 */
	public void setBackgroundColor(int hcolor, int ncolor) {
		setBackgroundColor(ncolor);
		this.hbgcolor = hcolor;
		this.bgcolor = ncolor;
		hbgcolorset = true;
		bgcolorset = true;
		dbg = null;
		hdbg = null;
		hbgresidset = false;
		bgresidset = false;
		dbgset = false;
		hdbgset = false;
	}

	private int hbgresid;
	private boolean hbgresidset = false;
	private int bgresid;
	private boolean bgresidset = false;

	public void setBackground(int hbgresid, int bgresid) {
		setBackgroundResource(bgresid);
		this.hbgresid = hbgresid;
		this.bgresid = bgresid;
		hbgresidset = true;
		bgresidset = true;
		dbg = null;
		hdbg = null;
		dbgset = false;
		hdbgset = false;
		hbgcolorset = false;
		bgcolorset = false;
	}

	private Drawable hdbg;
	private boolean hdbgset = false;

	/**
	 * hbgresid keeps its earlier value but its flag is cleared, so only the drawable is used on
	 * press.
	 */
	public void setBackground(Drawable hbgDrawable, int bgresid) {
		setBackgroundResource(bgresid);
		this.hdbg = hbgDrawable;
		this.bgresid = bgresid;
		hdbgset = true;
		bgresidset = true;
		dbg = null;
		hbgcolorset = false;
		bgcolorset = false;
		hbgresidset = false;
		dbgset = false;
	}

	private Drawable dbg;
	private boolean dbgset = false;

	public void setBackground(int hbgresid, Drawable bgDrawable) {
		setBackgroundDrawable(bgDrawable);
		this.hbgresid = hbgresid;
		this.dbg = bgDrawable;
		hbgresidset = true;
		dbgset = true;
		hdbg = null;
		hbgcolorset = false;
		bgcolorset = false;
		bgresidset = false;
		hdbgset = false;
	}

	public void setBackground(Drawable hbgDrawable, Drawable bgDrawable) {
		setBackgroundDrawable(bgDrawable);
		hdbg = hbgDrawable;
		dbg = bgDrawable;
		hdbgset = true;
		dbgset = true;
		hbgcolorset = false;
		bgcolorset = false;
		hbgresidset = false;
		bgresidset = false;
		invalidate();
	}

	private int tcolor;
	private int htcolor;
	private boolean tcolorset = false;
	private boolean htcolorset = false;

	/**
	 * Nothing changes on screen until the next touch; the current text color stays until then.
	 */
	public void setTextColor(int hcolor, int ncolor) {
		this.htcolor = hcolor;
		this.tcolor = ncolor;
		htcolorset = true;
		tcolorset = true;
	}

	/**
	 * A plain color drops both stored pairs so touches stop overriding it.
	 */
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		htcolorset = false;
		tcolorset = false;
	}

	private float htsize;
	private float tsize;
	private boolean htsizeset = false;
	private boolean tsizeset = false;

	/**
	 * Sizes are kept as floats and applied through setTextSize(float), which reads them in scaled
	 * pixels; for example 16 and 14 give 16sp pressed and 14sp normal, once touched.
	 */
	public void setTextSize(int hsize, int nsize) {
		this.htsize = hsize;
		this.tsize = nsize;
		htsizeset = true;
		tsizeset = true;
	}

	/**
	 * The int reaches super.setTextSize(float) by widening; clearing the flags stops touches from
	 * resizing the text.
	 */
	public void setTextSize(int size) {
		super.setTextSize(size);
		htsizeset = false;
		tsizeset = false;
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		htsizeset = false;
		tsizeset = false;
	}

	private void applyTextColor(int color) {
		super.setTextColor(color);
	}

	/**
	 * Bypasses the overrides so applying a size on touch keeps the stored pairs.
	 */
	private void applyTextSize(float size) {
		super.setTextSize(size);
	}

	/**
	 * The map exists from construction, so getProperty returns null for unknown names rather than
	 * failing.
	 */
	public void setProperty(String name, Object value) {
		propMap.put(name, value);
	}

	public Object getProperty(String name) {

		return propMap.get(name);
	}

}
