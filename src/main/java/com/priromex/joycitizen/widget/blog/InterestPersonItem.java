/*
 * Builds one horizontal list row for a single user: the profile drawable on the left, a weighted
 * middle block with screen name, follower count and description stacked vertically, and a small
 * triangle tip at the right end of that block. The click handler is created in the constructor but
 * not attached to this view; getOnClickListener returns it for the caller to register. When it
 * fires, it opens a new UserOperationView for the same UserInfo, records the stored parent view as
 * that view's previous view, and hands it to the main frame to display.
 */
package com.priromex.joycitizen.widget.blog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.common.drawable.TriangleTipDrawable;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.view.blog.UserOperationView;

public class InterestPersonItem extends LinearLayout {
	
	private AppInstance appInstance;
	private UserInfo userinfo;
	private View.OnClickListener listener;
	/**
	 * Passed to UserOperationView.setPreviousView on each click.
	 */
	private View parent;
	
	public InterestPersonItem(AppInstance appInstance, UserInfo userinfo, View parent) {
		super(appInstance);
		this.appInstance = appInstance;
		this.userinfo = userinfo;
		this.parent = parent;
		setGravity(Gravity.CENTER_VERTICAL);
		// Padding values are raw pixels, not density-scaled.
		setPadding(10, 5, 10, 5);
		
		// The children must exist before anything reads them, so the layout is built here inside
		// the constructor.
		buildview();
		
		listener = new ItemClick();
	}
	
	public View.OnClickListener getOnClickListener() {
		return listener;
	}
	
	private void buildview() {
		
		ImageView photo = new ImageView(appInstance);
		LayoutParams lllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(photo, lllp);
		photo.setImageDrawable(userinfo.getDw_profile_image());
		
		LinearLayout biginfoView = new LinearLayout(appInstance);
		// Weight 1 gives this block all the width left after the avatar, so the tip inside it sits
		// against the row's right edge.
		LayoutParams lllp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		addView(biginfoView, lllp1);
		biginfoView.setGravity(Gravity.CENTER);
		biginfoView.setOrientation(HORIZONTAL);
		
		LinearLayout infoView = new LinearLayout(appInstance);
		// Weight 1 inside biginfoView lets the text column grow and leaves the fixed 10x15 tip at
		// the end.
		LayoutParams lllp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);		
		biginfoView.addView(infoView, lllp2);
		infoView.setOrientation(VERTICAL);
		infoView.setPadding(10, 0, 0, 0);
		
		NickName nickname = new NickName(appInstance, userinfo.isVerified());
		LayoutParams lllp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoView.addView(nickname, lllp3);
		nickname.setSingleLine(true);
		nickname.setText(userinfo.getScreen_name());
		nickname.setTextColor(Color.argb(255, 0, 0, 0));
		
		TextView followers = new TextView(appInstance);
		LayoutParams lllp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoView.addView(followers, lllp4);
		followers.setSingleLine();
		// For a follower count of 42 this shows "粉丝（42）".
		followers.setText("粉丝（" + Integer.toString(userinfo.getFollowers_count()) + "）");
		followers.setTextColor(Color.argb(255, 0, 0, 0));
		
		TextView cnt = new TextView(appInstance);
		LayoutParams lllp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoView.addView(cnt, lllp5);		
		cnt.setSingleLine();
		cnt.setTextColor(Color.argb(255, 30, 30, 30));
		// Together with single-line mode, a long description is cut at the end with an ellipsis
		// instead of wrapping.
		cnt.setEllipsize(TextUtils.TruncateAt.END);
		cnt.setText(userinfo.getDescription()); 
			
		
		ImageView iv = new ImageView(appInstance);
		LayoutParams lllp6 = new LayoutParams(10, 15);
		biginfoView.addView(iv, lllp6);	
		iv.setImageDrawable(new TriangleTipDrawable(Color.argb(230, 50, 50, 50)));
	}
	
	private class ItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each click builds a fresh UserOperationView, so no state is kept between clicks.
			UserOperationView uiView = new UserOperationView(appInstance, userinfo);
			uiView.setPreviousView(parent);
			appInstance.getMainFrame().showViewFromUI(uiView);
		}
		
	}

}
