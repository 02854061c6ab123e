/*
 * Collects a list entry's title, user name, description, image and support/oppose counts through
 * setters, then buildView assembles a separate row from them. The row has the image on the left, a
 * text column in the middle, a support percentage on the right and a 1-px gray divider underneath.
 * The setters only store values, so all of them must be called before buildView. The views end up
 * in the returned layout, not in this SelectItem itself.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;

public class SelectItem extends LinearLayout{

	private Activity context=null;
	private String title=null;
	private String username=null;
	private String description=null;
	private int support = 0;
	/**
	 * Defaults to 1, so an item whose counts were never set shows 0% instead of dividing zero by
	 * zero.
	 */
	private int oppose = 1;
	/**
	 * Overwritten by buildView with the rounded percentage.
	 */
	private int rate = 0;
	private Drawable bitmap = null;
	
	public SelectItem(Activity context) {
		super(context);
		this.context=context;
	}
	
	public void setTitle(String title){
		this.title=title;
	}
	
	public void setUserName(String username){
		this.username=username;
	}
	
	public void setDescription(String description){
		this.description=description;
	}
	
	public void setSupport(int support){
		this.support=support;
	}
	
	public void setOppose(int oppose){
		this.oppose=oppose;
	}
	
	public void setDrawable(Drawable bitmap){
		this.bitmap=bitmap;
	}

	public LinearLayout buildView(){
		LinearLayout rt=new LinearLayout(context);
		rt.setPadding(10, 5, 10, 0);
		rt.setOrientation(LinearLayout.VERTICAL);
		LinearLayout allwraper=new LinearLayout(context);
		allwraper.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams ll=null;
		LinearLayout imagewraper = new LinearLayout(context);
		imagewraper.setGravity(Gravity.CENTER);
		imagewraper.setPadding(0, 0, 10, 0);
		ImageView imageview = new ImageView(context);
		ll=new LinearLayout.LayoutParams(80,80);
		imagewraper.addView(imageview, ll);
		// Without a drawable, the row falls back to the logo_icon resource.
		if(bitmap!=null){
			imageview.setImageDrawable(bitmap);
		}else{
			imageview.setImageResource(R.drawable.logo_icon);
		}
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ll=new LinearLayout.LayoutParams(60,60);
		allwraper.addView(imagewraper, ll);
		// Weight 1 gives the text column whatever width the image and the percentage leave over.
		LinearLayout.LayoutParams cwlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT,1);
		LinearLayout contentwraper=new LinearLayout(context);
		contentwraper.setOrientation(LinearLayout.VERTICAL);
		TextView tvtitle = new TextView(context);
		TextView tvusername = new TextView(context);
		TextView tvdescription = new TextView(context);
		tvtitle.setSingleLine(true);
		tvtitle.setText(title);
		tvtitle.setTextColor(Color.argb(255, 0, 0, 0));
		tvusername.setSingleLine(true);
		tvusername.setText(username);
		tvusername.setTextSize(12);
		tvusername.setTextColor(Color.argb(255, 0, 0, 0));
		tvdescription.setGravity(Gravity.CENTER_VERTICAL);
		tvdescription.setText(description);
		tvdescription.setTextSize(13);
		tvdescription.setTextColor(Color.argb(255, 0, 0, 0));
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentwraper.addView(tvtitle, ll);
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentwraper.addView(tvusername, ll);
		// Weight 1 lets the description take the column's remaining height below the one-line
		// title and user name, centered vertically.
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		contentwraper.addView(tvdescription, ll);
		allwraper.addView(contentwraper, cwlp);
		LinearLayout ratewraper=new LinearLayout(context);
		TextView tvrate = new TextView(context);
		tvrate.setTextColor(Color.argb(255, 77, 6, 10));
		// 支持率，以百分比显示；在 setSupport/setOppose 之后才算
		float fsupport=support;
		// Float division: support 3 and oppose 1 give 3/4 = 0.75, which rounds to 75 and shows as
		// 75%. If both counts are 0, the result is NaN and Math.round gives 0.
		float frate=fsupport/(support+oppose);
		rate=Math.round(frate*100);
		tvrate.setText(rate + "%");
		ratewraper.addView(tvrate);
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
		allwraper.addView(ratewraper,ll);
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		rt.addView(allwraper, ll);
		LinearLayout line = new LinearLayout(context);
		line.setBackgroundColor(Color.argb(255, 208, 208, 208));
		// A 1-px-tall, full-width strip with a gray background serves as the divider below each
		// row.
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
		rt.addView(line, ll);
		return rt;
	}
}
