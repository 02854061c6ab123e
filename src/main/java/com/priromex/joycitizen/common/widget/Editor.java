/*
 * An EditText that notifies an optional KeyBoardListener each time a touch begins, before normal
 * text-field handling of the event.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.priromex.joycitizen.common.arch.KeyBoardListener;

public class Editor extends EditText
{
	private KeyBoardListener keyBoardListener;
	
	public Editor(Context context)
	{
		super(context);
	}
	
	public Editor(Context context, AttributeSet attrs )
	{
		super(context, attrs);	
	}
	
	public Editor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setKeyBoardListener( KeyBoardListener keyBoardListener )
	{
		this.keyBoardListener = keyBoardListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_DOWN triggers the callback, so it fires once per touch gesture. Nothing
		// happens if no listener was set.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if( keyBoardListener != null )
			{
				keyBoardListener.OnKeyBoardPopup();
			}
        }
		// The event always goes on to EditText, so focus and editing behave as usual.
		return super.onTouchEvent(event);
	}
}
