/*
 * Builds a screen for picking search conditions: weekday, time, place, an event, and up to two
 * conditions for that event. It then opens a shop list filtered by those choices. Each condition
 * row and bottom button creates another view and shows it through the hosting activity's main
 * frame, passing this view as the one to go back to. The public setters update the row labels and
 * the stored IDs, and they unlock rows in order: the with-who row appears once an event is set,
 * and the "and" row once a with-who condition is set. Setting an earlier choice resets the later
 * ones. The guess button turns the row texts back into numbers and hands everything to ShopList.
 */
package com.priromex.joycitizen.view.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.EventCondition;
import com.priromex.joycitizen.data.UserEvent;
import com.priromex.joycitizen.view.groupbuy.GroupBuyTodayView;

import java.util.Calendar;
import java.util.LinkedList;

public class NavigationMain extends LinearLayout implements Returnable {
	private TextView title;
	private Activity activity;
	private ListView conditionList;
	/**
	 * Condition rows are kept as fields because GuessClick reads their texts back, and the setters
	 * rewrite or show and hide them after the view is built.
	 */
	private ConditionItem tvdate;
	private ConditionItem tvtime;
	private ConditionItem tvplace;
	private ConditionItem tvdo; 
	private ConditionItem tvwithwho;
	private ConditionItem tvand;
	
	/**
	 * Each list is only stored by setWithWho or setAnd, and is emptied and dropped by the matching
	 * row click before a new ConditionList is opened.
	 */
	private LinkedList<EventCondition> withwho;
	private LinkedList<EventCondition> ands;
	
	private ListItemAdapter adapter;
	
	/**
	 * scx and scy are the client width and height, read once in the constructor. scx is used to
	 * center the guess button horizontally.
	 */
	private int scx, scy;
	
	/**
	 * Stays 0 until setEvent runs. It is passed to both ConditionList pickers and to ShopList.
	 */
	private int eventID;
	
	private String withWhoConditionID;
	private String andConditionID;
	
	/**
	 * When null, both back paths finish the activity instead of showing another view.
	 */
	private View previousView;
	
	public NavigationMain(Activity act) {
		super(act);
		
		activity = act;
		this.setOrientation(LinearLayout.VERTICAL);
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		// The top bar must be added before the content so it sits above it in this vertical
		// layout.
		buildTopView();
		buildView();
	}
	
	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		// The top bar has a fixed height of 50 px. The content below takes the remaining height
		// through its weight of 1.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
		this.addView(topview, lllp);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		topview.setPadding(10, 0, 10, 0);
		
		// 返回按钮
		PropertyImageButton back = new PropertyImageButton(activity, R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		lllp = new LinearLayout.LayoutParams(47, 29);
		topview.addView(back, lllp);
		
		// 标题
		title = new TextView(activity);
		lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		topview.addView(title, lllp);
		title.setText("懒人指南");
		title.setTextSize(24);
		title.setTextColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
		title.setGravity(Gravity.CENTER);
		
		// This transparent 50 px spacer on the right roughly balances the 47 px back button, so
		// the weighted title stays near the center.
		View padding = new View(activity);
		lllp = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.FILL_PARENT);
		padding.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		topview.addView(padding, lllp);
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday, to weekday labels.
	 * Any other value gives an empty string.
	 */
	private String getDayOfWeek(int day) {
		String ret = day == 1 ? "星期日" :
					 day == 2 ? "星期一" :
					 day == 3 ? "星期二" :
					 day == 4 ? "星期三" :
					 day == 5 ? "星期四" :
					 day == 6 ? "星期五" :
					 day == 7 ? "星期六" : "";
					 
		return ret;
	}
	
	/**
	 * Uses a different numbering than getDayOfWeek: Monday is 1 through Saturday 6. Anything else,
	 * including Sunday or text with no weekday, gives 7. For example, a Monday date row built from
	 * Calendar value 2 contains the Monday label and returns 1. A null argument throws.
	 */
	private int getWeekDay(String day) {
		int ret = day.contains("星期一") ? 1 :
			         		 day.contains("星期二") ? 2 :
			         		 day.contains("星期三") ? 3 :
			         		 day.contains("星期四") ? 4 :
			         		 day.contains("星期五") ? 5 :
			         		 day.contains("星期六") ? 6 : 7;
			         		 
	     return ret;
	}
	
	/**
	 * Checks six time-of-day labels in order and returns 1 to 6, or 7 if none match. The initial
	 * "现在是HH点MM分" text from buildView contains none of them, so it yields 7 until setTime replaces
	 * the label.
	 */
	private int getTime(String time) {
		int ret = time.contains("夜里") ? 1 :
				time.contains("早上") ? 2 :
				time.contains("中午") ? 3 :
				time.contains("下午") ? 4 :
				time.contains("晚上") ? 5 :
				time.contains("午夜") ? 6 : 7;
		
		return ret;
	}
	
