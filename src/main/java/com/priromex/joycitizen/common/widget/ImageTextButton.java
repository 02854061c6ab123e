package com.priromex.joycitizen.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图标在上、文字在下的按钮,按下时切换背景和文字颜色
 */
public class ImageTextButton extends LinearLayout {

	private TextView tv;
	private Drawable hbg;
	private Drawable bg;
	private boolean bgset = false;
	private int htcolor;
	private int tcolor;
	private boolean tcolorset = false;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param imgresid
	 *            图标资源ID
	 * @param text
	 *            文字
	 */
	public ImageTextButton(Activity activity, int imgresid, String text) {
		super(activity);
		setOrientation(VERTICAL);

		ImageView iv = new ImageView(activity);
		iv.setImageResource(imgresid);
		addView(iv, new LinearLayout.LayoutParams(-2, -2));

		tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.argb(255, 100, 100, 100));
		tv.setText(text);
		addView(tv, new LinearLayout.LayoutParams(-2, -2));

		setOnTouchListener(new TouchListener());
	}

	/**
	 * 设置按下时和平时的背景,平时的背景立即生效
	 */
	public void setBackground(Drawable hbgDrawable, Drawable bgDrawable) {
		setBackgroundDrawable(bgDrawable);
		hbg = hbgDrawable;
		bg = bgDrawable;
		bgset = true;
	}

	/**
	 * 设置平时和按下时的文字颜色,平时的颜色立即生效
	 */
	public void setTextColors(int ncolor, int hcolor) {
		tv.setTextColor(ncolor);
		tcolor = ncolor;
		htcolor = hcolor;
		tcolorset = true;
	}

	/**
	 * ACTION_DOWN shows the pressed look; ACTION_UP, or ACTION_CANCEL when a parent scroll view
	 * takes the touch, restores the normal one. Nothing here clears the flags, so the swap keeps
	 * working on every touch.
	 */
	private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				if (bgset) {
					setBackgroundDrawable(hbg);
				}
				if (tcolorset) {
					tv.setTextColor(htcolor);
				}
			} else if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				if (bgset) {
					setBackgroundDrawable(bg);
				}
				if (tcolorset) {
					tv.setTextColor(tcolor);
				}
			}
			// 返回false,点击事件仍然交给OnClickListener处理
			return false;
		}
	}

}
