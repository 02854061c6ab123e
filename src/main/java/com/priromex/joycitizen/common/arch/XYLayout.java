/*
 * Places children at positions given per child, either as pixel offsets from the padded top-left
 * corner or as constants meaning left, centre, right, top or bottom. Each child carries an
 * XYLayout.LayoutParams holding x and y. onMeasure sizes the layout to the furthest child extent,
 * and onLayout places each non-GONE child from its own values alone, so children may overlap. The
 * ViewGroup hooks convert foreign or XML params into this LayoutParams type. A separate
 * string-keyed property map lets callers attach values to the layout.
 */
package com.priromex.joycitizen.common.arch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class XYLayout extends ViewGroup {
	
	/**
	 * Free-form values stored by setProperty; the layout never reads them, and getProperty gives
	 * null for an unknown key.
	 */
	private HashMap<String, Object> propMap = new HashMap<String, Object>();

	public XYLayout(Context context) {
		super(context);
	}
	
	public XYLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public XYLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setProperty(String property, Object value)
	{
		propMap.put(property, value);
	}
	
	public Object getProperty(String property)
	{
		return propMap.get(property);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int maxHeight = 0;
		int maxWidth = 0;
		
		// If a spec size is 0, CENTER contributes only half the child's size and RIGHT or BOTTOM
		// contributes 0.
		int specwidth = MeasureSpec.getSize(widthMeasureSpec);
		int specheight = MeasureSpec.getSize(heightMeasureSpec);

		// Children are measured against the full parent spec; padding is not subtracted before
		// measuring.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		
		// Width is the largest right edge over non-GONE children. LEFT gives the child width,
		// CENTER gives half the child plus half the spec size, RIGHT gives the whole spec size,
		// and a pixel x adds x to the child width. With a spec width of 480 and a child 100 wide,
		// CENTER gives 50 + 240 = 290, RIGHT gives 480 and x = 20 gives 120. Heights follow the
		// same rules with TOP, CENTER and BOTTOM.
		for(int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
		
			if(child.getVisibility()!=GONE){
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				
				if(lp.x == LayoutParams.LEFT){
					int childRight =  child.getMeasuredWidth();
					maxWidth = Math.max(maxWidth, childRight);
				}else if(lp.x == LayoutParams.CENTER){
					int childRight =  child.getMeasuredWidth()/2 + specwidth/2;
					maxWidth = Math.max(maxWidth, childRight);
				}else if(lp.x == LayoutParams.RIGHT){
					int childRight =  specwidth;
					maxWidth = Math.max(maxWidth, childRight);					
				}else{
					int childRight = lp.x + child.getMeasuredWidth();
					maxWidth = Math.max(maxWidth, childRight);
				}

				if(lp.y == LayoutParams.TOP){
					int childBottom =  child.getMeasuredHeight();
					maxHeight = Math.max(maxHeight, childBottom);					
				}else if(lp.y == LayoutParams.CENTER){
					int childBottom =  child.getMeasuredHeight()/2 + specheight/2;
					maxHeight = Math.max(maxHeight, childBottom);
				}else if(lp.y == LayoutParams.BOTTOM){
					int childBottom =  specheight;
					maxHeight = Math.max(maxHeight, childBottom);					
				}else{
					int childBottom = lp.y + child.getMeasuredHeight();
					maxHeight = Math.max(maxHeight, childBottom);
				}
			}
		}

		// Padding is added on top of the largest extent, then the suggested minimum and
		// resolveSize clamp the result against the parent's spec.
		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();

		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

		setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params sit at the padded top-left corner with wrap-content size.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		
		// Inner width and height after padding; every position below is measured from the padded
		// corner.
		int width = Math.abs(r - l) - getPaddingLeft() -getPaddingRight();
		int height = Math.abs(b - t) - getPaddingTop() - getPaddingBottom();
		
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			
			if(child.getVisibility()!=GONE){
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();			
				
				int childLeft;
				int childTop;
				
				// The branches below cover both axes using constants. If only one axis does, the
				// final branch resolves each axis on its own.
				if(lp.x==LayoutParams.LEFT && lp.y == LayoutParams.TOP){
					childLeft = getPaddingLeft();
					childTop = getPaddingTop();
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());	
				}else if(lp.x==LayoutParams.CENTER && lp.y == LayoutParams.TOP){
					childLeft = getPaddingLeft()+ (width-childWidth)/2;
					childTop = getPaddingTop();	
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());	
				}else if(lp.x==LayoutParams.RIGHT && lp.y == LayoutParams.TOP){
					childLeft = getPaddingLeft() + width -childWidth;
					childTop = getPaddingTop();	
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());						
				}else if(lp.x==LayoutParams.LEFT && lp.y == LayoutParams.CENTER){
					childLeft = getPaddingLeft();
					childTop = getPaddingTop() + (height-childHeight)/2;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());	
				}else if(lp.x==LayoutParams.CENTER && lp.y == LayoutParams.CENTER){
					// CENTER splits the leftover gap in half: an inner width of 480 and a child of
					// 100 give left = padding + 190, while RIGHT gives padding + 380, so the
					// child's right edge meets the inner edge.
					childLeft = getPaddingLeft() + (width-childWidth)/2;
					childTop = getPaddingTop() + (height-childHeight)/2;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());	
				}else if(lp.x==LayoutParams.RIGHT && lp.y == LayoutParams.CENTER){
					childLeft = getPaddingLeft() + width - childWidth;
					childTop = getPaddingTop() + (height-childHeight)/2;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());						
				}else if(lp.x==LayoutParams.LEFT && lp.y == LayoutParams.BOTTOM){
					childLeft = getPaddingLeft();
					childTop = getPaddingTop() + height - childHeight;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());	
				}else if(lp.x==LayoutParams.CENTER && lp.y == LayoutParams.BOTTOM){
					childLeft = getPaddingLeft() + (width-childWidth)/2;
					childTop = getPaddingTop() + height - childHeight;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());	
				}else if(lp.x==LayoutParams.RIGHT && lp.y == LayoutParams.BOTTOM){
					childLeft = getPaddingLeft() + width - childWidth ;
					childTop = getPaddingTop() + height - childHeight;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());						
				}else{
					// With a pixel x of 20 and left padding of 8, the child's left is 28. A y-only
					// constant used as x, such as TOP, is not LEFT, CENTER or RIGHT, so it falls
					// through as a pixel value.
					childLeft = lp.x==LayoutParams.LEFT ? getPaddingLeft()
							: lp.x==LayoutParams.CENTER ? getPaddingLeft() + (width-childWidth)/2
							: lp.x==LayoutParams.RIGHT ? getPaddingLeft() + width - childWidth
							: getPaddingLeft() + lp.x;
					childTop = lp.y==LayoutParams.TOP ? getPaddingTop()
							: lp.y==LayoutParams.CENTER ? getPaddingTop() + (height-childHeight)/2
							: lp.y==LayoutParams.BOTTOM ? getPaddingTop() + height - childHeight
							: getPaddingTop() + lp.y;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop+child.getMeasuredHeight());
				}
			}			
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Used for children inflated from XML, so their x and y come from layout_x and layout_y.
		return new LayoutParams(getContext(), attrs);
	}

	// Override to allow type-checking of LayoutParams.
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// ViewGroup replaces params that fail this check by calling generateLayoutParams(p), which
		// is what makes the casts in onMeasure and onLayout hold.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Copies only width and height; x and y start at 0, placing the child at the padded
		// top-left corner.
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams{
		/**
		 * These are negative values compared by equality; any other value, including other
		 * negatives, is a pixel offset. LEFT and RIGHT are recognised only for x, TOP and BOTTOM
		 * only for y, and CENTER for both.
		 */
		public static final int LEFT = -31302;
		public static final int RIGHT = -31301;
		public static final int CENTER = -31300;
		public static final int TOP = -31329;
		public static final int BOTTOM = -31328;

		/**
		 * The absolute left position of the child in pixels.
		 * You can use {@link #LEFT}, {@link #CENTER} or {@link #RIGHT} defined as negative
		 * values instead.
		 */
		public int x;

		/**
		 * The absolute top position of the child in pixels.
		 * You can use {@link #TOP}, {@link #CENTER} or {@link #BOTTOM} defined as negative
		 * values instead.
		 */
		public int y;
		
		public LayoutParams(int width, int height, int x, int y) {
			super(width, height);
			this.x = x;
			this.y = y;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			
			// layout_x and layout_y are read without a namespace as plain integers. A missing
			// attribute, or a value with a unit such as dp, gives 0.
			x = attrs.getAttributeIntValue(null,"layout_x",0);
			y = attrs.getAttributeIntValue(null,"layout_y",0);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		@Override
		public String debug(String output) {
			// Appends a one-line dump of the size and position to the given prefix.
			return output + "Absolute.LayoutParams={width="
					+ Integer.toString(width) + ", height=" + Integer.toString(height)
					+ " x=" + x + " y=" + y +"}";
		}

	}

}
