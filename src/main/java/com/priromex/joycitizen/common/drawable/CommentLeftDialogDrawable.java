/*
 * Paints a gray, vertically shaded speech-bubble background with a pointer on its left edge. Each
 * draw reads the current bounds, builds a new gradient paint and one path holding a small triangle
 * plus a rounded body, and fills it, so nothing carries over between calls.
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
 * 表示评论对话框（指向左边）背景图像
 */
public class CommentLeftDialogDrawable extends Drawable {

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
		colors[0] = Color.argb(255, 240, 240, 240);
		positions[0] = 0f;
		colors[1] = Color.argb(255, 230, 230, 230);
		positions[1] = 0.3f;
		colors[2] = Color.argb(255, 220, 220, 220);
		positions[2] = 0.7f;
		colors[3] = Color.argb(255, 210, 210, 210);
		positions[3] = 1f;
		// The shading changes along y only, so each row has a single color, and CLAMP holds the
		// end colors past the top and bottom of the bounds.
		Shader shader = new LinearGradient(b_l, b_t, b_l, r.bottom, colors, positions,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);

		Path path = new Path(); // 创建一个新的路径
		path.setFillType(Path.FillType.EVEN_ODD); // 设置路径的FillType

		// Short bounds move the pointer up to a quarter of the height, using integer division. A
		// height of 60 gives 15, so the triangle spans top+20 to top+40 and stays inside.
		if (b_h < 80) {
			diastarty = b_h / 4;
		}
		// The triangle covers x 0 to 10 and the body starts at x 10, so the two shapes only share
		// an edge and even-odd filling cuts no hole.
		path.moveTo(b_l + 0, b_t + diastarty + 25); // 将当前路径移动到坐标（b_l+0,b_t+diastarty+25）处
		path.lineTo(b_l + 10, b_t + diastarty + 5); // 画一条直线到坐标(b_l+10,b_t+diastarty+5)处
		path.lineTo(b_l + 10, b_t + diastarty + 20); // 画一条直线到坐标(b_l+10,b_t+diastarty+20)处
		path.lineTo(b_l + 0, b_t + diastarty + 25); // 再画一条直线到坐标(b_l+0,b_t+diastarty+25)处形成一个闭环
		path.addRoundRect(new RectF(b_l + 10, b_t, r.right, r.bottom), 5, 5, Path.Direction.CW);
		// 添加圆角矩形，半径为5

		canvas.drawPath(path, paint);
	}

}
