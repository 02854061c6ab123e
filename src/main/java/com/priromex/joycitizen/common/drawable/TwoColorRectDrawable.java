package com.priromex.joycitizen.common.drawable;

/**
 * 矩形,画笔采用两色从上到下渐变填充
 */
public class TwoColorRectDrawable extends FourColorRectDrawable {

	/**
	 * 构造函数
	 * 
	 * @param startcolor
	 *            顶部颜色
	 * @param endcolor
	 *            底部颜色
	 */
	public TwoColorRectDrawable(int startcolor, int endcolor) {
		super(startcolor, endcolor, endcolor, endcolor, 1f);
	}

}
