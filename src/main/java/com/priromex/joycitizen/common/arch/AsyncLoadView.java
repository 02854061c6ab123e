/*
 * Lets a view begin its own loading when it is shown.
 */
package com.priromex.joycitizen.common.arch;

public interface AsyncLoadView {
	
	// 当异步视图出现时进行触发
	public void onShow();
	

}
