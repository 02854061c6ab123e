/*
 * Builds a row for a followed user: avatar, then a weighted block holding the nickname and a
 * one-line description beside a small triangle marker. The constructor creates an ItemClick but
 * does not attach it. Callers fetch it with getOnClickListener and install it where they choose.
 * When it fires, it pushes a UserOperationView for this user onto the FrameContainer's main frame,
 * with parent as the previous view.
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

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.drawable.TriangleTipDrawable;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.view.blog.UserOperationView;

public class FollowedItemView extends LinearLayout {
	private Activity activity;
	private View parent;

	private UserInfo userinfo;

	private OnClickListener listener;

	public FollowedItemView(Activity activity, UserInfo userinfo, View parent) {
		super(activity);
		this.activity = activity;
		this.userinfo = userinfo;
		this.parent = parent;

		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 5, 10, 5);
		buildview();
		// Created after buildview and never set on this view itself, so the row has no click
		// behaviour until a caller installs it.
		listener = new ItemClick();
	}

	public OnClickListener getOnClickListener() {
		return listener;
	}

	private void buildview() {
		ImageView photo = new ImageView(activity);
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				-2, -2);
		addView(photo, photoParams);
		photo.setImageDrawable(userinfo.getDw_profile_image());

		LinearLayout biginfoView = new LinearLayout(activity);
		// Weight 1 stretches this block across the space after the avatar; the info column inside
		// also takes weight 1, so the 10x15 triangle tip ends up at the right edge.
		LinearLayout.LayoutParams biginfoParams = new LinearLayout.LayoutParams(
				-2, -2, 1);
		addView(biginfoView, biginfoParams);
		biginfoView.setGravity(Gravity.CENTER);
		biginfoView.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout infoView = new LinearLayout(activity);
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
				-2, -2, 1);
		biginfoView.addView(infoView, infoParams);
		infoView.setOrientation(LinearLayout.VERTICAL);
		infoView.setPadding(10, 0, 0, 0);

		NickName nickname = new NickName(activity, userinfo.isVerified());
		LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(
				-2, -2);
		infoView.addView(nickname, nicknameParams);
		nickname.setSingleLine(true);
		nickname.setText(userinfo.getScreen_name());
		nickname.setTextColor(Color.argb(255, 0, 0, 0));

		TextView cnt = new TextView(activity);
		LinearLayout.LayoutParams cntParams = new LinearLayout.LayoutParams(-2,
				-2);
		infoView.addView(cnt, cntParams);
		cnt.setSingleLine();
		cnt.setTextColor(Color.argb(255, 30, 30, 30));
		cnt.setEllipsize(TextUtils.TruncateAt.END);
		// Long descriptions are cut to one line ending in an ellipsis.
		cnt.setText(userinfo.getDescription());

		ImageView iv = new ImageView(activity);
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(10,
				15);
		biginfoView.addView(iv, ivParams);
		iv.setImageDrawable(new TriangleTipDrawable(Color.argb(230, 50, 50, 50)));
	}

	private class ItemClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			UserOperationView uiView = new UserOperationView(activity, userinfo);

			uiView.setPreviousView(parent);
			// The activity must implement FrameContainer; otherwise the cast throws
			// ClassCastException.
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(uiView);
		}
	}
}
