/*
 * Builds a selection screen for one navigation condition: a top bar with a back button and title,
 * a list of fixed choices picked by type (1 weekdays, 2 times of day, 3 a place), and a bottom
 * bar. Everything is built once in the constructor, so the choices reflect the clock at that
 * moment. Clicking a choice highlights its row, switches the main frame back to the previous view
 * and passes the chosen text to that view's matching setter. The hosting activity must be a
 * FrameContainer.
 */
package com.priromex.joycitizen.view.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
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

import java.util.Calendar;

//懒人导航 条件选择列表
public class ConstList extends LinearLayout implements Returnable {
	// 依靠的Activity
	private Activity activity;
	// 添加容器
	private XYLayout pgcontainer;
	// 内置文字列表
	private ListView conditionList;
	//列表适配器
	private ListItemAdapter adapter;
	// ScrreenX
	private int scx;
	// ScrreenY
	private int scy;
	// Title
	private TextView title;
	// 列表类型 date:1 time:2 place:3
	private int type;
	// 上一个视图
	private View previousView;

	/**
	 * type is fixed here and read both while building the list and on each click, so one instance
	 * serves one condition kind; any value other than 1, 2 or 3 yields an empty list.
	 */
	public ConstList(Activity activity, int type) {
		super(activity);
		this.activity = activity;
		this.type = type;
		this.setOrientation(LinearLayout.VERTICAL);
		// 获取屏幕分辨率
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		// 创建顶端视图
		buildTopView();
		// 创建视图
		buildView();
	}

	// 创建顶端视图
	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		this.addView(topview, lllp);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setPadding(10, 0, 10, 0);
		// 创建退出按钮
		PropertyImageButton back = new PropertyImageButton(activity,
				R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(47, 29);
		topview.addView(back, lllp1);

		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		// Weight 1 lets the title take all width left after the 47-pixel back button and the
		// 50-pixel spacer, and centered gravity puts the text in the middle of that space.
		topview.addView(title, lllp2);
		title.setText("懒人指南");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);

		// The transparent 50-pixel spacer on the right roughly matches the back button's width, so
		// the centered title lands near the middle of the whole bar.
		View padding = new View(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(50,
				LinearLayout.LayoutParams.FILL_PARENT);
		padding.setBackgroundColor(Color.argb(0, 0, 0, 0));
		topview.addView(padding, lllp3);
	}

	// 创建视图
	private void buildView() {
		// 创建列表容器
		pgcontainer = new XYLayout(activity);
		// Weight 1 with wrap height makes the container take all vertical space left between the
		// two fixed 50-pixel bars.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		this.addView(pgcontainer, lllp);
		pgcontainer.setBackgroundResource(R.drawable.nav_bg);
		pgcontainer.setPadding(10, 10, 10, 0);

		// 创建内置文字列表
		conditionList = new ListView(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(conditionList, lp);

		conditionList.setBackgroundColor(Color.argb(0, 0, 0, 0));
		conditionList.setVerticalScrollBarEnabled(false);
		conditionList.setDivider(null);
		conditionList.setDividerHeight(0);
		conditionList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		adapter = new ListItemAdapter(activity);
		
		// The calendar is read once; a screen kept open past midnight keeps the old "today" label
		// until it is rebuilt.
		Calendar calendar=Calendar.getInstance();
		// Seven entries from Sunday to Saturday; each compares the current weekday with its own
		// day and on a match uses the "today is" wording, so exactly one entry carries that
		// prefix. The displayed text, prefix included, is also the value later passed to setDate.
		if (type == 1) {
			ConditionItem item = new ConditionItem(activity);
			item.setBackgroundColor(Color.argb(0, 0, 0, 0));
			String strvalue="";
			if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
			{
				strvalue = "今天是星期日";
			}
			else
			{
				strvalue = "星期日";
			}
			item.setText(strvalue);
			adapter.addView(item, new ItemClick(strvalue));

			ConditionItem item1 = new ConditionItem(activity);
			item1.setBackgroundColor(Color.argb(0, 0, 0, 0));
			
			if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)
			{
				strvalue = "今天是星期一";
			}
			else
			{
				strvalue = "星期一";
			}
			item1.setText(strvalue);
			adapter.addView(item1, new ItemClick(strvalue));
			
			ConditionItem item2 = new ConditionItem(activity);
			item2.setBackgroundColor(Color.argb(0, 0, 0, 0));
			if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)
			{
				strvalue = "今天是星期二";
			}
			else
			{
				strvalue = "星期二";
			}
			item2.setText(strvalue);
			adapter.addView(item2, new ItemClick(strvalue));
			
			ConditionItem item3 = new ConditionItem(activity);
			item3.setBackgroundColor(Color.argb(0, 0, 0, 0));
			if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)
			{
				strvalue = "今天是星期三";
			}
			else
			{
				strvalue = "星期三";
			}			
			item3.setText(strvalue);
			adapter.addView(item3, new ItemClick(strvalue));
			
