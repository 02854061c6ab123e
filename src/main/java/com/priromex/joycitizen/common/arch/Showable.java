/*
 * Callback MainFrame invokes on the outgoing view before removing it.
 */
package com.priromex.joycitizen.common.arch;

public interface Showable {
	
	public void onUnShow();

}
