/*
 * Builds a horizontal bar of tappable items, each a vertical column with an image above a label,
 * plus optional spacer views between them. Each item saves its image view, text view, both images
 * and both text colours as keyed properties. A shared click handler reads those properties back to
 * move the highlight from the current item (curHigh) to the tapped one, but only when statusSwitch
 * is on. In either case it then forwards the click to that item's own listener.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;

public class BottomBar extends LinearLayout
{
	/**
	 * Pixel heights of every item's image row and text row. They are fixed in the constructor and
	 * read each time an item is added.
	 */
	private int imgheight;
	private int textheight;
	/**
	 * One drawable instance is reused as the background of whichever item is highlighted, both in
	 * addItem and in ItemClick.
	 */
	private Drawable itemHighLightBackground;
	private Context context;
	/**
	 * The item currently drawn as highlighted, or null until an item is added with highlight true
	 * or is clicked while statusSwitch is on. If several items are added with highlight true, it
	 * points at the last one.
	 */
	private PropertyLinearLayout curHigh;
	/**
	 * Defaults to false, so clicks only reach the item's listener and the highlight never moves
	 * until this is set to true.
	 */
	private boolean statusSwitch;
	
	public BottomBar(Context context, int textheight, int imgheight)
	{
		super(context);

		this.textheight = textheight;
		this.imgheight = imgheight;
		this.context = context;
		
		this.itemHighLightBackground = new FourColorRoundRectDrawable(
				Color.argb(100, 200, 200, 200), 
				Color.argb(100, 200, 200, 200),
				Color.argb(100, 200, 200, 200), 
				Color.argb(100, 200, 200, 200),
				0.5f );
		
		setOrientation(HORIZONTAL);
		setBackgroundDrawable(new FourColorRectDrawable(
				Color.argb(255, 45, 45, 45), 
				Color.argb(255, 20, 20, 20),
				Color.argb(255, 0, 0, 0), 
				Color.argb(255, 0, 0, 0),
				0.5f) );
	}
	
	public void setStatusSwitch(boolean statusSwitch)
	{
		this.statusSwitch = statusSwitch;
	}
	
	/**
	 * Fixed-width spacer: width is padding pixels and height matches the bar (-1 is MATCH_PARENT).
	 * It has no weight, so it never stretches.
	 */
	public void addPadding(int padding)
	{
		View paddingview = new View( context );
		android.widget.LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(padding, -1);
		addView(paddingview, lllp);
	}
	
	/**
	 * Weighted spacer: it starts at padding pixels and also takes a weight-proportional share of
	 * leftover width, competing with the items, which each have weight 1.
	 */
	public void addPadding(int padding, float weight)
	{
		View paddingview = new View( context );
		android.widget.LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(padding, -1, weight);
		addView(paddingview, lllp);
	}
	
	/**
	 * Spacer that stretches exactly like one item, since it has the same MATCH_PARENT width and
	 * weight 1. For example, two items and one of these split the width into thirds.
	 */
	public void addItemPadding()
	{
		View paddingview = new View( context );
		android.widget.LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -1, 1);
		addView(paddingview, lllp);
	}
	
	/**
	 * Drawable variant: unclicked and clicked images are Drawable objects. Inside the item, the
	 * image row (imgheight) and text row (textheight) each have weight 1, so any extra height is
	 * shared equally between them.
	 */
	public void addItem( 
			String text, 
			Drawable unclickimgid,
			Drawable clickimgid,
			int textcolor, 
			int htextcolor,
			boolean highlight,
			OnBottomBarItemClickListener itemclicklistener )
	{
		PropertyLinearLayout item = new PropertyLinearLayout( context );
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -1, 1);
		addView(item, lllp);
		item.setOrientation(VERTICAL);
		item.setOnClickListener( new ItemClick(itemclicklistener) );
		item.setGravity(Gravity.CENTER);
		
		ImageView iv = new ImageView( context );
		lllp = new LinearLayout.LayoutParams(-1, imgheight, 1);
		item.addView( iv, lllp );
		iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
		
		TextView tv = new TextView( context );
		lllp = new LinearLayout.LayoutParams(-1, textheight, 1);
		item.addView( tv, lllp );
		tv.setText( text );
		tv.setGravity(Gravity.CENTER);
		
		if( highlight == true )
		{
			iv.setImageDrawable(clickimgid);
			item.setBackgroundDrawable(itemHighLightBackground);
			tv.setTextColor(htextcolor);
			curHigh = item;
		}
		else
		{
			iv.setImageDrawable(unclickimgid);
			tv.setTextColor(textcolor);
		}
		
		// These keys are read back by ItemClick, so the names must match there. This overload
		// stores Drawables, the int overload stores boxed resource ids, and ItemClick tells them
		// apart by type.
		item.setProperty("image", iv);
		item.setProperty("text", tv );
		item.setProperty("clickimage", clickimgid);
		item.setProperty("unclickimage", unclickimgid);
		item.setProperty("textcolor", textcolor);
		item.setProperty("htextcolor", htextcolor);
	}
	
	
	/**
	 * Resource-id variant: same layout as the Drawable overload, but the images are loaded through
	 * setImageResource.
	 */
	public void addItem( 
			String text, 
			int unclickimgid,
			int clickimgid,
			int textcolor, 
			int htextcolor,
			boolean highlight,
			OnBottomBarItemClickListener itemclicklistener )
	{
		PropertyLinearLayout item = new PropertyLinearLayout( context );
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -1, 1);
		addView(item, lllp);
		item.setOrientation(VERTICAL);
		item.setOnClickListener( new ItemClick(itemclicklistener) );
		item.setGravity(Gravity.CENTER);
		
		ImageView iv = new ImageView( context );
		lllp = new LinearLayout.LayoutParams(-1, imgheight, 1);
		item.addView( iv, lllp );
		iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
		
		TextView tv = new TextView( context );
		lllp = new LinearLayout.LayoutParams(-1, textheight, 1);
		item.addView( tv, lllp );
		tv.setText( text );
		tv.setGravity(Gravity.CENTER);
		
		if( highlight == true )
		{
			iv.setImageResource( clickimgid );
			item.setBackgroundDrawable(itemHighLightBackground);
			tv.setTextColor( htextcolor );
			curHigh = item;
		}
		else
		{
			iv.setImageResource( unclickimgid );
			tv.setTextColor(textcolor);
		}
		
		item.setProperty("image", iv);
		item.setProperty("text", tv );
		item.setProperty("clickimage", clickimgid);
		item.setProperty("unclickimage", unclickimgid);
		item.setProperty("textcolor", textcolor);
		item.setProperty("htextcolor", htextcolor);
	}
	
	/**
	 * One instance per item, wrapping that item's listener. It uses the outer bar's curHigh and
	 * statusSwitch, so all items share a single highlight.
	 */
	private class ItemClick implements OnClickListener
	{
		private OnBottomBarItemClickListener itemclicklistener;
		
		public ItemClick( OnBottomBarItemClickListener itemclicklistener )
		{
			this.itemclicklistener = itemclicklistener;
		}
		
		@Override
		public void onClick(View v)
		{
			// With the switch off, the highlight state is left untouched and control goes straight
			// to the listener call below.
			if( statusSwitch == true )
			{
				if( curHigh != null )
				{
					// Restores the previous item's normal look: no background, unclicked image and
					// normal text colour. The int cast works because addItem stored the colour as
					// a boxed Integer.
					curHigh.setBackgroundDrawable(null);
					Object unclickimgid = curHigh.getProperty("unclickimage");
					int textcolor = (int)curHigh.getProperty("textcolor");
					ImageView iv = (ImageView)curHigh.getProperty("image");
					TextView tv = (TextView)curHigh.getProperty("text");
					// items may hold either a drawable or a resource id
					if( unclickimgid instanceof Drawable )
						iv.setImageDrawable((Drawable)unclickimgid);
					else
						iv.setImageResource((int)unclickimgid);
					tv.setTextColor(textcolor);
				}
				
				// The cast holds because addItem attaches this listener only to the
				// PropertyLinearLayout it creates.
				PropertyLinearLayout item = (PropertyLinearLayout)v;
				item.setBackgroundDrawable(itemHighLightBackground);
				ImageView iv = (ImageView)item.getProperty("image");
				TextView tv = (TextView)item.getProperty("text");
				Object clickimgid = item.getProperty("clickimage");
				int htextcolor = (int)item.getProperty("htextcolor");
				tv.setTextColor(htextcolor);
				if( clickimgid instanceof Drawable )
					iv.setImageDrawable((Drawable)clickimgid);
				else
					iv.setImageResource((int)clickimgid);
				// Tapping the item that is already highlighted first restores it and then
				// highlights it again, so its look ends up the same.
				curHigh = item;
			}
			
			// Runs after the highlight has moved, so the listener sees the new state. It runs
			// whether or not statusSwitch is on.
			itemclicklistener.onClick( v );
		}
	}
}
