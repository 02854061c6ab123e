/*
 * Shows the portal login screen inside a MainFrame and lets views reach that frame through
 * getMainFrame. It stores the app's private files directory in GlobalData before any view is
 * built. The back key is handled as in GroupBuyMain. If a GroupBuyTodayView is current, the
 * process exits. If the current view is Returnable, the press goes to it. Otherwise nothing
 * happens.
 */
package com.priromex.joycitizen.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.arch.MainFrame;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.view.groupbuy.GroupBuyTodayView;
import com.priromex.joycitizen.view.login.PortalLoginView;

public class LoginActivity extends Activity implements FrameContainer {
	
    private MainFrame mainFrame;  
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 登录信息写入 userbind.info 需要此目录（AppInstance 同样设置）
		GlobalData.appFilesDir=this.getFilesDir();
				
		mainFrame = new MainFrame(this);
		
		setContentView(mainFrame);

		PortalLoginView portalLoginView = new PortalLoginView(this);
		mainFrame.showViewFromUI(portalLoginView);		
	}  
	
	@Override
	public MainFrame getMainFrame() {
		return this.mainFrame;
	}

	@Override
	public void onBackPressed() {
		// 优先由当前View对返回按键做出响应
		View currentView = mainFrame.getCurrentView();
		// This exit path only applies once a GroupBuyTodayView has been shown in this activity's
		// frame. The login view receives back only if it implements Returnable.
		if (currentView instanceof GroupBuyTodayView) {
			Trace.close();
			finish();
			System.exit(0);
		} else if (currentView instanceof Returnable) {
			Returnable r = (Returnable) currentView;
			r.OnReturnClicked();
		}
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back key
			// 优先由当前View对返回按键做出响应
			View currentView = mainFrame.getCurrentView();
			if (currentView instanceof GroupBuyTodayView) {
				Trace.close();
				finish();
				System.exit(0);
			} else if (currentView instanceof Returnable) {
				Returnable r = (Returnable) currentView;
				r.OnReturnClicked();
			}
			// The back key is reported as handled even when the current view ignores it.
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

	}
}
