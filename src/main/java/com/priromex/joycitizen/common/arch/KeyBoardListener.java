/*
 * Callback with a single method that runs when the keyboard pops up.
 */
package com.priromex.joycitizen.common.arch;

public interface KeyBoardListener {
	
	/**
	 * 当键盘弹出时触发
	 */
	void OnKeyBoardPopup();

}
