/*
 * Builds a screen for editing a user's avatar, nickname and description, and saves the changes
 * through Weibo commands. buildView lays out a top bar with cancel and save buttons above a
 * scrollable form filled from the given UserInfo. Tapping the avatar row opens a chooser that asks
 * the hosting activity, through GetPicture, for a gallery picture or a camera photo; the result is
 * shrunk and kept in bitmap. Save queues a ManagedTask whose CommandProcessor uploads that bitmap
 * and then any changed text, then refreshes the form and shows a toast. Back and return clicks
 * cancel pending work and either show previousView or finish the activity.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.GetPicture;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.drawable.TriangleTipDrawable;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.common.widget.Editor;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

/**
 * Implementing Returnable lets the host send return presses to OnReturnClicked and set the view to
 * go back to through setPreviousView.
 */
public class EditUserInfoView extends XYLayout implements Returnable{

	private Activity activity;
	private TextView title;
	private ImageView ivhead;
	private EditText nicknameeditor;
	private EditText introeditor;
	private int scx;
	private int scy; 
	private int mdeltax;
	private int mdeltay;
	private Editor editor;
	private TextView charnum;
	private ScrollView editwraper;
	/**
	 * Holds the save task under the key UpdateUserInfo; SendClick looks it up to avoid a second
	 * concurrent save, and both back paths cancel through it.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Latest picked avatar, already scaled to 48x48; it is never cleared, so every later save on
	 * this screen uploads it again.
	 */
	private Bitmap bitmap;
	/**
	 * While null, leaving this screen finishes the activity; otherwise the host's main frame shows
	 * this view instead.
	 */
	private View previousView;
	private Dialog dialog;
	private OnPhotoFinishedListener photolistener;
	private OnPhotoFinishedListener picturelistener;
	private UserInfo userinfo;
	
	public EditUserInfoView(Activity activity, UserInfo userinfo) {
		super(activity);
		this.activity = activity;
		this.userinfo = userinfo;
		// Client size from GlobalData, read once at construction.
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		buildView();
		this.setBackgroundResource(R.drawable.bg);
	}

	/**
	 * Called once from the constructor; ivhead and both editors are kept in fields because the
	 * picture callback and the save task read and refresh them.
	 */
	private void buildView(){
		LinearLayout maincnt = new LinearLayout(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(-1, -1, 0, 0);
		addView(maincnt, lp);
		maincnt.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topview = new LinearLayout(activity);
		// -1 is MATCH_PARENT, so the bar spans the full width at a fixed 50 pixels high.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, 50);
		maincnt.addView(topview, lllp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);

		PropertyTextButton cancel = new PropertyTextButton(activity);
		cancel.setText("取消");
		cancel.setBackground(activity.getResources().getDrawable(
				R.drawable.btn_unselected), activity.getResources().getDrawable(
				R.drawable.btn_unselected));
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(50, 30);
		cancel.setPadding(0, 0, 0, 0);
		topview.addView(cancel, lllp1);
		cancel.setOnClickListener(new BackClick());
		
		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(-1,
				-1, 1.0f);
		topview.addView(title, lllp2);
		title.setTextSize(24);
		title.setText("编辑个人资料");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		PropertyTextButton send = new PropertyTextButton(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(50,
				30);
		topview.addView(send, lllp3);
		send.setPadding(0, 0, 0, 0);
		send.setText("保存");
		send.setBackground(activity.getResources().getDrawable(
				R.drawable.btn_unselected), activity.getResources().getDrawable(
				R.drawable.btn_unselected));
		send.setOnClickListener(new SendClick());
	    

	    	ScrollView cntsc = new ScrollView(activity);
	    	// Weight 1 with MATCH_PARENT lets the scroll area take all the height left below the
	    	// 50-pixel top bar.
	    	LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(-1, -1, 1);
	    	maincnt.addView(cntsc, lllp4);
	    	
	    	LinearLayout cntview = new LinearLayout(activity);
	    	// WRAP_CONTENT height lets the form grow past the screen so the ScrollView can scroll
	    	// it.
	    	ViewGroup.LayoutParams slp = new ViewGroup.LayoutParams(-1, -2);
	    	cntsc.addView(cntview, slp);
	    	cntview.setPadding(20, 10, 20, 0);
	    	cntview.setOrientation(LinearLayout.VERTICAL);

	    	LinearLayout photoview = new LinearLayout(activity);
	    	LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(-1, -2);
	    	cntview.addView(photoview, lllp5);
	    	photoview.setGravity(Gravity.CENTER_VERTICAL);
	    	photoview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 220, 220, 220)));
	    	photoview.setPadding(5, 2, 5, 2);
	    	photoview.setOnClickListener(new PhotoClick());

