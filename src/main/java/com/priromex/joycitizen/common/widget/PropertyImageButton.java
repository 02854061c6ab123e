/*
 * An ImageView that acts as a button with two looks, a highlighted background and image and a
 * normal pair, plus a string-keyed property map. Each setter stores its pair, shows the normal one
 * at once, and clears the flags of the other kinds, so at most one background kind and one image
 * kind stay active. The touch listener reads those flags: it swaps to the highlighted pair on
 * press and back on release, or, once setHighLight has been called, applies the chosen pair on
 * every touch event.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;

import java.util.HashMap;

/**
 * image button with key-value map
 * 
 */
public class PropertyImageButton extends ImageView {
	/**
	 * Arbitrary caller data keyed by name; null keys and values are accepted as in any HashMap.
	 */
	private HashMap<String, Object> propMap = new HashMap<String, Object>();

	public PropertyImageButton(Context context) {
		super(context);
		this.setScaleType(ScaleType.CENTER_INSIDE);
		setOnTouchListener(new TouchListener());
	}

	/**
	 * Builds a pressed and normal image pair from two resource ids and gives the button the grey
	 * default backgrounds.
	 */
	public PropertyImageButton(Context context, int himgres, int imgres) {
		super(context);
		this.setScaleType(ScaleType.CENTER_INSIDE);
		setImage(himgres, imgres);
		setDefaultBackground();
		setOnTouchListener(new TouchListener());
	}

	/**
	 * Returns false so the view's own touch and click handling still see the event.
	 */
	private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// After setHighLight the look is pinned: press and release both apply the same set, so
			// the button shows a chosen state instead of a pressed one.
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
					// applyImageResource goes to the superclass directly; the overridden
					// setImageResource would clear the very flags read here.
					if (hresidset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageResource(hresid);
					}
					if (hdimgset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageDrawable(hdimg);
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
					if (residset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageResource(resid);
					}
					if (dimgset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageDrawable(dimg);
					}
				}
			} else {
				// Only down and up are handled; other actions leave the current look in place.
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
					if (hresidset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageResource(hresid);
					}
					if (hdimgset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageDrawable(hdimg);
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
					if (residset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageResource(resid);
					}
					if (dimgset && v instanceof PropertyImageButton) {
						PropertyImageButton button = (PropertyImageButton) v;
						button.applyImageDrawable(dimg);
					}
				}
			}
			return false;
		}
	}

	private boolean highlightset = false;
	private boolean highlight = false;

	/**
	 * The flag stays set, so once called the button never returns to press-and-release swapping.
	 */
	public void setHighLight(boolean hl) {
		highlightset = true;
		highlight = hl;
	}

	public void setDefaultBackground() {
		// The pressed look is the darker grey drawable (200 and 175), the normal look the lighter
		// one (240 and 215).
		FourColorRoundRectDrawable hbgd = new FourColorRoundRectDrawable(Color.argb(255, 200, 200, 200),
				Color.argb(255, 200, 200, 200),
				Color.argb(255, 175, 175, 175),
				Color.argb(255, 175, 175, 175),
				0.5f);
		FourColorRoundRectDrawable dbgd = new FourColorRoundRectDrawable(Color.argb(255, 240, 240, 240),
				Color.argb(255, 240, 240, 240),
				Color.argb(255, 215, 215, 215),
				Color.argb(255, 215, 215, 215),
				0.5f);
		setBackground(hbgd, dbgd);
	}

	public void setProperty(String name, Object value) {
		propMap.put(name, value);
	}

	public Object getProperty(String name) {
		return propMap.get(name);
	}

	private int hbgcolor;
	private boolean hbgcolorset = false;
	private int bgcolor;
	private boolean bgcolorset = false;

	/**
	 * The one-argument setBackgroundColor called first is the inherited one and keeps no flags.
	 * Clearing the drawable and resource flags makes colors the only background kind the touch
	 * listener applies.
	 */
	public void setBackgroundColor(int hbgcolor, int bgcolor) {
		setBackgroundColor(bgcolor);
		this.hbgcolor = hbgcolor;
		this.bgcolor = bgcolor;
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

	/**
	 * The normal resource shows right away; the highlighted id is used only on touch.
	 */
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
	 * Mixed pair: highlighted drawable, normal resource; hbgresid keeps its old value but its flag
	 * is cleared, so it is never applied.
	 */
	public void setBackground(Drawable hbgDrawable, int bgresid) {
		setBackgroundResource(bgresid);
		hdbg = hbgDrawable;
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
	}

	private int hresid;
	private boolean hresidset = false;
	private int resid;
	private boolean residset = false;

	/**
	 * setImageResource runs before the flags are set because its override clears every image flag;
	 * reversing the order would leave none active.
	 */
	public void setImage(int himgres, int imgres) {
		setImageResource(imgres);
		hresid = himgres;
		resid = imgres;
		hresidset = true;
		residset = true;
		dimg = null;
		hdimg = null;
		hdimgset = false;
		dimgset = false;
	}

	private Drawable hdimg;
	private boolean hdimgset = false;
	private Drawable dimg;
	private boolean dimgset = false;

	/**
	 * Same order rule: the override call must come before hdimgset and residset are set.
	 */
	public void setImage(Drawable himg, int imgres) {
		setImageResource(imgres);
		hdimg = himg;
		resid = imgres;
		hdimgset = true;
		residset = true;
		dimg = null;
		hresidset = false;
		dimgset = false;
	}

	public void setImage(int himgres, Drawable img) {
		setImageDrawable(img);
		hresid = himgres;
		dimg = img;
		hresidset = true;
		dimgset = true;
		hdimg = null;
		residset = false;
		hdimgset = false;
	}

	public void setImage(Drawable himg, Drawable img) {
		setImageDrawable(img);
		hdimg = himg;
		dimg = img;
		hdimgset = true;
		dimgset = true;
		hresidset = false;
		residset = false;
	}

	/**
	 * Any plain image change drops the stored image pairs, so touches stop replacing the image the
	 * caller just set.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		hresidset = false;
		residset = false;
		hdimgset = false;
		dimgset = false;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		hresidset = false;
		residset = false;
		hdimgset = false;
		dimgset = false;
	}

	/**
	 * Bypasses the override so touch-driven swaps keep the stored pairs.
	 */
	private void applyImageResource(int resId) {
		super.setImageResource(resId);
	}

	private void applyImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

}
