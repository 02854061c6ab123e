/*
 * Builds one horizontal row for a private message: the sender's profile drawable, the sender name
 * and message text stacked in a weighted middle column, and a triangle tip on the right. The click
 * listener is returned to the caller rather than attached here. A click opens a delete, reply or
 * cancel menu through the shared DialogContainer. Reply closes the menu and shows a
 * ReplyShortMessageView through the activity's main frame. Delete closes the menu and queues a
 * ManagedTask on the parent MessageView's task manager; DeleteProcessor sends the delete command
 * in the background, then reloads the parent's list on success or shows a failure toast.
 */
package com.priromex.joycitizen.widget.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.arch.DialogContainer;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.drawable.TriangleTipDrawable;
import com.priromex.joycitizen.common.sinaapi.ShortMessage;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.view.blog.MessageView;
import com.priromex.joycitizen.view.blog.ReplyShortMessageView;

public class ShortMessageItem extends LinearLayout {
	
	private Activity activity;
	private ShortMessage shortMessage;
	private View.OnClickListener listener;
	private DialogContainer dialogContainer;
	/**
	 * Supplies the task manager, the progress container and the list reload for deletion, and the
	 * previous view for reply.
	 */
	private MessageView parent;
	
	public ShortMessageItem(Activity activity, ShortMessage shortMessage, DialogContainer dialogContainer, MessageView parent) {
		super(activity);
		this.activity = activity;
		this.shortMessage = shortMessage;
		this.dialogContainer = dialogContainer;
		this.parent = parent;
		setGravity(Gravity.CENTER_VERTICAL);
		buildview();
		
		listener = new ItemClick();
	}
	
	public View.OnClickListener getOnClickListener() {
		return listener;
	}
	
	private void buildview() {
		
		ImageView photo = new ImageView(activity);
		LayoutParams lllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(photo, lllp);
		photo.setPadding(2, 2, 2, 2);
		// getSender() is dereferenced directly, so every message passed in must carry a sender.
		photo.setImageDrawable(shortMessage.getSender().getDw_profile_image());
		
		LinearLayout infoView = new LinearLayout(activity);
		LayoutParams lllp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		addView(infoView, lllp1);
		infoView.setOrientation(VERTICAL);
		infoView.setPadding(2, 2, 2, 2);
		
		TextView nickname = new TextView(activity);
		LayoutParams lllp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoView.addView(nickname, lllp2);
		nickname.setSingleLine();
		nickname.setText(shortMessage.getSender().getScreen_name());
		nickname.setTextColor(Color.argb(255, 30, 30, 30));
		
		TextView cnt = new TextView(activity);
		LayoutParams lllp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoView.addView(cnt, lllp3);		
		cnt.setText(shortMessage.getText());
		cnt.setSingleLine();
		cnt.setTextColor(Color.argb(255, 30, 30, 30));
		
		ImageView iv = new ImageView(activity);
		LayoutParams lllp4 = new LayoutParams(10, 15);
		addView(iv, lllp4);
		iv.setPadding(2, 2, 2, 2);
		iv.setImageDrawable(new TriangleTipDrawable(Color.argb(230, 50, 50, 50)));
	}
	
	private class ItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Dialog dialog = dialogContainer.getDialog();
			// A new menu is built only when none exists or the current one is hidden, so repeated
			// taps do not stack menus.
			if(dialog == null || !dialog.isVisuable()) {
				// Hides the keyboard before the menu is built and shown.
				dialogContainer.hideKeyboard();
				dialog = dialogContainer.createDialog();
				// Items appear in this order: delete, reply, cancel.
				dialog.addItem("删除此私信", new DleteClick());
				dialog.addItem("回复此私信", new ReplyShortMessageClick());
				dialog.addItem("取消", new CancelClick());				
				dialog.show();
			}
		}
	}
	
	private class ReplyShortMessageClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Dialog dialog = dialogContainer.getDialog();
			// Closes the menu first so it is not left showing over the reply screen.
			if(dialog != null) {
				dialog.close();
			}
			ReplyShortMessageView uiView = new ReplyShortMessageView(activity, shortMessage);
			uiView.setPreviousView(parent);
			// The activity must implement FrameContainer, or this cast throws ClassCastException.
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(uiView);
		}
		
	}
	
	private class DleteClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Dialog dialog = dialogContainer.getDialog();
			if(dialog != null) {
				dialog.close();
			}
			
			// Progress is shown in the parent view while the task runs under the parent's task
			// manager.
			ManagedTask task = new ManagedTask(activity, parent.getTaskManager());
			DeleteProcessor processor = new DeleteProcessor();
			task.setProgressContainer(parent);
			task.setTaskListener(processor);
			// Queued under the name "DeleteSMTask".
			parent.getTaskManager().addOperationTask("DeleteSMTask", task);	
		}
	}	
	
	private class DeleteProcessor implements TaskListener {
		private boolean isCanceled;
		private WeiboRequest request;
		private ShortMessage response;
		private boolean cmdcompleted;
		/**
		 * Stays 0 unless setStart is called before the task runs.
		 */
		private int start;
		private int limit;
		
		public void setStart(int start) {
			this.start = start;
		}
		
		public void setLimit(int limit) {
			this.limit = limit; 
		}
		
		@Override
		public void doInBackground() {
			// A cancel that arrives before the background step starts skips the request, leaving
			// response null.
			if(!isCanceled) {
				WeiboCommand command = new WeiboCommand();
				// Deletion is addressed by the id of this item's message.
				command.setAction(WeiboCommand.delete_my_recv_message_with_id, shortMessage.getId());
				command.addParameter("page", start);
				response = new ShortMessage();
				request = new WeiboRequest();
				// sendCommand fills response in place with the server's reply or error details.
				cmdcompleted = request.sendCommand(command, response);
			}
		}
		
		@Override
		public void onPostExecute() {
			if(!isCanceled) {
				// A null response means the background step did not send a request.
				if(response != null) {
					if(!response.isError()) {
						// On success the parent reloads its whole list, so this row is not removed
						// on its own.
						parent.reloadShortMessage();
					}
					else {
						String prompt = "删除失败";
						// The server prompt is appended only when it is non-empty: for a prompt
						// "x" the toast reads "删除失败: x", otherwise just "删除失败".
						if(response.getErrorInfo().getErrorPrompt() != null && response.getErrorInfo().getErrorPrompt().length() > 0) {
							prompt = "删除失败: " + response.getErrorInfo().getErrorPrompt();
						}
						Toast.makeText(activity, prompt, Toast.LENGTH_SHORT).show();
					}					
				}
				else {
					Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onCanceled() {
			// Setting the flag first makes onPostExecute skip any toast or reload.
			isCanceled = true;
			if(request != null) {
				// request is still null if the background step never ran, so there is nothing to
				// cancel.
				request.cancel();
			}			
		}
		
	}

	private class CancelClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only closes the menu; the message and list stay unchanged.
			Dialog dialog = dialogContainer.getDialog();
			if(dialog != null)
				dialog.close();			
		}
		
	}
}
