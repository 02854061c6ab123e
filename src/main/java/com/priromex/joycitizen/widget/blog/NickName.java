/*
 * A TextView subclass whose constructor sets a dark grey default text colour; every override
 * passes straight through to TextView.
 */
package com.priromex.joycitizen.widget.blog;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class NickName extends TextView {

	public NickName(Context context, boolean isAuthed) {
		super(context);
		// Callers may replace this colour afterwards, as InterestPersonItem does with black.
		super.setTextColor(Color.argb(255, 30, 30, 30));		
	}

	/**
	 * Overloads TextView's setText(CharSequence) for String arguments rather than overriding it.
	 */
	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}

	@Override
	public void setSingleLine(boolean singleline) {
		super.setSingleLine(singleline);
	}

}
