/*
 * Shows one user row (avatar, nickname, description and a follow/unfollow button) and changes the
 * friendship through a background Weibo request. The button keeps one FollowClick listener for its
 * whole life. The action that listener performs is read from the shared follow field, which the
 * FollowClick constructor sets and CommandProcessor flips after a successful request. Requests run
 * as ManagedTasks under the key "addfollowee" in this view's own TaskManager, so each row has at
 * most one pending request it starts anew. Callers attach their own handlers to the avatar and the
 * info column with the two setters.
 */
package com.priromex.joycitizen.widget.blog;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RadialLineDrawable;
import com.priromex.joycitizen.common.drawable.TwoColorRoundRectDrawable;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;

public class FollowableItemView extends XYLayout {
	private Activity activity;

	private LinearLayout cntview;
	private ImageView photo;
	private LinearLayout infoView;
	private TextView actiontv;

	private UserInfo userinfo;
	/**
	 * The button's current action: true sends a follow request, false an unfollow; FollowClick and
	 * CommandProcessor both read and write it.
	 */
	private boolean follow;

	/**
	 * Each row has its own task manager, so pending requests in different rows do not block each
	 * other.
	 */
	private TaskManager opm = new TaskManager();

	public FollowableItemView(Activity activity, UserInfo userinfo) {
		super(activity);
		this.activity = activity;
		this.userinfo = userinfo;

		LinearLayout totleview = new LinearLayout(activity);
		XYLayout.LayoutParams totleParams = new XYLayout.LayoutParams(-1, -1,
				0, 0);
		addView(totleview, totleParams);
		totleview.setOrientation(LinearLayout.VERTICAL);

		cntview = new LinearLayout(activity);
		XYLayout.LayoutParams cntParams = new XYLayout.LayoutParams(-1, -1, 0,
				0);
		totleview.addView(cntview, cntParams);
		cntview.setGravity(Gravity.CENTER_VERTICAL);
		cntview.setPadding(10, 5, 10, 5);
		cntview.setOrientation(LinearLayout.HORIZONTAL);

		View line = new View(activity);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				-1, 2);
		totleview.addView(line, lineParams);
		line.setBackgroundDrawable(new RadialLineDrawable(Color.argb(255, 85,
				168, 198), Color.argb(30, 200, 200, 200)));
		buildview();
	}

	private void buildview() {
		photo = new ImageView(activity);
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				-2, -2);
		cntview.addView(photo, photoParams);
		photo.setImageDrawable(userinfo.getDw_profile_image());

		infoView = new LinearLayout(activity);
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
				-2, -2, 1);
		cntview.addView(infoView, infoParams);
		infoView.setOrientation(LinearLayout.VERTICAL);

		NickName nickname = new NickName(activity, userinfo.isVerified());
		LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(
				-2, -2);
		infoView.addView(nickname, nicknameParams);

		nickname.setSingleLine(true);
		nickname.setText(userinfo.getScreen_name());
		nickname.setTextColor(Color.argb(255, 30, 30, 30));

		TextView cnt = new TextView(activity);
		LinearLayout.LayoutParams cntParams = new LinearLayout.LayoutParams(-2,
				-2);
		infoView.addView(cnt, cntParams);

		cnt.setSingleLine(true);
		cnt.setEllipsize(TextUtils.TruncateAt.END);
		cnt.setText(userinfo.getDescription());
		cnt.setTextColor(Color.argb(255, 30, 30, 30));

		actiontv = new TextView(activity);
		LinearLayout.LayoutParams actiontvParams = new LinearLayout.LayoutParams(
				-2, -2);
		cntview.addView(actiontv, actiontvParams);

		actiontv.setPadding(10, 5, 10, 5);
		actiontv.setTextColor(Color.argb(255, 255, 255, 255));

		// The initial state comes from isFollowing. A followed user gets the orange unfollow
		// button and follow = false; anyone else gets the blue follow button and follow = true.
		// onPostExecute reuses exactly these two color pairs.
		if (userinfo.isFollowing()) {
			actiontv.setText("取消关注");
			actiontv.setOnClickListener(new FollowClick(false));
			actiontv.setBackgroundDrawable(new TwoColorRoundRectDrawable(Color
					.argb(255, 255, 159, 62), Color.argb(255, 245, 127, 53)));
		} else {
			actiontv.setText("关注");
			actiontv.setOnClickListener(new FollowClick(true));
			actiontv
					.setBackgroundDrawable(new TwoColorRoundRectDrawable(Color
							.argb(255, 136, 195, 213), Color.argb(255, 90, 170,
							200)));
		}
	}

	/**
	 * Can be called any time after construction, because buildview has already created photo and
	 * infoView.
	 */
	public void setPhotoClickListener(View.OnClickListener photolistener) {
		photo.setOnClickListener(photolistener);
	}

	public void setInfoClickListener(View.OnClickListener bloglistener) {
		infoView.setOnClickListener(bloglistener);
	}

	private class FollowClick implements View.OnClickListener {
		/**
		 * Writes the outer follow field, not a field of the listener, so the action can later be
		 * flipped without replacing the listener; buildview creates exactly one FollowClick.
		 */
		public FollowClick(boolean follow) {
			FollowableItemView.this.follow = follow;
		}

		@Override
		public void onClick(View arg0) {
			if (follow) {
				// Both branches use the same key, so a click while an earlier follow or unfollow
				// task is neither cancelled nor finished creates no new task.
				ManagedTask oldtask = opm.getTask("addfollowee");
				if (oldtask == null || oldtask.isCancelled()
						|| oldtask.isFinished()) {
					ManagedTask task = new ManagedTask(activity, opm);
					task.setProgressContainer(FollowableItemView.this);
					// The processor captures the action at click time in isadd, so a later change
					// to follow does not alter a request already registered.
					task.setTaskListener(new CommandProcessor(true));

					opm.addOperationTask("addfollowee", task);
				}
			} else {
				ManagedTask oldtask = opm.getTask("addfollowee");
				if (oldtask == null || oldtask.isCancelled()
						|| oldtask.isFinished()) {
					ManagedTask task = new ManagedTask(activity, opm);
					task.setProgressContainer(FollowableItemView.this);
					task.setTaskListener(new CommandProcessor(false));

					opm.addOperationTask("addfollowee", task);
				}
			}
		}
	}

	private class CommandProcessor implements TaskListener {
		private boolean isadd;
		private boolean isCanceled;
		private UserInfo user;

		public CommandProcessor(boolean isadd) {
			this.isadd = isadd;
		}

		@Override
		public void doInBackground() {
			// A task cancelled before it runs skips the request and leaves user null, which is why
			// onPostExecute checks isCanceled before touching user.
			if (isCanceled)
				return;
			WeiboCommand command = new WeiboCommand();
			command.setAction(isadd ? WeiboCommand.set_friendship : WeiboCommand.cancel_friendship);
			command.addParameter("user_id", userinfo.getId());
			// A fresh UserInfo receives the response; onPostExecute inspects it with isError.
			user = new UserInfo();
			new WeiboRequest().sendCommand(command, user);
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
		}

		@Override
		public void onPostExecute() {
			if (isCanceled)
				return;
			// On error the label and follow stay unchanged, so the next click retries the same
			// action.
			if (user.isError()) {
				Toast.makeText(activity, user.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				return;
			}
			// 成功后按钮改为相反的操作
			follow = !isadd;
			// Example: after a successful unfollow (isadd false), follow becomes true and the
			// button shows the blue follow label, so the next click sends a follow request.
			actiontv.setText(isadd ? "取消关注" : "关注");
			actiontv.setBackgroundDrawable(isadd ? new TwoColorRoundRectDrawable(Color.argb(255, 255, 159, 62),
					Color.argb(255, 245, 127, 53)) : new TwoColorRoundRectDrawable(Color.argb(255, 136, 195, 213),
					Color.argb(255, 90, 170, 200)));
		}
	}
}
