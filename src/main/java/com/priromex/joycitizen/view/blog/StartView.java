/*
 * Shows the start drawable over the whole view and handles the return key. Return goes to the
 * previous view if one was set, otherwise to the app's home page, and otherwise finishes the app
 * and exits the process.
 */
package com.priromex.joycitizen.view.blog;

import android.view.View;
import android.widget.ImageView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;

public class StartView extends XYLayout implements Returnable {
    private View previousView ;
    private int scx,scy,mdeltax ;
    private AppInstance appInstance;

    public StartView(AppInstance appInstance) {
        super(appInstance);
        this.appInstance = appInstance ;
        scx = GlobalData.getClientWidth() ;
        scy = GlobalData.getClientHeight() ;
        mdeltax = scx - 240 ;
        buildView() ;
    }

    private void buildView() {
    	ImageView im = new ImageView(appInstance);
        // FIT_XY stretches the image to fill the view whatever its aspect ratio.
        im.setScaleType(ImageView.ScaleType.FIT_XY);
        im.setImageDrawable(appInstance.getResources().getDrawable(R.drawable.start));
        LayoutParams lllp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0) ;
        this.addView(im,lllp) ;
    }

	@Override
	public void OnReturnClicked() {
		if (previousView == null) {
			// With no previous view and no home page there is nowhere to return to, so the
			// activity is finished and System.exit(0) ends the process as well.
			if (appInstance.getHomePage() == null) {
				appInstance.finish();
		        System.exit(0); 
			} else {
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			}
		} else {
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view ;
	}
}
