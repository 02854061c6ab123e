/*
 * Paints a translucent white-to-gray speech-bubble background with a small pointer on the left
 * edge near the top. Each draw reads the current bounds, builds a new gradient paint and one path
 * of a triangle plus a rounded body, and fills it.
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
 * 表示对话框（指向左边）背景图像
 */
public class LeftDialogDrawable extends Drawable {

	public LeftDialogDrawable() {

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
		// Every stop has alpha 220, so the bubble is partly see-through. colors[1] and colors[2]
		// are equal at 0.8, so the shading stays continuous there.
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

		// Under 80 pixels tall, the pointer offset shrinks to a quarter of the height. A height of
		// 40 gives 10, so the pointer spans top+10 to top+30.
		if (b_h < 80) {
			diastarty = b_h / 4;
		}
		// The pointer's point sits at x 0 at the offset height, and its back edge lies at x 10
		// where the body begins. The shapes only share that edge, so even-odd filling cuts no
		// hole.
		path.moveTo(b_l + 0, b_t + diastarty); // 将当前路径移动到坐标（b_l+0,b_t+diastarty）处
		path.lineTo(b_l + 10, b_t + diastarty + 5); // 画一条直线到坐标(b_l+10,b_t+diastarty+5)处
		path.lineTo(b_l + 10, b_t + diastarty + 20); // 画一条直线到坐标(b_l+10,b_t+diastarty+20)处
		path.lineTo(b_l + 0, b_t + diastarty); // 再画一条直线到坐标(b_l+0,b_t+diastarty)处形成一个闭环
		path.addRoundRect(new RectF(b_l + 10, b_t, r.right, r.bottom), 5, 5, Path.Direction.CW);
		// 添加圆角矩形，半径为5

		canvas.drawPath(path, paint);
	}

}
