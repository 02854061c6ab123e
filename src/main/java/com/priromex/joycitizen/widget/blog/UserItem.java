/*
 * Builds one list row for a user: the profile image, then a nickname above the description, then a
 * small triangle marker at the right end. The row itself does not react to taps. It creates a
 * listener that callers fetch with getOnClickListener and attach themselves. On a tap, the
 * listener opens a UserOperationView for the same user through the hosting activity's main frame,
 * passing the given parent view as the view to go back to.
 */
package com.priromex.joycitizen.widget.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.drawable.TriangleTipDrawable;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.view.blog.UserOperationView;

public class UserItem extends LinearLayout {

	/**
	 * Kept after construction because ItemClick reads activity, userinfo and parent when a click
	 * happens.
	 */
	private Activity activity;
	private UserInfo userinfo;
	private View parent;
	private OnClickListener listener;

	public UserItem(Activity activity, UserInfo userinfo, View parent) {
		super(activity);
		this.activity = activity;
		this.userinfo = userinfo;
		this.parent = parent;
		setGravity(Gravity.CENTER_VERTICAL);
		buildview();
		listener = new ItemClick();
		// Runs after buildview, which set left and right padding to 10, so it keeps those values
		// and sets top and bottom to 10, giving 10 pixels on every side.
		setPadding(getPaddingLeft(), 10, getPaddingRight(), 10);
	}

	/**
	 * The same listener instance is returned on every call. It is never set on this view, so the
	 * caller must attach it to get the click behaviour.
	 */
	public OnClickListener getOnClickListener() {
		return listener;
	}

	private void buildview() {
		ImageView photo = new ImageView(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(photo, lllp);
		photo.setImageDrawable(userinfo.getDw_profile_image());
		setPadding(10, 0, 10, 0);

		LinearLayout biginfoView = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		addView(biginfoView, lllp1);
		biginfoView.setGravity(Gravity.CENTER);
		biginfoView.setOrientation(HORIZONTAL);

		LinearLayout infoView = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		biginfoView.addView(infoView, lllp2);
		infoView.setOrientation(VERTICAL);

		// The verified flag is passed into the nickname view when it is created.
		NickName nickname = new NickName(activity, userinfo.isVerified());
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoView.addView(nickname, lllp3);
		nickname.setSingleLine(true);
		nickname.setText(userinfo.getScreen_name());

		TextView cnt = new TextView(activity);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoView.addView(cnt, lllp4);
		cnt.setSingleLine();
		cnt.setTextColor(Color.argb(255, 30, 30, 30));
		cnt.setText(userinfo.getDescription());

		ImageView iv = new ImageView(activity);
		// Fixed size of 10 by 15 pixels for the marker, set apart from any intrinsic size of its
		// drawable.
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(10, 15);
		biginfoView.addView(iv, lllp5);
		iv.setImageDrawable(new TriangleTipDrawable(Color.argb(230, 50, 50, 50)));
	}

	/**
	 * Creates a new UserOperationView on every click, so repeated taps each build a fresh view.
	 */
	private class ItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			UserOperationView uiView = new UserOperationView(activity, userinfo);
			uiView.setPreviousView(parent);
			// The cast needs the activity passed to the constructor to be a FrameContainer; any
			// other activity throws ClassCastException here at click time.
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(uiView);
		}

	}

}
