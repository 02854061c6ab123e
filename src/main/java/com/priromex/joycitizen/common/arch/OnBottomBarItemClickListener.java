package com.priromex.joycitizen.common.arch;

import android.view.View;

public interface OnBottomBarItemClickListener {
	
	/**
	 * Called with the bottom bar item that was clicked.
	 */
	public void onClick(View targetView);

}
