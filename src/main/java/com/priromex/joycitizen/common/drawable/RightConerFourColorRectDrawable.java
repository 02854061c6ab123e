/*
 * Fills its bounds with a two-band vertical gradient in a shape whose right corners are rounded
 * and left corners square. The constructor fixes four colors and a split point, and each draw
 * builds a fresh paint and path from them and the current bounds.
 */
package com.priromex.joycitizen.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 矩形,画笔采用四色填充,四角的右角有圆角半径
 */
public class RightConerFourColorRectDrawable extends Drawable {

	private int upstartcolor;
	private int upendcolor;
	private int downstartcolor;
	private int downendcolor;
	private float position;

	/**
	 * 构造函数
	 * 
	 * @param upstartcolor
	 *            上半部分开始颜色(用于渐变填充)
	 * @param upendcolor
	 *            上半部分结束颜色(用于渐变填充)
	 * @param downstartcolor
	 *            下半部分开始颜色(用于渐变填充)
	 * @param downendcolor
	 *            下半部分结束颜色(用于渐变填充)
	 * @param position
	 *            渐变填充分界点位置,0~1之间
	 */
	public RightConerFourColorRectDrawable(int upstartcolor, int upendcolor,
			int downstartcolor, int downendcolor, float position) {
		this.upstartcolor = upstartcolor;
		this.upendcolor = upendcolor;
		this.position = position;
		this.downstartcolor = downstartcolor;
		this.downendcolor = downendcolor;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();

		Paint paint = new Paint();

		// 设置渐变填充模式
		int[] colors = new int[4];
		float[] positions = new float[4];
		colors[0] = upstartcolor;
		positions[0] = 0f;
		colors[1] = upendcolor;
		// Two stops share the split, so the color jumps there instead of blending. With position
		// 0.25 and a height of 120, upendcolor is reached at top+30 and downstartcolor begins just
		// below it.
		positions[1] = position;
		colors[2] = downstartcolor;
		positions[2] = position;
		colors[3] = downendcolor;
		positions[3] = 1f;
		Shader shader = new LinearGradient(r.left, r.top, r.left, r.bottom,
				colors, positions, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		Path path = new Path();

		// The moveTo only sets the current point, because each added shape forms its own closed
		// contour.
		path.moveTo(r.left, r.top);
		// All four corners get radius 10 here. The 10-wide strip added next along the left edge
		// overlaps the left arcs, and under the default winding fill that overlap stays filled,
		// leaving them square.
		path.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom), 10, 10,
				Path.Direction.CW);
		// 添加矩形，使左角为直角
		path.addRect(new RectF(r.left, r.top, r.left + 10, r.bottom), Path.Direction.CW);

		canvas.drawPath(path, paint);
	}

}
