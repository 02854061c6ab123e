/*
 * Builds one row of a comment list as a chat-style bubble. buildView compares the comment author's
 * id with the bound uid from GlobalData. For the bound user's own comments it puts a
 * RightDialogDrawable bubble on the left and the avatar on the right; for everyone else the avatar
 * is on the left and a LeftDialogDrawable bubble is on the right. Tapping the avatar or the bubble
 * opens a three-item menu through the shared DialogContainer. Each menu action closes that dialog,
 * then pushes a profile or reply view onto the FrameContainer's main frame, registering parent as
 * its previous view.
 */
package com.priromex.joycitizen.widget.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.DialogContainer;
import com.priromex.joycitizen.common.drawable.LeftDialogDrawable;
import com.priromex.joycitizen.common.drawable.RightDialogDrawable;
import com.priromex.joycitizen.common.sinaapi.Comment;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.view.blog.BindUserInfoView;
import com.priromex.joycitizen.view.blog.ReplyCommentView;
import com.priromex.joycitizen.view.blog.UserOperationView;

public class CommentItem extends LinearLayout {
	private Activity activity;
	/**
	 * Client width and height are read once at construction; scx feeds the layout as the bubble
	 * width scx - 68.
	 */
	private int scx, scy;
	private int mdeltax, mdeltay;

	private Comment comment;
	/**
	 * Holds the single popup menu; the click handlers ask it for the current dialog before
	 * creating one, so repeated taps do not stack menus.
	 */
	private DialogContainer dialogContainer;
	/**
	 * Handed to every pushed profile or reply view through setPreviousView.
	 */
	private View parent;

	private LinearLayout commentInfoView;

	private TextView nicknameview;
	private TextView dateview;
	private TextView commentview;
	private TextView signview;

	private ScreenImage ivhead;
	private View.OnClickListener photolistener;
	private View.OnClickListener commentlistener;
	private String uid;

	/**
	 * comment, its user and its status must all be non-null, because buildView dereferences all
	 * three in both branches.
	 */
	public CommentItem(Activity activity, Comment comment,
			DialogContainer dialogContainer, View parent) {
		super(activity);
		this.activity = activity;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 295;

		this.comment = comment;
		this.dialogContainer = dialogContainer;
		this.parent = parent;

		setPadding(0, 10, 0, 10);

		setOrientation(LinearLayout.HORIZONTAL);
		// Runs last, after scx and comment are assigned, since the bubble width and every text
		// come from them.
		buildView();
	}

	private void buildView() {
		LinearLayout wraper = new LinearLayout(activity);
		// Throughout, -2 is WRAP_CONTENT and -1 is MATCH_PARENT; the wrapper hugs its two
		// children, the bubble and the 48-pixel avatar column.
		LinearLayout.LayoutParams wraperParams = new LinearLayout.LayoutParams(
				-2, -2);
		addView(wraper, wraperParams);
		wraper.setPadding(10, 5, 10, 5);
		boolean isbind = false;

		// A comment is treated as the bound user's own when the author id equals the bound uid;
		// CheckUserInfoClick repeats the same test to pick the profile view.
		if (comment.getUser().getId().equals(
				GlobalData.getInstance().getBindUid()))
			isbind = true;

		if (isbind) {
			commentInfoView = new LinearLayout(activity);
			// The width leaves room for the 48-pixel avatar column plus the wrapper's 10-pixel
			// left and right padding; on a 480-pixel client this is 480 - 68 = 412.
			LinearLayout.LayoutParams commentInfoParams = new LinearLayout.LayoutParams(
					scx - 68, -2);
			wraper.addView(commentInfoView, commentInfoParams);
			commentInfoView.setOrientation(LinearLayout.VERTICAL);
			// The wider 15-pixel padding sits on the side facing the avatar; the other branch
			// mirrors it as (15, 0, 5, 0).
			commentInfoView.setPadding(5, 0, 15, 0);
			commentInfoView.setBackgroundDrawable(new RightDialogDrawable());
			commentInfoView.setOnClickListener(new CommentClick());

			LinearLayout leftfirst = new LinearLayout(activity);
			LinearLayout.LayoutParams leftfirstParams = new LinearLayout.LayoutParams(
					-1, -2);
			commentInfoView.addView(leftfirst, leftfirstParams);

			nicknameview = new TextView(activity);
			LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(
					-1, -2, 1);
			leftfirst.addView(nicknameview, nicknameParams);
			nicknameview.setSingleLine(true);
			nicknameview.setText(comment.getUser().getScreen_name());
			nicknameview.setTextColor(Color.argb(255, 0, 0, 0));

			dateview = new TextView(activity);
			LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
					-2, -2);
			leftfirst.addView(dateview, dateParams);
			dateview.setSingleLine();
			dateview.setText(Util.convertTime(comment.getCreated_at()));
			dateview.setTextColor(Color.argb(255, 30, 30, 30));

			commentview = new TextView(activity);

			LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
					-1, -2);
			commentInfoView.addView(commentview, commentParams);
			commentview.setText(comment.getText());
			commentview.setTextColor(Color.argb(255, 30, 30, 30));

