/*
 * Holds one user comment and builds its view. The view is an avatar on the left and, beside it, a
 * bubble column with the user name, the comment text and a right-aligned row of support and
 * opposition counts. Fields are read when buildView runs, so the setters must be called before it,
 * and each call builds new views. The content and user name start with fixed default texts, which
 * show if their setters are never called.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.drawable.CommentLeftDialogDrawable;

public class CommentItem {

	private String Content = "真的很好看哦！大家一定要去看！";
	private String UserName = "测试用户";
	private Drawable userImage;
	private String CommentTime;
	private int supportCount;
	private int oppostioncount;
	private Activity context;

	public CommentItem(Activity context) {
		this.context = context;
		// The avatar starts as the default image resource, so the logo fallback in buildView
		// applies only after setUserImage(null).
		userImage = context.getResources().getDrawable(R.drawable.default_image);
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public void setUserImage(Drawable userImage) {
		this.userImage = userImage;
	}

	public void setCommentTime(String CommentTime) {
		this.CommentTime = CommentTime;
	}

	public void setsupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public void setoppostioncount(int oppostioncount) {
		this.oppostioncount = oppostioncount;
	}

	public LinearLayout buildView() {
		LinearLayout rt = new LinearLayout(context);
		rt.setPadding(0, 20, 0, 20);
		rt.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout wraper = new LinearLayout(context);
		wraper.setOrientation(LinearLayout.HORIZONTAL);

		ImageView iv = new ImageView(context);
		if (userImage == null)
			iv.setImageResource(R.drawable.logo_icon);
		else
			iv.setImageDrawable(userImage);
		// FIT_XY stretches any avatar to exactly 50x50 and ignores its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50, 50);
		wraper.addView(iv, lp);

		LinearLayout tvwraper = new LinearLayout(context);
		// A left padding of 20 keeps the text clear of the left edge of the bubble background.
		tvwraper.setPadding(20, 0, 0, 10);
		tvwraper.setGravity(Gravity.TOP);
		tvwraper.setBackgroundDrawable(new CommentLeftDialogDrawable());
		tvwraper.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llup = new LinearLayout(context);
		llup.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvusername = new TextView(context);
		tvusername.setText(UserName);
		tvusername.setTextColor(Color.argb(255, 0, 0, 0));
		llup.addView(tvusername);
		View blank = new View(context);
		// The weighted blank fills the rest of the name row after the name.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(20, 10, 1);
		llup.addView(blank, lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
		tvwraper.addView(llup, lp2);

		LinearLayout llmid = new LinearLayout(context);
		TextView tvcontent = new TextView(context);
		tvcontent.setText(Content);
		tvcontent.setTextColor(Color.argb(255, 0, 0, 0));
		llmid.addView(tvcontent);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, -2);
		tvwraper.addView(llmid, lp3);

		LinearLayout lldown = new LinearLayout(context);
		// Right gravity pushes the four count labels to the right end of the bubble.
		lldown.setGravity(Gravity.RIGHT);
		TextView tvtip1 = new TextView(context);
		tvtip1.setText("支持：");
		tvtip1.setTextColor(Color.argb(255, 0, 0, 0));
		tvtip1.setTextSize(11);
		lldown.addView(tvtip1);
		TextView tvsupport = new TextView(context);
		// Appending an empty string makes a String, because TextView.setText(int) would treat the
		// count as a string resource id. For example, 7 becomes "7".
		tvsupport.setText(supportCount + "");
		tvsupport.setTextColor(Color.argb(255, 240, 130, 0));
		lldown.addView(tvsupport);
		TextView tvtip2 = new TextView(context);
		tvtip2.setText("  反对：");
		tvtip2.setTextColor(Color.argb(255, 0, 0, 0));
		tvtip2.setTextSize(11);
		lldown.addView(tvtip2);
		TextView tvoppos = new TextView(context);
		tvoppos.setText(oppostioncount + "");
		tvoppos.setTextColor(Color.argb(255, 240, 130, 0));
		lldown.addView(tvoppos);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, -2);
		tvwraper.addView(lldown, lp4);

		// Weight 1 lets the bubble take the width left after the 50-pixel avatar.
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(-2, -2, 1);
		wraper.addView(tvwraper, lp5);

		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(-1, -2);
		rt.addView(wraper, lp6);
		return rt;
	}
}