			ConditionItem item4 = new ConditionItem(activity);
			item4.setBackgroundColor(Color.argb(0, 0, 0, 0));
			if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)
			{
				strvalue = "今天是星期四";
			}
			else
			{
				strvalue = "星期四";
			}				
			item4.setText(strvalue);
			adapter.addView(item4, new ItemClick(strvalue));
			
			ConditionItem item5 = new ConditionItem(activity);
			item5.setBackgroundColor(Color.argb(0, 0, 0, 0));
			if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
			{
				strvalue = "今天是星期五";
			}
			else
			{
				strvalue = "星期五";
			}			
			item5.setText(strvalue);
			adapter.addView(item5, new ItemClick(strvalue));
			
			ConditionItem item6 = new ConditionItem(activity);
			item6.setBackgroundColor(Color.argb(0, 0, 0, 0));
			if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)
			{
				strvalue = "今天是星期六";
			}
			else
			{
				strvalue = "星期六";
			}					
			item6.setText(strvalue);
			adapter.addView(item6, new ItemClick(strvalue));
			
		}
		if (type == 2) {
			ConditionItem item = new ConditionItem(activity);
			item.setBackgroundColor(Color.argb(0, 0, 0, 0));
			String strvalue="";
			// The minute is zero-padded but the hour is not: at 9:05 the minute 5 becomes "05"
			// while the hour stays 9. This current-time entry comes first, followed by six fixed
			// periods of the day.
			int nowminute = calendar.get(Calendar.MINUTE);
			String strminute = Integer.toString(nowminute);
			if(nowminute<10)
			{
				strminute="0"+strminute;
			}			
			strvalue="现在是"+calendar.get(Calendar.HOUR_OF_DAY)+"点"+strminute+"分";
			item.setText(strvalue);
			adapter.addView(item, new ItemClick(strvalue));

			ConditionItem item1 = new ConditionItem(activity);
			item1.setBackgroundColor(Color.argb(0, 0, 0, 0));
			strvalue="夜里";
			item1.setText(strvalue);
			adapter.addView(item1, new ItemClick(strvalue));
			
			ConditionItem item2 = new ConditionItem(activity);
			item2.setBackgroundColor(Color.argb(0, 0, 0, 0));
			strvalue="早上";
			item2.setText(strvalue);
			adapter.addView(item2, new ItemClick(strvalue));
			
			ConditionItem item3 = new ConditionItem(activity);
			item3.setBackgroundColor(Color.argb(0, 0, 0, 0));
			strvalue="中午";
			item3.setText(strvalue);
			adapter.addView(item3, new ItemClick(strvalue));
			
			ConditionItem item4 = new ConditionItem(activity);
			item4.setBackgroundColor(Color.argb(0, 0, 0, 0));
			strvalue="下午";		
			item4.setText(strvalue);
			adapter.addView(item4, new ItemClick(strvalue));
			
			ConditionItem item5 = new ConditionItem(activity);
			item5.setBackgroundColor(Color.argb(0, 0, 0, 0));
			strvalue="晚上";
			item5.setText(strvalue);
			adapter.addView(item5, new ItemClick(strvalue));
			
			ConditionItem item6 = new ConditionItem(activity);
			item6.setBackgroundColor(Color.argb(0, 0, 0, 0));
			strvalue="午夜";
			item6.setText(strvalue);
			adapter.addView(item6, new ItemClick(strvalue));			
		}
		if (type == 3) {
			ConditionItem item = new ConditionItem(activity);
			item.setBackgroundColor(Color.argb(0, 0, 0, 0));
			String strvalue="上海大悦城";
			item.setText(strvalue);
			adapter.addView(item, new ItemClick(strvalue));
		}
		// Per-row behavior comes from the ItemClick objects handed to the adapter, not from the
		// shared item click listener set next.
		conditionList.setAdapter(adapter);
		// 设置点击事件
		conditionList
				.setOnItemClickListener(new ListViewItemClickListener());

		// 创建底bar
		View bottomView = new View(activity);
		bottomView.setBackgroundResource(R.drawable.nav_conditionbar);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		this.addView(bottomView, lllp1);

	}

	// 条件名称点击事件
	private class ItemClick implements OnClickListener {
		private String strValue;

		public ItemClick(String strValue) {
			super();
			this.strValue = strValue;
		}

		@Override
		public void onClick(View v) {
			// 设置当前点击的背景
			for (int i = 0; i < adapter.getCount(); i++) {
				// Rows are compared by identity with the clicked view, so a row is only marked if
				// getView returns the same instance that was added; every other row is reset to
				// transparent.
				View item = adapter.getView(i, null, null);
				if (item == v) {
					item.setBackgroundResource(R.drawable.nav_conditionbar);
				} else {
					item.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
			}

			// 返回到指定界面
			NavigationMain navigationMain = (NavigationMain) previousView;
			// A previous view of another type throws ClassCastException, and a null one reaches
			// showViewFromUI and then fails on the setter call below, so setPreviousView must be
			// called before any click.
			FrameContainer frameContainer = (FrameContainer) activity;
			try {
				// The calling thread pauses 300 milliseconds before the view switch; an
				// interruption just ends the pause early.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			frameContainer.getMainFrame().showViewFromUI(navigationMain);

			// 设置点击的值
			if(type==1)
			{
				// The value goes to the setter matching type, after the previous view has already
				// been shown.
				navigationMain.setDate(strValue);			
			}
			if(type==2)
			{
				navigationMain.setTime(strValue);
			}
			if(type==3)
			{
				navigationMain.setPlace(strValue);
			}
		}

	}

	// 退出按钮
	private class BackClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			// With no previous view the back button closes the whole activity instead of switching
			// views.
			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	// 实现Return接口
	@Override
	public void OnReturnClicked() {
		// Same rule as the back button: finish the activity when nothing precedes this screen,
		// otherwise return to the previous view.
		if (previousView == null) {
			activity.finish();
		} else {
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

}