			// When the commented status has text, a 2-pixel grey divider and that text are added
			// under the comment body; otherwise signview stays null.
			if (comment.getStatus().getText() != null) {
				View line = new View(activity);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						-1, 2);
				commentInfoView.addView(line, lineParams);
				line.setBackgroundColor(Color.argb(255, 200, 200, 200));

				signview = new TextView(activity);
				LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(
						-1, -2);
				commentInfoView.addView(signview, signParams);
				signview.setText(comment.getStatus().getText());
				signview.setTextColor(Color.argb(255, 50, 50, 50));
			}

			LinearLayout rightView = new LinearLayout(activity);
			LinearLayout.LayoutParams rightViewParams = new LinearLayout.LayoutParams(
					48, -2);
			wraper.addView(rightView, rightViewParams);
			// 48 is Gravity.TOP, so the avatar stays at the top of a tall bubble.
			rightView.setGravity(48);
			rightView.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout imgwraper = new LinearLayout(activity);
			LinearLayout.LayoutParams imgwraperParams = new LinearLayout.LayoutParams(
					48, 48);
			rightView.addView(imgwraper, imgwraperParams);

			// ScreenImage is told whether the author is verified; both branches build the avatar
			// the same way and differ only in child order.
			ivhead = new ScreenImage(activity, comment.getUser().isVerified());
			LinearLayout.LayoutParams ivheadParams = new LinearLayout.LayoutParams(
					-1, -1);
			imgwraper.addView(ivhead, ivheadParams);

			ivhead.setImageDrawable(comment.getUser().getDw_profile_image());
			ivhead.setOnClickListener(new PhotoClick());
		} else {
			LinearLayout leftView = new LinearLayout(activity);
			LinearLayout.LayoutParams leftViewParams = new LinearLayout.LayoutParams(
					48, -2);
			wraper.addView(leftView, leftViewParams);
			leftView.setGravity(48);

			LinearLayout imgwraper = new LinearLayout(activity);
			LinearLayout.LayoutParams imgwraperParams = new LinearLayout.LayoutParams(
					48, 48);
			leftView.addView(imgwraper, imgwraperParams);

			ivhead = new ScreenImage(activity, comment.getUser().isVerified());
			LinearLayout.LayoutParams ivheadParams = new LinearLayout.LayoutParams(
					-1, -1);
			imgwraper.addView(ivhead, ivheadParams);

			ivhead.setImageDrawable(comment.getUser().getDw_profile_image());
			ivhead.setOnClickListener(new PhotoClick());

			commentInfoView = new LinearLayout(activity);
			LinearLayout.LayoutParams commentInfoParams = new LinearLayout.LayoutParams(
					scx - 68, -2);
			wraper.addView(commentInfoView, commentInfoParams);
			commentInfoView.setOrientation(LinearLayout.VERTICAL);
			commentInfoView.setPadding(15, 0, 5, 0);
			commentInfoView.setBackgroundDrawable(new LeftDialogDrawable());
			commentInfoView.setOnClickListener(new CommentClick());

			LinearLayout rightfirst = new LinearLayout(activity);
			LinearLayout.LayoutParams rightfirstParams = new LinearLayout.LayoutParams(
					-1, -2);
			commentInfoView.addView(rightfirst, rightfirstParams);

			nicknameview = new TextView(activity);
			LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(
					-1, -2, 1);
			rightfirst.addView(nicknameview, nicknameParams);
			nicknameview.setSingleLine();
			nicknameview.setText(comment.getUser().getScreen_name());
			nicknameview.setTextColor(Color.argb(255, 0, 0, 0));

			dateview = new TextView(activity);
			LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
					-2, -2);
			rightfirst.addView(dateview, dateParams);
			dateview.setSingleLine();
			dateview.setText(Util.convertTime(comment.getCreated_at()));
			dateview.setTextColor(Color.argb(255, 30, 30, 30));

			commentview = new TextView(activity);

			LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
					-1, -2);
			commentInfoView.addView(commentview, commentParams);
			commentview.setText(comment.getText());
			commentview.setTextColor(Color.argb(255, 30, 30, 30));

			if (comment.getStatus().getText() != null) {
				View line = new View(activity);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						-1, 2);
				commentInfoView.addView(line, lineParams);
				line.setBackgroundColor(Color.argb(255, 200, 200, 200));

				signview = new TextView(activity);
				LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(
						-1, -2);
				commentInfoView.addView(signview, signParams);
				signview.setText(comment.getStatus().getText());
				signview.setTextColor(Color.argb(255, 50, 50, 50));
			}
		}
	}

	public Comment getCommentInfo() {
		return comment;
	}

	private class PhotoClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Dialog dialog = dialogContainer.getDialog();

			// A new menu is built only when no dialog exists or the current one is not visible, so
			// a second tap while the menu is open does nothing.
			if (dialog == null || !dialog.isVisuable()) {
				dialogContainer.hideKeyboard();
				dialog = dialogContainer.createDialog();
				// The item order fixes the menu: profile (CheckUserInfoClick), reply
				// (ReplyCommentClick), then dismiss (CancelClick).
				dialog.addItem("查看此人资料", new CheckUserInfoClick());
				dialog.addItem("回复此评论", new ReplyCommentClick());
				dialog.addItem("取消", new CancelClick());
				dialog.show();
			}
		}
	}

	/**
	 * Same menu as PhotoClick, attached to the bubble instead of the avatar.
	 */
	private class CommentClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Dialog dialog = dialogContainer.getDialog();

			if (dialog == null || !dialog.isVisuable()) {
				dialogContainer.hideKeyboard();
				dialog = dialogContainer.createDialog();
				dialog.addItem("查看此人资料", new CheckUserInfoClick());
				dialog.addItem("回复此评论", new ReplyCommentClick());
				dialog.addItem("取消", new CancelClick());
				dialog.show();
			}
		}
	}

	private class CancelClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Dialog dialog = dialogContainer.getDialog();

			if (dialog != null) {
				dialog.close();
			}
		}
	}

	private class CheckUserInfoClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Dialog dialog = dialogContainer.getDialog();

			// The popup is closed before navigating, so it does not remain over the pushed view.
			if (dialog != null) {
				dialog.close();
			}

			boolean isbind = false;
			UserOperationView uiView = null;

			if (comment.getUser().getId().equals(
					GlobalData.getInstance().getBindUid()))
				isbind = true;
			if (isbind) {
				// For the bound user's own comment, BindUserInfoView is opened with true as its
				// third argument and the author id set as the other uid.
				BindUserInfoView funView = new BindUserInfoView(activity,
						comment.getUser(), true);
				funView.setOtherUid(comment.getUser().getId());
				funView.setPreviousView(parent);
				// The hosting activity must implement FrameContainer; any other activity throws
				// ClassCastException here.
				FrameContainer frameContainer = (FrameContainer) activity;

				frameContainer.getMainFrame().showViewFromUI(funView);

			} else {
				uiView = new UserOperationView(activity, comment.getUser());
				uiView.setPreviousView(parent);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
		}
	}

	private class ReplyCommentClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Dialog dialog = dialogContainer.getDialog();

			if (dialog != null) {
				dialog.close();
			}

			// The reply view is given the whole comment object, not just its id.
			ReplyCommentView replycommentView = new ReplyCommentView(activity,
					comment);
			replycommentView.setPreviousView(parent);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(replycommentView);
		}
	}
}
