/*
 * Builds a login screen with register, login and help pages, sends the matching SOAP calls and,
 * after a successful login, moves on to another view. Two tab buttons swap which page sits inside
 * a scrollable frame, and that frame lives inside an XYLayout that each background task uses as
 * its progress container. A button click starts a ManagedTask under a fixed key in a shared
 * TaskManager, so a second click while that task runs does nothing. The task's listener reads the
 * editors, sends the request, and stores the result in GlobalData on success. Login then either
 * starts a Weibo credential check, opens a binding view, or shows loginForwardView or
 * previousView, depending on needBindBlog and whether the server returned a token.
 */
package com.priromex.joycitizen.view.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.drawable.TwoColorRectDrawable;
import com.priromex.joycitizen.common.drawable.UpCornerFourColorRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.common.widget.TabButton;

/**
 * Screen object placed into the activity's main frame. As a Returnable it gets a previous view to
 * go back to, and handles the back action through OnReturnClicked. Callers should set
 * previousView, loginForwardView and needBindBlog before a login finishes, because the login
 * result reads all three.
 */
public class PortalLoginView extends LinearLayout implements Returnable {
	
	private TabButton registertag;
	private TabButton logintag;
	/**
	 * Each of the three page roots is built once in buildView and reused. The show methods
	 * re-attach one of them to frame each time, so their editors keep their text across tab
	 * switches.
	 */
	private LinearLayout loginView;
	private LinearLayout registerView;
	private LinearLayout helpView;
	private FrameLayout frame;

	private Activity activity;
	private EditText regemaileditor;
	private EditText regpsweditor;
	private EditText surepsweditor;
	private EditText nickeditor;
	private EditText loginemaileditor;
	private EditText loginpsweditor;

	/**
	 * One TaskManager is shared by every task on this screen. Tasks are stored under the keys
	 * "register", "login" and "getsinauser", and those keys are what the click handlers check to
	 * stop duplicate requests.
	 */
	private TaskManager opm = new TaskManager();

	/**
	 * Holds the scroll view at offset 0,0. It is also passed to every ManagedTask as its progress
	 * container, so progress is shown over the form area rather than over the title and tab bars.
	 */
	private XYLayout pgcontainer;
	/**
	 * Target for going back. If it is null, OnReturnClicked finishes the activity, and a
	 * successful login with no loginForwardView shows no view at all.
	 */
	private View previousView;
	
	//是否需要进行新浪微博的绑定
	private boolean needBindBlog = false;
	
