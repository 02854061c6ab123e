/*
 * An XYLayout holding a profile image that fills the whole area, plus an optional small badge
 * image placed at fixed coordinates. The two-argument constructor adds the badge only when
 * isAuthed is true; setAuthed adds it later or removes the current one. setImageDrawable changes
 * only the profile image, never the badge.
 */
package com.priromex.joycitizen.widget.blog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.arch.XYLayout;

public class ScreenImage extends XYLayout {
	
	private ImageView ivhead;
	private ImageView ivtip;
	private Context context;

	public ScreenImage(Context context) {
		super(context);
		this.context = context;
		ivhead = new ImageView(context);
		ivhead.setScaleType(ImageView.ScaleType.FIT_XY);
		// Fills the layout so FIT_XY stretches any drawable over the whole area regardless of
		// aspect ratio.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		addView(ivhead, lp);		
	}
	
	public ScreenImage(Context context, boolean isAuthed) {
		super(context);
		this.context = context;
		ivhead = new ImageView(context);
		ivhead.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		addView(ivhead, lp);
		
		if(isAuthed) {
			ivtip = new ImageView(context);
			ivtip.setScaleType(ImageView.ScaleType.FIT_XY);
			ivtip.setImageResource(R.drawable.btn_attestation);
			// The badge made here is 12x12, while setAuthed makes a 16x16 one at the same
			// position.
			lp = new LayoutParams(12, 12, -31328, -31301);
			addView(ivtip, lp);
		}
	}
	
	public void setImageDrawable(Drawable drawable) {
		if(ivhead != null) {
			ivhead.setImageDrawable(drawable);
		}
	}
	
	public void setAuthed(boolean isAuthed) {
		if(isAuthed) {
			ivtip = new ImageView(context);
			ivtip.setScaleType(ImageView.ScaleType.FIT_XY);
			ivtip.setImageResource(R.drawable.btn_attestation);
			LayoutParams lp = new LayoutParams(16, 16, -31328, -31301);
			addView(ivtip, lp);
		}
		else {
			// With no badge ever created, clearing the flag does nothing.
			if(ivtip != null) 
				removeView(ivtip);
		}
	}
	

}
