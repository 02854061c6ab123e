/*
 * Gives code access to the MainFrame an activity uses as its content view.
 */
package com.priromex.joycitizen.activity;

import com.priromex.joycitizen.common.arch.MainFrame;

public interface FrameContainer {
	public MainFrame getMainFrame();
}
