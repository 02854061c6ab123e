package com.priromex.joycitizen.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 单色圆角矩形
 */
public class RoundRectDrawable extends Drawable {

	private int color;
	private int radius;

	/**
	 * 构造函数,圆角半径为5
	 * 
	 * @param color
	 *            填充颜色
	 */
	public RoundRectDrawable(int color) {
		this(color, 5);
	}

	/**
	 * 构造函数
	 * 
	 * @param color
	 *            填充颜色
	 * @param radius
	 *            圆角半径
	 */
	public RoundRectDrawable(int color, int radius) {
		this.color = color;
		this.radius = radius;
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

		paint.setColor(color);

		Path path = new Path();
		path.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom), radius,
				radius, Path.Direction.CW);// 添加圆角矩形

		canvas.drawPath(path, paint);
	}

}
