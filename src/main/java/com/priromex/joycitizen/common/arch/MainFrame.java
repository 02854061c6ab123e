/*
 * Hosts the app's main screen as a ViewFlipper that keeps one current view, tracked in curView,
 * and swaps it for another. showViewFromUI first sets the Activity's orientation for the incoming
 * view. It then adds the new view and flips to it, using any animations given to setAnimation.
 * Last, it tells the old view it is leaving and removes it. showViewFromBackground does the same
 * swap through post, so it can be called off the UI thread.
 */
package com.priromex.joycitizen.common.arch;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.priromex.joycitizen.view.blog.LoginView;
import com.priromex.joycitizen.view.blog.RegisterView;
import com.priromex.joycitizen.view.blog.SendBlogView;

public class MainFrame extends ViewFlipper {
	
	private Activity appInstance;

	public MainFrame(Activity appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
	}
	
	private View curView;

	/**
	 * 切换主视图, 运行于UI线程
	 * 
	 * @param view
	 */
	public void showViewFromUI(View view) {
		
		// Login, SendBlog and Register views leave rotation free (unspecified), and every other
		// view forces portrait; a null view leaves the orientation unchanged.
		if(view != null)
		{
			boolean needLandscape = false;
			if(!(view instanceof LoginView) && !(view instanceof SendBlogView) && !(view instanceof RegisterView))
			{
				needLandscape = false;
			}else
			{
				needLandscape = true;
			}
			
			if(needLandscape)
			{
				if(appInstance.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
					appInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}else
			{
				if(appInstance.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					appInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		if (curView != view) {
			if (curView != null) {
				// When a current view exists, the new view is added as a second child and showNext
				// flips to it; an AsyncLoadView gets onShow after it is attached but before the
				// flip.
				if (view instanceof AsyncLoadView) {
					AsyncLoadView al = (AsyncLoadView) view;
					
					addView(view);
					
					al.onShow();
					
					showNext();
				} else {
					addView(view);
					
					showNext();
				}
				
				// 调用释放函数
				if(curView instanceof Showable)
				{
					Showable showable = (Showable) curView;
					showable.onUnShow();
				}

				removeView(curView);				
				curView = view;
			} else {
				// For the first view no flip is needed, because a lone child is the one displayed;
				// here onShow runs before addView.
				curView = view;
				
				if (view instanceof AsyncLoadView) {
					AsyncLoadView al = (AsyncLoadView) view;
					al.onShow();
					addView(view);
				} else {
					addView(view);
				}
			}
		}
	}

	/**
	 * 切换主视图, 运行于UI线程, post型
	 * 
	 * @param view
	 */
	public void showViewFromBackground(final View view) {
		final View tmpView = view;
		if (curView != view) {
			// The curView comparison happens on the calling thread, while the swap runs later on
			// the UI thread; unlike showViewFromUI, this path neither changes orientation nor
			// calls onUnShow.
			post(new Runnable() {
				public void run() {
					if (curView != null) {
						if (tmpView instanceof AsyncLoadView) {
							AsyncLoadView al = (AsyncLoadView) tmpView;

							addView(tmpView);
							
							al.onShow();
							
							showNext();
						} else {
							addView(tmpView);
							
							showNext();
						}
						
						removeView(curView);						
						curView = tmpView;
					} else {
						curView = tmpView;
						if (tmpView instanceof AsyncLoadView) {
							AsyncLoadView al = (AsyncLoadView) tmpView;

							al.onShow();
							addView(tmpView);
						} else {
							addView(tmpView);
						}
					}
				}
			});
		}
	}
	
	public Activity getAppInstance()
	{
		return this.appInstance;
	}
	
	public void setAnimation(Animation inAnimation, Animation outAnimation)
	{
		if (inAnimation != null && outAnimation != null) {
            setInAnimation(inAnimation);

            setOutAnimation(outAnimation);
		}
	}
	

}
