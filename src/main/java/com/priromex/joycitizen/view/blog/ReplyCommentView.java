/*
 * Builds a full-screen form for replying to a Weibo comment. It has a top bar with cancel, title
 * and send, an editor prefilled with the comment's text, a 140-character counter, and a toggle to
 * also publish the text as a repost. EditorWatcher shows the send button and updates the counter
 * as the user types. Send wraps a CommandProcessor in a ManagedTask registered with the shared
 * TaskManager opm. Its background step posts the reply and the optional repost, and its
 * post-execute step either navigates away or shows a toast. Cancel and the return key both consult
 * opm, so any unfinished send is cancelled before the view is left.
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
import android.view.View.OnClickListener;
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
import com.priromex.joycitizen.common.sinaapi.Comment;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Editor;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class ReplyCommentView extends XYLayout implements Returnable{

	/**
	 * The comment being answered; its id and its status id are sent with the reply, and its text
	 * seeds the editor.
	 */
	private Comment comment;
	private Activity activity;
	
	private PropertyTextButton send;
	private Editor editor;
	private TextView title;
	private TextView charnum;
	private RadioButton btnasblog;
	/**
	 * Mirrors the toggle's intended state so that a second tap can uncheck it, which a bare
	 * RadioButton does not do on its own.
	 */
	private boolean asblogChecked;
	
	
	private ImageView ivphoto;
	private Bitmap bitmap;
	
	/**
	 * Holds the send task under the key "sendblog"; every exit path checks whether its tasks are
	 * finished before leaving.
	 */
	private TaskManager opm = new TaskManager();
	
	private int scx;
	private int scy;
	
	private int mdeltax;
	private int mdeltay;
	
	/**
	 * Where to go back to; when it stays null, leaving finishes the whole activity instead.
	 */
	private View previousView;
	
	public ReplyCommentView(Activity activity, Comment comment){
		super(activity);
		this.activity = activity;
		this.comment = comment;
		// The client size is read before buildView runs.
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		buildView();
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}
	
	/**
	 * Lays out a vertical stack: a 50px top bar, the editor, a 40px counter strip, and the repost
	 * toggle. The editor's weight of 1 lets it take whatever height the other rows leave.
	 */
	private void buildView(){
		LinearLayout maincnt = new LinearLayout(activity);
		XYLayout.LayoutParams rootParams = new XYLayout.LayoutParams(-1, -1, 0, 0);
		addView(maincnt, rootParams);
		maincnt.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(-1, 50);
		maincnt.addView(topview, topParams);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		PropertyTextButton cancel = new PropertyTextButton(activity);
		cancel.setText("取消");
		cancel.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(50, 30);
		topview.addView(cancel, cancelParams);
		cancel.setOnClickListener(new CancelClick());
		
		title = new TextView(activity);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -1, 1f);
		topview.addView(title, titleParams);
		title.setTextSize(24f);
		title.setText("回复评论");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		send = new PropertyTextButton(activity);
		send.setText("发送");
		send.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(50, 30);
		topview.addView(send, sendParams);
		// Send stays hidden until the editor holds at least one character; EditorWatcher toggles
		// it.
		send.setVisibility(View.INVISIBLE);
		// Despite its name, BackClick is the send action.
		send.setOnClickListener(new BackClick());
		
		editor = new Editor(activity);
		LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(-1, -2, 1f);
		maincnt.addView(editor, editorParams);
		editor.setSelected(true);
		editor.setGravity(Gravity.TOP);
		editor.setMaxLines(50);
		editor.setPadding(15, 15, 15, 15);
		editor.requestFocus();
		editor.addTextChangedListener(new EditorWatcher());
		
		
		LinearLayout belowline = new LinearLayout(activity);
		LinearLayout.LayoutParams belowlineParams = new LinearLayout.LayoutParams(-1, 40);
		maincnt.addView(belowline, belowlineParams);
		belowline.setBackgroundColor(Color.argb(200, 60, 60, 60));
		belowline.setPadding(10, 5, 10, 5);
		belowline.setGravity(Gravity.RIGHT);
		
		
		charnum = new TextView(activity);
		LinearLayout.LayoutParams charnumParams = new LinearLayout.LayoutParams(-2, -1);
		belowline.addView(charnum, charnumParams);
		charnum.setGravity(Gravity.CENTER);
		charnum.setTextColor(Color.argb(255, 255, 255, 255));
		charnum.setText("140");
		editor.addTextChangedListener(new EditorWatcher());
		// Setting the text fires the registered watchers, so a non-empty comment makes send
		// visible and replaces the initial "140" with the real remaining count.
		editor.setText(comment.getText());
		// Puts the cursor after the prefilled text so typing appends to it.
		Selection.setSelection(editor.getText(), editor.getText().length());
		editor.requestFocus();
		
		LinearLayout ascommentwarper = new LinearLayout(activity);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(-1, -2);
		maincnt.addView(ascommentwarper, wrapperParams);
		ascommentwarper.setPadding(20, 5, 20, 5);
		
		LinearLayout ascomment = new LinearLayout(activity);
		LinearLayout.LayoutParams ascommentParams = new LinearLayout.LayoutParams(-1, -2);
		ascommentwarper.addView(ascomment, ascommentParams);
		ascomment.setBackgroundDrawable(new RoundRectDrawable(Color.argb(210, 255, 255, 255)));
		ascomment.setPadding(10, 5, 10, 5);
		ascomment.setGravity(Gravity.CENTER);
		
		btnasblog = new RadioButton(activity);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(-1, -2);
		ascomment.addView(btnasblog, btnParams);
		btnasblog.setText("同时作为一条微博发布");
		btnasblog.setTextColor(Color.argb(255, 30, 30, 30));
		btnasblog.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The toggle is driven only by the flag: each tap flips asblogChecked and forces
				// the button to match it.
				asblogChecked = !asblogChecked;
				btnasblog.setChecked(asblogChecked);
			}
		});
	}
	
	@Override
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(previousView == null){
				activity.finish();
			}else{
				// A non-null previous view assumes the host activity implements FrameContainer;
				// otherwise the cast throws.
				FrameContainer frameContainer = (FrameContainer)this.activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	/**
	 * Task callbacks for one send. doInBackground does the network work, and onPostExecute or
	 * onCanceled then decides what the user sees.
	 */
	private class CommandProcessor implements TaskListener{
		private Comment response;
		
		private int start;
		private int limit;
		private boolean isCanceled;
		private WeiboRequest request;
		private boolean cmdcompleted;
		
		public void setStart(int s){
			start = s;
		}
		
		public void setLimit(int l){
			limit = l;
		}
		
		@Override
		public void doInBackground() {
			// A cancel that lands before the background step starts skips the network calls,
			// leaving response null.
			if(!isCanceled){
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/reply");
				command.addParameter("id", comment.getStatus().getId());
				command.addParameter("cid", comment.getId());
				command.addParameter("comment", editor.getText().toString());

				response = new Comment();
				request = new WeiboRequest();
				// The reply is sent first; the repost is attempted only if the reply itself did
				// not fail.
				cmdcompleted = request.sendCommand(command, response);
				// 同时作为一条微博发布: the same text also goes out as a repost of the post.
				if(btnasblog.isChecked() && !response.isError()){
					command = new WeiboCommand();
					command.setAction("statuses/repost");
					command.addParameter("id", comment.getStatus().getId());
					command.addParameter("status", editor.getText().toString());
					BlogInfo repost = new BlogInfo();
					// cmdcompleted now reflects the repost call, not the reply.
					cmdcompleted = request.sendCommand(command, repost);
					// A repost failure is copied into the reply's response so onPostExecute
					// reports one combined failure.
					if(repost.isError()){
						response.setError(true);
						response.setErrorInfo(repost.getErrorInfo());
					}
				}
			}
		}

		@Override
		public void onPostExecute() {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(ReplyCommentView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The keyboard is hidden on every outcome, including cancellation, before any
			// navigation or toast.
			String prompt = "";
			
			// A cancelled task shows nothing at all.
			if(!isCanceled){
				// A null response or an incomplete command gives a plain "send failed" toast with
				// no server detail.
				if(response != null && cmdcompleted == true){
					if(!response.isError()){
						if(!opm.isAllTasksFinished()){
							opm.cancelAllTasks();
						}
						
						// After success the view goes to the app's home page when hosted by
						// AppInstance. Otherwise it returns to previousView through
						// FrameContainer.
						if(activity instanceof AppInstance){
							AppInstance appInstance = (AppInstance)activity;
							appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
						}else{
							FrameContainer frameContainer = (FrameContainer)activity;
							frameContainer.getMainFrame().showViewFromUI(previousView);
						}
					}else{
						prompt = "发送失败";
						// The server's error prompt is appended only when it is non-null and
						// non-empty; otherwise the bare failure text is shown.
						if(response.getErrorInfo().getErrorPrompt() != null && response.getErrorInfo().getErrorPrompt().length() > 0){
							prompt = "发送失败: " + response.getErrorInfo().getErrorPrompt();
						}
						Toast.makeText(activity, prompt, Toast.LENGTH_SHORT).show();
					}
				}else{
					prompt = "发送失败";
					Toast.makeText(activity, prompt, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onCanceled() {
			// The flag is set before the request is cancelled, so a late onPostExecute stays
			// silent.
			isCanceled = true; 
			if(request != null){
				request.cancel();
			}
		}
	}
	
	private class EditorWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// The count is raw char length against 140, so it can go negative: 150 characters show
			// "-10". The count is shown but does not stop the send.
			if(editor.getText() != null){
				if(editor.getText().toString().length() > 0){
					send.setVisibility(View.VISIBLE);
				}else{
					send.setVisibility(View.INVISIBLE);
				}
				
			    // remaining characters out of 140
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

	private class CancelClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Unlike the return key, cancel both stops a pending send and leaves in the same tap.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(ReplyCommentView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(previousView == null){
				activity.finish();
			}else{
				FrameContainer frameContainer = (FrameContainer)ReplyCommentView.this.activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	private class BackClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// a send task is still running
			ManagedTask oldtask = opm.getTask("sendblog");
			if(oldtask != null){
				if(!oldtask.isCancelled() && !oldtask.isFinished()){
					return;
				}
			}
			
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(ReplyCommentView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			ManagedTask task = new ManagedTask(activity, opm);
			task.setProgressContainer(ReplyCommentView.this);
			task.setTaskListener(new CommandProcessor());
			// The task is registered under the key the guard above checks, which is what makes the
			// guard see it on the next tap.
			opm.addOperationTask("sendblog", task);
		}
		
	}
	
	private class LocationClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Any exception from the location lookup is swallowed, so a failure behaves like
			// having no location: nothing is inserted.
			String loc = null; 
			try{
				loc = GPSLocation.getLocation(activity);
			}catch(Exception e){
				
			}
			
			if(loc != null){
				int cursor = editor.getSelectionStart();
				// Inserts a map search link for the location string at the cursor, not at the end
				// of the text.
				String locurl = "http://maps.google.com/maps?q=" + loc;
				editor.getText().insert(cursor, locurl);
			}	
		}
	}
	
	private class PhotoClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			
			// The host activity must implement GetPicture; otherwise the cast throws.
			GetPicture getPicture = (GetPicture)activity;
			getPicture.startPhoto(new OnPhotoFinished());
		}
	}
	
	private class OnPhotoFinished implements OnPhotoFinishedListener{

		@Override
		public void onPhotoFinished(Bitmap bitmap) {
			if(bitmap != null){
				// The full-size bitmap is kept in the field, and only a thumbnail is shown.
				ReplyCommentView.this.bitmap = bitmap;
				// The width and height are scaled independently to a fixed 30x50 thumbnail, so
				// aspect ratio is not kept. A 300x300 photo gets factors 0.1 and about 0.167,
				// which stretches it vertically. A 600x1000 photo scales evenly by 0.05.
				float scaleWidth = ((float)30) / bitmap.getWidth();
				float scaleHeight = ((float)50) / bitmap.getHeight();
				
				Matrix matrix = new Matrix(); 
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				
		    	ivphoto.setImageBitmap(resizedBitmap);
		    	ivphoto.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onException(Exception ex) {
			
		}
		
	}
}
