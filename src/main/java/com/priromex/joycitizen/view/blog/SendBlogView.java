/*
 * Builds a screen for composing and posting a microblog status, with a top bar (cancel, title,
 * send), a multi-line editor, and a bottom bar holding location and photo buttons, a thumbnail and
 * a remaining-character counter. Tapping send queues a ManagedTask under the key "sendblog" on the
 * view's TaskManager. Its CommandProcessor builds a WeiboCommand in the background, as an image
 * upload when a picture was picked or a plain text update otherwise, then reports the outcome with
 * a Toast and shows previousView. The photo button opens a Dialog whose items ask the hosting
 * activity, cast to GetPicture, for a gallery image or a camera shot; the activity is also cast to
 * FrameContainer to navigate back. The handlers share location, postbitmap, dialog, opm and
 * previousView.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.GetPicture;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GPSLocation;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.common.widget.Editor;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class SendBlogView extends XYLayout implements Returnable {

	private int scx;
	private Activity activity;

	/**
	 * Owns the "sendblog" task; send, back and return handling query it to block duplicate sends
	 * or cancel a running one.
	 */
	private TaskManager opm = new TaskManager();

	private PropertyTextButton send;
	private TextView title;
	private Editor editor;
	private Dialog dialog;

	/**
	 * Two separate OnPhotoFinished instances, created lazily by PhotoClick, one for the camera
	 * (this one) and one for the gallery.
	 */
	private OnPhotoFinishedListener photolistener;
	private OnPhotoFinishedListener picturelistener;

	/**
	 * Optional text put into the editor by buildView; null or empty leaves the editor blank.
	 */
	private String initText;
	private TextView charnum;
	/**
	 * Last fix taken by LocationClick; while null, no lat/long parameters are sent.
	 */
	private Location location;
	private ImageView ivphoto;
	/**
	 * Full-size picked image; when non-null the send uses statuses/upload instead of
	 * statuses/update.
	 */
	private Bitmap postbitmap;

	/**
	 * Screen to show when leaving; null means leaving finishes the activity instead.
	 */
	private View previousView;

	private String nickName;

	/**
	 * buildView reads the activity field, so that field must be assigned before it runs.
	 */
	public SendBlogView(Activity activity, String initText) {
		super(activity);
		this.activity = activity;
		scx = GlobalData.getClientWidth();
		this.initText = initText;
		buildView();
		setBackgroundDrawable(GlobalData.getInstance()
				.getBackgroundDrawable());
	}

	/**
	 * A vertical LinearLayout fills this XYLayout at (0,0): a 50-px top bar, the editor with
	 * weight 1 taking all remaining height, and a 40-px bottom bar.
	 */
	private void buildView() {
		LinearLayout maincnt = new LinearLayout(activity);
		LayoutParams mainParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		this.addView(maincnt, mainParams);
		maincnt.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		maincnt.addView(topview, topParams);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setGravity(Gravity.CENTER);

		PropertyTextButton back = new PropertyTextButton(activity);
		back.setText("取消");
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
				50, 30);
		topview.addView(back, backParams);
		back.setPadding(0, 0, 0, 0);
		back.setOnClickListener(new BackClick());

		title = new TextView(activity);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		topview.addView(title, titleParams);
		title.setTextSize(24f);
		title.setText("发布新微博");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);

		send = new PropertyTextButton(activity);
		send.setText("发送");
		LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(
				50, 30);
		topview.addView(send, sendParams);
		send.setPadding(0, 0, 0, 0);
		send.setOnClickListener(new SendClick());

		editor = new Editor(this.activity);
		LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		maincnt.addView(editor, editorParams);
		editor.setSelected(true);
		editor.setGravity(Gravity.TOP);
		editor.setMaxLines(50);
		editor.setPadding(15, 15, 15, 15);

		LinearLayout belowline = new LinearLayout(activity);
		LinearLayout.LayoutParams belowParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 40);
		maincnt.addView(belowline, belowParams);
		belowline.setBackgroundColor(Color.argb(200, 60, 60, 60));
		belowline.setPadding(10, 5, 10, 5);

		LinearLayout btnline = new LinearLayout(activity);
		LinearLayout.LayoutParams btnlineParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 40);
		belowline.addView(btnline, btnlineParams);

		PropertyTextButton location = new PropertyTextButton(activity);
		LinearLayout.LayoutParams locationParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnline.addView(location, locationParams);
		location.setBackground(R.drawable.gps_high, R.drawable.gps);
		location.setOnClickListener(new LocationClick());

		View padding = new View(activity);
		LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(
				20, LayoutParams.FILL_PARENT);
		btnline.addView(padding, paddingParams);

		PropertyTextButton photo = new PropertyTextButton(activity);
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnline.addView(photo, photoParams);
		photo.setBackground(R.drawable.photo_high, R.drawable.photo);
		photo.setOnClickListener(new PhotoClick());

		View padding1 = new View(activity);
		LinearLayout.LayoutParams padding1Params = new LinearLayout.LayoutParams(
				20, LayoutParams.FILL_PARENT);
		btnline.addView(padding1, padding1Params);

		ivphoto = new ImageView(activity);
		LinearLayout.LayoutParams ivphotoParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnline.addView(ivphoto, ivphotoParams);
		ivphoto.setScaleType(ImageView.ScaleType.FIT_XY);
		// Kept hidden until OnPhotoFinished sets a thumbnail.
		ivphoto.setVisibility(View.GONE);

		LinearLayout charnumwaper = new LinearLayout(activity);
		LinearLayout.LayoutParams charnumwaperParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		belowline.addView(charnumwaper, charnumwaperParams);
		charnumwaper.setGravity(Gravity.RIGHT);

		charnum = new TextView(activity);
		LinearLayout.LayoutParams charnumParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		charnumwaper.addView(charnum, charnumParams);
		charnum.setGravity(Gravity.CENTER);
		charnum.setTextColor(Color.argb(255, 255, 255, 255));

		// The watcher is attached before initText is set, so the initial text already updates the
		// counter and send visibility; with no initial text the counter stays empty and send stays
		// visible until the first edit.
		editor.addTextChangedListener(new EditorWatcher());

		if (initText != null && initText.length() > 0) {
			editor.setText(initText);
			// Puts the cursor after the prefilled text.
			Selection.setSelection(editor.getText(), editor.getText().length());
		}
		editor.requestFocus();
	}

	@Override
	public void OnReturnClicked() {
		if (dialog != null && dialog.isVisuable()) {
			dialog.close();
		} else if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else if (previousView == null) {
			activity.finish();
		} else {
			// 收回键盘
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(this.getWindowToken(), 2);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	/**
	 * Only attached to the dialog built in PhotoClick, so dialog is non-null when this runs.
	 */
	private class CancelClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.close();
		}
	}

	/**
	 * Gallery choice; the result arrives through picturelistener.
	 */
	private class PhotoBookClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			GetPicture getPicture = (GetPicture) activity;
			getPicture.startPicture(picturelistener);
		}
	}

	private class CameraClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			GetPicture getPicture = (GetPicture) activity;
			getPicture.startPhoto(photolistener);
		}
	}

	/**
	 * Keeps the full bitmap for upload and shows a fixed 30x50 thumbnail. For a 600x800 image,
	 * scaleWidth = 30/600 = 0.05 and scaleHeight = 50/800 = 0.0625, giving 30x50. The aspect ratio
	 * is not preserved. A null bitmap changes nothing and leaves the dialog open.
	 */
	private class OnPhotoFinished implements OnPhotoFinishedListener {

		@Override
		public void onPhotoFinished(Bitmap bitmap) {
			if (bitmap != null) {
				postbitmap = bitmap;

				float scaleWidth = ((float) 30) / postbitmap.getWidth();
				float scaleHeight = ((float) 50) / postbitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				Bitmap resizedBitmap = Bitmap.createBitmap(postbitmap, 0, 0,
						postbitmap.getWidth(), postbitmap.getHeight(), matrix,
						true);
				ivphoto.setImageBitmap(resizedBitmap);
				ivphoto.setVisibility(ImageView.VISIBLE);
				if (dialog != null && dialog.isVisuable()) {
					dialog.close();
				}
			}
		}

		@Override
		public void onException(Exception ex) {

		}
	}

	/**
	 * A new instance is made per send, so the flags and response start cleared. Fields written in
	 * doInBackground are read later in onPostExecute.
	 */
	private class CommandProcessor implements TaskListener {

		private WeiboRequest request;
		private boolean cmdcompleted;
		private BlogInfo response;
		private boolean isCanceled;
		private boolean toolarge = false;

		@Override
		public void doInBackground() {
			if (!isCanceled) {
				Trace.debug("send blog doInBackground start");
				if (postbitmap != null) {
					Trace.debug("postbitmap != null");
					byte[] imgbytes = Util.serializePictureToBytes(postbitmap);
					// A serialized image over 1024000 bytes is not sent at all; toolarge makes
					// onPostExecute show the size message instead of the generic failure.
					if (imgbytes.length > 1024000) {
						Trace.debug("toolarge = true");
						toolarge = true;
					} else {
						WeiboCommand command = new WeiboCommand();
						command.setAction("statuses/upload");
						command.addParameter("status", editor.getText()
								.toString());
						// Coordinates are sent as Double.toString decimal strings, only when a fix
						// was obtained.
						if (location != null) {
							command.addParameter("lat", Double.toString(location
									.getLatitude()));
							command.addParameter("long", Double.toString(location
									.getLongitude()));
						}
						command.setImage("pic", imgbytes);
						response = new BlogInfo();
						request = new WeiboRequest();
						Trace.debug("before request.sendCommand");
						// cmdcompleted is the result of sendCommand, which also fills response;
						// both must hold for onPostExecute to treat the send as answered.
						cmdcompleted = request.sendCommand(command, response);
						Trace.debug("after request.sendCommand");
					}
				} else {
					Trace.debug("postbitmap == null");
					WeiboCommand command = new WeiboCommand();
					command.setAction("statuses/update");
					command.addParameter("status", editor.getText().toString());
					if (location != null) {
						command.addParameter("lat", Double.toString(location
								.getLatitude()));
						command.addParameter("long", Double.toString(location
								.getLongitude()));
					}
					response = new BlogInfo();
					request = new WeiboRequest();
					Trace.debug("before request.sendCommand");
					cmdcompleted = request.sendCommand(command, response);
					Trace.debug("after request.sendCommand");
				}
			}
		}

		/**
		 * The keyboard is hidden even when the task was canceled, but no message is shown in that
		 * case.
		 */
		@Override
		public void onPostExecute() {		
			// 收回键盘
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 2);
			
			if (!isCanceled) {
				if (toolarge) {
					Trace.debug("toolarge !!!");
					Toast.makeText(activity, "发送失败,图片太大", Toast.LENGTH_LONG).show();
				}
				// On success, any other running tasks are canceled and the previous screen is
				// shown.
				if (response != null && cmdcompleted) {
					if (!response.isError()) {
						Trace.debug("发送成功");
						if (!opm.isAllTasksFinished()) {
							opm.cancelAllTasks();
						}
						Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG)
								.show();
						FrameContainer frameContainer = (FrameContainer) activity;
						frameContainer.getMainFrame().showViewFromUI(
								previousView);
					} else {
						String prompt = "发送失败";
						// The server's prompt is appended only when non-empty; otherwise the bare
						// failure text is shown.
						if (response.getErrorInfo().getErrorPrompt() != null
								&& response.getErrorInfo().getErrorPrompt()
										.length() > 0) {
							prompt = "发送失败: "
									+ response.getErrorInfo().getErrorPrompt();
						}
						Toast.makeText(activity, prompt, Toast.LENGTH_SHORT)
								.show();
						Trace.debug(prompt);
					}
				} else if (!toolarge) {
					Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
					Trace.debug("发送失败,未知原因");
				}
			}
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}

	private class SendClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Trace.debug("enter send blog click");
			// An empty editor shows a toast and starts nothing.
			if (editor.getText() != null
					&& editor.getText().toString() != null
					&& editor.getText().toString().length() != 0) {
				// A "sendblog" task that is neither canceled nor finished makes the click a no-op.
				// A finished or canceled one is replaced by the new task under the same key.
				ManagedTask oldtask=opm.getTask("sendblog");
				if(oldtask!=null&&!oldtask.isCancelled()&&!oldtask.isFinished()){
					return;
				}
				// 收回键盘
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 2);
				ManagedTask task = new ManagedTask(activity, opm);
				// Progress feedback is shown over this view while the send runs.
				task.setProgressContainer(SendBlogView.this);
				Trace.debug("before send blog");
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("sendblog", task);
			} else {
				Toast.makeText(activity, "微博内容不能为空，请填写微博内容",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private class LocationClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// On any exception the error is logged and location keeps its previous value, possibly
			// null.
			try {
				location = GPSLocation.getGeoInfo(activity);
			} catch (Exception ex) {
				Trace.debug(ex);
			}
		}
	}

	private class PhotoClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			// A new dialog is built only when none is visible, so repeated taps do not stack
			// dialogs.
			if (dialog == null || !dialog.isVisuable()) {
				// 收回键盘
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 2);
				// The listeners are created on the first tap and reused for later picks.
				if (photolistener == null) {
					photolistener = new OnPhotoFinished();
				}
				if (picturelistener == null) {
					picturelistener = new OnPhotoFinished();
				}
				dialog = new Dialog(activity, SendBlogView.this);
				dialog.addItem("用户相册", new PhotoBookClick());
				dialog.addItem("拍照", new CameraClick());
				dialog.addItem("取消", new CancelClick());
				dialog.show();
			}
		}

	}

	private class EditorWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE rather than GONE keeps the 50-px slot, so the title does not shift when
			// the text is cleared.
			if (editor.getText().toString().length() > 0) {
				send.setVisibility(PropertyTextButton.VISIBLE);
			} else {
				send.setVisibility(PropertyTextButton.INVISIBLE);
			}

			String str = editor.getText().toString();
			char chars[] = str.toCharArray();

			// remaining characters out of 140
			charnum.setText(Integer.toString(140 - chars.length));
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

	/**
	 * Unlike OnReturnClicked, this ignores any open dialog, cancels unfinished tasks, then leaves
	 * right away.
	 */
	private class BackClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			// 收回键盘
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SendBlogView.this.getWindowToken(), 2);
			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}

	/**
	 * Replaces the whole editor content, including any initText, with "@" plus the name, and puts
	 * the cursor at the end. The watcher then updates the counter.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
		editor.setText("@" + this.nickName);
		Selection.setSelection(editor.getText(), editor.getText().length());
	}
}