	    	ivhead = new ImageView(activity);
	    	LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(-2, -2);
	    	photoview.addView(ivhead, lllp6);
	    	// Starts with the avatar drawable already held in userinfo; a picked picture replaces
	    	// it later.
	    	ivhead.setImageDrawable(userinfo.getDw_profile_image());
	    	
	    	TextView tvphoto = new TextView(activity);
	    	tvphoto.setText("上传头像");
	    	LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(-1, -2, 1);
	    	photoview.addView(tvphoto, lllp7);
	    	tvphoto.setPadding(10, 0, 0, 0);
	    	tvphoto.setTextColor(Color.argb(255, 20, 20, 20));
	    	
	    	ImageView ivtip = new ImageView(activity);
	    	LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(10, 15);
	    	photoview.addView(ivtip, lllp8);
	    	ivtip.setImageDrawable(new TriangleTipDrawable(Color.argb(230, 60, 40, 255)));
	    	
	    	View padding = new View(activity);
	    	LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(-1, 10);
	    	cntview.addView(padding, lllp9);

	    	LinearLayout userview = new LinearLayout(activity);
	    	LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(-1, -2);
	    	cntview.addView(userview, lllp10);
	    	userview.setOrientation(LinearLayout.VERTICAL);
	    	userview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255)));
	    	
	    	LinearLayout nicknameview = new LinearLayout(activity);
	    	LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(-1, -2);
	    	userview.addView(nicknameview, lllp11);
	    	nicknameview.setOrientation(LinearLayout.HORIZONTAL);
	    	TextView nicknametitle = new TextView(activity);
	    	LinearLayout.LayoutParams lllp12 = new LinearLayout.LayoutParams(60, -2);
	    	nicknameview.addView(nicknametitle, lllp12);
	    	nicknametitle.setText("昵称:");
	    	nicknametitle.setGravity(Gravity.CENTER_VERTICAL);
	    	nicknametitle.setPadding(5, 0, 0, 0);
	    	nicknameeditor = new EditText(activity);
	    	LinearLayout.LayoutParams lllp13 = new LinearLayout.LayoutParams(-1, -2);
	    	nicknameview.addView(nicknameeditor, lllp13);
	    	nicknameeditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
	    	// A null screen name leaves the field empty rather than passing null to setText.
	    	if (userinfo.getScreen_name() != null){
	    		nicknameeditor.setText(userinfo.getScreen_name());
	    	}
	    	
	    	View line = new View(activity);
	    	LinearLayout.LayoutParams lllp14 = new LinearLayout.LayoutParams(-1, 1);
	    	userview.addView(line, lllp14);
	    	line.setBackgroundResource(R.drawable.line);
	    	
	    	LinearLayout introview = new LinearLayout(activity);
	    	LinearLayout.LayoutParams lllp15 = new LinearLayout.LayoutParams(-1, -2);
	    	userview.addView(introview, lllp15);
	    	introview.setOrientation(LinearLayout.HORIZONTAL);
	    	TextView introtitle = new TextView(activity);
	    	LinearLayout.LayoutParams lllp16 = new LinearLayout.LayoutParams(60, -2);
	    	introview.addView(introtitle, lllp16);
	    	introtitle.setText("简介:");
	    	introtitle.setGravity(Gravity.CENTER_VERTICAL);
	    	introtitle.setPadding(5, 0, 0, 0);
	    	introeditor = new EditText(activity);
	    	LinearLayout.LayoutParams lllp17 = new LinearLayout.LayoutParams(-1, -2);
	    	introview.addView(introeditor, lllp17);
	    	introeditor.setBackgroundColor(Color.argb(0, 0, 0, 0));
	    	if (userinfo.getDescription() != null){
	    		introeditor.setText(userinfo.getDescription());
	    	}
	}
	
	private class SendClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A new save starts only when no earlier one is pending, so taps during a running save
			// are ignored.
			ManagedTask oldtask = opm.getTask("UpdateUserInfo");
			if ((oldtask == null || oldtask.isCancelled() || oldtask.isFinished())){
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(EditUserInfoView.this);
			    task.setTaskListener(new CommandProcessor());
			    // The key lets the next tap find this task through getTask.
			    opm.addOperationTask("UpdateUserInfo", task);
			}
		}
		
	}
	
	private class PhotoClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A new chooser opens only when none is showing, so repeated taps do not stack
			// dialogs.
			if(dialog == null || !dialog.isVisuable()){
				// Both listeners are made once and reused; they share one class, so gallery and
				// camera results are handled the same way.
				if(photolistener == null){
					photolistener = new OnPhotoFinished();
				}
				if(picturelistener == null){
					picturelistener = new OnPhotoFinished();
				}
				dialog = new Dialog(activity, EditUserInfoView.this);
				dialog.addItem("用户相册", new PhotoBookClick());
				dialog.addItem("拍照", new CameraClick());
				dialog.addItem("取消", new CancelClick());
				dialog.show();
			}
		}
		
	}
	
	private class CancelClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			dialog.close();
		}
		
	}
	
	private class PhotoBookClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The cast requires the hosting activity to implement GetPicture; the chosen picture
			// arrives later through picturelistener.
			GetPicture getPicture = (GetPicture)activity;
			getPicture.startPicture(picturelistener);
			dialog.close();
		}
		
	}
	
	private class CameraClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			GetPicture getPicture = (GetPicture)activity;
			getPicture.startPhoto(photolistener);
			dialog.close();
		}
		
	}
	
	private class OnPhotoFinished implements OnPhotoFinishedListener{

		@Override
		public void onPhotoFinished(Bitmap mbitmap) {
			// A null bitmap leaves the current avatar and the pending upload unchanged.
			if(mbitmap != null){
				// scale the picked picture down to a 48x48 avatar
				float scaleWidth=(float)48/mbitmap.getWidth();
				// With a 480x320 photo, scaleWidth is 0.1 and scaleHeight 0.15, so both sides come
				// out at 48 and the aspect ratio is not kept.
				float scaleHeight=(float)48/mbitmap.getHeight();
				Matrix matrix=new Matrix();
		        matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(mbitmap, 0, 0, 
		                mbitmap.getWidth(), mbitmap.getHeight(), matrix, true);
				ivhead.setImageBitmap(resizedBitmap);
				ivhead.setVisibility(View.VISIBLE);
				// Kept for CommandProcessor, which uploads it on the next save.
				bitmap = resizedBitmap;
			}
			
		}

		@Override
		public void onException(Exception e) {
			
		}
		
	}

	private class BackClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// While the chooser dialog is open, the cancel button does nothing.
			if(dialog == null || !dialog.isVisuable()){
				// Unfinished saves are cancelled before the screen is left.
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (previousView == null) {
					activity.finish();
				} else {
					// The cast requires the host activity to implement FrameContainer whenever a
					// previous view is set.
					FrameContainer frameContainer = (FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(previousView);
				}
			}
			
		}
		
	}
	
	@Override
	public void OnReturnClicked() {
		// Each return press does only the first step that applies: close the dialog, else cancel
		// pending saves, else leave; so leaving during a save takes two presses.
		if(dialog != null && dialog.isVisuable()){
			dialog.close();
		}else if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		}else{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	/**
	 * Runs one save: avatar upload first, then the text update, each written to userinfo and
	 * GlobalData only when it succeeds.
	 */
	private class CommandProcessor implements TaskListener{
		
		/**
		 * Set by onCanceled; doInBackground checks it only once at its start, so sends already
		 * under way run to their end.
		 */
		private boolean isCanceled;
		private UserInfo response;
		private WeiboRequest request;
		/**
		 * True when the last sendCommand reported completion; onPostExecute needs it together with
		 * a non-null response to report the server's result.
		 */
		private boolean cmdcompleted;
		
		@Override
		public void doInBackground() {
			if(!isCanceled){
				// An avatar upload happens only if a picture was picked at some point on this
				// screen.
				if(bitmap != null){
					WeiboCommand command = new WeiboCommand();
			    	command.setAction("account/update_profile_image");
			    	// Sends the scaled bitmap as the request's image part.
			    	command.setImage("image", Util.serializePictureWithoutCompress(bitmap));
				    response = new UserInfo();
				    request = new WeiboRequest();
				    cmdcompleted = request.sendCommand(command, response);
				    // The avatar drawable is fetched from the returned URL here, off the UI
				    // thread. A failed upload keeps the old user info.
				    if (!response.isError()) {
				    response.setDw_profile_image(Util.getDrawableFromUrl(response.getProfile_image_url()));
				    GlobalData.getInstance().setSinaUserInfo(response);
				    userinfo = response;
				    }
				}
				// Remembers the upload result, or null when no picture was picked, before the text
				// step can overwrite response.
				UserInfo imageresponse = response;
				// Text is sent only when a field differs from userinfo, which by now may be the
				// image upload's response. With no new picture and no text change, no request goes
				// out, response stays null and no toast is shown.
				if(!Util.isSameString(userinfo.getScreen_name(), nicknameeditor.getText().toString())
						|| !Util.isSameString(userinfo.getDescription(), introeditor.getText().toString())){
					// Resetting here drops the image upload's result; a failed upload is put back
					// below, so onPostExecute reports it.
					cmdcompleted = false;
					response = null;
					WeiboCommand command = new WeiboCommand();
					command.setAction("account/update_profile");
				    command.addParameter("name", nicknameeditor.getText().toString());
				    command.addParameter("description", introeditor.getText().toString());
					if(response == null){
						response = new UserInfo();
					}
					request = new WeiboRequest();
					cmdcompleted = request.sendCommand(command, response);
					// Only a successful update replaces the user info; the avatar stays.
					if (!response.isError()) {
					response.setDw_profile_image(userinfo.getDw_profile_image());
					GlobalData.getInstance().setSinaUserInfo(response);
					userinfo = response;
					}
				}
				if(imageresponse != null && imageresponse.isError())
					response = imageresponse;
			}
		}

		@Override
		public void onPostExecute() {
			if(!isCanceled){
				// A response without a completed command gets only a generic failure toast; with
				// no response at all nothing is shown.
				if(response != null && cmdcompleted){
					if (!response.isError()) {
						// Reloads the form from the saved user info, so the fields show what the
						// server returned.
						ivhead.setImageDrawable(userinfo.getDw_profile_image());
						nicknameeditor.setText(userinfo.getScreen_name());
						introeditor.setText(userinfo.getDescription());
						// Records the returned nickname in GlobalData as the bound nickname.
						GlobalData.getInstance().setBindNickName(response.getScreen_name());
						Toast.makeText(activity, "更新完成", Toast.LENGTH_SHORT).show();
						
					}else{
						String prompt = "更新失败";
					    // The server's error prompt is appended only when it is non-null and
					    // non-empty.
					    if(response.getErrorInfo().getErrorPrompt() != null && response.getErrorInfo().getErrorPrompt().length() > 0){
					    	prompt = "更新失败: " + response.getErrorInfo().getErrorPrompt();
					    }
					    Toast.makeText(activity, prompt, 
					    		Toast.LENGTH_SHORT).show();
					}
				}else if(response != null){
					Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		}

		@Override
		public void onCanceled() {
			// Only raises the flag; it neither stops a running send nor rolls back saved changes.
			isCanceled = true;
		}
		
	}
	
	/**
	 * Sets the view that BackClick and OnReturnClicked show when leaving; null makes them finish
	 * the activity.
	 */
	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	
}
