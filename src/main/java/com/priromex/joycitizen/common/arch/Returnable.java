/*
 * Contract for views that hold a previous view and react to return clicks.
 */
package com.priromex.joycitizen.common.arch;

import android.view.View;

public interface Returnable {
	
	public void setPreviousView(View previousView);
	
	public void OnReturnClicked();

}
