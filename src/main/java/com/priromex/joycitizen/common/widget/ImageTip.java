/*
 * A tile showing an image and a text label, placed in a LinearLayout wrapper that is the tile's
 * only child. setContentSize attaches the two views in one of four orders. The colour and alpha
 * setters remember normal values, and the focused setters store alternatives. showFocus and
 * showUnFocus switch between those values. A string-keyed map holds caller data.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.common.arch.XYLayout;

import java.util.HashMap;

public class ImageTip extends XYLayout
{
	private ImageView imageView;
	private TextView textView;
	private HashMap<String, Object> propMap = new HashMap<String, Object>();
	private int textWidth;
	private int textHeight;
	private int imgWidth;
	private int imgHeight;
	private int textAlign;
	private int margin;
	private int textColor;
	/**
	 * Alpha values are passed to ImageView.setAlpha(int), which takes 0 to 255.
	 */
	private int imageAlpha;
	/**
	 * These stay 0 until their setters are called, so showFocus before then gives a fully
	 * transparent text colour and image.
	 */
	private int focusedTextColor;
	private int focusedImageAlpha;
	
	private LinearLayout wraper;
	
	public final static int TEXT_ALIGN_LEFT = 1;
	public final static int TEXT_ALIGN_RIGHT = 2;
	public final static int TEXT_ALIGN_TOP = 3;
	public final static int TEXT_ALIGN_BOTTOM = 4;
	
	public ImageTip(Context context)
	{
		super(context);
		
		// The views are created here but only attached to the wrapper by setContentSize.
		textView = new TextView( context );
		imageView = new ImageView( context );
		wraper = new LinearLayout(context);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(-1, -1, 0, 0);
		addView( wraper, lp );
	}
	
	public void setAttribute( String attr, Object value )
	{
		propMap.put(attr, value);
	}
	
	public Object getAttribute( String attr )
	{
		return propMap.get(attr);
	}
	
	public void setImageScaleType(ImageView.ScaleType scaleType)
	{
		imageView.setScaleType(scaleType);
	}
	
	public void setImageResource(int resId)
	{
		imageView.setImageResource(resId);
	}
	
	public void setImageURI(Uri uri)
	{
		imageView.setImageURI(uri);
	}
	
	public void setImageDrawable(Drawable drawable)
	{
		imageView.setImageDrawable(drawable);
	}
	
	public void setTipText(CharSequence text)
	{
		textView.setText(text);
	}
	
	public void setTextImageMargin(int margin)
	{
		this.margin = margin;
	}
	
	public Drawable getImageDrawable()
	{
		return imageView==null?null:imageView.getDrawable();
	}
	
	public String getTipText()
	{
		return textView==null?null:textView.getText().toString();
	}
	
	/**
	 * Horizontal modes size the views by width and match the height, while vertical modes size
	 * them by height and match the width. All weights are 0, so the sizes stay fixed. For example,
	 * TEXT_ALIGN_BOTTOM with imageHeight 60 and textHeight 20 puts a 60-pixel image above a
	 * 20-pixel label. A value outside the four constants attaches nothing.
	 */
	public void setContentSize(int textAlign, int textHeight, int textWidth, int imageHeight, int imageWidth)
	{
		this.textHeight = textHeight;
		this.textWidth = textWidth;
		this.imgHeight = imageHeight;
		this.imgWidth = imageWidth;

		// Resets text gravity and scale type, so setTextGravity and setImageScaleType take effect
		// only if called after this method.
		textView.setGravity(Gravity.CENTER);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		if( TEXT_ALIGN_LEFT == textAlign )
		{
			wraper.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(textWidth, -1, 0);
			wraper.addView(textView, llp);
			
			llp = new LinearLayout.LayoutParams(imageWidth, -1, 0);
			wraper.addView(imageView, llp);
		}
		if( TEXT_ALIGN_RIGHT == textAlign )
		{
			wraper.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imageWidth, -1, 0);
			wraper.addView(imageView, llp);
			
			llp = new LinearLayout.LayoutParams(textWidth, -1, 0);
			wraper.addView(textView, llp);
		}
		if( TEXT_ALIGN_TOP == textAlign )
		{
			wraper.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, textHeight, 0);
			wraper.addView(textView, llp);
			
			llp = new LinearLayout.LayoutParams(-1, imageHeight, 0);
			wraper.addView(imageView, llp);
		}
		if( TEXT_ALIGN_BOTTOM == textAlign )
		{
			wraper.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, imageHeight, 0);
			wraper.addView( imageView, llp );
			
			llp = new LinearLayout.LayoutParams(-1, textHeight, 0);
			wraper.addView(textView, llp);
		}
	}
	
	public void setTextGravity(int gravity)
	{
		textView.setGravity(gravity);
	}
	
	/**
	 * The colour is also remembered so that showUnFocus can restore it.
	 */
	public void setTextColor( int color )
	{
		textView.setTextColor(color);
		textColor = color;
	}
	
	public void setFocusedTextColor( int color )
	{
		focusedTextColor = color;
	}
	
	/**
	 * The alpha is also remembered so that showUnFocus can restore it.
	 */
	public void setImageAlpha( int alpha )
	{
		imageView.setAlpha(alpha);
		imageAlpha = alpha;
	}
	
	public void setFocusedImageAlpha( int alpha )
	{
		focusedImageAlpha = alpha;
	}
	
	public void showFocus()
	{
		this.textView.setTextColor(focusedTextColor);
		this.imageView.setAlpha(focusedImageAlpha);
	}
	
	public void showUnFocus()
	{
		this.textView.setTextColor(textColor);
		this.imageView.setAlpha(imageAlpha);
	}
}
