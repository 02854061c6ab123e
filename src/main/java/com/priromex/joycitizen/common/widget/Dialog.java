/*
 * Shows a full-screen overlay over a given container, with a translucent backdrop and a centred
 * panel of tappable rows. The constructor adds the overlay to the container already hidden. show()
 * makes it visible and brings it to the front, while close() hides it and removes it from the
 * container. Rows are either plain text items that call their listener directly, or radio buttons
 * that check themselves, uncheck the others, close the dialog and then call their listener. Each
 * row is followed by a 20-pixel spacer.
 */
package com.priromex.joycitizen.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;

import java.util.ArrayList;

public class Dialog extends XYLayout
{
	/**
	 * Created on the first addRadioButton call. It stays null for a dialog with only plain items,
	 * which is why RadioClick checks it.
	 */
	private ArrayList<RadioButton> radioButtons;
	private Activity appInstance;
	private ViewGroup container;
	private int scx;
	private int scy;
	private LinearLayout cntview;
	/**
	 * Set by show() and close() and reported by isVisuable(). It is kept separately from the
	 * view's visibility.
	 */
	private boolean isvisual;
	
	public Dialog(Activity appInstance, ViewGroup container)
	{
		super(appInstance);
		
		this.appInstance = appInstance;
		this.container = container;
		isvisual = false;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		setBackgroundColor( Color.argb(127, 0, 0, 0) );
		buildView();
		// Hidden before being attached, so adding it to the container below does not display it
		// until show() is called.
		setVisibility( View.GONE );
		
		// MATCH_PARENT on both axes, so the translucent backdrop covers the whole container.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
		container.addView( Dialog.this, lp );
	}
	
	public void show()
	{
		setVisibility( View.VISIBLE );
		container.requestLayout();
		// Moves the overlay above siblings added after it, so it draws on top and receives touches
		// first.
		bringToFront();
		isvisual = true;
	}
	
	public boolean isVisuable()
	{
		return isvisual;
	}
	
	public void close()
	{
		setVisibility( View.GONE );
		container.requestLayout();
		// After close() the overlay is detached from the container, not just hidden.
		container.removeView(Dialog.this);
		isvisual = false;
	}
	
	private void buildView()
	{
		cntview = new LinearLayout(appInstance);
		// Panel width is the client width minus 30 pixels, for example 720 becomes 690. Height
		// wraps its content (-2), and the panel is centred on both axes.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(scx-30, -2, XYLayout.LayoutParams.CENTER, XYLayout.LayoutParams.CENTER);
		addView( cntview, lp );
		
		cntview.setBackgroundDrawable(new FourColorRoundRectDrawable(
				Color.argb(180, 130, 180, 200), 
				Color.argb(180, 130, 180, 200),
				Color.argb(180,  90, 150, 180), 
				Color.argb(180,  90, 150, 180),
				0.15f) );
		// Bottom padding is 0 because each row already adds its own 20-pixel spacer below it.
		cntview.setPadding( 20, 20, 20, 0 );
		cntview.setOrientation( LinearLayout.VERTICAL );
		
	}
	
	public void addRadioButton( String tip, View.OnClickListener clicklistener, boolean isChecked )
	{
		RadioButton rb = new RadioButton( appInstance );
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -2);
		cntview.addView(rb, lllp);		
		rb.setBackgroundDrawable(new RoundRectDrawable( Color.argb(255, 200, 200, 210) ));
		rb.setPadding( 20, 10, 20, 10 );
		rb.setOnTouchListener( new ItemTouch() );
		rb.setText( tip );
		rb.setOnClickListener( new RadioClick( clicklistener ) );
		rb.setGravity(Gravity.CENTER);
		rb.setTextColor( Color.argb(255, 30, 30, 30) );
		// The initial state is set directly. Unchecking the other buttons happens only in
		// RadioClick, so several buttons can start checked.
		rb.setChecked( isChecked );
		
		if( radioButtons == null )
		{
			radioButtons = new ArrayList<RadioButton>();
		}
		radioButtons.add(rb);
		
		View padding = new View( appInstance );
		lllp = new LinearLayout.LayoutParams(-1, 20);
		cntview.addView(padding, lllp);
	}
	
	/**
	 * Unlike radio rows, a plain item's click goes straight to the caller's listener, and the
	 * dialog stays open unless that listener closes it.
	 */
	public void addItem( String item, View.OnClickListener clicklistener )
	{
		TextView tv = new TextView( appInstance );
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -2);
		cntview.addView(tv, lllp);
		
		tv.setBackgroundDrawable(new RoundRectDrawable( Color.argb(255, 200, 200, 210)) );
		tv.setPadding( 20, 10, 20, 10 );
		tv.setOnTouchListener( new ItemTouch() );
		tv.setText(item);
		tv.setOnClickListener( clicklistener );
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.argb(255, 30, 30, 30));
		
		View padding = new View( appInstance );
		lllp = new LinearLayout.LayoutParams(-1, 20);
		cntview.addView(padding, lllp);
	}
	
	/**
	 * Gives the pressed look by swapping the row background on down and up. It returns false so
	 * the view's own handling, and with it the click listener, still runs.
	 */
	private class ItemTouch implements OnTouchListener
	{
		private Drawable down = new RoundRectDrawable( Color.argb(255, 145, 145, 145));
		private Drawable up = new RoundRectDrawable( Color.argb(255, 200, 200, 210));
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				v.setBackgroundDrawable(down);
			}
			if( event.getAction() == MotionEvent.ACTION_UP )
			{
				v.setBackgroundDrawable(up);
			}
			return false;
		}
		
	}
	
	private class RadioClick implements View.OnClickListener
	{
		public View.OnClickListener clicklistener;
		
		public RadioClick(View.OnClickListener clicklistener)
		{
			this.clicklistener = clicklistener;
		}
		
		@Override
		public void onClick(View v)
		{
			// The cast holds because this listener is attached only to the RadioButtons made in
			// addRadioButton.
			RadioButton rb = (RadioButton)v;
			if( radioButtons != null )
			{
				// Every button is unchecked first, so after this click exactly the tapped one is
				// checked.
				for( int i=0; i<radioButtons.size(); i++ )
				{
					radioButtons.get(i).setChecked(false);
				}
			}
			rb.setChecked(true);
			// The dialog is closed and detached before the caller's listener runs.
			close();
			clicklistener.onClick(v);
		}
	}
}
