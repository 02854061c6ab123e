package com.priromex.joycitizen.common.arch;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A ProgressBar measured exactly to the size given by setSize; the drawable scales to it.
 */
public class SizeableProgressBar extends ProgressBar {

	private int width;

	private int height;

	public SizeableProgressBar(Context context) {
		super(context);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		requestLayout();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
}
