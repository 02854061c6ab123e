package com.priromex.joycitizen.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 分隔线,从中心向两端径向渐变
 */
public class RadialLineDrawable extends Drawable {

	private int centercolor;
	private int edgecolor;

	/**
	 * 构造函数
	 * 
	 * @param centercolor
	 *            中心颜色
	 * @param edgecolor
	 *            两端颜色
	 */
	public RadialLineDrawable(int centercolor, int edgecolor) {
		this.centercolor = centercolor;
		this.edgecolor = edgecolor;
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

		// The gradient reaches edgecolor at both ends of the line. RadialGradient needs a radius
		// above 0, hence the floor of 1 for empty bounds.
		float radius = Math.max((r.right - r.left) / 2f, 1f);
		Shader shader = new RadialGradient(r.exactCenterX(), r.exactCenterY(),
				radius, centercolor, edgecolor, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		canvas.drawRect(r, paint);
	}

}
