/*
 * Draws a solid rounded rectangle. One colour is passed for all four gradient stops, so the fill
 * is uniform, and addShape uses a corner radius chosen per instance.
 */
package com.priromex.joycitizen.common.drawable;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 单色圆角矩形
 */
public class RoundRectDrawable extends FourColorRectDrawable {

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
		// A split of 1 keeps the whole height in the upper pair of stops.
		super(color, color, color, color, 1f);
		this.radius = radius;
	}

	@Override
	protected void addShape(Path path, Rect r) {
		path.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom), radius,
				radius, Path.Direction.CW);// 添加圆角矩形
	}

}
