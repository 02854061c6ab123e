/*
 * Keeps the four-colour fill of FourColorRectDrawable but overrides only addShape. The parent's
 * draw still builds the gradient and then fills this rounded rectangle.
 */
package com.priromex.joycitizen.common.drawable;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆角矩形,画笔采用四色填充,四角都有圆角半径
 */
public class FourColorRoundRectDrawable extends FourColorRectDrawable {

	/**
	 * 构造函数,参数同FourColorRectDrawable
	 */
	public FourColorRoundRectDrawable(int upstartcolor, int upendcolor,
			int downstartcolor, int downendcolor, float position) {
		super(upstartcolor, upendcolor, downstartcolor, downendcolor, position);
	}

	@Override
	protected void addShape(Path path, Rect r) {
		path.addRoundRect(new RectF(r.left, r.top, r.right, r.bottom), 5, 5,
				Path.Direction.CW);// 添加圆角矩形，半径为5
	}

}
