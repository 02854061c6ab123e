/*
 * Contract for creating and returning a Dialog and for hiding the keyboard.
 */
package com.priromex.joycitizen.common.arch;

import com.priromex.joycitizen.common.widget.Dialog;

public interface DialogContainer {
	
	public Dialog createDialog();
	
	public void hideKeyboard();
	
	public Dialog getDialog();
	

}
