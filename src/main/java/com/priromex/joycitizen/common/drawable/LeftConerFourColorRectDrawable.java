/*
 * Fills its bounds with a two-band vertical gradient in a shape whose left corners are rounded and
 * right corners square. The constructor fixes four colors and a split point, and each draw builds
 * a fresh paint and path from them and the current bounds.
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
 * 矩形,画笔采用四色填充,四角的左角有圆角半径
 */
public class LeftConerFourColorRectDrawable extends Drawable {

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
	public LeftConerFourColorRectDrawable(int upstartcolor, int upendcolor,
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
		// 0.5 and a height of 80, upendcolor is reached at top+40 and downstartcolor starts just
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

		// The moveTo only sets the current point, because the rounded rectangle and the strip each
		// add their own closed contour.
		path.moveTo(r.left, r.top); // 将当前路径移动到坐标（r.left,r.top）处
		path
				.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom), 10,
						10, Path.Direction.CW);// 添加圆角矩形，半径为10
		// The strip is 10 wide, the same as the corner radius, so it covers both right-hand arcs
		// completely. With both shapes clockwise under the default winding fill, the overlap stays
		// filled.
		path.addRect(new RectF(r.right - 10, r.top, r.right, r.bottom),
				Path.Direction.CW);// 添加矩形，使右角为直角

		canvas.drawPath(path, paint);
	}

}
