/*
 * Verifies the bound Weibo account as a background task. doInBackground sends
 * account/verify_credentials and, on success, stores the user, its avatar, id and screen name in
 * GlobalData. onPostExecute then either shows the next view through the FrameContainer activity or
 * shows a toast. onCanceled sets the cancel flag and cancels the in-flight request, so both later
 * steps turn into no-ops.
 */
package com.priromex.joycitizen.common.sinaapi;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.TaskListener;

public class GetSinaUserProcessor implements TaskListener{
	
	private View nextView;
	/**
	 * The raw return of sendCommand; verified is the value the UI step acts on.
	 */
	private boolean cmdcompleted;
	/**
	 * Set only when the call completes without a server error, so each run starts from false.
	 */
	private boolean verified;
	private boolean isCanceled;
	private WeiboRequest request;
	private Activity activity;
	
	public GetSinaUserProcessor(Activity activity,View view){
		this.activity=activity;
		this.nextView = view;
	}
	
	public void doInBackground() {
		if(!isCanceled){
			WeiboCommand weiboCommand = new WeiboCommand();
			weiboCommand.setAction("account/verify_credentials");
			UserInfo user = new UserInfo();
			// Kept in a field so onCanceled can cancel it from another thread while sendCommand is
			// running.
			request = new WeiboRequest();
			cmdcompleted = request.sendCommand(weiboCommand,user);
			if(cmdcompleted && !user.isError())
			{
				// The user is published to GlobalData before its avatar is loaded, so readers may
				// see it briefly without an image.
				GlobalData.getInstance().setSinaUserInfo(user);
				String photourl = user.getProfile_image_url();
				if(photourl!=null && photourl.trim().length()>0){
					Drawable headimg = Util.getDrawableFromUrl(photourl);
					user.setDw_profile_image(headimg);
				}
				GlobalData.getInstance().setBindUid(user.getId());
				GlobalData.getInstance().setBindNickName(user.getScreen_name());
				GlobalData.getInstance().setHasGotSinaUser(true);
				verified = true;
			}
		}
	}

	public void onPostExecute() {
		if(!isCanceled){
			
			// Uses the outcome of this run only, not the global flag from earlier runs.
			if(verified){
				// A null next view means the task was started only to verify, so success is shown
				// as a toast.
				if(nextView==null){
					Toast.makeText(activity,"验证新浪微博帐号成功", Toast.LENGTH_LONG).show();
				}
				else{
					// The activity must be a FrameContainer here; any other activity causes a
					// ClassCastException.
					FrameContainer frameContainer = (FrameContainer)activity;
					frameContainer.getMainFrame().showViewFromUI(nextView);
				}
			}
			else{
				Toast.makeText(activity,"验证新浪微博帐号失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onCanceled() {
		this.isCanceled = true;
		// The request is null if cancellation comes before doInBackground has created it; the
		// cancel flag alone then stops the run.
		if(this.request!=null){
			this.request.cancel();
		}
	}

}
