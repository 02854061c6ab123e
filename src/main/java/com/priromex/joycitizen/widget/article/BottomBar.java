/*
 * Builds a dark horizontal tab bar whose items each show an image above a label and can be
 * highlighted. addItem creates an item, records its views, image ids and colours on it as named
 * properties, and attaches a click handler. When the status switch is on, a click restores the
 * previously highlighted item, tracked in curHigh, to its plain image and colour, then highlights
 * the clicked one. The caller's listener is notified either way. The spacer methods can be called
 * between addItem calls to space the items, because children appear in the order they are added.
 */
package com.priromex.joycitizen.widget.article;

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

public class BottomBar extends LinearLayout{
	
	private Context context;
	/**
	 * One translucent grey drawable serves as the background of whichever item is highlighted.
	 */
	private Drawable itemHighLightBackground;
	private PropertyLinearLayout curHigh;
	private int textheight;
	private int imgheight;
	/**
	 * Off by default, so clicks leave the highlight where addItem put it until this is set to
	 * true.
	 */
	private boolean statusSwitch;

	public BottomBar(Context context,int textheight,int imgheight){
		super(context);
		this.textheight=textheight;
		this.imgheight=imgheight;
		this.context=context;
		itemHighLightBackground=new FourColorRoundRectDrawable(
				Color.argb(40, 150, 150, 150),
				Color.argb(40, 150, 150, 150),
				Color.argb(40, 150, 150, 150),
				Color.argb(40, 150, 150, 150),
				0.5F);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundDrawable(
				new FourColorRectDrawable(
						Color.argb(255, 45, 45, 45),
						Color.argb(255, 20, 20, 20),
						Color.argb(255, 0, 0, 0),
						Color.argb(255, 0, 0, 0),
						0.5F));
	}
	
	public void setStatusSwitch(boolean statusSwitch){
		this.statusSwitch=statusSwitch;
	}
	
	public void addPadding(int padding){
		View paddingview=new View(context);
		// A fixed-width spacer that fills the bar's height; the weighted overload below also takes
		// a share of the leftover width.
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(padding,-1);
		addView(paddingview, lllp);
	}
	
	public void addPadding(int padding,float weight){
		View paddingview=new View(context);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(padding,-1,weight);
		addView(paddingview, lllp);
	}
	
	public void addItemPadding(){
		View paddingview=new View(context);
		// Weight 1 matches an item's weight, so this spacer takes a share of the width like an
		// empty tab.
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(-1,-1,1);
		addView(paddingview, lllp);
	}
	
	public void addItem(String text,int unclickimgid,int clickimgid,int textcolor,int htextcolor,boolean highlight,OnBottomBarItemClickListener itemclicklistener){
		PropertyLinearLayout item=new PropertyLinearLayout(context);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(-1,-1,1);
		addView(item,lllp);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setOnClickListener(new ItemClick(itemclicklistener));
		item.setGravity(Gravity.CENTER);
		
		ImageView iv=new ImageView(context);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(-1,imgheight,1);
		item.addView(iv, lllp1);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		TextView tv=new TextView(context);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(-1,textheight,1);
		item.addView(tv, lllp2);
		tv.setText(text);
		tv.setTextSize(11F);
		tv.setGravity(Gravity.CENTER);
		
		// If several items are added with highlight set to true, curHigh ends up on the last of
		// them, and the next switched click resets only that one.
		if(highlight){
			iv.setImageResource(clickimgid);
			item.setBackgroundDrawable(itemHighLightBackground);
			tv.setTextColor(htextcolor);
			curHigh=item;
		}
		else{
			iv.setImageResource(unclickimgid);	
			tv.setTextColor(textcolor);
		}
		
		// ItemClick.onClick reads these keys back, so the names, and the Integer type of the ids
		// and colours, must stay in step with it.
		item.setProperty("image", iv);
		item.setProperty("text", tv);
		item.setProperty("clickimage", clickimgid);
		item.setProperty("unclickimage", unclickimgid);
		item.setProperty("textcolor", textcolor);
		item.setProperty("htextcolor", htextcolor);
	}
	
	private class ItemClick implements OnClickListener {

		private OnBottomBarItemClickListener itemclicklistener;
		
		public ItemClick(OnBottomBarItemClickListener itemclicklistener) {
			this.itemclicklistener=itemclicklistener;
		}
		
		@Override
		public void onClick(View v) {
			if(statusSwitch){
				if(curHigh!=null){
					curHigh.setBackgroundDrawable(null);
					int unclickimgid =(Integer)curHigh.getProperty("unclickimage");
					int textcolor =(Integer)curHigh.getProperty("textcolor");
					ImageView iv=(ImageView)curHigh.getProperty("image");
					TextView tv=(TextView)curHigh.getProperty("text");
					iv.setImageResource(unclickimgid);
					tv.setTextColor(textcolor);
				}
				// The cast holds because this listener is attached only to items built in addItem.
				PropertyLinearLayout item=(PropertyLinearLayout)v;
				item.setBackgroundDrawable(itemHighLightBackground);
				ImageView iv=(ImageView)item.getProperty("image");
				TextView tv=(TextView)item.getProperty("text");
				int clickimgid =(Integer)item.getProperty("clickimage");
				int htextcolor =(Integer)item.getProperty("htextcolor");
				tv.setTextColor(htextcolor);
				iv.setImageResource(clickimgid);
				curHigh=item;
			}
			itemclicklistener.onClick(v);
		}
		
	}
	
}
