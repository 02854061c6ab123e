/*
 * Screen for replying to a direct message: it builds a top bar with cancel and send buttons, a
 * text editor prefilled with the original message's text, and a bottom bar with a
 * remaining-character counter. Typing drives the editor watcher, which shows send only when there
 * is text and updates the counter. Pressing send registers a "sendblog" task in opm whose listener
 * posts a direct_messages/new command to the original sender, then toasts the result and navigates
 * away on success. Cancel, the return key and a successful send all cancel pending tasks in opm,
 * hide the keyboard and return to previousView, or to the home page or by finishing the activity.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.Selection;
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
import com.priromex.joycitizen.activity.GetPicture;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GPSLocation;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.ShortMessage;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Editor;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

/**
 * 回复私信页面
 */
public class ReplyShortMessageView extends XYLayout implements Returnable {

	/**
	 * Hidden until the editor holds text; clicking it starts the send task through BackClick.
	 */
	private PropertyTextButton send;

	private Editor editor;

	/**
	 * Shows 140 minus the editor's char count, so it can go negative, e.g. 150 chars shows "-10";
	 * input is not blocked.
	 */
	private TextView charnum;

	private ImageView ivphoto;

	/**
	 * Keeps the full-size photo, while ivphoto gets only a scaled thumbnail of it.
	 */
	private Bitmap bitmap;

	private Activity activity;

	private int scx;

	private int scy;

	private TextView title;

	/**
	 * Width offset from the client size, e.g. a 480-pixel-wide client gives 240.
	 */
	private int mdeltax;

	private int mdeltay;

	/**
	 * Owns the send task under the key "sendblog"; cancel, return and a successful send all cancel
	 * what it still runs.
	 */
	private TaskManager opm = new TaskManager();

	// 上一页
	private View previousView;

	/**
	 * The message being replied to: its sender id becomes the recipient and its text prefills the
	 * editor.
	 */
	private ShortMessage shortMessage;

	private RadioButton btnasblog;

