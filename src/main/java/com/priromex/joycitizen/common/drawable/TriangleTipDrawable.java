package com.priromex.joycitizen.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 指向右边的三角形提示图像,充满整个区域(列表行末尾的指示)
 */
public class TriangleTipDrawable extends Drawable {

	private int color;

	/**
	 * 构造函数
	 * 
	 * @param color
	 *            三角形填充颜色
	 */
	public TriangleTipDrawable(int color) {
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

		Paint paint = new Paint();

		paint.setColor(color);

		Path path = new Path(); // 创建一个新的路径

		// The base is the left edge and the tip is the middle of the right edge.
		path.moveTo(r.left, r.top);// 左上角
		path.lineTo(r.right, (r.top + r.bottom) / 2f);// 右边中点
		path.lineTo(r.left, r.bottom);// 左下角
		path.close();

		canvas.drawPath(path, paint);
	}

}
