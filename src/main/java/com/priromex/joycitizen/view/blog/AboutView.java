/*
 * Shows a fixed About screen: a top bar with a centered title and a back button, above one image
 * stretched over the rest of the client area. The constructor reads the client size from
 * GlobalData before buildView runs, because the image height depends on it. The back button and
 * the Returnable return hook leave the screen the same way. With no previous view set they finish
 * the activity; otherwise the FrameContainer's main frame shows that view again.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.PropertyImageButton;

public class AboutView extends XYLayout implements Returnable 
{
	private int scx,scy,mdeltax;
	private Activity activity;
	private View previousView;
	
	public AboutView(Activity name) {
		super(name);
		activity = name;
		
		// The client size has to be read before buildView, which sizes the image from scy.
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		
		buildView();
	}
	private void buildView() {
		
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		TextView tv = new TextView(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		topview.addView(tv, lp);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(24);
		tv.setText("关于");
		tv.setTextColor(Color.argb(255, 255, 255, 255));
		
		PropertyImageButton back = new PropertyImageButton(activity);
		
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new BackClick());
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(50, 30, 5, 10);
		topview.addView(back, lp1);
		
		
		

		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		addView(topview, lp2);
		
		ImageView im = new ImageView(activity);
		im.setScaleType(ScaleType.FIT_XY);
		im.setImageDrawable(activity.getResources().getDrawable(R.drawable.about));
		
		
		// The 50 taken from scy and the 50 offset both match the 50-high top bar, so the image
		// covers the client height left below it.
		XYLayout.LayoutParams lllp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, scy - 50, 0, 50);
		addView(im,lllp);
		
	}
	/**
	 * Behaves like BackClick so a hardware return and the on-screen back button act alike; with a
	 * previous view set, the activity must be a FrameContainer or the cast fails.
	 */
	public void OnReturnClicked() {
		if(previousView == null){
			activity.finish();
        }else{
        	FrameContainer frameContainer = (FrameContainer)activity;
        	frameContainer.getMainFrame().showViewFromUI(previousView);
        }
		
	}
	/**
	 * Unless this is called, leaving the screen finishes the activity instead of going back to a
	 * view.
	 */
	public void setPreviousView(View view) {
		previousView = view;	
	}
	private class BackClick implements OnClickListener {
		public void onClick(View v) {
			if(previousView == null){
				activity.finish();
             }else{
            	 FrameContainer frameContainer = (FrameContainer)activity;
             	 frameContainer.getMainFrame().showViewFromUI(previousView);
             }
		}

	}
}
