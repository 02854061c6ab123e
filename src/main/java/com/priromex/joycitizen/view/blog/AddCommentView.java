/*
 * Lets the user write a comment on one post and send it as a background task, with an option to
 * also repost the same text. Typing updates a remaining-character counter and shows the send
 * button only while there is text. Sending runs a CommandProcessor inside a ManagedTask registered
 * as "sendblog" in the TaskManager opm. The send, cancel and return paths all check opm to block
 * duplicate sends or to cancel work in flight. When the task ends, onPostExecute hides the
 * keyboard and then either reports the error or shows a success message and navigates away.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.Comment;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Editor;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class AddCommentView extends XYLayout implements Returnable {

	private Activity activity;
	private View previousView;
	private Editor editor;

	private int scx, scy, mdeltax, mdeltay;
	/**
	 * One TaskManager is shared by every path that starts or cancels work, so cancel and return
	 * can stop any send in flight.
	 */
	private TaskManager opm = new TaskManager();
	private PropertyTextButton send;
	private TextView charnum;
	private BlogInfo bloginfo;
	private RadioButton btnascomment;
	private TextView title;
	private ImageView ivphoto;

	public AddCommentView(Activity name, BlogInfo info) {
		super(name);
		activity = name;
		bloginfo = info;

		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 400 + 105;
		buildView();
		this.setBackgroundDrawable(GlobalData.getInstance()
				.getBackgroundDrawable());
	}

	private void buildView() {

		LinearLayout maincnt = new LinearLayout(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		addView(maincnt, lp);

		maincnt.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		maincnt.addView(topview, lllp);

		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);

		PropertyTextButton cancel = new PropertyTextButton(activity);
		cancel.setText("取消");
		cancel.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(50, 30);
		topview.addView(cancel, lllp1);
		cancel.setOnClickListener(new CancelClick());

		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		topview.addView(title, lllp2);
		title.setTextSize(24);
		title.setText("发表评论");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);

		send = new PropertyTextButton(activity);
		send.setText("发送");
		send.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(50, 30);
		topview.addView(send, lllp3);
		// The send button starts hidden; EditorWatcher shows it once the editor holds at least one
		// character.
		send.setVisibility(View.INVISIBLE);
		send.setOnClickListener(new SentClick());

		editor = new Editor(activity);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		maincnt.addView(editor, lllp4);
		editor.setSelected(true);
		editor.setGravity(Gravity.TOP);
		editor.setMaxLines(50);
		editor.setPadding(15, 15, 15, 15);
		editor.requestFocus();

		editor.addTextChangedListener(new EditorWatcher());

		LinearLayout belowline = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		maincnt.addView(belowline, lllp5);
		belowline.setBackgroundColor(Color.argb(200, 60, 60, 60));
		belowline.setPadding(10, 5, 10, 5);
		belowline.setGravity(Gravity.RIGHT);

		charnum = new TextView(activity);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		belowline.addView(charnum, lllp6);
		charnum.setGravity(Gravity.CENTER);
		charnum.setTextColor(Color.argb(255, 255, 255, 255));
		// The counter starts at the 140 limit because the editor is empty; after that
		// EditorWatcher keeps it at 140 minus the text length.
		charnum.setText("140");

		LinearLayout ascommentwarper = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		maincnt.addView(ascommentwarper, lllp7);
		ascommentwarper.setPadding(20, 5, 20, 5);

		LinearLayout ascomment = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ascommentwarper.addView(ascomment, lllp8);
		ascomment.setBackgroundDrawable(new RoundRectDrawable(Color.argb(210,
				255, 255, 255)));
		ascomment.setPadding(10, 5, 10, 5);
		ascomment.setGravity(Gravity.CENTER);

		btnascomment = new RadioButton(activity);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ascomment.addView(btnascomment, lllp9);
		btnascomment.setText("同时作为一条微博发布");

		btnascomment.setTextColor(Color.argb(255, 30, 30, 30));
		// RadioClick keeps its own state so the button can be unchecked again, which a plain
		// RadioButton click does not allow.
		btnascomment.setOnClickListener(new RadioClick());
	}

	/**
	 * If a send is still running, the first return only cancels it and stays on this screen. A
	 * later return, once all tasks are finished, hides the keyboard and goes back, or finishes the
	 * activity when no previous view was set.
	 */
	public void OnReturnClicked() {
		if (opm.isAllTasksFinished() == false) {
			opm.cancelAllTasks();
		} else {
			if (previousView == null) {
				activity.finish();
			} else {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 2);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	public void setPreviousView(View view) {
		previousView = view;
	}

	/**
	 * Used as the ManagedTask's listener: doInBackground sends the request and onPostExecute
	 * reports the result. onCanceled can arrive in between, so isCanceled controls both the work
	 * and the final message.
	 */
	private class CommandProcessor implements TaskListener {
		private Comment response;
		private WeiboRequest request;
		private boolean isCanceled;
		private int start;
		private int limit;
		private boolean cmdcompleted;

		public void setStart(int s) {
			start = s;
		}

		public void setLimit(int l) {
			limit = l;
		}

		/**
		 * isCanceled is checked only before starting; a cancel that comes later reaches the
		 * request through onCanceled instead.
		 */
		public void doInBackground() {
			if (isCanceled == false) {
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/comment");

				command.addParameter("id", bloginfo.getId());
				command.addParameter("comment", editor.getText().toString());

				response = new Comment();
				request = new WeiboRequest();
				// cmdcompleted records whether the request itself went through; response.isError()
				// separately reports a failure that the server returned.
				cmdcompleted = request.sendCommand(command, response);
				// 同时作为一条微博发布: the same text also goes out as a repost of the post.
				if (cmdcompleted && btnascomment.isChecked() && !response.isError()) {
					command = new WeiboCommand();
					command.setAction("statuses/repost");
					command.addParameter("id", bloginfo.getId());
					command.addParameter("status", editor.getText().toString());
					BlogInfo repost = new BlogInfo();
					cmdcompleted = request.sendCommand(command, repost);
					// Copying the repost error into response lets onPostExecute report both steps
					// through one error path.
					if (repost.isError()) {
						response.setError(true);
						response.setErrorInfo(repost.getErrorInfo());
					}
				}
			}

		}

		public void onPostExecute() {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 2);
			// A completed request with no error counts as success. A completed request with an
			// error shows the server's prompt when it has one, and an incomplete request shows the
			// plain failure text. A canceled task shows nothing.
			if (isCanceled == false && response != null && cmdcompleted == true) {
				if (response.isError() == false) {

					if (opm.isAllTasksFinished() == false) {
						opm.cancelAllTasks();
					}
					Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();

					// After success the home page is shown when the activity is an AppInstance;
					// any other activity must be a FrameContainer, and the previous view is shown
					// again.
					if (activity instanceof AppInstance) {
						AppInstance appInstance = (AppInstance) activity;
						appInstance.getMainFrame().showViewFromUI(
								appInstance.getHomePage());
					} else {
						FrameContainer frameContainer = (FrameContainer) activity;
						frameContainer.getMainFrame().showViewFromUI(
								previousView);
					}

				} else {
					String s = "发送失败";
					if (response.getErrorInfo().getErrorPrompt() != null
							&& response.getErrorInfo().getErrorPrompt()
									.length() > 0) {
						s = "发送失败: "
								+ response.getErrorInfo().getErrorPrompt();
					}

					Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
				}
			} else if (isCanceled == false) {
				Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
			}

		}

		public void onCanceled() {
			isCanceled = true;
			if (request != null)
				request.cancel();
		}

	}

	private class SentClick implements OnClickListener {
		public void onClick(View v) {

			// An empty editor is also rejected here, even though the send button is normally
			// hidden while the editor is empty.
			if (editor.getText() == null
					|| editor.getText().toString() == null
					|| editor.getText().toString().length() == 0) {
				Toast.makeText(activity, "评论内容不能为空，请填写评论内容",
						Toast.LENGTH_LONG).show();
			} else {
				// A "sendblog" task that is neither cancelled nor finished means a send is in
				// flight, so a second tap only warns; a finished or cancelled one gets replaced.
				ManagedTask oldtask = opm.getTask("sendblog");
				if (oldtask != null && oldtask.isCancelled() == false
						&& oldtask.isFinished() == false) {
					Toast.makeText(activity, "不能连续提交", Toast.LENGTH_SHORT)
							.show();
				} else {

					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 2);

					ManagedTask task = new ManagedTask(activity, opm);
					// The view itself serves as the progress container for the running task.
					task.setProgressContainer(AddCommentView.this);
					task.setTaskListener(new CommandProcessor());
					opm.addOperationTask("sendblog", task);
				}
			}

		}

	}

	private class CancelClick implements OnClickListener {
		public void onClick(View v) {
			// Running tasks are cancelled before leaving, so no result comes back for a screen
			// that is no longer shown.
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 2);

			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	private class EditorWatcher implements TextWatcher {
		public void afterTextChanged(Editable expression) {

			if (editor.getText().toString().length() > 0) {
				send.setVisibility(View.VISIBLE);
			} else {
				send.setVisibility(View.INVISIBLE);
			}

			// Counts UTF-16 chars: 10 typed characters show 130, and more than 140 give a negative
			// number.
			char[] cs = editor.getText().toString().toCharArray();
			charnum.setText(Integer.toString(140 - cs.length));
		}

		public void beforeTextChanged(CharSequence s, int st, int c, int a) {
		}

		public void onTextChanged(CharSequence s, int st, int b, int c) {
		}

	}

	private class RadioClick implements OnClickListener {
		/**
		 * b mirrors the checked state that doInBackground reads through isChecked; clicks flip it,
		 * so the first click checks the button and the second unchecks it.
		 */
		boolean b = false;

		public void onClick(View v) {
			 if(b){
				 btnascomment.setChecked(false);
				 b = false;
			 }else{
				 btnascomment.setChecked(true);
				 b = true;
			 }
			
		}

	}
}
