package com.priromex.joycitizen.common.drawable;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * 指向右边的三角形提示图像,充满整个区域(列表行末尾的指示)
 */
public class TriangleTipDrawable extends FourColorRectDrawable {

	/**
	 * 构造函数
	 * 
	 * @param color
	 *            三角形填充颜色
	 */
	public TriangleTipDrawable(int color) {
		super(color, color, color, color, 1f);
	}

	@Override
	protected void addShape(Path path, Rect r) {
		// The base is the left edge and the tip is the middle of the right edge.
		path.moveTo(r.left, r.top);// 左上角
		path.lineTo(r.right, (r.top + r.bottom) / 2f);// 右边中点
		path.lineTo(r.left, r.bottom);// 左下角
		path.close();
	}

}
