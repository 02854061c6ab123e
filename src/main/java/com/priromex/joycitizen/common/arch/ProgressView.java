/*
 * Draws an indeterminate progress bar, with optional text beside it, inside an XYLayout container
 * at a chosen position. Position, size and text are set before show. show builds the children
 * once, attaches this view to the container and makes it visible. close hides it and detaches it
 * from the container.
 */
package com.priromex.joycitizen.common.arch;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgressView extends LinearLayout
{
	private Activity appInstance;
	
	private SizeableProgressBar pb;
	
	private String text;
	
	private TextView tv;
	
	private XYLayout container;
	
	private int xpos = XYLayout.LayoutParams.CENTER;
	
	private int ypos = XYLayout.LayoutParams.CENTER;
	
	private int width = 30;
	
	private int height = 30;
	
	public ProgressView(Activity appInstance, XYLayout container)
	{
		super(appInstance);
		
		this.appInstance = appInstance;
		this.container = container;
		
		setGravity(Gravity.CENTER);
		// Stays invisible until show attaches it to the container.
		setVisibility(View.INVISIBLE);
	}
	
	public void setProgressPosition(int xpos, int ypos)
	{
		this.xpos = xpos;
		this.ypos = ypos;
	}
	
	public void setProgressSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	public void close()
	{
		setVisibility(View.GONE);
		
		container.removeView(this);
		
		// force to refresh
		container.requestLayout();
	}
	
	public void show()
	{
		// Children are built only once, so a size or text set after the first show is not applied
		// to them.
		if(pb == null){
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			pb = new SizeableProgressBar(appInstance);
			pb.setSize(width, height);
			pb.setIndeterminate(true);
			addView(pb, lp);
		}
		
		if(text != null && tv == null){
			tv = new TextView(appInstance);
			tv.setText(text);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(tv, lp);
		}
		
		// xpos and ypos may be pixel offsets or XYLayout constants; for example, CENTER on both
		// axes centres the indicator in the container.
		XYLayout.LayoutParams tlp = new XYLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, xpos, ypos);
		container.addView(this, tlp);
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	
}
