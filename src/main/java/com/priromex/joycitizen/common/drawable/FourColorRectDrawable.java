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
 * 矩形,画笔采用四色填充
 */
public class FourColorRectDrawable extends Drawable {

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
	public FourColorRectDrawable(int upstartcolor, int upendcolor,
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

	/**
	 * 填充的形状,子类改为圆角矩形等
	 */
	protected void addShape(Path path, Rect r) {
		path.addRect(new RectF(r.left, r.top, r.right, r.bottom),
				Path.Direction.CW);// 添加矩形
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
		// The same stop at indexes 1 and 2 makes a hard colour step at position. At 1.0 the
		// lower pair is never seen and the fill is one gradient from upstartcolor to upendcolor.
		positions[1] = position;
		colors[2] = downstartcolor;
		positions[2] = position;
		colors[3] = downendcolor;
		positions[3] = 1f;
		Shader shader = new LinearGradient(r.left, r.top, r.left, r.bottom,
				colors, positions, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		Path path = new Path();
		addShape(path, r);

		canvas.drawPath(path, paint);
	}

}
