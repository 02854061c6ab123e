/*
 * Builds a phone registration screen with a top bar holding cancel and register buttons, a
 * scrolling form for phone number, SMS code, password and confirmation, and a button that asks for
 * a code. Both network actions run as ManagedTask objects kept in one TaskManager under the keys
 * "getauthcode" and "register". Each task's listener calls sendCode from doInBackground to fill
 * its own JsonResult, and onPostExecute turns that result into a toast or a screen change.
 * Register checks the fields, saves phone and password to ConfigData, and on success opens
 * CompleteUserInfoView with this view as its way back. Cancel and return stop pending tasks and go
 * back to previousView, else the home page, else end the app.
 */
package com.priromex.joycitizen.view.blog;

import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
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
import com.priromex.joycitizen.common.sinaapi.JsonResult;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class RegisterView extends XYLayout implements Returnable {
	
	/**
	 * Supplies the context for every child widget and gives access to the main frame, the home
	 * page and system services used for navigation and hiding the keyboard.
	 */
	private AppInstance appInstance;
	private int scx;
	/**
	 * Target shown by cancel and return. It stays null until setPreviousView is called, and null
	 * sends those actions to the home page, or ends the app when there is none.
	 */
	private View previousView;
	/**
	 * Created in buildView, which the constructor runs, so the click handlers and sendCode can
	 * read them without null checks.
	 */
	private EditText usernameeditor,authcodeeditor,psweditor,surepsweditor;
	/**
	 * Holds both the code request and the register task. Each click handler looks up its key here
	 * to refuse a second request while one is still running.
	 */
	private TaskManager opm=new TaskManager();
	
	public RegisterView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance=appInstance;
		scx=GlobalData.getClientWidth();
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		
		// Must run before any click can arrive, because the listeners read the editor fields it
		// assigns.
		buildView();
	}
	
	private void buildView() {
    	// Root column with two children: a fixed 50 px top bar, then a ScrollView with weight 1
    	// that takes the remaining height.
    	LinearLayout cntview=new LinearLayout(appInstance);
    	LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0,0);
    	addView(cntview,lp);
    	cntview.setOrientation(LinearLayout.VERTICAL);
    	
    	LinearLayout topview=new LinearLayout(appInstance);
    	android.widget.LinearLayout.LayoutParams params1=new android.widget.LinearLayout.LayoutParams(
    			android.widget.LinearLayout.LayoutParams.FILL_PARENT, 50);
		cntview.addView(topview, params1);
		topview.setGravity(Gravity.CENTER);
		topview.setPadding(5, 0, 5, 0);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));
		
		PropertyTextButton cancel=new PropertyTextButton(appInstance);
		cancel.setText("取消");
		// Raw pixel sizes, so the 50 by 30 buttons keep the same pixel size on every screen
		// density.
		android.widget.LinearLayout.LayoutParams params2=new android.widget.LinearLayout.LayoutParams(50, 30);
		topview.addView(cancel, params2);
		cancel.setPadding(0, 0, 0, 0);
		cancel.setOnClickListener(new CancelClick());
		
		TextView title=new TextView(appInstance);
		android.widget.LinearLayout.LayoutParams params3=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,1);
		topview.addView(title, params3);
		title.setText("注册上海滩帐号");
		title.setTextSize(24);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);

		PropertyTextButton login=new PropertyTextButton(appInstance);
		android.widget.LinearLayout.LayoutParams params4=new android.widget.LinearLayout.LayoutParams(50, 30);
		topview.addView(login, params4);
		login.setText("注册");
		login.setPadding(0, 0, 0, 0);
		// Despite the variable name, this button submits the registration through OkClick.
		login.setOnClickListener(new OkClick());
    	
		ScrollView mainsc=new ScrollView(appInstance);
		android.widget.LinearLayout.LayoutParams params8=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,1);
		// Weight 1 with WRAP_CONTENT height makes the scroll area fill the space under the top
		// bar, so the form can scroll when the keyboard covers part of it.
		cntview.addView(mainsc,params8);
		mainsc.setSmoothScrollingEnabled(true);
		mainsc.setVerticalScrollBarEnabled(true);

		LinearLayout maincnt=new LinearLayout(appInstance);
		android.view.ViewGroup.LayoutParams slp=new android.view.ViewGroup.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
    	mainsc.addView(maincnt,slp);
    	maincnt.setPadding(20, 0, 20, 0);
    	maincnt.setOrientation(LinearLayout.VERTICAL);

		LinearLayout belowview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams params9=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,1);
		maincnt.addView(belowview, params9);
		belowview.setOrientation(LinearLayout.VERTICAL);

		LinearLayout belowupview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams params11=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		belowview.addView(belowupview, params11);
		belowupview.setGravity(Gravity.TOP);
		belowupview.setPadding(0, 25, 0, 0);
		belowupview.setOrientation(LinearLayout.VERTICAL);

		LinearLayout userpswview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams paramsa=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		belowupview.addView(userpswview,paramsa);
		userpswview.setOrientation(LinearLayout.VERTICAL);
		// Translucent rounded panel (alpha 200 of 255) that groups the four input rows. The rows
		// and the 1 px divider lines are added to it in screen order.
		userpswview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255)));
		
		LinearLayout cmdview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams paramsb=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		belowupview.addView(cmdview,paramsb);
		cmdview.setGravity(Gravity.CENTER);
		cmdview.setPadding(0, 20, 0, 0);
		// Alpha 0 gives a fully transparent background, so only the code button's own rounded
		// drawable shows.
		cmdview.setBackgroundColor(Color.argb(0, 0, 0, 0));

		LinearLayout userview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams paramsc=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		userpswview.addView(userview,paramsc);
		userview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView username=new TextView(appInstance);
		android.widget.LinearLayout.LayoutParams paramsd=new android.widget.LinearLayout.LayoutParams(
				70,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		userview.addView(username,paramsd);
		username.setText("手机号:");
		username.setGravity(Gravity.CENTER_VERTICAL);
		username.setPadding(5, 0, 0, 0);
		
		usernameeditor=new EditText(appInstance);
		android.widget.LinearLayout.LayoutParams params12=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		userview.addView(usernameeditor,params12);
		usernameeditor.setHint("请填写手机号码");
		usernameeditor.setHintTextColor(Color.argb(255, 210, 210, 210));
		// A transparent background drops the editor's default frame, so the rounded panel and the
		// divider lines draw the field borders.
		usernameeditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		

		View v21=new View(appInstance);
		android.widget.LinearLayout.LayoutParams paramse=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				1);
		userpswview.addView(v21,paramse);
		v21.setBackgroundResource(R.drawable.line);
		
		LinearLayout authcodeview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams paramsf=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		userpswview.addView(authcodeview,paramsf);
		authcodeview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView authcode=new TextView(appInstance);
		android.widget.LinearLayout.LayoutParams paramsg=new android.widget.LinearLayout.LayoutParams(
				70,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		authcodeview.addView(authcode,paramsg);
		authcode.setText("验证码:");
		authcode.setGravity(Gravity.CENTER_VERTICAL);
		authcode.setPadding(5, 0, 0, 0);
		
		authcodeeditor=new EditText(appInstance);
		android.widget.LinearLayout.LayoutParams params13=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		authcodeview.addView(authcodeeditor,params13);
		authcodeeditor.setHint("输入获取的短信验证码");
		authcodeeditor.setHintTextColor(Color.argb(255, 210, 210, 210));
		authcodeeditor.setBackgroundColor(Color.argb(0, 0, 0, 0));

		View v23=new View(appInstance);
		android.widget.LinearLayout.LayoutParams paramsi=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				1);
		userpswview.addView(v23,paramsi);
		v23.setBackgroundResource(R.drawable.line);

		LinearLayout pswview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams paramsj=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		userpswview.addView(pswview,paramsj);
		pswview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView pswtitle=new TextView(appInstance);
		android.widget.LinearLayout.LayoutParams paramsk=new android.widget.LinearLayout.LayoutParams(
				70,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		pswview.addView(pswtitle,paramsk);
		pswtitle.setText("密码:");
		pswtitle.setGravity(Gravity.CENTER_VERTICAL);
		pswtitle.setPadding(5, 0, 0, 0);
		
		psweditor=new EditText(appInstance);
		// Masks the typed characters. The confirmation editor gets the same setting, so neither
		// password is readable on screen.
		psweditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		android.widget.LinearLayout.LayoutParams params122=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		pswview.addView(psweditor,params122);
		psweditor.setBackgroundColor(Color.argb(0, 0, 0, 0));

		View v22=new View(appInstance);
		android.widget.LinearLayout.LayoutParams paramsl=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				1);
		userpswview.addView(v22,paramsl);
		v22.setBackgroundResource(R.drawable.line);

		LinearLayout confirmpswview=new LinearLayout(appInstance);
		android.widget.LinearLayout.LayoutParams paramsm=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		userpswview.addView(confirmpswview,paramsm);
		confirmpswview.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView confirmpswtitle=new TextView(appInstance);
		android.widget.LinearLayout.LayoutParams paramsn=new android.widget.LinearLayout.LayoutParams(
				70,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		confirmpswview.addView(confirmpswtitle,paramsn);
		confirmpswtitle.setText("确认密码:");
		confirmpswtitle.setGravity(Gravity.CENTER_VERTICAL);
		confirmpswtitle.setPadding(5, 0, 0, 0);
		
		surepsweditor=new EditText(appInstance);
		surepsweditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		android.widget.LinearLayout.LayoutParams params123=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		confirmpswview.addView(surepsweditor,params123);
		surepsweditor.setBackgroundColor(Color.argb(0, 0, 0, 0));

		TextView cmdtext=new TextView(appInstance);
		android.widget.LinearLayout.LayoutParams params18=new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		cmdview.addView(cmdtext, params18);
		cmdtext.setText("点击获取验证码");
		cmdtext.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		cmdtext.setGravity(Gravity.CENTER);
		cmdtext.setPadding(10, 8, 10, 8);
		cmdtext.setBackgroundDrawable(new RoundRectDrawable(Color.argb(255, 90, 170, 200)));
		// Only this rounded label starts the code request. It sits below the panel in cmdview, not
		// beside the code editor.
		cmdtext.setOnClickListener(new AuthCodeClick());
	}
	
	/** Sends the phone number and the typed code under the action (the code request reads only the number). */
	private void sendCode(String action, JsonResult result) {
		// Both parameters are trimmed, so a phone typed as " 138 " is sent as "138". The code
		// field is always included, even when empty during a code request.
		WeiboCommand command=new WeiboCommand();
		command.setAction(action);
		command.addParameter("phone", usernameeditor.getText().toString().trim());
		command.addParameter("code", authcodeeditor.getText().toString().trim());
		// The request fills the given JsonResult. Its listener's onPostExecute then reads isError
		// and the error prompt from that same object.
		new WeiboRequest().sendCommand(command, result);
	}
	
	/**
	 * Back handling in two steps: if any task is still running, the first press only cancels the
	 * tasks and stays on this screen, and a later press navigates. The keyboard is hidden only on
	 * the previousView branch.
	 */
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
			
		}else if(previousView==null){
			if(appInstance.getHomePage()==null){
				appInstance.finish();
				// Runs after finish() when there is neither a previous view nor a home page, which
				// ends the whole process instead of leaving an empty activity.
				System.exit(0);
			}else{
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			}
		}else{
			//隐藏输入法键盘
			InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(appInstance.INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView=view;
	}
	
	/**
	 * Unlike OnReturnClicked, this cancels pending tasks and navigates in the same click, and it
	 * hides the keyboard on every branch.
	 */
	private class CancelClick implements View.OnClickListener {
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			
			//隐藏输入法键盘
			InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(appInstance.INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(RegisterView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(previousView==null){
				if(appInstance.getHomePage()==null){
					appInstance.finish();
					System.exit(0);
				}else{
					appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
				}
			}else{
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	private class OkClick implements View.OnClickListener {
		public void onClick(View v) {
			//判断输入是否非法
			if(authcodeeditor.getText().toString().trim().length()==0){
				Toast.makeText(appInstance, "请填写获取的短信验证码，若还未获取验证码，请先填写手机号，然后点击获取验证码", Toast.LENGTH_LONG).show();
				return;
			}else if(usernameeditor.getText().toString().trim().length()==0){
				Toast.makeText(appInstance, "请填写手机号码", Toast.LENGTH_SHORT).show();
				return;
			}else if(psweditor.getText().toString().trim().length()==0){
				Toast.makeText(appInstance, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}else if(surepsweditor.getText().toString().trim().length()==0){
				Toast.makeText(appInstance, "请输入确认密码", Toast.LENGTH_SHORT).show();
				return;
			}else if(!psweditor.getText().toString().equals(surepsweditor.getText().toString())){
				Toast.makeText(appInstance, "密码和确认密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			
			ManagedTask oldtask=opm.getTask("register");
			// A register task that is neither cancelled nor finished means a request is still in
			// progress, so repeated taps start nothing new. A cancelled or finished task under the
			// same key lets a new one be added.
			if(oldtask!=null && !oldtask.isCancelled() && !oldtask.isFinished()){return;}
			
			//隐藏输入法键盘
			InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(appInstance.INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(RegisterView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	    
		    // Phone and password are stored exactly as typed, untrimmed, before the request is
		    // sent. They stay in the config even if the server then rejects the code.
		    ConfigData.getInstance().setConfig("register_username", usernameeditor.getText().toString());
			ConfigData.getInstance().setConfig("register_password", psweditor.getText().toString());
			// Each click builds a new task and a new listener. The listener owns its own
			// JsonResult, so results from earlier attempts never carry over.
			ManagedTask task=new ManagedTask(appInstance,opm);
			task.setProgressContainer(RegisterView.this);
			task.setTaskListener(new CommandProcessor());
			opm.addOperationTask("register", task);
		}
	}
	
	private class AuthCodeClick implements View.OnClickListener {
		public void onClick(View v) {
			//判断输入是否非法
			if(usernameeditor.getText().toString().trim().length()==0){
				Toast.makeText(appInstance, "请填写手机号码，然后点击获取验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			ManagedTask oldtask=opm.getTask("getauthcode");
			if(oldtask!=null && !oldtask.isCancelled() && !oldtask.isFinished()){return;}
			
			//隐藏输入法键盘
			InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(appInstance.INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(RegisterView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	    
			ManagedTask task=new ManagedTask(appInstance,opm);
			task.setProgressContainer(RegisterView.this);
			task.setTaskListener(new AuthCodeCommandProcessor());
			// Stored under a key separate from "register", so a code request and a registration
			// can run at the same time, and each blocks only its own repeats.
			opm.addOperationTask("getauthcode", task);
		}
	}
	
	private class AuthCodeCommandProcessor implements TaskListener{
		/**
		 * Filled by sendCode in doInBackground and read in onPostExecute. A new processor per
		 * click keeps it private to one request.
		 */
		private JsonResult result=new JsonResult();
		public void doInBackground() {
			// 请求服务器把验证码发到这个手机号
			sendCode(WeiboCommand.get_auth_code, result);
		}

		/**
		 * Left empty, so nothing is shown from this listener when the request is cancelled.
		 */
		public void onCanceled() {
			
		}
		
		@Override
		public void onPostExecute() {
			// On error the server's prompt is shown. Otherwise a fixed message says the code was
			// sent.
			Toast.makeText(appInstance, result.isError() ? result.getErrorInfo().getErrorPrompt() : "验证码已发送到您的手机", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Listener for the "register" task. It sends the phone and code under the activate_account
	 * action and moves on only when the result carries no error.
	 */
	private class CommandProcessor implements TaskListener{
		private JsonResult result=new JsonResult();
		public void doInBackground() {
			// 手机号和输入的验证码交给服务器核对
			sendCode(WeiboCommand.activate_account, result);
		}

		public void onCanceled() {
			
		}
		
		@Override
		public void onPostExecute() {
			// On error the user stays on this screen with the form intact and can correct the code
			// and press register again.
			if(result.isError()){
				Toast.makeText(appInstance, result.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				return;
			}
			// 手机号和密码已存入配置，填好昵称和性别后由CompleteUserInfoView注册
			CompleteUserInfoView completeView=new CompleteUserInfoView(appInstance);
			// Points the next screen back here, so its own cancel or return can come back to this
			// filled-in form.
			completeView.setPreviousView(RegisterView.this);
			appInstance.getMainFrame().showViewFromUI(completeView);
		}
	}
}
