/*
 * A centred TextView that switches its background, text colour and text size between a highlight
 * set and a normal set. It shows the highlight set when a touch goes down and the normal set when
 * it goes up. Each background setter selects one source per state (colour, resource id or
 * Drawable) by setting that source's flag and clearing the others. The touch listener then applies
 * only what is flagged. The setters do not change the current look; the normal values first appear
 * on the next touch release. A string-keyed map lets callers attach extra data.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class ImageBackgroundButton extends TextView
{
	private Drawable dbg;
	private int bgresid;
	private int bgcolor;
	private Drawable hdbg;
	private int hbgresid;
	private int hbgcolor;
	
	private int tcolor;
	private float tsize;
	private int htcolor;
	private float htsize;
	
	/**
	 * Flags recording which background source and which text values are active. The touch listener
	 * checks them, so only the sources chosen by the last setter are applied.
	 */
	private boolean dbgset;
	private boolean bgresidset;
	private boolean bgcolorset;
	private boolean hdbgset;
	private boolean hbgresidset;
	private boolean hbgcolorset;
	
	private boolean tcolorset;
	private boolean tsizeset;
	private boolean htcolorset;
	private boolean htsizeset;
	
	private HashMap<String, Object> propMap = new HashMap<String, Object>();
	
	public ImageBackgroundButton( Context context )
	{
		super(context);
		
		setGravity( Gravity.CENTER );
		setOnTouchListener( new TouchListener() );
	}
	
	public void setBackgroundColor( int highlightColor, int normalColor )
	{
		hbgcolor = highlightColor;
		bgcolor = normalColor;
		hbgcolorset = true;
		bgcolorset = true;
		
		dbg = null;
		hdbg = null;
		hbgresidset = false;
		bgresidset = false;
		dbgset = false;
		hdbgset = false;
	}
	
	public void setBackground( int highlightResId, int normalResId )
	{
		hbgresid = highlightResId;
		bgresid = normalResId;
		hbgresidset = true;
		bgresidset = true;
		
		dbg = null;
		hdbg = null;
		dbgset = false;
		hdbgset = false;
		hbgcolorset = false;
		bgcolorset = false;
	}
	
	public void setBackground( Drawable highlightDrawable, int normalResId )
	{
		hdbg = highlightDrawable;
		bgresid = normalResId;
		hdbgset = true;
		bgresidset = true;
		
		dbg = null;
		hbgcolorset = false;
		bgcolorset = false;
		hbgresidset = false;
		dbgset = false;
	}
	
	public void setBackground( int highlightResId, Drawable normalDrawable )
	{
		hbgresid = highlightResId;
		dbg = normalDrawable;
		hbgresidset = true;
		dbgset = true;
		
		hdbg = null;
		hbgcolorset = false;
		bgcolorset = false;
		bgresidset = false;
		hdbgset = false;
	}
	
	public void setBackground( Drawable highlightDrawable, Drawable normalDrawable )
	{
		hdbg = highlightDrawable;
		dbg = normalDrawable;
		hdbgset = true;
		dbgset = true;
		
		hbgcolorset = false;
		bgcolorset = false;
		hbgresidset = false;
		bgresidset = false;
	}
	
	public void setTextColor( int highlightColor, int normalColor )
	{
		htcolor = highlightColor;
		tcolor = normalColor;
		htcolorset = true;
		tcolorset = true;
	}
	
	@Override
	public void setTextColor( int color )
	{
		// A single colour turns off press switching of the text colour, so a later touch will not
		// replace this colour.
		super.setTextColor(color);
		htcolorset = false;
		tcolorset = false;
	}
	
	public void setTextSize( int highlightSize, int normalSize )
	{
		htsize = highlightSize;
		tsize = normalSize;
		htsizeset = true;
		tsizeset = true;
	}
	
	public void setTextSize( int size )
	{
		super.setTextSize(size);
		htsizeset = false;
		tsizeset = false;
	}
	
	@Override
	public void setTextSize( float size )
	{
		// TextView.setTextSize(float) uses scaled-pixel units, so pair sizes given to
		// setTextSize(int, int) are applied in sp as well.
		super.setTextSize(size);
		htsizeset = false;
		tsizeset = false;
	}
	
	public void setProperty(String property, Object value)
	{
		propMap.put(property, value);
	}
	
	public Object getProperty(String property)
	{
		return propMap.get(property);
	}
	
	private class TouchListener implements View.OnTouchListener
	{	
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				if( hdbgset == true )
				{
					v.setBackgroundDrawable(hdbg);		
				}
				if( hbgresidset == true )
				{
					v.setBackgroundResource(hbgresid);
				}
				if( hbgcolorset == true )
				{
					v.setBackgroundColor(hbgcolor);
				}
				
				if( htcolorset == true && v instanceof ImageBackgroundButton )
				{
					// The outer super call skips this class's overrides, which would clear the
					// flags and stop the switching after the first touch.
					ImageBackgroundButton.super.setTextColor( htcolor );
				}
				if( htsizeset == true && v instanceof ImageBackgroundButton )
				{
					ImageBackgroundButton.super.setTextSize( htsize );
				}
			}
			if( event.getAction() == MotionEvent.ACTION_UP )
			{
				if( dbgset == true )
				{
					v.setBackgroundDrawable(dbg);
				}
				if( bgresidset == true )
				{
					v.setBackgroundResource(bgresid);
				}
				if( bgcolorset == true )
				{
					v.setBackgroundColor(bgcolor);
				}
				
				if( tcolorset == true && v instanceof ImageBackgroundButton )
				{
					ImageBackgroundButton.super.setTextColor( tcolor );
				}
				if( tsizeset == true && v instanceof ImageBackgroundButton )
				{
					ImageBackgroundButton.super.setTextSize( tsize );
				}
			}

			// Returning false lets the view's own touch handling and click listeners still run.
			return false;
		}
	}
}
