/*
 * Builds a screen for writing and sending a private direct message to one user id. The screen has
 * a header with cancel, title and send buttons, a multi-line editor, and a bottom bar with a
 * countdown from 140. Typing shows or hides the send button and updates the counter. Pressing send
 * registers a ManagedTask under a fixed key in the shared TaskManager; CommandProcessor then
 * issues the "direct_messages/new" command with the recipient and the editor text, shows a toast
 * with the result, and on success leaves the screen. Call setToUId and setPreviousView before the
 * user can press send or cancel.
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
import android.view.ViewGroup;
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

public class SendshortMessageView extends XYLayout implements Returnable {

	private TextView title;
	private Editor editor;
	private TextView charnum;
	private PropertyTextButton send;
	private ImageView ivphoto;
	/**
	 * Every task this view starts is held here; cancel, return and a successful send all use it to
	 * cancel any task still running.
	 */
	private TaskManager opm = new TaskManager();
	private RadioButton btnascomment;
	private Bitmap bitmap;

	private int scx, scy;
	private int mdeltax, mdeltay;

	private Activity activity;
	/**
	 * Where cancel, return and a successful send go back to; when it is null, cancel and return
	 * finish the activity instead.
	 */
	private View previousView;
	
	/**
	 * Recipient user id, sent as the "user_id" parameter.
	 */
	private String tid;

	/**
	 * The activity is stored before buildView runs, because every child view is created with it as
	 * context.
	 */
	public SendshortMessageView(final Activity activity) {
		super(activity);

		this.activity = activity;

		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();

		// Offsets from a 240 by 295 reference size; for example, a 320 by 480 client area gives 80
		// and 185.
		mdeltax = scx - 240;
		mdeltay = scy - 295;

		this.buildView();

		this.setBackgroundDrawable(GlobalData.getInstance()
				.getBackgroundDrawable());
	}

	/**
	 * Lays out a vertical column filling this XYLayout at 0,0: a 50px header, an editor with
	 * weight 1 that takes the remaining height, a 40px translucent bar with the counter on the
	 * right, and a padded wrapper at the bottom.
	 */
	private void buildView() {
		LinearLayout maincnt = new LinearLayout(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0);

		this.addView(maincnt, lp);

		maincnt.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 50);
		maincnt.addView(topview, lllp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);

		PropertyTextButton cancel = new PropertyTextButton(activity);
		cancel.setText("取消");
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topview.addView(cancel, lllp1);
		cancel.setOnClickListener(new CancelClick());

		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		topview.addView(title, lllp2);
		title.setTextSize(24);
		title.setText("发私信");
		title
				.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);

		send = new PropertyTextButton(activity);
		send.setText("发送");
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topview.addView(send, lllp3);
		// Hidden until the editor holds text; EditorWatcher changes this on every edit.
		send.setVisibility(View.INVISIBLE);
		send.setOnClickListener(new BackClick());

		editor = new Editor(activity);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		maincnt.addView(editor, lllp4);
		editor.setSelected(true);
		editor.setGravity(Gravity.TOP);
		editor.setMaxLines(50);
		editor.setPadding(15, 15, 15, 15);
		editor.requestFocus();
		editor.addTextChangedListener(new EditorWatcher());

		LinearLayout belowline = new LinearLayout(activity);

		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 40);
		maincnt.addView(belowline, lllp5);
		belowline.setBackgroundColor(Color.argb(200, 60, 60, 60));
		belowline.setPadding(10, 5, 10, 5);
		belowline.setGravity(Gravity.RIGHT);

		charnum = new TextView(activity);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		belowline.addView(charnum, lllp6);
		charnum.setGravity(Gravity.CENTER);
		charnum
				.setTextColor(Color.argb(255, 255, 255, 255));
		// Starts at 140 to match the empty editor; after each edit it shows 140 minus the current
		// length.
		charnum.setText("140");

		editor.addTextChangedListener(new EditorWatcher());

		// Puts the caret after any existing text before focus is requested.
		Selection.setSelection(editor.getText(), editor.getText().length());
		editor.requestFocus();

		LinearLayout ascommentwarper = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		maincnt.addView(ascommentwarper, lllp7);
		ascommentwarper.setPadding(20, 5, 20, 5);
	}

	/**
	 * Requires the activity to implement GetPicture; the cast throws otherwise. The chosen picture
	 * comes back through OnPhotoFinished.
	 */
	private class PhotoClick implements View.OnClickListener {

		public void onClick(View v) {
			GetPicture getPicture = (GetPicture) activity;
			getPicture.startPhoto(new OnPhotoFinished());
		}

	}

	private class OnPhotoFinished implements OnPhotoFinishedListener {

		public void onException(Exception ex) {

		}

		/**
		 * The full bitmap is kept in the field, and a copy scaled to 30 by 50 px is shown without
		 * keeping the aspect ratio; a 300 by 500 photo scales by 0.1 on both axes, while a 600 by
		 * 500 photo scales by 0.05 and 0.1.
		 */
		public void onPhotoFinished(Bitmap bitmap) {
			if (bitmap != null) {

				SendshortMessageView.this.bitmap = bitmap;

				float scaleWidth = ((float) 30) / bitmap.getWidth();
				float scaleHeight = ((float) 50) / bitmap.getHeight();

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				ivphoto.setImageBitmap(resizedBitmap);
				ivphoto.setVisibility(View.VISIBLE);
			}
		}

	}

	private class LocationClick implements View.OnClickListener {

		/**
		 * Any exception from the location lookup is swallowed, so the text stays unchanged when no
		 * location is available.
		 */
		public void onClick(View v) {

			String loc = null;
			try {
				loc = GPSLocation.getLocation(activity);
			} catch (Exception e) {

			}
			if (loc != null) {
				int cursor = editor.getSelectionStart();
				String locurl = "http://maps.google.com/maps?q=" + loc;
				// Inserts the maps query at the caret instead of appending it at the end.
				editor.getText().insert(cursor, locurl);
			}
		}
	}

	private class CancelClick implements View.OnClickListener {

		/**
		 * Cancels running work first, so a send in progress cannot navigate after the user has
		 * left.
		 */
		public void onClick(View arg0) {
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}

			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SendshortMessageView.this
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	private class BackClick implements View.OnClickListener {

		/**
		 * Send handler: a new task starts only when no task under this key exists or the last one
		 * has finished or been cancelled, so extra taps during a send are ignored.
		 */
		public void onClick(View arg0) {
			ManagedTask oldtask = opm.getTask("SendSShortMessageView");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {

				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(SendshortMessageView.this
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				ManagedTask task = new ManagedTask(activity, opm);
				// The task shows its progress inside this view and reports back through a new
				// CommandProcessor.
				task.setProgressContainer(SendshortMessageView.this);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("SendSShortMessageView", task);
			}
		}

	}

	/**
	 * Task callbacks for one send: doInBackground performs the request, onPostExecute reports the
	 * result and navigates, and onCanceled stops the request.
	 */
	private class CommandProcessor implements TaskListener {

		private ShortMessage response;
		private WeiboRequest request;
		private int start;
		private int limit;
		/**
		 * Set by onCanceled and checked in both phases, so a cancelled task neither sends nor
		 * shows a toast or navigates.
		 */
		private boolean isCanceled;
		private boolean cmdcompleted;

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public void doInBackground() {

			if (isCanceled == false) {
				WeiboCommand command = new WeiboCommand();
				command.setAction("direct_messages/new");
				command.addParameter("user_id", tid);
				// The text is read when the task runs, not when send was pressed.
				command.addParameter("text", editor.getText()
						.toString());

				this.response = new ShortMessage();
				this.request = new WeiboRequest();
				// True only when sendCommand reports that the command completed; the response's
				// own error flag is checked afterwards.
				this.cmdcompleted = this.request.sendCommand(command,
						response);
			}
		}

		public void onPostExecute() {

			// The keyboard is hidden in every outcome, including cancellation.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SendshortMessageView.this
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			if (isCanceled == false) {
				if (this.response != null && cmdcompleted) {
					if (response.isError() == false) {
						// Clears any remaining tasks before leaving, so none of them outlives the
						// view.
						if (opm.isAllTasksFinished() == false) {
							opm.cancelAllTasks();
						}
						Toast.makeText(activity, "发送成功",
								Toast.LENGTH_SHORT).show();
						// When the activity is an AppInstance the app returns to its home page;
						// any other activity must be a FrameContainer and returns to previousView.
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
						// Adds the server's error prompt when it is non-empty, for example "发送失败:
						// " followed by that prompt; otherwise only the base text is shown.
						String prompt = "发送失败";
						if (this.response.getErrorInfo().getErrorPrompt() != null
								&& this.response.getErrorInfo()
										.getErrorPrompt().length() > 0) {
							prompt += ": "
									+ this.response.getErrorInfo()
											.getErrorPrompt();
						}
						Toast.makeText(activity, prompt,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A missing response and an incomplete command both show the same generic
					// failure message.
					Toast.makeText(activity, "发送失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		public void onCanceled() {
			isCanceled = true;
			// request is null until doInBackground creates it, so a cancel that arrives before
			// then only sets the flag.
			if (this.request != null) {
				this.request.cancel();
			}
		}

	}

	/**
	 * Counts UTF-16 chars with no upper limit, so 150 chars show -10 and sending is not blocked.
	 */
	private class EditorWatcher implements TextWatcher {

		public void afterTextChanged(Editable arg0) {
			if (editor.getText() != null) {
				if (editor.getText().toString().length() > 0) {
					send.setVisibility(View.VISIBLE);
				} else {
					send.setVisibility(View.INVISIBLE);
				}
				char[] chars = editor.getText().toString().toCharArray();
				charnum.setText(Integer.toString(140 - chars.length));
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}
	}

	/**
	 * While tasks are pending, a press only cancels them; the next press navigates. The keyboard
	 * is hidden only on the previousView path.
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
				imm.hideSoftInputFromWindow(SendshortMessageView.this
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	public void setPreviousView(View view) {
		this.previousView = view;
	}
	
	/**
	 * Must be set before send is pressed, because doInBackground reads tid when the task runs.
	 */
	public void setToUId(String tid) {
		this.tid = tid;
	}

}
