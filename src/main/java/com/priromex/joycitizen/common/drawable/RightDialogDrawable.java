/*
 * Paints a translucent white-to-gray speech-bubble background with a pointer on the right edge
 * near the top. Each draw reads the current bounds, builds a new gradient paint and one path of a
 * triangle plus a rounded body, and fills it.
 */
package com.priromex.joycitizen.common.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 表示对话框（指向右边）背景图像
 */
public class RightDialogDrawable extends Drawable {

	public RightDialogDrawable() {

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
		int diastarty = 20;
		Rect r = getBounds();
		int b_w = r.right - r.left;// 该Drawable的宽度
		int b_h = r.bottom - r.top;// 该Drawable的高度
		int b_l = r.left;// 该Drawable原点位置的X坐标
		int b_t = r.top;// 该Drawable原点位置的Y坐标

		Paint paint = new Paint();
		// 设置渐变填充模式
		int[] colors = new int[4];
		float[] positions = new float[4];
		// Every stop has alpha 220, so the bubble is partly see-through. The two middle stops
		// match at 0.8, so the shading stays continuous there.
		colors[0] = Color.argb(220, 255, 255, 255);
		positions[0] = 0f;
		colors[1] = Color.argb(220, 230, 230, 230);
		positions[1] = 0.8f;
		colors[2] = Color.argb(220, 230, 230, 230);
		positions[2] = 0.8f;
		colors[3] = Color.argb(220, 230, 230, 240);
		positions[3] = 1f;
		Shader shader = new LinearGradient(b_l, b_t, b_l, r.bottom,
		 colors, positions, Shader.TileMode.CLAMP);
		 paint.setShader(shader);

		Path path = new Path(); // 创建一个新的路径
		path.setFillType(Path.FillType.EVEN_ODD); // 设置路径的FillType

		// Under 80 pixels tall, the pointer offset becomes a quarter of the height. A height of 60
		// gives 15, so the pointer spans top+15 to top+35.
		if (b_h < 80) {
			diastarty = b_h / 4;
		}
		// 右侧的指向三角形
		path.moveTo(b_l + b_w, b_t + diastarty);
		path.lineTo(b_l + b_w - 10, b_t + diastarty + 5);
		path.lineTo(b_l + b_w - 10, b_t + diastarty + 20);
		path.lineTo(b_l + b_w, b_t + diastarty);
		// The body stops 10 pixels short of the right edge, which leaves that band for the
		// triangle. The shapes only share an edge, so even-odd filling cuts no hole.
		path.addRoundRect(new RectF(b_l, b_t, b_l + b_w - 10, b_t + b_h), 5, 5,
				Path.Direction.CW);

		canvas.drawPath(path, paint);
	}

}