	/**
	 * Client size is read before buildView so the layout and offsets use the current screen.
	 */
	public ReplyShortMessageView(Activity activity, ShortMessage shortMessage) {

		super(activity);
		this.activity = activity;
		this.shortMessage = shortMessage;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 295;

		buildView();

		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());

	}

	/**
	 * Lays out a 50-pixel top bar, an editor with weight 1 that takes the remaining height, and a
	 * 40-pixel counter bar, then loads the message text, which fires the watcher.
	 */
	private void buildView() {
		LinearLayout maincnt = new LinearLayout(activity);

		XYLayout.LayoutParams p = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);

		addView(maincnt, p);

		maincnt.setOrientation(LinearLayout.VERTICAL);
		{

			LinearLayout topview = new LinearLayout(activity);
			{
				LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 50);
				maincnt.addView(topview, p1);

				topview.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.top_back));
				topview.setGravity(Gravity.CENTER_VERTICAL);

				PropertyTextButton btnback = new PropertyTextButton(activity);
				btnback.setText("取消");
				LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				topview.addView(btnback, p2);
				btnback.setOnClickListener(new CancelClick());

				title = new TextView(activity);
				LinearLayout.LayoutParams p22 = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
				topview.addView(title, p22);
				title.setTextSize(24);
				title.setText("回复私信");
				title.setTextColor(Color.argb(255, 255, 255, 255));
				title.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);

				send = new PropertyTextButton(activity);
				send.setText("发送");
				LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				topview.addView(send, p3);
				// Starts invisible; the setText at the end of buildView fires the watcher, which
				// shows it if the prefilled text is non-empty.
				send.setVisibility(INVISIBLE);
				send.setOnClickListener(new BackClick());

			}

			editor = new Editor(activity);
			LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			maincnt.addView(editor, p4);
			editor.setSelected(true);
			editor.setGravity(Gravity.TOP);
			editor.setMaxLines(50);
			editor.setPadding(15, 15, 15, 15);
			editor.requestFocus();
			editor.addTextChangedListener(new EditorWatcher());

			LinearLayout belowline = new LinearLayout(activity);
			LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 40);
			maincnt.addView(belowline, p5);
			belowline.setBackgroundColor(Color.argb(200, 60, 60, 60));

			belowline.setPadding(10, 5, 10, 5);
			belowline.setGravity(Gravity.RIGHT);

			charnum = new TextView(activity);
			LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			belowline.addView(charnum, p7);
			charnum.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			charnum.setTextColor(Color.argb(255, 255, 255, 255));
			charnum.setText("140");
		}
		editor.addTextChangedListener(new EditorWatcher());

		// Triggers afterTextChanged, so the send button and counter match the prefilled text
		// before the user types.
		editor.setText(shortMessage.getText());
		// Puts the cursor after the last character so typing appends to the prefilled text.
		Selection.setSelection(editor.getText(), editor.getText().length());
		editor.requestFocus();
	}

	private class EditorWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			if (editor.getText() != null) {
				if (editor.getText().toString().length() > 0) {
					send.setVisibility(VISIBLE);
				} else {
					send.setVisibility(INVISIBLE);
				}
				char[] chars = editor.getText().toString().toCharArray();
				charnum.setText(Integer.toString(140 - chars.length));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private class PhotoClick implements View.OnClickListener {
		public void onClick(View v) {
			// The activity must implement GetPicture, or this cast throws ClassCastException.
			GetPicture getPicture = (GetPicture) activity;
			getPicture.startPhoto(new OnPhotoFinished());
		}
	}

	private class OnPhotoFinished implements OnPhotoFinishedListener {
		@Override
		public void onException(Exception ex) {
		}

		@Override
		public void onPhotoFinished(Bitmap bitmap) {
			if (bitmap != null) {

				ReplyShortMessageView.this.bitmap = bitmap;

				// Width and height scale separately to a 30x50 thumbnail, ignoring aspect ratio,
				// e.g. a 300x500 photo scales by 0.1 on both axes.
				float scaleWidth = ((float) 30) / bitmap.getWidth();

				float scaleHeight = ((float) 50) / bitmap.getHeight();

				Matrix matrix = new Matrix();

				matrix.postScale(scaleWidth, scaleHeight);

				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
						.getWidth(), bitmap.getHeight(), matrix, true);

				ivphoto.setImageBitmap(resizedBitmap);

				ivphoto.setVisibility(VISIBLE);

			}
		}
	}

	private class LocationClick implements View.OnClickListener {
		public void onClick(View v) {
			// Any lookup exception is swallowed and leaves loc null, so the editor is then left
			// unchanged.
			String loc = null;
			try {
				loc = GPSLocation.getLocation(activity);
			} catch (Exception ex) {
			}

			if (loc != null) {
				int cursor = editor.getSelectionStart();
				String locurl = "http://maps.google.com/maps?q=" + loc;
				// Inserts a map link for the location at the selection start, not at the end of
				// the text.
				editor.getText().insert(cursor, locurl);
			}
		}
	}

	/**
	 * 发送命令处理
	 */
	private class CommandProcessor implements TaskListener {
		private int start;

		private int limit;

		/**
		 * Success needs both this flag from sendCommand and a non-null response without an error.
		 */
		private boolean cmdcompleted;

		private WeiboRequest request;

		private boolean isCanceled;

		private ShortMessage response;

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		/**
		 * Builds the command addressed to the original sender with the editor's current text and
		 * sends it, keeping the response and completion flag for onPostExecute.
		 */
		public void doInBackground() {

			// A task cancelled before it runs sends nothing.
			if (!isCanceled) {

				WeiboCommand command = new WeiboCommand();

				command.setAction("direct_messages/new");

				command.addParameter("user_id", shortMessage.getSender_id());// 私信的发件人
																				// ID

				command.addParameter("text", editor.getText().toString());// 要发送的内容

				response = new ShortMessage();

				request = new WeiboRequest();

				cmdcompleted = request.sendCommand(command, response);

			}

		}

		public void onPostExecute() {

			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Flag 2 is HIDE_NOT_ALWAYS; the keyboard is hidden whether or not the send succeeded.
			imm.hideSoftInputFromWindow(getWindowToken(), 2);

			if (!isCanceled) {
				if (response != null && cmdcompleted) {
					if (!response.isError()) {
						// Stops any other queued work before this view is replaced.
						if (!opm.isAllTasksFinished())
							opm.cancelAllTasks();
						Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();

						// Activities other than AppInstance must be FrameContainers and return to
						// previousView; AppInstance goes to its home page instead.
						if (!(activity instanceof AppInstance)) {
							FrameContainer frameContainer = (FrameContainer) activity;
							frameContainer.getMainFrame().showViewFromUI(
									previousView);
						} else {
							AppInstance appInstance = (AppInstance) activity;
							appInstance.getMainFrame().showViewFromUI(
									appInstance.getHomePage());
						}
					} else {
						String prompt = "发送失败";
						// Appends the server's error prompt only when it is non-null and
						// non-empty; otherwise the plain failure toast is shown.
						if (response.getErrorInfo().getErrorPrompt() != null
								&& response.getErrorInfo().getErrorPrompt()
										.length() > 0) {
							prompt = "发送失败: "
									+ response.getErrorInfo().getErrorPrompt();
						}
						Toast.makeText(activity, prompt, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Sets the flag that doInBackground and onPostExecute check, and cancels the request only
		 * if doInBackground has already created it.
		 */
		public void onCanceled() {
			isCanceled = true;
			if (request != null)
				request.cancel();
		}

	}

	/**
	 * 发送按钮，点击后执行新的ManagedTask开始发送请求
	 */
	private class BackClick implements View.OnClickListener {
		public void onClick(View v) {
			// Allows one send at a time: a new task is made only when none is registered or the
			// old one was cancelled or finished, so taps during a send are ignored.
			ManagedTask oldtask = opm.getTask("sendblog");

			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(getWindowToken(), 2);// HIDE_NOT_ALWAYS
																	// =
																	// 2

				// 生成背景调用WEB SERVICE的那个ASYNCTASK
				ManagedTask task = new ManagedTask(ReplyShortMessageView.this.activity,
						opm);

				// Progress display for the task is placed over this view.
				task.setProgressContainer(ReplyShortMessageView.this); // 增加progressView

				CommandProcessor sp = new CommandProcessor();

				task.setTaskListener(sp);

				// Registering under "sendblog" is what lets the check above find this task on the
				// next tap.
				opm.addOperationTask("sendblog", task); // JOBID="sendblog"

			}

		}
	}

	/**
	 * 取消按钮单击事件实现
	 */
	private class CancelClick implements View.OnClickListener {
		public void onClick(View v) {
			// Cancelling first stops a pending send so it cannot navigate after this view has been
			// left.
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(getWindowToken(), 2);// HIDE_NOT_ALWAYS

			// 是任务模式，结束任务
			if (previousView == null) {
				// A null previousView means this view is the activity's own content, so the whole
				// activity ends.
				activity.finish();
			} else {
				// 返回到上一页面
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame()
						.showViewFromUI(previousView);
			}
		}
	}

	/**
	 * While a task runs, the first press only cancels it; a later press, once opm reports all
	 * tasks finished, hides the keyboard and leaves the screen.
	 */
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 2);
			if (previousView == null) {
				activity.finish();
			} else {
				// 返回到上一页面
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame()
						.showViewFromUI(previousView);
			}
		}
	}

	/**
	 * 设置上一个视图
	 */
	@Override
	public void setPreviousView(View view) {
		// Set by the container before showing this view; cancel, return and a successful send in a
		// FrameContainer go back to it.
		previousView = view;
	}

}
