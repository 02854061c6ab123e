/*
 * Builds one goods row: a 48 by 48 image on the left and, beside it, the goods name on up to two
 * ellipsized lines above a formatted end time, all filled in by setData.
 */
package com.priromex.joycitizen.view.salescampaign;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.data.SalesGoodsInfo;

public class SalesGoodsItem extends LinearLayout {

	private ImageView ivHeadImg;
	private TextView tvGoodsName;
	private TextView tvEndTime;

	private Activity activity;

	public SalesGoodsItem(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setPadding(10, 5, 10, 5);
		buildView();

	}

	private void buildView() {
		ivHeadImg = new ImageView(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				48, 48);
		this.addView(ivHeadImg, lllp);
		ivHeadImg.setScaleType(ImageView.ScaleType.FIT_XY);

		LinearLayout nameView = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		this.addView(nameView, lllp1);
		nameView.setPadding(10, 0, 0, 0);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setOrientation(LinearLayout.VERTICAL);

		tvGoodsName = new TextView(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameView.addView(tvGoodsName, lllp3);
		tvGoodsName.setEllipsize(TextUtils.TruncateAt.END);
		tvGoodsName.setMaxLines(2);
		tvGoodsName.setTextSize(16);
		tvGoodsName.setTextColor(Color.argb(255, 30, 30, 30));
		
		tvEndTime = new TextView(activity);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameView.addView(tvEndTime, lllp4);
		tvEndTime.setTextColor(Color.argb(255, 60, 60, 60));
		tvEndTime.setGravity(Gravity.LEFT);

	}

	/**
	 * Uses the downloaded image when there is one, otherwise a default drawable resource.
	 */
	public void setData(SalesGoodsInfo goodsInfo) {
		if(goodsInfo.getGoodsImgDrawable()!=null)
			ivHeadImg.setImageDrawable(goodsInfo.getGoodsImgDrawable());
		else
			ivHeadImg.setImageResource(R.drawable.select_default);
		tvGoodsName.setText(goodsInfo.getGoodsname());
		tvGoodsName.setEllipsize(TextUtils.TruncateAt.END);
		// The end time is shown only when its trimmed text is longer than 15 characters, which
		// also makes substring(11,16) below safe; otherwise tvEndTime keeps its previous text.
		// Positions follow a yyyy-MM-dd HH:mm layout: 5 to 7 is the month, 8 to 10 the day, 11 to
		// 16 the hours and minutes.
		if(goodsInfo.getEndtime()!=null&&goodsInfo.getEndtime().trim().length()>15){
			String timestr=goodsInfo.getEndtime().trim();
			String month="";
			String timeStr;
			timeStr=timestr.substring(5, 7);
			// drop the leading zero of the month if it parses as a number
			try {
				month=Integer.toString(Integer.parseInt(timestr.substring(5, 7)));
			} catch (Exception e) {
				month=timestr.substring(5, 7);
			}

			// A month field "03" with day "07" at 14:30 becomes 3月07日 14:30. The day keeps its
			// leading zero.
			timeStr=month+"月"+timestr.substring(8,10)+"日 "+timestr.substring(11,16);
			tvEndTime.setText("结束时间："+timeStr);
		}
	}
}
