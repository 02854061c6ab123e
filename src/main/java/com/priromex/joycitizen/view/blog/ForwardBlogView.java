/*
 * Builds a screen for reposting an existing blog entry with optional added text, then sends it as
 * a "statuses/repost" request in a background task. The constructor lays out a top bar with cancel
 * and send buttons, an editor, a remaining-character counter and a toggle for also posting as a
 * comment. EditorWatcher keeps the counter and the send button's visibility in step with the text.
 * Pressing send registers a ManagedTask whose CommandProcessor makes the request, then shows the
 * result and switches views. The TaskManager opm is shared by the click and return handlers, so
 * cancel and return can stop a task that is still running.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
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
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Editor;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class ForwardBlogView extends XYLayout implements Returnable {


	private Activity activity;
	private TaskManager opm = new TaskManager();
	private PropertyTextButton send;
	private Editor editor ;
	private TextView charnum;
	private View previousView ; 
	private BlogInfo bloginfo;
	private RadioButton btnascomment;
	private int scx; // screen client width
	private int scy; // screen client height
	private int mdeltax;
	private int mdeltay;
	private ImageView ivphoto;
	private Bitmap bitmap;
	private TextView title;
	



	/**
	 * bloginfo must be non-null and carry a user, because buildView reads that user's screen name
	 * for the comment toggle label.
	 */
	public ForwardBlogView(Activity activity, BlogInfo bloginfo) {
		super(activity);
		this.activity = activity;
		this.bloginfo=bloginfo;
		
		//get the screen size info
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax=scx-240;
		mdeltay=scy-295;

		buildView();
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}
	



	private void buildView() {
		LinearLayout maincnt;
		LinearLayout.LayoutParams lllp;

		// The main container, which has the other GUI components
		maincnt = new LinearLayout(activity); //coordinate the all layout
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		addView(maincnt, lp);
		maincnt.setOrientation(LinearLayout.VERTICAL);
	

		// top line
		LinearLayout topview;
		topview = new LinearLayout(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
		maincnt.addView(topview, lllp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		
		//cancel button in the top line
		PropertyTextButton cancel;
		cancel=new PropertyTextButton(activity);
		cancel.setText("取消");
		lllp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topview.addView(cancel, lllp);
		cancel.setOnClickListener(new CancelClick());
		
		//title in the top line
		title=new TextView(activity);
		lllp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1);
		topview.addView(title, lllp);
		title.setTextSize(24);
		title.setText("转发微博");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
			
		//send button in the top line
		send = new PropertyTextButton(activity);
		send.setText("发送");
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		topview.addView(send, lllp);
		// Hidden while the editor is empty; EditorWatcher shows it once at least one character is
		// typed.
		send.setVisibility(View.INVISIBLE);
		// BackClick is the send action here: it queues the repost task rather than leaving the
		// screen.
		send.setOnClickListener(new BackClick());

	
		//The blog content edit area
		editor= new Editor(activity);
		// Weight 1 lets the editor take whatever height is left after the fixed 50 and 40 pixel
		// bars.
		lllp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);
		maincnt.addView(editor,lllp);
		editor.setSelected(true);
		editor.setGravity(Gravity.TOP);
		editor.setMaxLines(50);
		editor.setPadding(15, 15, 15, 15);
		editor.requestFocus();
		editor.addTextChangedListener(new EditorWatcher());

	
		//the number of characters you can send in the blog
		LinearLayout belowline;
		belowline= new LinearLayout(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40);
		maincnt.addView(belowline, lllp);
		belowline.setBackgroundColor(Color.argb(200, 60, 60, 60));
		belowline.setPadding(10, 5, 10, 5);
		belowline.setGravity(Gravity.RIGHT);
	
		
		charnum = new TextView(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		belowline.addView(charnum, lllp);
		charnum.setGravity(Gravity.CENTER);
		charnum.setTextColor(Color.argb(255, 255, 255, 255));
		// Starts at the full 140 allowance to match the empty editor; EditorWatcher rewrites it on
		// every change.
		charnum.setText("140");
		
		editor.addTextChangedListener(new EditorWatcher());
		editor.requestFocus();
		
		LinearLayout ascommentwarper;
		ascommentwarper = new LinearLayout(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		maincnt.addView(ascommentwarper, lllp);
		ascommentwarper.setPadding(20, 5, 20, 5);
		

		LinearLayout ascomment;
		ascomment = new LinearLayout(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ascommentwarper.addView(ascomment, lllp);
		ascomment.setBackgroundDrawable(new RoundRectDrawable(Color.argb(210,
				255, 255, 255)));
		ascomment.setPadding(10, 5, 10, 5);
		ascomment.setGravity(Gravity.CENTER);

		
		// Its checked state is read in CommandProcessor.doInBackground and sent as is_comment, 1
		// when checked and 0 otherwise.
		btnascomment = new RadioButton(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ascomment.addView(btnascomment, lllp);
		btnascomment.setText("同时作为对"+bloginfo.getUser().getScreen_name()+"的评论发布");
		btnascomment.setTextColor(Color.argb(255, 30, 30, 30));
		btnascomment.setOnClickListener(new RadioClick());

		
		
	}



	@Override
	public void OnReturnClicked() {
		// Takes two presses while work is pending: the first only cancels running tasks and stays
		// on this view, the next hides nothing and leaves. Leaving finishes the activity when no
		// previous view was set; otherwise the activity must be a FrameContainer.
		if (opm.isAllTasksFinished() == false)
			opm.cancelAllTasks();
		else {
			if (previousView == null)
				activity.finish();
			else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	
	private class BackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new send is queued only when no "sendblog" task exists or the last one was
			// cancelled or finished, so repeated taps during a request do not send duplicates.
			ManagedTask oldtask = opm.getTask("sendblog");
			if ((oldtask == null)||oldtask.isCancelled() || oldtask.isFinished()) {
				
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(
					    Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(),
				                            InputMethodManager.HIDE_NOT_ALWAYS);

				ManagedTask task;
				task = new ManagedTask(activity, opm);
				// The task shows its progress on this view, and CommandProcessor supplies the
				// background work and the result handling.
				task.setProgressContainer(ForwardBlogView.this);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("sendblog", task);
			}
		}
	}
	
	
	private class CancelClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Unlike OnReturnClicked, cancel stops any running task and leaves in the same click.
			if(opm.isAllTasksFinished()==false){
				opm.cancelAllTasks();
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				    Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(),
			                            InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(previousView==null){
				activity.finish();
			}
			else{
				FrameContainer frmc = (FrameContainer) activity;
				frmc.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	/**
	 * A RadioButton cannot be unchecked by clicking it again, so this listener tracks its own flag
	 * and sets the checked state explicitly to make it behave as an on/off toggle.
	 */
	private class RadioClick implements View.OnClickListener {
		boolean checked=false;
		@Override
		public void onClick(View v) {
			// toggle the checked state of the radio button on each click
			if(checked){
			   btnascomment.setChecked(false);
			   checked=false;
			}
			else{
				btnascomment.setChecked(true);
				checked=true;
			}
		}
	}

	private class EditorWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Recomputes both the send button state and the counter from the whole text after
			// every edit.
			if (editor.getText() != null) {
				if (editor.getText().toString().length() > 0)
					send.setVisibility(View.VISIBLE);
				else
					send.setVisibility(View.INVISIBLE);
				// The counter is 140 minus the char count, so "hello" shows 135 and 150 characters
				// show -10; nothing blocks sending past the limit.
				char[] chars=editor.getText().toString().toCharArray();
				charnum.setText(Integer.toString(140-chars.length));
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

	private class LocationClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any exception from the location lookup is swallowed and leaves loc null, so nothing
			// is inserted.
			String loc = null;
			try {
				loc = GPSLocation.getLocation(activity);
			} catch (Exception ex) {
			}

			if (loc != null) {
				int cursor = editor.getSelectionStart();
				// The location text becomes a map query link inserted at the cursor, not appended
				// at the end.
				loc = "http://maps.google.com/maps?q="+loc;
				editor.getText().insert(cursor, loc);
			}
		}

	}

	private class PhotoClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GetPicture getPicture = (GetPicture) activity;
			getPicture.startPhoto(new OnPhotoFinished());
		}

	}

	private class OnPhotoFinished implements OnPhotoFinishedListener {
		@Override
		public void onPhotoFinished(Bitmap bitmap) {
			if (bitmap != null) {
				ForwardBlogView.this.bitmap=bitmap;
				// Scales each side independently to a 30 by 50 thumbnail, so aspect ratio is not
				// kept: a 300 by 200 photo uses factors 0.1 and 0.25. The full-size bitmap is kept
				// in the field.
				float scaleWidth = (float) 30 / (float) bitmap.getWidth();
				float scaleHeight = (float) 50 / (float) bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				ivphoto.setImageBitmap(resizedBitmap);
				ivphoto.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onException(Exception ex) {
		}
	}

	
	
	private class CommandProcessor implements TaskListener {

		@Override
		public void doInBackground() {

			// Skips the request when the task was cancelled before it ran, leaving response null
			// and cmdcompleted false.
			if (isCanceled == false) {
						
				// The repost carries the original entry id, the editor text as status, and the
				// comment toggle as 1 or 0.
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/repost");
				command.addParameter("id", bloginfo.getId());
				command.addParameter("status", editor.getText().toString());
				command.addParameter("is_comment", btnascomment.isChecked() ? 1 : 0);

				response = new BlogInfo();
				request = new WeiboRequest();
				// sendCommand fills response and returns whether the command completed; both are
				// checked in onPostExecute.
				cmdcompleted = request.sendCommand(command, response);
			}

		}

		@Override
		public void onPostExecute() {
						
			// The keyboard is hidden on every outcome, including cancellation.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				    Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(),
			                            InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (isCanceled == false) {
						
				// A missing response or an incomplete command is reported with the plain failure
				// message.
				if ((response != null)&&(cmdcompleted==true)) {
					
					if(response.isError()==false){
						// Stops any other task still registered before navigating away.
						if (opm.isAllTasksFinished() == false)
							opm.cancelAllTasks();
						Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
						// After a successful send an AppInstance returns to its home page; any
						// other activity is cast to FrameContainer and shown previousView.
						if (activity instanceof AppInstance) {
							AppInstance app = (AppInstance) activity;
							app.getMainFrame().showViewFromUI(app.getHomePage());
						}
						else{
							FrameContainer frmc = (FrameContainer) activity;
							frmc.getMainFrame().showViewFromUI(previousView);
						}
					}
					else{
						String sErrorPrompt = "发送失败";
						// The server's error prompt is appended only when it is non-null and
						// non-empty; otherwise the bare failure message is shown.
						if (response.getErrorInfo().getErrorPrompt() != null&& response.getErrorInfo().getErrorPrompt().length() > 0)
							sErrorPrompt = "发送失败: "+ response.getErrorInfo().getErrorPrompt();
						Toast.makeText(activity, sErrorPrompt, Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		}

		@Override
		public void onCanceled() {
			// The flag makes doInBackground and onPostExecute skip their work, and cancelling the
			// request stops an exchange already under way.
			isCanceled = true;
			if (request != null)
				request.cancel();
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		private boolean isCanceled;
		private WeiboRequest request;
		private boolean cmdcompleted;
		private BlogInfo response;		
		private int start; // parameter
		private int limit; // parameter
	}



}