	/**
	 * The activity is kept both as the Context for every child view and as the FrameContainer used
	 * for navigation, so it must be a FrameContainer for the navigation calls below to work.
	 */
	public PortalLoginView(Activity activity) {
		super(activity);
		this.activity = activity; 
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.argb(255, 0xa0, 0xa0, 0xa0));
		buildView();
	}
	
	private void buildView(){
		LinearLayout topview=new LinearLayout(activity);
		// Heights here are raw pixel values. The title bar and the tab bar are 50 each, whatever
		// the screen density.
		LayoutParams lllp=new LayoutParams(LayoutParams.FILL_PARENT,50);
		this.addView(topview,lllp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.joycitytitle));
		
		
		LinearLayout tabview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,50);
		this.addView(tabview,lllp);
		tabview.setBackgroundDrawable(new TwoColorRectDrawable(Color.argb(255, 0xd8, 0xd8, 0xd8),Color.argb(255, 0xba, 0xba, 0xba)));
		// A left padding of 20 and a top padding of 10 push the tabs right and down. The
		// highlighted tab's rounded-top drawable then sits at the bottom edge of the gray bar.
		tabview.setPadding(20, 10, 0, 0);
		
		
		registertag=new TabButton(activity);
		lllp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		tabview.addView(registertag,lllp);
		registertag.setText("注册");
		registertag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		registertag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegisterTab();
			}
		});
		
		View padding=new View(activity);
		lllp=new LayoutParams(10,LayoutParams.FILL_PARENT);
		tabview.addView(padding,lllp);
		logintag=new TabButton(activity);
		lllp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		tabview.addView(logintag,lllp);
		logintag.setText("登录");
		logintag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		logintag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginTab();
			}
		});
		
		LinearLayout frameview=new LinearLayout(activity);
		// Weight 1 with WRAP_CONTENT height lets this row take all the height left after the two
		// 50-pixel bars.
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
		this.addView(frameview,lllp);
		
		pgcontainer=new XYLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		frameview.addView(pgcontainer,lllp);
		
		
		// The scroll view lets the forms scroll when the soft keyboard shrinks the visible area.
		// Its single child is the frame that the tab methods fill.
		ScrollView scv=new ScrollView(activity);
		XYLayout.LayoutParams lp=new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0,0);
		pgcontainer.addView(scv,lp);
		
		
		
		frame=new FrameLayout(activity);
		android.view.ViewGroup.LayoutParams slp=new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scv.addView(frame,slp);
		
		
		
		// All three pages must be built before showLoginTab runs. That method adds loginView to
		// frame, and it would add a null view if the pages were built later.
		buildRegisterView();
		buildLoginView();
		buildHelpView();
		
		
		showLoginTab();
		
	}

	
	
	public void showRegisterTab(){
		// Removing every child first is required. An Android view cannot be added to a second
		// parent, and the page just shown may already be the one attached here.
		frame.removeAllViews();
		android.view.ViewGroup.LayoutParams lp=new android.view.ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(registerView,lp);
		frame.invalidate();
		logintag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Only the active tab gets the rounded-top drawable. The other tab is reset to a
		// transparent color, so exactly one tab looks selected.
		registertag.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 0xbe, 0xbe, 0xbe),Color.argb(255, 0xa0, 0xa0, 0xa0),Color.argb(255, 0xa0, 0xa0, 0xa0),Color.argb(255, 0xa0, 0xa0, 0xa0),0.5f));
	}
	
	public void showLoginTab(){
		frame.removeAllViews();
		android.view.ViewGroup.LayoutParams lp=new android.view.ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(loginView,lp);
		frame.invalidate();
		registertag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		logintag.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 0xbe, 0xbe, 0xbe),Color.argb(255, 0xa0, 0xa0, 0xa0),Color.argb(255, 0xa0, 0xa0, 0xa0),Color.argb(255, 0xa0, 0xa0, 0xa0),0.5f));
	}
	
	/**
	 * Swaps in the help text page and clears the highlight on both tabs, because help is not one
	 * of the two tab buttons.
	 */
	public void showHelpTab(){
		frame.removeAllViews();
		android.view.ViewGroup.LayoutParams lp=new android.view.ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(helpView,lp);
		frame.invalidate();
		registertag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		logintag.setBackgroundColor(Color.argb(0, 0, 0, 0));
	}
	
	
	/**
	 * The value is only read when a login finishes, in LoginProcessor.onPostExecute. Changing it
	 * after that point has no effect on the login already handled.
	 */
	public void setNeedBindBlog(boolean needBindBlog) {
		this.needBindBlog = needBindBlog;
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// 用于创建活动的registerView
	//
	////////////////////////////////////////////////////////////////////////
	private void buildRegisterView(){
		// Page layout: a title, a rounded white box with four label-and-editor rows separated by
		// one-pixel lines, then a spacer and the register button.
		registerView=new LinearLayout(activity);
		registerView.setPadding(10, 10, 10, 10);
		registerView.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvtip=new TextView(activity);
		LayoutParams lllp=new LayoutParams(LayoutParams.FILL_PARENT,25);
		registerView.addView(tvtip,lllp);
		tvtip.setGravity(Gravity.LEFT);
		tvtip.setText("创建帐号");
		tvtip.setTextColor(Color.argb(255, 0, 0, 0));
		
		LinearLayout userpswview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		registerView.addView(userpswview,lllp);
		userpswview.setOrientation(LinearLayout.VERTICAL);
		userpswview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255)));
		
		LinearLayout userview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userpswview.addView(userview,lllp);
		userview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView email=new TextView(activity);
		// Every label column is a fixed 70 pixels wide, so the editors in all rows start at the
		// same x position.
		lllp=new LayoutParams(70,LayoutParams.WRAP_CONTENT);
		userview.addView(email,lllp);
		email.setText("Email:");
		email.setTextColor(Color.argb(255, 0, 0, 0));
		email.setGravity(Gravity.CENTER_VERTICAL);
		email.setPadding(5, 0, 0, 0);
		
		regemaileditor=new EditText(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userview.addView(regemaileditor,lllp);
		regemaileditor.setHint("请填写Email");
		regemaileditor.setHintTextColor(Color.argb(255, 210, 210, 210));
		regemaileditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		View line=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,1);		
		userpswview.addView(line,lllp);
		line.setBackgroundResource(R.drawable.line);
		
		LinearLayout nickview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userpswview.addView(nickview,lllp);
		userview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView nickname=new TextView(activity);
		lllp=new LayoutParams(70,LayoutParams.WRAP_CONTENT);
		nickview.addView(nickname,lllp);
		nickname.setText("昵称:");
		nickname.setTextColor(Color.argb(255, 0, 0, 0));
		nickname.setGravity(Gravity.CENTER_VERTICAL);
		nickname.setPadding(5, 0, 0, 0);
		
		nickeditor=new EditText(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		nickview.addView(nickeditor,lllp);
		nickeditor.setHint("请填写昵称");
		nickeditor.setHintTextColor(Color.argb(255, 210, 210, 210));
		nickeditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		View line1=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,1);
		userpswview.addView(line1,lllp);
		line1.setBackgroundResource(R.drawable.line);
		
		LinearLayout pswview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userpswview.addView(pswview,lllp);
		pswview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView pswtitle=new TextView(activity);
		lllp=new LayoutParams(70,LayoutParams.WRAP_CONTENT);
		pswview.addView(pswtitle,lllp);
		pswtitle.setText("密码:");
		pswtitle.setTextColor(Color.argb(255, 0, 0, 0));
		pswtitle.setGravity(Gravity.CENTER_VERTICAL);
		pswtitle.setPadding(5, 0, 0, 0);
		
		regpsweditor=new EditText(activity);
		// The password transformation only hides the shown characters. getEditableText still
		// returns the plain text that is sent to the server.
		regpsweditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		pswview.addView(regpsweditor,lllp);
		regpsweditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		View line2=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,1);
		userpswview.addView(line2,lllp);
		line2.setBackgroundResource(R.drawable.line);
		
		LinearLayout confirmpswview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userpswview.addView(confirmpswview,lllp);
		confirmpswview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView confirmpswtitle=new TextView(activity);
		lllp=new LayoutParams(70,LayoutParams.WRAP_CONTENT);
		confirmpswview.addView(confirmpswtitle,lllp);
		confirmpswtitle.setTextColor(Color.argb(255, 0, 0, 0));
		confirmpswtitle.setText("确认密码:");
		confirmpswtitle.setGravity(Gravity.CENTER_VERTICAL);
		confirmpswtitle.setPadding(5, 0, 0, 0);
		
		surepsweditor=new EditText(activity);
		surepsweditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		confirmpswview.addView(surepsweditor,lllp);
		surepsweditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		// Spacer of 20 pixels between the input box and the button.
		View padding=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,20);
		registerView.addView(padding,lllp);
		
		PropertyTextButton regcmd=new PropertyTextButton(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,40);
		registerView.addView(regcmd,lllp);
		regcmd.setText("注  册");
		regcmd.setTextColor(Color.argb(255, 0, 0, 0));
		regcmd.setTextSize(19);
		regcmd.setPadding(0, 0, 0, 0);
		regcmd.setBackgroundDrawable(new FourColorRoundRectDrawable(Color.argb(255, 250, 250, 250),Color.argb(255, 210, 210, 210),Color.argb(255, 190, 190, 190),Color.argb(255, 190, 190, 190),0.5f));	
		
		regcmd.setOnClickListener(new RegisterClick());
	}
	
	/**
	 * Checks the fields in a fixed order (email, password, nickname, then that the two passwords
	 * match) and shows one toast for the first problem found. Only when every check passes does it
	 * start the "register" task.
	 */
	private class RegisterClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each field counts as empty when its Editable is null, its string is null, or its
			// length is 0. Whitespace-only input passes this check.
			if(regemaileditor.getText()==null||regemaileditor.getText().toString()==null||regemaileditor.getText().toString().length()==0){
				Toast.makeText(activity, "请填写Email", Toast.LENGTH_LONG).show();
			}
			else if(regpsweditor.getText()==null||regpsweditor.getText().toString()==null||regpsweditor.getText().toString().length()==0){
				Toast.makeText(activity, "请填写Password", Toast.LENGTH_LONG).show();
			}
			else if(nickeditor.getText()==null||nickeditor.getText().toString()==null||nickeditor.getText().toString().length()==0){
				Toast.makeText(activity, "请填写昵称", Toast.LENGTH_LONG).show();
			}
			else if(!regpsweditor.getEditableText().toString().equals(surepsweditor.getEditableText().toString())){
				Toast.makeText(activity, "两次输入密码不同", Toast.LENGTH_SHORT).show();
			}else{
				// If a "register" task exists and is neither cancelled nor finished, the click is
				// dropped silently. This keeps two registrations from running at once.
				ManagedTask oldtask=opm.getTask("register");
				if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
					// The keyboard is hidden before the task starts, so the progress display in
					// pgcontainer is not covered.
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(PortalLoginView.this.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
					
					ManagedTask task=new ManagedTask(activity, opm);
					task.setProgressContainer(pgcontainer);
					task.setTaskListener(new RegisterProcessor());
					opm.addOperationTask("register", task);
				}
			}
		}
	}
	
	/**
	 * Holds the state of one registration run. doInBackground fills the fields and onPostExecute
	 * reads them, so the same instance must be used for both calls.
	 */
	private class RegisterProcessor implements TaskListener {
		private SoapRequest request;
		private Response resp;
		private String email;
		private String password;
		private String displayName;
		/**
		 * Starts as "-1", so a run where the result element is missing ends in the failure branch
		 * with an empty error text.
		 */
		private String userid="-1";
		private String erroInfo="";
		private boolean isCanceled;
		@Override
		public void doInBackground() {
			// If onCanceled ran before this point, nothing is sent, and resp stays null, so
			// onPostExecute shows nothing.
			if (!isCanceled) {
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase()+"JoyUser.asmx");
				command.setAction("RegUser");
				// The editor text is read when the task runs, not when the button was clicked.
				// Edits made in between are what get sent.
				displayName = nickeditor.getEditableText().toString();
				email = regemaileditor.getEditableText().toString();
				password = regpsweditor.getEditableText().toString();
				command.addParameter("displayName", displayName);
				command.addParameter("email", email);
				command.addParameter("password", password);
				request = new SoapRequest();
				resp = request.sendCommand(command);
				if (resp.isSuccess()) {
					// The result string carries a status prefix before the first colon. Only the
					// first value returned is used.
					String[] suserid = resp.getDomHelper().getSimpleValue("RegUserResult");
					if (suserid != null) {
						userid = suserid[0];
						// Example: "-1:name taken" sets erroInfo to "name taken", while "0:57"
						// gives userid "57". If there is no colon, indexOf returns -1 and
						// substring(0) keeps the whole string.
						if(!userid.startsWith("-1")){
							userid =userid.substring(userid.indexOf(":")+1);							
						}else{
							erroInfo =userid.substring(userid.indexOf(":")+1);
						}
					}
				} 
			}
		}

		@Override
		public void onPostExecute() {
			if (!isCanceled) {

				// A failed response (resp not successful) shows no toast here. Success does not
				// navigate anywhere, so the user stays on this screen.
				if (resp != null && resp.isSuccess() ) {
					if(userid.startsWith("-1")){
						Toast.makeText(activity, "注册失败  "+erroInfo, Toast.LENGTH_LONG).show();
					}else{
					// Registration also counts as being logged in. The email, password and id are
					// stored exactly as sent and as parsed above.
					GlobalData.getInstance().setJoycitizenNickname(displayName);
					GlobalData.getInstance().setJoycitizenUserInfo(email, password, userid);
					GlobalData.getInstance().setHasLogedin(true);
					Toast.makeText(activity, "注册成功", Toast.LENGTH_LONG).show();
					}
				}
				
			}
		}

		@Override
		public void onCanceled() {
			// The flag is set before cancelling the request, so both doInBackground and
			// onPostExecute skip their work if they run after this point.
			isCanceled = true;
			
			if (request != null)
				request.cancel();
		}
	}
	
	
	
	////////////////////////////////////////////////////////////////////////
	// 用于创建活动的loginView
	//
	////////////////////////////////////////////////////////////////////////
	private void buildLoginView(){
		// Same layout as the register page, with only the email and password rows.
		loginView=new LinearLayout(activity);
		loginView.setPadding(10, 20, 10, 10);
		loginView.setOrientation(LinearLayout.VERTICAL);		
		
		LinearLayout userpswview=new LinearLayout(activity);
		LayoutParams lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		loginView.addView(userpswview,lllp);
		userpswview.setOrientation(LinearLayout.VERTICAL);
		userpswview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255)));		
		
		LinearLayout userview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userpswview.addView(userview,lllp);
		userview.setOrientation(LinearLayout.HORIZONTAL);		
		
		TextView username=new TextView(activity);
		lllp=new LayoutParams(70,LayoutParams.WRAP_CONTENT);
		userview.addView(username,lllp);
		username.setText("Email:");
		username.setTextColor(Color.argb(255, 0, 0, 0));
		username.setGravity(Gravity.CENTER_VERTICAL);
		username.setPadding(5, 0, 0, 0);
		
		loginemaileditor=new EditText(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userview.addView(loginemaileditor,lllp);
		loginemaileditor.setHint("请填写Email");
		loginemaileditor.setHintTextColor(Color.argb(255, 210, 210, 210));
		loginemaileditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		View line=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,1);
		userpswview.addView(line,lllp);
		line.setBackgroundResource(R.drawable.line);
		
		LinearLayout pswview=new LinearLayout(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		userpswview.addView(pswview,lllp);
		pswview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView pswtitle=new TextView(activity);
		lllp=new LayoutParams(70,LayoutParams.WRAP_CONTENT);
		pswview.addView(pswtitle,lllp);
		pswtitle.setText("密码:");
		pswtitle.setTextColor(Color.argb(255, 0, 0, 0));
		pswtitle.setGravity(Gravity.CENTER_VERTICAL);
		pswtitle.setPadding(5, 0, 0, 0);
		
		loginpsweditor=new EditText(activity);
		loginpsweditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		pswview.addView(loginpsweditor,lllp);
		loginpsweditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		
		
		
		View padding=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,20);
		loginView.addView(padding,lllp);			
		
		PropertyTextButton logincmd=new PropertyTextButton(activity);		
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,40);
		loginView.addView(logincmd,lllp);
		logincmd.setPadding(0, 0, 0, 0);
		logincmd.setTextColor(Color.argb(255, 0, 0, 0));
		logincmd.setText("登  录");
		logincmd.setTextSize(19);
		// Both drawables passed to this call are built from the same colors and radius, so the
		// button looks the same in whatever two states PropertyTextButton uses them for.
		logincmd.setBackground(
				new FourColorRoundRectDrawable(
						Color.argb(255, 250, 250, 250),
						Color.argb(255, 210, 210, 210),
						Color.argb(255, 190, 190, 190),
						Color.argb(255, 190, 190, 190),
						0.5f),
				new FourColorRoundRectDrawable(
						Color.argb(255, 250, 250, 250),
						Color.argb(255, 210, 210, 210),
						Color.argb(255, 190, 190, 190),
						Color.argb(255, 190, 190, 190),
						0.5f)
		);	
		
		
		logincmd.setOnClickListener(new LoginClick());
		
		
	}
	
	
	/**
	 * Unlike RegisterClick, no field checks are done here. Empty email or password are sent to the
	 * server, and the server's answer decides the outcome.
	 */
	private class LoginClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Same duplicate guard as registration, but under the key "login".
			ManagedTask oldtask=opm.getTask("login");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(PortalLoginView.this.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
				
				ManagedTask task=new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new LoginProcessor());
				opm.addOperationTask("login", task);
			}
		}
	}
	
	
	
	/**
	 * 登录过程
	 */
	private class LoginProcessor implements TaskListener {
		
		/**
		 * Holds the state of one login run. The token values and the head image are kept so that
		 * onPostExecute can store them together with the user info.
		 */
		private SoapRequest request;
		private WeiboRequest weiborequest;
		private Response resp;
		private String userid;
		private String email;
		private String displayName;
		private String password;
		
		private String accessToken;
		private String accessTokenSercet;
		private Drawable headImg;
		
		private boolean isCanceled;
		@Override
		public void doInBackground() {
			if (!isCanceled) {
				Trace.debug("进入登录命令");
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase()+"JoyUser.asmx");
				command.setAction("UserLogin");
				// The email entered is the default. It is replaced below by the Email value the
				// server returns, and that replaced value is what gets stored.
				email = loginemaileditor.getEditableText().toString();
				password = loginpsweditor.getEditableText().toString();
				command.addParameter("email", email);
				command.addParameter("password", password);
				request = new SoapRequest();
				Trace.debug("before 发登录命令");
				resp = request.sendCommand(command);
				Trace.debug("after 发登录命令");
				if (resp.isSuccess()) {
					Trace.debug("resp.isSuccess is true");
					// Only the first UserLoginResult structure is read. A null result leaves
					// userid null, and onPostExecute treats a null userid as a failed login.
					DomHelper[] respuser = resp.getDomHelper().getStructValue("UserLoginResult");
					if (respuser != null) {
						String[] respuserid = respuser[0].getSimpleValue("UserID");
						if (respuserid != null) {
							// A missing UserID element also leaves userid null. Every other field
							// is optional and stays null when absent.
							userid = respuserid[0];
						}
						String[] semail = respuser[0].getSimpleValue("Email");
						if (semail != null) {
							email = semail[0];
						}
						String[] snickname = respuser[0].getSimpleValue("DisplayName");
						if (snickname != null) {
							displayName = snickname[0];
						}
						
						String[] stoken = respuser[0].getSimpleValue("Token");
						if (stoken != null) {
							accessToken = stoken[0];
						}
						
						String[] stokensercet = respuser[0].getSimpleValue("Tokensercet");
						if (stokensercet != null) {
							accessTokenSercet = stokensercet[0];
						}
						String[] sheadImage = respuser[0].getSimpleValue("GravatraImage");
						if(sheadImage!=null)
						{
							// The avatar is downloaded inside doInBackground, so a slow image host
							// delays the whole login result.
							headImg = Util.getDrawableFromUrl(sheadImage[0]); 
						}
						
					}
				} else {
					Trace.debug("resp.isSuccess is false");
				}
			}
		}

		@Override
		public void onPostExecute() {
			if (!isCanceled) {

				if (resp != null && resp.isSuccess() ) {
					// A successful SOAP exchange is not enough on its own. Without a UserID the
					// code falls through to the failure toasts further down.
					if(userid!=null){
						//登录成功，记录登录用户信息
						GlobalData.getInstance().setJoycitizenUserInfo(email, password, userid);
						GlobalData.getInstance().setJoycitizenNickname(displayName);
						GlobalData.getInstance().setJoycitizenHeadImg(headImg);
						GlobalData.getInstance().setHasLogedin(true);
						// A non-empty Token from the server means the account is already bound.
						// The token pair is stored both in GlobalData and in WeiboRequest, so
						// later Weibo calls can use it.
						if (accessToken != null && accessToken.length() != 0) {
							// 如果大悦城服务器提供了绑定信息，那么将其保存起来
							GlobalData.getInstance().setAccessTokenAndSercet(accessToken, accessTokenSercet);
							WeiboRequest.setAccessToken(accessToken, accessTokenSercet);
							
							//设置已经绑定新浪微博的标志
							GlobalData.getInstance().setHasBindBlog(true);
							
							// When binding is wanted and a token exists, this method does not
							// navigate. It starts the "getsinauser" check, and
							// GetSinaUserProcessor chooses the next view when that check finishes.
							if(needBindBlog){
								ManagedTask oldtask=opm.getTask("getsinauser");
								if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
									ManagedTask task=new ManagedTask(activity, opm);
									task.setProgressContainer(pgcontainer);
									task.setTaskListener(new GetSinaUserProcessor());
									Toast.makeText(activity, "开始验证新浪微博帐号", Toast.LENGTH_LONG).show();
									opm.addOperationTask("getsinauser", task);
								}
							}else{
								//如果不需要绑定
								if(loginForwardView!=null){
									Toast.makeText(activity, "登录成功，请继续操作", Toast.LENGTH_LONG).show();
									FrameContainer frameContainer = (FrameContainer) activity;
									frameContainer.getMainFrame().showViewFromUI(loginForwardView);
								}else if(previousView!=null){
									Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
									FrameContainer frameContainer = (FrameContainer) activity;
									frameContainer.getMainFrame().showViewFromUI(previousView);
								}
							}
						} else {
							//如果没有绑定信息，那么需要先绑定
							if(needBindBlog){
								BindSinaView bindView=new BindSinaView(activity);
								bindView.setPreviousView(previousView);
								bindView.setBindForwardView(loginForwardView);
								FrameContainer frameContainer = (FrameContainer) activity;
								frameContainer.getMainFrame().showViewFromUI(bindView);
								Toast.makeText(activity, "请绑定新浪微博", Toast.LENGTH_LONG).show();
							}else{
								//如果不需要绑定
								if(loginForwardView!=null){
									Toast.makeText(activity, "登录成功，请继续操作", Toast.LENGTH_LONG).show();
									FrameContainer frameContainer = (FrameContainer) activity;
									frameContainer.getMainFrame().showViewFromUI(loginForwardView);
								}else if(previousView!=null){
									Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
									FrameContainer frameContainer = (FrameContainer) activity;
									frameContainer.getMainFrame().showViewFromUI(previousView);
								}
							}
							
						}	
					}
					else{
						// This branch covers a successful response whose body had no UserID. The
						// server's error message is added to the toast when the response provides
						// one.
						Trace.debug("resp.isSuccess is true, userid == null");
						if(resp.getErrorInfo()!=null)
						{
							Trace.debug("resp.isSuccess is true, resp.getErrorInfo() != null");
							Trace.debug("resp.getErrorInfo().getErrorMessage():"+resp.getErrorInfo().getErrorMessage());
							Toast.makeText(activity, "登录失败"+resp.getErrorInfo().getErrorMessage(), Toast.LENGTH_LONG).show();
						}
						else
						{
							Trace.debug("resp.isSuccess is true, resp.getErrorInfo() == null");
							Toast.makeText(activity, "登录失败", Toast.LENGTH_LONG).show();
						}
					}
				}
				else if(resp != null && !resp.isSuccess() ){
					if(resp.getErrorInfo()!=null)
					{
						Trace.debug("resp.isSuccess is true, resp.getErrorInfo() != null");
						Trace.debug("resp.getErrorInfo().getErrorMessage():"+resp.getErrorInfo().getErrorMessage());
						Toast.makeText(activity, "登录失败"+resp.getErrorInfo().getErrorMessage(), Toast.LENGTH_LONG).show();
					}
				}
				

			}
		}
		@Override
		public void onCanceled() {
			// Both request handles are cancelled, because a login run may hold either kind of
			// request.
			isCanceled = true;
			if (request != null)
				request.cancel();
			if (weiborequest != null)
				weiborequest.cancel();
		}
	}
	
	/**
	 * 获取新浪微博对应的人
	 */
	private class GetSinaUserProcessor implements TaskListener {
		
		/**
		 * cmdcompleted records whether the request finished, and verified records that it finished
		 * without an error in the user data. Only verified drives the result shown to the user.
		 */
		private boolean isCanceled;
		private WeiboRequest request;
		private boolean cmdcompleted;
		private boolean verified;
		
		@Override
		public void doInBackground() {
			if (!isCanceled) {
				WeiboCommand weiboCommand=new WeiboCommand();
				// Asks the Weibo API for the account behind the token that LoginProcessor stored
				// through WeiboRequest.setAccessToken. That call must run before this task starts.
				weiboCommand.setAction("account/verify_credentials");
				UserInfo user = new UserInfo();
				
				request=new WeiboRequest();
				cmdcompleted = request.sendCommand(weiboCommand, user);
				// The parsed user is stored in GlobalData before the avatar is fetched. The avatar
				// drawable is attached to that same object afterwards.
				if (cmdcompleted && !user.isError()) {
					GlobalData.getInstance().setSinaUserInfo(user);

					String photourl = user.getProfile_image_url();
					// A null, empty or whitespace-only image URL skips the download, and the
					// profile drawable is left unset.
					if(photourl!=null && photourl.trim().length()>0){
						Drawable headimg=Util.getDrawableFromUrl(photourl);
						user.setDw_profile_image(headimg);
					}
					
					// 记录绑定信息
					GlobalData.getInstance().setBindUid(user.getId());
					GlobalData.getInstance().setBindNickName(user.getScreen_name());
					GlobalData.getInstance().setHasGotSinaUser(true);	
					verified = true;
				}
			}
		}

		@Override
		public void onPostExecute() {
			if (!isCanceled) {
				// Uses the outcome of this run only, not the global flag from earlier runs.
				if (verified) {
					if(loginForwardView!=null){
						FrameContainer frameContainer = (FrameContainer) activity;
						frameContainer.getMainFrame().showViewFromUI(loginForwardView);
					}else if(previousView!=null){
						FrameContainer frameContainer = (FrameContainer) activity;
						frameContainer.getMainFrame().showViewFromUI(previousView);
					}
				} else {
					// The user stays on the login screen. Login data and tokens saved by
					// LoginProcessor are kept.
					Toast.makeText(activity, "验证新浪微博帐号失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		@Override
		public void onCanceled() {
			// Cancelling stops the pending Weibo request. onPostExecute then shows neither
			// navigation nor a toast.
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}
	
	/**
	 * Optional view shown after a successful login or Weibo check. It takes priority over
	 * previousView.
	 */
	private View loginForwardView;
	
	/**
	 * Must be set before the login or the Weibo check finishes. Both result handlers read this
	 * field at that point.
	 */
	public void setLoginForwardView(View loginForwardView) {
		this.loginForwardView = loginForwardView;
	}
	
	@Override
	public void OnReturnClicked() {
		// While any task is still running, the first back press only cancels tasks. A second
		// press, once all tasks are done, leaves the screen.
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} 
		else {
			// A request token is cleared only when no binding has been recorded. A successful
			// bound login keeps its state.
			if(!GlobalData.getInstance().hasBindBlog()){
				WeiboRequest.clearRequestToken();
			}
			
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(PortalLoginView.this.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
			// With no previous view there is nothing to go back to inside the frame, so the whole
			// activity is finished.
			if(previousView==null){
				activity.finish();
			}else{
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	
	////////////////////////////////////////////////////////////////////////
	// 用于创建活动的helpView
	//
	////////////////////////////////////////////////////////////////////////
	private void buildHelpView(){
		// The help page is a single text view that fills the page.
		helpView=new LinearLayout(activity);
		helpView.setPadding(10, 20, 10, 10);
		helpView.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvtip=new TextView(activity);
		LayoutParams lllp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		helpView.addView(tvtip,lllp);
		tvtip.setGravity(Gravity.LEFT);
		String helpstr="大悦城帐号需要绑定新浪微博帐号，否则大悦城部分功能将不可用，请根据提示绑定新浪微博帐号。";
		tvtip.setText(helpstr);
		tvtip.setTextColor(Color.argb(255, 0, 0, 0));
	}
}
