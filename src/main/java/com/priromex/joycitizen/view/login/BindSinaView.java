/*
 * Drives the Sina Weibo binding screen as three chained tasks run through one TaskManager. Showing
 * the view fetches an OAuth request token and loads its authorize page into the embedded
 * SinaOAuthView. That web view later calls bind with the pincode it reads from the page. Binding
 * trades the stored request token and pincode for an access token and sends it to the JoyUser
 * BindSina SOAP action. On success it starts a credential check that saves the Sina user into
 * GlobalData, and each step ends by switching to nextView or previousView through the
 * FrameContainer's main frame or by showing a toast.
 */
package com.priromex.joycitizen.view.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.sinaapi.AccessToken;
import com.priromex.joycitizen.common.sinaapi.RequestToken;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;

public class BindSinaView extends LinearLayout implements Returnable,AsyncLoadView{
	private Activity activity;
	/**
	 * previousView must be set before any failure path can navigate back; every navigation casts
	 * activity to FrameContainer.
	 */
	private View previousView;
	private View nextView;
	private SinaOAuthView webview;
	/**
	 * Written by the request-token task and read by the bind task, so bind depends on onShow's
	 * task having filled it first.
	 */
	private RequestToken requestToken;
	private String pincode;
	/**
	 * Keys tasks by name ("getRequestToken", "bindsina", "getsinauser") so each step can tell
	 * whether its previous run is still pending.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * Fills the space under the tip and hosts both the web view and the progress display of every
	 * task.
	 */
	private XYLayout pgcontainer;
	public BindSinaView(Activity activity) {
		super(activity);
		this.activity=activity;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.argb(255, 220, 220, 220));
		this.setOrientation(LinearLayout.VERTICAL);
		buildView();	
	}
	
	private void buildView(){
		//提示：请在下面新浪的网页中输入新浪微博帐号，并点击网页中的连接按钮，绑定微博
		TextView tipview=new TextView(this.activity);
		// The tip row is a fixed 40 pixels high, while the container added below gets weight 1 and
		// takes all remaining height.
		LinearLayout.LayoutParams tvparams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40);
		this.addView(tipview,tvparams);
		tipview.setGravity(Gravity.CENTER);
		tipview.setText("请在下面新浪的网页中输入新浪微博帐号，并点击网页中的连接按钮，绑定微博");
		tipview.setTextColor(Color.argb(255, 30, 30, 30));
		
		pgcontainer=new XYLayout(this.activity);
		LinearLayout.LayoutParams pgparams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		this.addView(pgcontainer,pgparams);
		
		webview=new SinaOAuthView(this.activity,this);
		XYLayout.LayoutParams webparams=new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0,0);
		pgcontainer.addView(webview, webparams);
	}
	
	public void setBindForwardView(View bindForwardView) {
		this.nextView = bindForwardView;
	}
	
	/**
	 * Called from SinaOAuthView with the six-digit pincode. The pincode field is stored even when
	 * a previous bind task is still pending, but a new task is queued only when none exists or the
	 * last one was cancelled or finished, so repeated callbacks don't start parallel binds.
	 */
	public void bind(String pincode){
		this.pincode=pincode;
		
		ManagedTask oldtask= this.opm.getTask("bindsina");
		if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
		InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any open keyboard before the task's progress appears in pgcontainer.
		imm.hideSoftInputFromWindow(this.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		ManagedTask task=new ManagedTask(this.activity,opm);
		task.setProgressContainer(pgcontainer);
		task.setTaskListener(new BindProcessor());
		this.opm.addOperationTask("bindsina", task);
		}
	}
	/**
	 * Used by SinaOAuthView when authorization fails. While no blog is bound yet, the cached
	 * request token is cleared before leaving; then the keyboard is hidden and previousView is
	 * shown.
	 */
	public void returnPreView(){
		if(GlobalData.getInstance().hasBindBlog()==false) WeiboRequest.clearRequestToken();
		
		InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		FrameContainer fc=(FrameContainer)activity;
		fc.getMainFrame().showViewFromUI(this.previousView);
	}
	
	/**
	 * Runs the same steps as returnPreView when the return control is pressed.
	 */
	public void OnReturnClicked(){
		if(GlobalData.getInstance().hasBindBlog()==false) WeiboRequest.clearRequestToken();
		
		InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		FrameContainer fc=(FrameContainer)activity;
		fc.getMainFrame().showViewFromUI(this.previousView);
	}

	public void setPreviousView(View view) {
		this.previousView = view;
	}
	
	@Override
	public void onShow(){
		// Entry point of the flow: queues the request-token task unless one is already pending, so
		// showing the view twice doesn't fetch two tokens at once.
		ManagedTask oldtask= this.opm.getTask("getRequestToken");
		if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
		InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		ManagedTask task=new ManagedTask(this.activity,opm);
		task.setProgressContainer(pgcontainer);
		task.setTaskListener(new GetRequestTokenProcessor());
		this.opm.addOperationTask("getRequestToken", task);
		}
	}

	/**
	 * Second step: exchanges the request token and pincode for an access token, then registers it
	 * with the JoyUser service.
	 */
	private class BindProcessor implements TaskListener{
		private boolean isCanceled;
		private boolean cmdcompleted;
		private boolean bindresult=false;
		private AccessToken accessToken;
		private WeiboRequest weiborequest;
		private SoapRequest request ;
		private Response resp;
		@Override
		public void doInBackground() {
			if(isCanceled) return;
			
			accessToken=new AccessToken();
			weiborequest=new WeiboRequest();
			// A failed call or an error token leaves bindresult false, which onPostExecute reports
			// as a failed bind.
			cmdcompleted=weiborequest.getOAuthAccessToken(requestToken,pincode,accessToken);
			if(cmdcompleted==false) return;
			if(accessToken.isError()) return;
			//绑定微博
			Command command =new Command();
			command.setCommandUrl(Util.getUrlBase()+"JoyUser.asmx");
			command.setAction("BindSina");
			// Links the app's own user id to the Sina token pair and the Sina user id.
			command.addParameter("UserID", GlobalData.getInstance().getJoycitizenUserId());
			command.addParameter("token", accessToken.getToken());
			command.addParameter("tokensercet", accessToken.getTokenSecret());
			command.addParameter("_id", accessToken.getUserId());
			
			request =new SoapRequest();
		    resp= request.sendCommand(command);
		    
		    if(resp.isSuccess()==false) return;
		    String sbindresult[]=resp.getDomHelper().getSimpleValue("BindSinaResult");
		    // Only a first BindSinaResult value of "true" in any letter case counts as bound; a
		    // missing value or "false" leaves bindresult false.
		    if(sbindresult!=null&&sbindresult[0].equalsIgnoreCase("true")) bindresult=true;
		}

		@Override
		public void onPostExecute() {
			if(isCanceled) return;
			if(bindresult){
				// The flag is set before credentials are verified, so returnPreView no longer
				// clears the request token even if the later check fails.
				GlobalData.getInstance().setHasBindBlog(true);
				
				Toast.makeText(activity, "绑定新浪微博成功，开始验证新浪微博帐号", Toast.LENGTH_LONG).show();
				//不需要 IID PASSWORD，直接获取用户信息
				ManagedTask oldtask= opm.getTask("getsinauser");
				if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
				ManagedTask task=new ManagedTask(activity,opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new GetSinaUserProcessor());
				opm.addOperationTask("getsinauser", task);
				}
			} else{
				Toast.makeText(activity, "绑定新浪微博失败 ", Toast.LENGTH_LONG).show();
				if(previousView!=null){
					FrameContainer fc=(FrameContainer)activity;
					fc.getMainFrame().showViewFromUI(previousView);
				}
			}	
		}

		@Override
		public void onCanceled() {
			// The flag stops onPostExecute from acting, and both requests are cancelled if they
			// were created.
			isCanceled=true;
			if(request!=null) request.cancel();
			if(weiborequest!=null) weiborequest.cancel();
		}
		
	}
	
	/**
	 * First step: fetches a request token into the shared requestToken field; getresult becomes
	 * true only when the call completed without an error token.
	 */
	private class GetRequestTokenProcessor implements TaskListener{
		private boolean isCanceled;
		private boolean cmdcompleted;
		private boolean getresult=false;
		private WeiboRequest weiborequest;
		@Override
		public void doInBackground() {
			if(isCanceled) return;
			
			requestToken=new RequestToken();
			weiborequest=new WeiboRequest();
			cmdcompleted=weiborequest.getOAuthRequestToken(requestToken);
			if(cmdcompleted==false) return;
			if(requestToken.isError()) return;
			
			getresult=true;
		}

		@Override
		public void onPostExecute() {	
			// A cancelled fetch is reported the same way as a failed one: a toast and a return to
			// previousView, if set.
			if(isCanceled==false){
				//load sina weibo oauth page
				if(getresult){

					webview.setFocusableInTouchMode(true);
					webview.setFocusable(true);
					webview.setClickable(true);
					// The authorize URL passes through SinaOAuthView.loadUrl, which records it as
					// the page to reload on retries.
					webview.loadUrl(weiborequest.getOAuthAuthorizeURL(requestToken));
					webview.requestFocusFromTouch();
				} else{
					//お仕舞い
					Toast.makeText(activity, "绑定新浪微博失败，获取Request Token失败", Toast.LENGTH_LONG).show();
					if(previousView!=null){
						FrameContainer fc=(FrameContainer)activity;
						fc.getMainFrame().showViewFromUI(previousView);
					}
				}
			} else{
				//お仕舞い
				Toast.makeText(activity, "绑定新浪微博失败，获取Request Token失败", Toast.LENGTH_LONG).show();
				if(previousView!=null){
					FrameContainer fc=(FrameContainer)activity;
					fc.getMainFrame().showViewFromUI(previousView);
				}
			}
		}

		@Override
		public void onCanceled() {
			isCanceled=true;
			if(weiborequest!=null) weiborequest.cancel();
		}
	}
	
	/**
	 * Third step: verifies the new binding by reading the account's credentials and saving them
	 * into GlobalData.
	 */
	private class GetSinaUserProcessor implements TaskListener{
		private boolean isCanceled;
		private boolean cmdcompleted;
		private boolean verified;
		private WeiboRequest request;
		public GetSinaUserProcessor() {
		}
		@Override
		public void doInBackground() {
			if(isCanceled) return;
			WeiboCommand weiboCommand=new WeiboCommand();
			weiboCommand.setAction("account/verify_credentials");
			
			UserInfo user=new UserInfo();
			request=new WeiboRequest();
			cmdcompleted=request.sendCommand(weiboCommand, user);
			if(cmdcompleted==false) return;
			if(user.isError()) return;
			GlobalData.getInstance().setSinaUserInfo(user);
			String photourl=user.getProfile_image_url();
			// The avatar is downloaded only for a non-blank URL; otherwise the drawable stays
			// unset.
			if(photourl!=null&&photourl.trim().length()>0){
				Drawable headimg=Util.getDrawableFromUrl(photourl);
				user.setDw_profile_image(headimg);
			}
			//设置绑定标志，标志通过OAuth验证
			GlobalData.getInstance().setBindUid(user.getId());
			GlobalData.getInstance().setBindNickName(user.getScreen_name());
			GlobalData.getInstance().setHasGotSinaUser(true);
			// verified is set only after every step above succeeded; any early return leaves it
			// false.
			verified=true;
		}

		@Override
		public void onPostExecute(){
			if(isCanceled) return;
			if(verified){				
				// nextView comes from setBindForwardView; without it the code falls back to
				// previousView, and with neither set the screen stays.
				if(nextView!=null){
					FrameContainer fc=(FrameContainer)activity;
					fc.getMainFrame().showViewFromUI(nextView);
				} else{
					//如果有其他变绑定微博的view实例，请补充此处代码，以便当绑定成功后回到该view界面
					if(previousView!=null){
						FrameContainer fc=(FrameContainer)activity;
						fc.getMainFrame().showViewFromUI(previousView);
					}
				}
			} else{
				// On failure the view stays open, and hasBindBlog remains true from the bind step.
				Toast.makeText(activity, "验证新浪微博帐号失败", Toast.LENGTH_LONG).show();
			}		
		}

		@Override
		public void onCanceled() {
			isCanceled=true;
			if(request!=null) request.cancel();
		}
		
	}
}
