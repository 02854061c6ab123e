/*
 * A padded list row that shows one CheckInModal as a single text line joining its shop name and
 * insignia name. It keeps that record so a click handler can read it back through getModalInfo.
 */
package com.priromex.joycitizen.view.checkin;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.data.CheckInModal;

public class CheckInModalItemView extends LinearLayout{
	
	private Activity activity;
	private CheckInModal modalinfo;
	
	public CheckInModalItemView(Activity activity, CheckInModal modalinfo) {
		super(activity);
		this.activity = activity;
		this.modalinfo = modalinfo;
		
		setPadding(10, 5, 10, 5);
		
		TextView tv = new TextView(activity);
		LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(tv, llp);
		// Both getters are called at once, so modalinfo must not be null when the row is built.
		tv.setText(modalinfo.getShopname() + "的徽章：" + modalinfo.getInsignianame());
	}

	public CheckInModal getModalInfo(){
		return modalinfo;
	}
}
