/*
 * Paints a solid-color box with rounded corners and a small upward-pointing triangle on its top
 * edge. The color is fixed at construction, and each draw builds a new paint and path from the
 * current bounds.
 */
package com.priromex.joycitizen.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 对话框背景图像,向上有指向
 */
public class OriginUpDialogDrawable extends Drawable {

	private int color;

	/**
	 * 构造函数
	 * 
	 * @param color
	 *            对话框填充颜色
	 */
	public OriginUpDialogDrawable(int color) {
		this.color = color;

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
		int b_w = r.right - r.left;// 该Drawable的宽度
		int b_h = r.bottom - r.top;// 该Drawable的高度
		int b_l = r.left;// 该Drawable原点位置的X坐标
		int b_t = r.top;// 该Drawable原点位置的Y坐标

		Paint paint = new Paint();

		paint.setColor(color);

		Path path = new Path(); // 创建一个新的路径

		// The triangle takes the top 10 pixels from x 30 to 50, with its tip at x 40. Its full
		// shape lies inside only when the bounds are at least 50 wide, and the body starts 10
		// below the top to leave room for it.
		path.moveTo(b_l + 30, b_t + 10);// 将当前路径移动到坐标（b_l+30,b_t+10）处
		path.lineTo(b_l + 40, b_t + 0);// 画一条直线到坐标（b_l+40,b_t+0）处
		path.lineTo(b_l + 50, b_t + 10);// 画一条直线到坐标（b_l+50,b_t+10）处
		path.lineTo(b_l + 30, b_t + 10);// 再画一条直线到坐标（b_l+30,b_t+10）处形成一个闭环
		path.addRoundRect(new RectF(r.left, r.top + 10, r.right, r.bottom), 10,
				10, Path.Direction.CW);// 添加圆角矩形，半径为10

		canvas.drawPath(path, paint);
	}

}
