/*
 * Fills its bounds with a vertical gradient that jumps, at a chosen fraction of the height, from a
 * top color pair to a bottom color pair, inside an outline rounded only on the right. draw
 * rebuilds the gradient and the outline from getBounds on every call.
 */
package com.priromex.joycitizen.widget.article;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RightCornerRectDrawable extends Drawable{

	private int upstartcolor;
	private int upendcolor;
	private int downstartcolor;
	private int downendcolor;
	private float position;
	
	public RightCornerRectDrawable(int upstartcolor,int upendcolor,int downstartcolor,int downendcolor,float position){
		this.upstartcolor=upstartcolor;
		this.upendcolor=upendcolor;
		this.position=position;
		this.downstartcolor=downstartcolor;
		this.downendcolor=downendcolor;
	}

	@Override
	public void draw(Canvas c) {
		Rect r = getBounds();
		Paint mColorBackgroundPaint = new Paint();
		int colors[] = new int[4];
		float startPosition[] = new float[4];
		colors[0] = upstartcolor;
		startPosition[0] = 0.0f;
		colors[1]=upendcolor;
		// Stops 1 and 2 share position, so the colors switch sharply instead of blending: with
		// position 0.5 and bounds 40 px tall, upendcolor ends at y=20, where downstartcolor
		// begins.
		startPosition[1]=position;
		colors[2]=downstartcolor;
		startPosition[2]=position;
		colors[3]=downendcolor;
		startPosition[3]=1.0f;
		LinearGradient mColorBackgroundLG = new LinearGradient(r.left,
				r.top, r.left,
				r.bottom, colors, startPosition,
				Shader.TileMode.CLAMP);
		mColorBackgroundPaint.setShader(mColorBackgroundLG);
		Path p=new Path();
		p.moveTo(r.left, r.top);
		p.addRoundRect(new RectF(r.left,r.top,r.right,r.bottom), 5, 5, Path.Direction.CW);
		// A 10-px square strip over the left edge covers the 5-px rounded corners there, so only
		// the right corners stay rounded.
		p.addRect(new RectF(r.left,r.top,r.left+10,r.bottom), Path.Direction.CW);
		c.drawPath(p, mColorBackgroundPaint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

}
