/*
 * Collects a nickname and gender to finish registering an account. It sends them together with the
 * phone number and password held in ConfigData, and on success makes a new first page the home
 * page and shows it. The save button starts a CommandProcessor task on the shared TaskManager,
 * guarded so that only one registration runs at a time. The background step writes the outer
 * logininfo field, and the UI step reads it. The two gender buttons sit in a plain LinearLayout,
 * so RadioClick keeps exactly one of them checked, and cancel and return drop any running task
 * before going back to the previous view, the home page, or ending the app.
 */
package com.priromex.joycitizen.view.blog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class CompleteUserInfoView extends XYLayout implements Returnable {
	/**
	 * Holds the "completeuserinfo" task that LoginClick looks up before starting another one.
	 */
	private TaskManager opm = new TaskManager();

	private View previousView;

	/**
	 * Written by the background step and read by onPostExecute; each attempt replaces it with a
	 * new UserInfo.
	 */
	private UserInfo logininfo;

	private AppInstance appInstance;

	private EditText nicknameeditor;

	private RadioButton manradiobtn;

	private RadioButton womanradiobtn;

	/**
	 * Nothing is sent until save is pressed.
	 */
	public CompleteUserInfoView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		buildView();

	}

	/**
	 * The title bar and form share one XYLayout inside a ScrollView, so the bar scrolls with the
	 * form; the bar is 50 high and the form starts at y=50.
	 */
	private void buildView() {
		// 创建主ScrollView
		ScrollView mainsc = new ScrollView(appInstance);
		XYLayout mainxy = new XYLayout(appInstance);
		mainsc.setSmoothScrollingEnabled(true);
		mainsc.setVerticalScrollBarEnabled(false);
		ViewGroup.LayoutParams slp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mainsc.addView(mainxy, slp);
		// 创建主ScrollView完毕

		// 添加标题栏
		LinearLayout topview = new LinearLayout(appInstance);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT, 50, 0, 0);
		mainxy.addView(topview, lp);
		topview.setGravity(Gravity.CENTER);
		topview.setPadding(5, 0, 5, 0);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.top_back));
		PropertyTextButton cancel = new PropertyTextButton(appInstance);
		cancel.setText("取消");
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(50, 30);
		cancel.setPadding(0, 0, 0, 0);
		topview.addView(cancel, lllp);
		cancel.setOnClickListener(new cancelClick());
		TextView title = new TextView(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// Weight 1 lets the title take all the width left between the two 50-wide buttons.
		topview.addView(title, lllp1);
		title.setText("添加个人资料");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		PropertyTextButton save = new PropertyTextButton(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(50, 30);
		topview.addView(save, lllp2);
		save.setText("保存");
		save.setPadding(0, 0, 0, 0);
		save.setOnClickListener(new LoginClick());
		save.setTextColor(Color.argb(255, 0, 0, 0));
		// 标题栏创建完毕

		// 添加内容区
		LinearLayout contentview = new LinearLayout(appInstance);
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT,
				XYLayout.LayoutParams.WRAP_CONTENT, 0, 50);
		mainxy.addView(contentview, lp1);
		contentview.setGravity(Gravity.CENTER_HORIZONTAL);
		contentview.setPadding(20, 20, 20, 0);
		contentview.setOrientation(LinearLayout.VERTICAL);

		// 添加用户信息区
		LinearLayout userinfoview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentview.addView(userinfoview, lllp3);
		userinfoview.setPadding(0, 0, 0, 0);
		userinfoview.setOrientation(LinearLayout.VERTICAL);
		userinfoview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200,
				255, 255, 255)));

		// 昵称
		LinearLayout userview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		userinfoview.addView(userview, lllp4);
		userview.setOrientation(LinearLayout.HORIZONTAL);
		TextView nicknametip = new TextView(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(60,
				LinearLayout.LayoutParams.FILL_PARENT);
		userview.addView(nicknametip, lllp5);
		nicknametip.setText("昵称:");
		nicknametip.setPadding(10, 0, 0, 0);
		nicknametip.setTextColor(Color.argb(255, 0, 0, 0));
		nicknametip.setGravity(Gravity.CENTER_VERTICAL);
		nicknameeditor = new EditText(appInstance);
		// The transparent background leaves only the panel's rounded white fill behind the editor.
		nicknameeditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		userview.addView(nicknameeditor, lllp6);

		// 添加线
		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);
		userinfoview.addView(line, lllp7);
		line.setBackgroundColor(Color.argb(255, 200, 200, 200));

		// 性别
		LinearLayout genderview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		userinfoview.addView(genderview, lllp8);
		genderview.setOrientation(LinearLayout.HORIZONTAL);
		TextView gendertip = new TextView(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(60,
				LinearLayout.LayoutParams.FILL_PARENT);
		genderview.addView(gendertip, lllp9);
		genderview.setPadding(10, 0, 0, 0);
		gendertip.setText("性别:");
		gendertip.setTextColor(Color.argb(255, 0, 0, 0));
		gendertip.setGravity(Gravity.CENTER_VERTICAL);
		manradiobtn = new RadioButton(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		genderview.addView(manradiobtn, lllp10);
		manradiobtn.setText("男");
		// The male option starts checked, so gender is sent as m unless the other button is
		// picked.
		manradiobtn.setChecked(true);
		// RadioClick(1) selects male; any other value, here 2, selects female.
		manradiobtn.setOnClickListener(new RadioClick(1));
		manradiobtn.setTextColor(Color.argb(255, 0, 0, 0));
		womanradiobtn = new RadioButton(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		genderview.addView(womanradiobtn, lllp11);
		womanradiobtn.setText("女");
		womanradiobtn.setOnClickListener(new RadioClick(2));
		womanradiobtn.setTextColor(Color.argb(255, 0, 0, 0));
		// 性别添加完毕

		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT,
				XYLayout.LayoutParams.FILL_PARENT, 0, 0);
		this.addView(mainsc, lp2);

	}

	/**
	 * While registration runs, the first press only cancels it; navigating takes a second press
	 * once all tasks are finished.
	 */
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			// With no previous view and no home page, the activity finishes and the process exits.
			if (previousView == null) {
				if (appInstance.getHomePage() == null) {
					appInstance.finish();
					System.exit(0);
				} else
					appInstance.getMainFrame().showViewFromUI(
							appInstance.getHomePage());
			} else
				appInstance.getMainFrame().showViewFromUI(previousView);

		}

	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	// 后台
	private class CommandProcessor implements TaskListener {
		private boolean isCanceled;

		@Override
		public void doInBackground() {
			// 用RegisterView存下的手机号和密码，加上昵称和性别注册新浪帐号，成功后用它登录
			String phone = ConfigData.getInstance().getConfig("register_username");
			String password = ConfigData.getInstance().getConfig("register_password");
			WeiboCommand command = new WeiboCommand();
			command.setAction(WeiboCommand.register_account);
			command.addParameter("phone", phone);
			command.addParameter("password", password);
			// Reads the nickname field and the male button's state at send time, trimming the
			// nickname the same way LoginClick checked it.
			command.addParameter("nick", nicknameeditor.getText().toString().trim());
			command.addParameter("gender", manradiobtn.isChecked() ? "m" : "f");
			logininfo = new UserInfo();
			new WeiboRequest().sendCommand(command, logininfo);
			// Credentials go to WeiboRequest only on success. This happens even if the task was
			// cancelled meanwhile, because cancelling only sets a flag that onPostExecute reads.
			if (!logininfo.isError())
				WeiboRequest.setUserIdPassword(phone, password);
		}

		@Override
		public void onPostExecute() {
			// A cancelled attempt leaves the screen as it is.
			if (isCanceled)
				return;
			// On failure the server prompt is shown, and the user stays on the form to retry.
			if (logininfo.isError()) {
				Toast.makeText(appInstance, logininfo.getErrorInfo().getErrorPrompt(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The login flag, user info and bind id are all stored before BindUserFirstPageView is
			// constructed.
			ConfigData.getInstance().setConfig("binduser_has_logedin", "true");
			GlobalData.getInstance().setSinaUserInfo(logininfo);
			GlobalData.getInstance().setBindUid(logininfo.getId());
			BindUserFirstPageView firstPage = new BindUserFirstPageView(appInstance);
			// The new page becomes the home page, so a return handler that finds no previous view
			// shows it instead of ending the app.
			appInstance.setHomePage(firstPage);
			firstPage.setPreviousView(CompleteUserInfoView.this);
			appInstance.getMainFrame().showViewFromUI(firstPage);
		}

		/**
		 * Only records the cancellation; the request already in flight is not stopped.
		 */
		@Override
		public void onCanceled() {
			isCanceled = true;
		}

	}

	// 取消按钮事件
	private class cancelClick implements View.OnClickListener {

		/**
		 * Cancels and navigates in one click, unlike OnReturnClicked.
		 */
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			if (previousView == null) {
				if (appInstance.getHomePage() == null) {
					appInstance.finish();
					System.exit(0);
				} else
					appInstance.getMainFrame().showViewFromUI(
							appInstance.getHomePage());
			} else
				appInstance.getMainFrame().showViewFromUI(previousView);
		}

	}

	// 保存按钮事件
	private class LoginClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A blank or whitespace-only nickname is refused before any task is created.
			if (nicknameeditor.getText().toString().trim().length() == 0) {
				Toast.makeText(appInstance, "请填写昵称", Toast.LENGTH_SHORT).show();
			} else {
				ManagedTask oldtask = opm.getTask("completeuserinfo");
				// A new task starts only if none exists yet or the last one is cancelled or
				// finished, so repeated taps during a request are ignored.
				if ((oldtask == null) || (oldtask.isCancelled())
						|| (oldtask.isFinished())) {

					// The keyboard is hidden first; the whole view then serves as the task's
					// progress container.
					InputMethodManager imm = (InputMethodManager) appInstance
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					ManagedTask task = new ManagedTask(appInstance, opm);
					task.setProgressContainer(CompleteUserInfoView.this);
					CommandProcessor cp = new CommandProcessor();
					task.setTaskListener(cp);
					opm.addOperationTask("completeuserinfo", task);
				}
			}

		}

	}

	// 性别单选点击事件
	private class RadioClick implements View.OnClickListener {

		private int redio;

		public RadioClick(int c) {
			redio = c;
		}

		/**
		 * Both buttons are set explicitly because they share no RadioGroup, which would otherwise
		 * uncheck the other one.
		 */
		@Override
		public void onClick(View v) {
			if (redio == 1) {
				womanradiobtn.setChecked(false);
				manradiobtn.setChecked(true);
			} else {
				manradiobtn.setChecked(false);
				womanradiobtn.setChecked(true);
			}
		}
	}
}
