/*
 * Builds a login screen, with a top bar of cancel, title and login buttons above a scrolling form
 * of username and masked password fields, and checks the entered account against the Weibo API in
 * a background task. A login tap registers a ManagedTask under the key "login" in the view's
 * TaskManager. Its CommandProcessor sends verify_my_account into a fresh UserInfo held in
 * logininfo, then on the UI side either shows an error toast or saves the credentials, records the
 * user in GlobalData and opens BindUserFirstPageView as the new home page. Cancel and the return
 * key go back to previousView or the home page, or end the app when neither exists. The static
 * verified* fields keep the last account that passed verification, so a failed attempt can put it
 * back.
 */
package com.priromex.joycitizen.view.blog;

import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.ConfigData;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class LoginView extends XYLayout implements Returnable {
	private boolean loginsucces=true;
	
	/**
	 * Both editors are read twice, once in doInBackground to send the credentials and again in
	 * onPostExecute to save them to config.
	 */
	private EditText usernameeditor;
	private EditText psweditor;
	
	/**
	 * Written on the background side and read in onPostExecute; it stays null until the first
	 * login attempt runs.
	 */
	private UserInfo logininfo;
	
	private AppInstance appInstance;
	private View previousView;
	/**
	 * Tracks the single "login" task; whether it has finished decides if a return press cancels it
	 * or leaves the screen.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * Static, so all LoginView instances share them. They are set only after a successful
	 * verification and restored to WeiboRequest when a later attempt fails.
	 */
	private static String verifiedUser, verifiedPsw, verifiedUid;
	private int scx,scy;
	
	/**
	 * The background is set before buildView, so the child views are laid out over it.
	 */
	public LoginView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance=appInstance;
		
		scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable()); 
		
		buildView();
	}
	
	private void buildView(){
		LinearLayout topview=new LinearLayout(appInstance);
		// The top bar is 50 high. The scroll view below is placed with the same offset of 50, so
		// the form starts just under the bar.
		LayoutParams lp=new LayoutParams(-1, 50, 0, 0);
		this.addView(topview, lp);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(5, 0, 5, 0);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));
		PropertyTextButton cancel=new PropertyTextButton(appInstance);
		cancel.setText("取消");
		cancel.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(50, 30);
		topview.addView(cancel, lllp);
		cancel.setOnClickListener(new CancelClick());
		
		TextView title=new TextView(appInstance);
		// Weight 1 gives the title all the width left between the two fixed 50x30 buttons, which
		// keeps it centred between them.
		lllp=new LinearLayout.LayoutParams(-2, -1, 1);
		topview.addView(title, lllp);
		title.setText("上海滩");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		PropertyTextButton login=new PropertyTextButton(appInstance);
		lllp=new LinearLayout.LayoutParams(50, 30);
		topview.addView(login, lllp);
		login.setText("登录");
		login.setPadding(0, 0, 0, 0);
		login.setOnClickListener(new LoginClick());
		
		ScrollView mainsc=new ScrollView(appInstance); 
		LayoutParams lp1=new LayoutParams(-1, -1, 0, 50);
		this.addView(mainsc, lp1);
		mainsc.setSmoothScrollingEnabled(true); 
		mainsc.setVerticalScrollBarEnabled(false); 
		LinearLayout maincnt=new LinearLayout(appInstance);  
		ViewGroup.LayoutParams slp=new ViewGroup.LayoutParams(-1, -1);  
		mainsc.addView(maincnt, slp);
		maincnt.setPadding(20, 0, 20, 0);   
		
		LinearLayout belowview=new LinearLayout(appInstance);
		LayoutParams lp2=new LayoutParams(-1, -1, 0, 50);
		maincnt.addView(belowview, lp2);
		belowview.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout belowupview=new LinearLayout(appInstance);
		lllp=new LinearLayout.LayoutParams(-1, -2);
		belowview.addView(belowupview, lllp);
		belowupview.setGravity(Gravity.CENTER);
		belowupview.setOrientation(LinearLayout.VERTICAL);
		TextView logintitle=new TextView(appInstance);
		lllp=new LinearLayout.LayoutParams(-1,-2);
		belowupview.addView(logintitle, lllp);
		logintitle.setText("登录");
		logintitle.setGravity(Gravity.CENTER_VERTICAL);  
		logintitle.setTextSize(16);
		logintitle.setTextColor(Color.argb(255, 86, 169, 199));
		logintitle.setPadding(0, 10, 0, 10);
		
		LinearLayout userpswview=new LinearLayout(appInstance);
		lllp=new LinearLayout.LayoutParams(-1,-2);
		belowupview.addView(userpswview, lllp);
		userpswview.setOrientation(LinearLayout.VERTICAL);
		// The semi-transparent rounded panel holds both rows; the editors get transparent
		// backgrounds so they blend into it.
		userpswview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255)));
		
		LinearLayout userview=new LinearLayout(appInstance);
		lllp=new LinearLayout.LayoutParams(-1,-2);
		userpswview.addView(userview, lllp);
		userview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView username=new TextView(appInstance);
		lllp=new LinearLayout.LayoutParams(60,-2);
		userview.addView(username, lllp);
		username.setText("用户名:");
		username.setGravity(Gravity.CENTER_VERTICAL);
		username.setPadding(5, 0, 0, 0);
		usernameeditor=new EditText(appInstance);
		lllp=new LinearLayout.LayoutParams(-1,-2);
		userview.addView(usernameeditor, lllp);
		usernameeditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		View line=new View(appInstance);
		lllp=new LinearLayout.LayoutParams(-1, 1);
		userpswview.addView(line, lllp); 
		line.setBackgroundResource(R.drawable.line);
		
		LinearLayout pswview=new LinearLayout(appInstance);
		lllp=new LinearLayout.LayoutParams(-1,-2);
		userpswview.addView(pswview, lllp);
		pswview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView pswtitle=new TextView(appInstance);
		lllp=new LinearLayout.LayoutParams(60,-2);
		pswview.addView(pswtitle, lllp);
		pswtitle.setText("密码:");
		pswtitle.setGravity(Gravity.CENTER_VERTICAL);
		pswtitle.setPadding(5, 0, 0, 0);
		psweditor=new EditText(appInstance);
		// Masks typed characters, but getText still returns the plain text that is sent and saved.
		psweditor.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
		lllp=new LinearLayout.LayoutParams(-1,-2);
		pswview.addView(psweditor, lllp);
		psweditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		TextView link=new TextView(appInstance);
		lllp=new LinearLayout.LayoutParams(-1,-2);
		// GONE keeps the registration hint out of the layout entirely, so it takes no space in the
		// form.
		link.setVisibility(View.GONE);
		belowupview.addView(link, lllp);
		link.setGravity(Gravity.CENTER);
		link.setText("注册新用户请访问：http://t.portal.example");
		link.setPadding(0, 20, 0, 0);
	}
	
	/**
	 * Works in two steps. If a login is still running, the first press only cancels it. A later
	 * press leaves to previousView, or to the home page, and finish plus System.exit ends the
	 * process when no home page is set.
	 */
	public void OnReturnClicked(){
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			if(previousView==null){
				if(appInstance.getHomePage()==null){
					appInstance.finish(); 
					System.exit(0);
				}
				else{
					appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
				}
			}else{
				// hide the soft keyboard before leaving
				InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	/**
	 * A null view makes back navigation fall back to the home page, or exit the app.
	 */
	public void setPreviousView(View view) {
		this.previousView=view;
	}
	
	/**
	 * Unlike OnReturnClicked, this cancels any running task and leaves in the same tap, without
	 * hiding the keyboard.
	 */
	private class CancelClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			if(previousView==null){
				if(appInstance.getHomePage()==null){
					appInstance.finish(); 
					System.exit(0);
				}
				else{
					appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
				}
			}
			else{
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	private class LoginClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			ManagedTask oldtask = opm.getTask("login");
			// A new login starts only when no "login" task exists or the last one was cancelled or
			// has finished. Taps made while a login runs are ignored.
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				// hide the soft keyboard while logging in
				InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				ManagedTask task = new ManagedTask(appInstance,opm);
				// Passes this view as the progress container, so the task's progress display
				// appears over the login screen.
				task.setProgressContainer(LoginView.this);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("login", task);
			}
		}
	}
	
	/**
	 * isCanceled is set from onCanceled and checked in onPostExecute, so a cancelled login neither
	 * toasts nor navigates.
	 */
	private class CommandProcessor implements TaskListener{
		private boolean isCanceled;
		@Override
		public void doInBackground() {
			// 用新浪帐号和密码登录，验证帐号并取得用户资料
			WeiboRequest.setUserIdPassword(usernameeditor.getText().toString(), psweditor.getText().toString());
			WeiboCommand command = new WeiboCommand();
			command.setAction(WeiboCommand.verify_my_account);
			// A fresh UserInfo is made before sending, so after this point onPostExecute never
			// sees null and cannot read a previous attempt's result.
			logininfo = new UserInfo();
			new WeiboRequest().sendCommand(command, logininfo);
			// 登录失败时不保留错误的帐号；上次在此验证的帐号仍是绑定帐号时恢复它，其余请求照旧
			if (logininfo.isError()) {
				boolean keep = verifiedUid != null && verifiedUid.equals(GlobalData.getInstance().getBindUid());
				// Example: account A passed here earlier and is still the bound uid; if a wrong
				// password is then tried, A's name and password are set back. If the bound uid is
				// another account, both are set to null.
				WeiboRequest.setUserIdPassword(keep ? verifiedUser : null, keep ? verifiedPsw : null);
			} else {
				// The verified* fields are updated only on success, which makes them the fallback
				// for the next failed attempt.
				verifiedUser = usernameeditor.getText().toString();
				verifiedPsw = psweditor.getText().toString();
				verifiedUid = logininfo.getId();
			}
		}
		@Override
		public void onPostExecute() {
			if(!isCanceled){
				if(logininfo!=null){
					if(logininfo.isError()){
						String prompt="登录失败";
						// The generic failure text is replaced only when the server supplied a
						// prompt.
						if(logininfo.getErrorInfo().getErrorPrompt()!=null){
							prompt=logininfo.getErrorInfo().getErrorPrompt();
						}
						Toast.makeText(appInstance, prompt, Toast.LENGTH_SHORT).show();
					}else{
						// These keys persist the login. "binduser_has_logedin" set to "true" is
						// the flag that LookView checks before opening a post or a user.
						ConfigData.getInstance().setConfig("register_username", usernameeditor.getText().toString());
						ConfigData.getInstance().setConfig("register_password", psweditor.getText().toString()); 
						ConfigData.getInstance().setConfig("binduser_has_logedin", "true");
						GlobalData.getInstance().setSinaUserInfo(logininfo);
						GlobalData.getInstance().setBindUid(logininfo.getId());

						// hide the soft keyboard before showing the next page
						InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
						// The first page becomes the home page, so a later return from here with
						// no previousView lands on it; its back target is this login view.
						BindUserFirstPageView firstPage=new BindUserFirstPageView(appInstance);
						appInstance.setHomePage(firstPage);
						firstPage.setPreviousView(LoginView.this);  
						appInstance.getMainFrame().showViewFromUI(firstPage); 
					}
				}else{
					Toast.makeText(appInstance, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		public void onCanceled() {
			isCanceled=true;
		}
	}
}
