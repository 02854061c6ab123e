/*
 * Collects an article's fields through setters and turns them into a list row on demand. buildView
 * reads the current field values, so the setters must run first, and each call creates a new view
 * tree. The row holds a thumbnail, a small gap, and a column with the title and time on top and a
 * clipped description below. A one-pixel grey divider follows the row.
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

public class ArticleItem {
	
	private String title;
	/**
	 * Starts empty, while the other text fields start null until their setters run.
	 */
	private String description="";
	private String writer;
	private String time;
	private Drawable bitmap;
	private Activity context;
	
	public ArticleItem(Activity context){
		this.context=context;
		context.getResources();
	}
	
	public void setTitle(String title){
		this.title=title;
	}
	
	public void setDescription(String description){
		this.description=description;
	}
	
	public void setWriter(String writer){
		this.writer=writer;
	}
	
	public void setTime(String time){
		this.time=time;
	}
	
	public void setDrawable(Drawable bitmap){
		this.bitmap=bitmap;
	}
	
	public LinearLayout buildView(){
		LinearLayout rt=new LinearLayout(context);
		rt.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout allwraper=new LinearLayout(context);
		allwraper.setPadding(5, 5, 5, 5);
		allwraper.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout imagewraper=new LinearLayout(context);
		imagewraper.setGravity(Gravity.CENTER);
		
		ImageView imageview=new ImageView(context);
		// Without a drawable, the app's logo icon is shown instead, so the 60x60 slot always gets
		// an image.
		if(bitmap!=null)
			imageview.setImageDrawable(bitmap);
		else
			imageview.setImageResource(R.drawable.logo_icon);
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(60,60);
		imagewraper.addView(imageview,lp);
		LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(-2,-1);
		allwraper.addView(imagewraper,lp1);
		
		View blank=new View(context);
		// A fixed 5-pixel spacer separates the thumbnail from the text column.
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(5,-1);
		allwraper.addView(blank,lp2);
		
		LinearLayout contentwraper= new LinearLayout(context);
		contentwraper.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout firstlinewraper=new LinearLayout(context);
		firstlinewraper.setOrientation(LinearLayout.HORIZONTAL);
		firstlinewraper.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView tvwriter=new TextView(context);
		tvwriter.setText(writer);
		tvwriter.setTextSize(11);
		// The channels 114+28, 134+8 and 114+28 give the grey 142,142,142, which the time and the
		// description also use.
		tvwriter.setTextColor(Color.argb(255, 114+28, 134+8, 114+28));
		
		TextView tvtime=new TextView(context);
		tvtime.setText(time);
		tvtime.setTextSize(11);
		tvtime.setGravity(Gravity.CENTER);
		tvtime.setPadding(0, 0, 15, 0);
		tvtime.setTextColor(Color.argb(255, 114+28, 134+8, 114+28));
		
		TextView tvtitle=new TextView(context);
		// The title is kept to one line and cut with an ellipsis at the end, so a long title
		// cannot push the time off the row.
		tvtitle.setSingleLine(true);
		tvtitle.setEllipsize(TextUtils.TruncateAt.END);
		tvtitle.setText(title);
		tvtitle.setTextColor(Color.argb(255, 0, 0, 0));
		tvtitle.setTextSize(12);
		
		ClipTextView tvdescription=new ClipTextView(context);
		tvdescription.setEllipsis("...");
		tvdescription.setEllipsisMore("");
		tvdescription.setMaxLines(3);
		tvdescription.setPadding(0, 0, 0, 0);
		tvdescription.setTextSize(12);
		tvdescription.setText(description);
		tvdescription.setTextColor(Color.argb(255, 114+28, 134+8, 114+28));
		// The title takes weight 1 so it absorbs the free width, leaving the time at its natural
		// size at the right edge.
		LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(-2,-2,1);
		firstlinewraper.addView(tvtitle,lp3);
		LinearLayout.LayoutParams lp4=new LinearLayout.LayoutParams(-2,-1);
		firstlinewraper.addView(tvtime,lp4);
		contentwraper.addView(firstlinewraper);
		contentwraper.addView(tvdescription);
		
		LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(-2,-2,1);
		allwraper.addView(contentwraper,lp5);
		LinearLayout.LayoutParams lp6=new LinearLayout.LayoutParams(-1,-2);
		rt.addView(allwraper,lp6);
		
		// A one-pixel, full-width divider goes under every row.
		View line=new View(context);
		line.setBackgroundColor(Color.argb(255, 208, 208, 208));
		LinearLayout.LayoutParams lp7=new LinearLayout.LayoutParams(-1,1);
		rt.addView(line,lp7);
		
		return rt;
	}
}
