/*
 * A ViewFlipper that turns horizontal flings into page changes. Touch events go through
 * ContainerTouchListener into a GestureDetector, whose ContainerGestureListener calls showNextPage
 * for a leftward fling and showPreviousPage for a rightward one. showNextPage adds a new empty
 * XYLayout page, flips to it with the left-push animations and removes the old page.
 * showPreviousPage sets the right-push animations. The four push animations are loaded once in the
 * constructor and reused.
 */
package com.priromex.joycitizen.widget.blog;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.arch.XYLayout;

import java.util.LinkedList;

public class PhotoFlipper extends ViewFlipper {

	/**
	 * Minimum horizontal travel, in pixels, between the down and up points for a fling to count as
	 * a page turn.
	 */
	private static final int FLING_MIN_DISTANCE_X = 90;
	/**
	 * Minimum horizontal fling speed; compared by absolute value so the direction comes only from
	 * the position difference.
	 */
	private static final int FLING_MIN_VELOCITY = 50;
	private AppInstance appInstance;
	private XYLayout photoview;
	private GestureDetector gestureDetector;
	private ContainerTouchListener containerTouchListener;

	
	private Animation pushLeftIn;
	private Animation pushLeftOut;
	private Animation pushRightIn;
	private Animation pushRightOut;
	private Animation pushUpIn;
	private Animation pushUpOut;
	private Animation pushDownIn;
	private Animation pushDownOut;

	
	private int curIndex;
	private LinkedList<String> imgFiles = new LinkedList<String>();
	
	

	public PhotoFlipper(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		
		// When the detector reports false for a touch, the view's own touch handling runs, and a
		// long-clickable view claims the gesture, so the later move and up events needed for fling
		// detection keep arriving.
		this.setLongClickable(true);
		gestureDetector = new GestureDetector(new ContainerGestureListener(this));
		containerTouchListener = new ContainerTouchListener();
		this.setOnTouchListener(containerTouchListener);
		
		pushLeftIn = AnimationUtils.loadAnimation(appInstance, R.anim.push_left_in);
		pushLeftOut = AnimationUtils.loadAnimation(appInstance, R.anim.push_left_out);
		pushRightIn = AnimationUtils.loadAnimation(appInstance, R.anim.push_right_in);
		pushRightOut = AnimationUtils.loadAnimation(appInstance, R.anim.push_right_out);
		
		photoview = new XYLayout(appInstance);
		addView(photoview);
	}
	
	public void showNextPage() {
		// Reference comparison, so the in and out animations are set only when the direction
		// changes, not on every turn.
		if(getInAnimation() != pushLeftIn) {
			setInAnimation(pushLeftIn);
			setOutAnimation(pushLeftOut);
		}
		
		// swap in a fresh page and drop the old one once the flip has started
		XYLayout oldview = photoview;
		photoview = new XYLayout(appInstance);
		addView(photoview);
		showNext();
		// After this the flipper again holds a single page child.
		removeView(oldview);		
	}
	
	public void showPreviousPage() {
		if(getInAnimation() != pushRightIn) {
			setInAnimation(pushRightIn);
			setOutAnimation(pushRightOut);
		}
		
	}
	
	private class ContainerGestureListener extends GestureDetector.SimpleOnGestureListener {
		private PhotoFlipper container;
		
		public ContainerGestureListener(PhotoFlipper container) {
			this.container = container;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false here lets the view's own handling claim the down event.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// Reports scrolls as consumed, but no scroll movement is applied.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: down at x 300, up at x 200 gives 100 > 90; with velocityX -400, |−400| >
			// 50, so the next page is shown. Rightward travel uses the mirrored test.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE_X
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				showNextPage();
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE_X
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				showPreviousPage();
			}
			// Returns false even after a page turn.
			return false;
		}
	}
	
	private class ContainerTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Forwards every event so the detector sees the full down, move and up sequence.
			return gestureDetector.onTouchEvent(event);
		}
		
	}

}