	private void buildView() {
		LinearLayout contentview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		this.addView(contentview, lllp);
		contentview.setBackgroundResource(R.drawable.nav_bg);
		contentview.setOrientation(LinearLayout.VERTICAL);
		
		// 条件列表
		LinearLayout conditionWraper = new LinearLayout(activity);
		// Weight 1 inside the content lets the condition list take all the height left over after
		// the fixed 100 px bottom area.
		lllp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.FILL_PARENT), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		contentview.addView(conditionWraper, lllp);
		conditionWraper.setPadding(10, 10, 10, 0);
		conditionWraper.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		
		conditionList = new ListView(activity);
		lllp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.FILL_PARENT), LinearLayout.LayoutParams.FILL_PARENT);
		conditionWraper.addView(conditionList, lllp);
		conditionList.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		conditionList.setVerticalScrollBarEnabled(false);
		// Dividers and the cache color hint are cleared so the transparent list shows the nav_bg
		// background between and behind rows.
		conditionList.setDivider(null);
		conditionList.setDividerHeight(0);
		conditionList.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));
		
		adapter = new ListItemAdapter(activity);
		
		Calendar calendar = Calendar.getInstance();
		
		tvdate = new ConditionItem(activity);
		// Each row is registered with the adapter together with its click listener. Rows are added
		// in display order: date, time, place, event, with-who, and.
		adapter.addView(tvdate, new DateClick());
		tvdate.setText("今天是" + getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
		
		tvtime = new ConditionItem(activity);
		int min = calendar.get(Calendar.MINUTE);
		String strmin = Integer.toString(min);
		// Pads single-digit minutes, so 9:05 shows as "9点05分". The hour is not padded.
		if (min < 10) strmin = "0" + strmin;
		tvtime.setText("现在是" + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + "点" + strmin + "分");
		adapter.addView(tvtime, new TimeClick());
		
		tvplace = new ConditionItem(activity);
		tvplace.setText("上海大悦城");
		adapter.addView(tvplace, new PlaceClick());

		tvdo = new ConditionItem(activity);
		adapter.addView(tvdo, new WantDoClick());
		tvdo.setText("您想做什么");

		tvwithwho = new ConditionItem(activity);
		adapter.addView(tvwithwho, new WithWhoClick());
		tvwithwho.setText("和谁一起");
		// The with-who and "and" rows start hidden. setEvent and setWithWhoCondition reveal them.
		tvwithwho.setVisibility(View.GONE);
		
		tvand = new ConditionItem(activity);
		adapter.addView(tvand, new AndClick());
		tvand.setText("并且...");
		tvand.setVisibility(View.GONE);
		
		conditionList.setAdapter(adapter);
		conditionList.setOnItemClickListener(new ListViewItemClickListener());
		
		XYLayout bottom = new XYLayout(activity);
		lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
		contentview.addView(bottom, lllp);
		bottom.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		
		// 基本信息栏
		LinearLayout btnview = new LinearLayout(activity);
		// The basic info bar fills the lower 60 px of the 100 px bottom area, leaving space above
		// it for the guess button to overlap.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 60, 0, 40);
		bottom.addView(btnview, lp);
		btnview.setBackgroundResource(R.drawable.nav_conditionbar);
		btnview.setPadding(10, 0, 10, 0);
		btnview.setGravity(Gravity.CENTER_VERTICAL);
		
		// 城市
		ImageView ivCity = new ImageView(activity);
		lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnview.addView(ivCity, lllp);
		ivCity.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		ivCity.setImageResource(R.drawable.nav_shanghai);
		
		View padding = new View(activity);
		// This weighted 1 px spacer pushes the group-buy icon to the right end of the bar, with
		// the city icon on the left.
		lllp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		btnview.addView(padding, lllp);
		padding.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
				
		// 团购
		ImageView ivGroupBuy = new ImageView(activity);
		lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnview.addView(ivGroupBuy, lllp);
		ivGroupBuy.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		ivGroupBuy.setImageResource(R.drawable.nav_groupbuy);
		ivGroupBuy.setOnClickListener(new GroupBuyClick());
		
		// 构造意图按钮
		ImageView guess = new ImageView(activity);
		// Centers the 78 px button across the screen width. With scx = 480, the offset is (480 -
		// 78) / 2 = 201.
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(78, 78, (scx - 78) / 2, 2);
		bottom.addView(guess, lp1);
		guess.setImageResource(R.drawable.nav_iguess);
		guess.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		guess.setScaleType(ImageView.ScaleType.FIT_XY);
		guess.setOnClickListener(new GuessClick());
	}
	
	/**
	 * Opens today's group-buy view with this screen set as its previous view.
	 */
	private class GroupBuyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			GroupBuyTodayView groupBuyHomeView = new GroupBuyTodayView(activity);
			groupBuyHomeView.setPreviousView(NavigationMain.this);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(groupBuyHomeView);
		}		
	}

	/**
	 * Uses the same rule as OnReturnClicked: finish the activity when there is no previous view,
	 * otherwise show that view again.
	 */
	private class BackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (previousView == null) {
				activity.finish();
			}
			else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}		
	}

	private class GuessClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ShopList shopList = new ShopList(activity);
			shopList.setPreviousView(NavigationMain.this);
			// The city is always passed as the fixed string, not read from any row.
			shopList.setCityName("上海");
			// Week and time are re-derived from the label text, so they depend on the row texts
			// containing the labels that getWeekDay and getTime look for.
			shopList.setWeek(getWeekDay(tvdate.getText()));
			shopList.setTime(getTime(tvtime.getText()));
			shopList.setLocation(tvplace.getText());
			// withWhoConditionID stays null and eventID stays 0 until a condition and an event
			// have been chosen. A chosen "and" condition follows the with-who one, comma-separated.
			String conditionid = andConditionID == null ? withWhoConditionID : withWhoConditionID + "," + andConditionID;
			shopList.setConditionid(conditionid);
			shopList.setEventid(eventID);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(shopList);
		}
		
	}
	
	/**
	 * DateClick, TimeClick and PlaceClick differ only in the integer passed to ConstList: 1, 2 or
	 * 3.
	 */
	private class DateClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ConstList constList = new ConstList(activity, 1);
			constList.setPreviousView(NavigationMain.this);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(constList);
		}		
	}
	
	private class TimeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ConstList constList = new ConstList(activity, 2);
			constList.setPreviousView(NavigationMain.this);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(constList);
		}		
	}
	
	private class PlaceClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ConstList constList = new ConstList(activity, 3);
			constList.setPreviousView(NavigationMain.this);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(constList);
		}		
	}
	
	private class WantDoClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the event picker. setEvent applies the event that gets chosen.
			EventList constList = new EventList(activity);
			constList.setPreviousView(NavigationMain.this);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(constList);
		}		
	}

	private class WithWhoClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any stored list is emptied and then dropped, so ConditionList is always built here
			// with a null list for type 1.
			if(withwho != null){
				withwho.clear();
			}
			
			withwho = null;
			ConditionList constList = new ConditionList(activity, 1, withwho);
			constList.setPreviousView(NavigationMain.this);
			constList.setEventid(eventID);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(constList);
		}		
	}
	
	private class AndClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Mirrors WithWhoClick for the "and" row, building ConditionList with type 2 and a
			// null list.
			if(ands != null){
				ands.clear();
			}
			
			ands = null;
			ConditionList constList = new ConditionList(activity, 2,ands);
			constList.setPreviousView(NavigationMain.this);
			constList.setEventid(eventID);
			
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(constList);
		}		
	}

	/**
	 * setDate, setTime and setPlace only replace the label text. GuessClick later derives the
	 * numbers from that text.
	 */
	public void setDate(String date) {
		tvdate.setText(date);
	}
	
	public void setTime(String time) {
		tvtime.setText(time);
	}
	
	public void setPlace(String place) {
		tvplace.setText(place);
	}
	
	/**
	 * Choosing an event reveals the with-who row and clears the with-who and "and" choices,
	 * hiding tvand until a with-who condition is picked again.
	 */
	public void setEvent(UserEvent event) {
		tvdo.setText(event.getUsereventName());
		// The event's ID is kept for ShopList and for the two ConditionList pickers.
		eventID = event.getUsereventID();
		tvwithwho.setText("和谁一起");
		withWhoConditionID = null;
		andConditionID = null;
		tvand.setVisibility(View.GONE);
		tvwithwho.setVisibility(View.VISIBLE);
	}
	
	public void setWithWho(LinkedList<EventCondition> li) {
		// Only stores the reference. WithWhoClick clears and drops it on the next click of the
		// with-who row.
		withwho = li;
	}
	
	/**
	 * Picking a with-who condition reveals the "and" row and resets its label and choice.
	 */
	public void setWithWhoCondition(EventCondition li) {
		tvwithwho.setText(li.getConditionName());
		withWhoConditionID = li.getConditioinID();
		andConditionID = null;
		tvand.setText("并且...");
		tvand.setVisibility(View.VISIBLE);
	}
	
	public void setAnd(LinkedList<EventCondition> li) {
		ands = li;
	}
	
	/**
	 * Unlike the earlier setters, this one resets nothing; it just fills in the last row and the
	 * second condition ID.
	 */
	public void setAndCondition(EventCondition li) {
		tvand.setText(li.getConditionName());
		andConditionID = li.getConditioinID();
	}

	@Override
	public void OnReturnClicked() {
		// Shares the same decision as BackClick, so the on-screen back button and the return
		// action behave the same.
		if (previousView == null) {
			activity.finish();
		}
		else {
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}		
	}

	@Override
	public void setPreviousView(View view) {
		// Passing null makes both back paths finish the activity.
		previousView = view;		
	}
}
