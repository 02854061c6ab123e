/*
 * Shows a list of user events fetched from a SOAP service so one can be picked for the navigation
 * screen. Construction builds the bars and an empty list; onShow starts a background task named
 * "refresh" unless data is already loaded. The task's listener requests one page of events, parses
 * them, and its post-execute callback hands them to setLoadedView, which replaces the list and
 * sets isLoaded so later showings skip the fetch. Clicking an event returns to the previous view
 * with that event; back and return cancel unfinished tasks.
 */
package com.priromex.joycitizen.view.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.UserEvent;

//懒人导航   活动选择列表
public class EventList extends LinearLayout implements Returnable,
		AsyncLoadView {
	// 依靠的Activity
	private Activity activity;
	// 任务管理器
	private TaskManager opm = new TaskManager();
	// 添加容器
	private XYLayout pgcontainer;
	// 活动列表
	private ListView conditionList;
	//列表适配器
	private ListItemAdapter adapter;
	// ScrreenX
	private int scx;
	// ScrreenY
	private int scy;
	// Title
	private TextView title;
	// 上一个视图
	private View previousView;
	// PageSize
	private int PageSize = 100;
	// PageCurrent
	private int PageCurrent = 1;
	// 是否加载
	private boolean isLoaded;


	public EventList(Activity activity) {
		super(activity);
		this.activity = activity;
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
		topview.addView(title, lllp2);
		title.setText("懒人指南");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);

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
		// This adapter is never attached to the list built here, so the list stays empty until
		// setLoadedView creates a fresh list and adapter.
		adapter = new ListItemAdapter(activity);

		// 创建底bar
		View bottomView = new View(activity);
		bottomView.setBackgroundResource(R.drawable.nav_conditionbar);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		this.addView(bottomView, lllp1);

	}

	// 设置加载之后的界面
	private void setLoadedView(UserEvent[] events) {
		// Null or empty input leaves the current list and isLoaded unchanged, so the next onShow
		// tries again.
		if (events == null || events.length <= 0) {
			return;
		}
		// The old list is removed only after a completed load; on the first load isLoaded is
		// false, so the empty list from buildView stays in the container and the new one is added
		// at the same 0,0 origin.
		if (conditionList != null && isLoaded) {
			pgcontainer.removeView(conditionList);
			isLoaded = false;
		}
		conditionList = new ListView(activity);
		// 创建内置文字列表
		conditionList.setBackgroundColor(Color.argb(0, 0, 0, 0));
		conditionList.setVerticalScrollBarEnabled(false);
		conditionList.setDivider(null);
		conditionList.setDividerHeight(0);
		conditionList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		adapter = new ListItemAdapter(activity);
		
		// One row per event in array order, labelled with the event's name; each row's handler
		// keeps the whole UserEvent, not just the label.
		for (int count = 0; count < events.length; count++) {
			ConditionItem item = new ConditionItem(activity);
			item.setBackgroundColor(Color.argb(0, 0, 0, 0));
			item.setText(events[count].getUsereventName());
			adapter.addView(item, new ItemClick(events[count]));
		}
		
		conditionList.setAdapter(adapter);
		// 设置点击事件
		conditionList
				.setOnItemClickListener(new ListViewItemClickListener());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(conditionList, lp);

		isLoaded = true;
	}

	// 活动名称点击事件
	private class ItemClick implements OnClickListener {
		private UserEvent event;

		public ItemClick(UserEvent event) {
			super();
			this.event = event;
		}

		@Override
		public void onClick(View v) {
			// 设置当前点击的背景
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, null);
				if (item == v) {
					item.setBackgroundResource(R.drawable.nav_conditionbar);
				} else {
					item.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
			}

			// 返回到指定界面
			NavigationMain navigationMain = (NavigationMain) previousView;
			// previousView must be a NavigationMain set through setPreviousView; the event is
			// passed only after the 300-millisecond pause and the switch back to that view.
			FrameContainer frameContainer = (FrameContainer) activity;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			frameContainer.getMainFrame().showViewFromUI(navigationMain);

			// 设置点击的值
			navigationMain.setEvent(event);
		}

	}

	// 退出按钮
	private class BackClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Unfinished loading is cancelled first, then the screen is left in the same press.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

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
		// Unlike the back button, a return press while a task still runs only cancels it and stays
		// here; a later press, once all tasks are finished, leaves the screen.
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else if (previousView == null) {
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

	@Override
	public void onShow() {
		// Once a non-empty list has been shown, isLoaded makes later calls do nothing.
		if (!isLoaded) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("refresh");
			// A new task is created only if no "refresh" task exists or the previous one was
			// cancelled or finished; its progress is shown in the list container.
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new GetUserEventProcessor());
				opm.addOperationTask("refresh", task);
			}
		}
	}

	// 获取全部活动
	private class GetUserEventProcessor implements TaskListener {
		/**
		 * Written by doInBackground and read by onPostExecute; request is kept so onCanceled can
		 * abort it while in flight.
		 */
		private Response resp;
		private UserEvent[] events;
		private SoapRequest request;
		private boolean isCanceled;

		@Override
		public void doInBackground() {
			if (!isCanceled) {
				Command command = new Command();
				// Page size and number come from PageSize (100) and PageCurrent (1), which nothing
				// here changes, so only the first page is requested.
				command.setCommandUrl(Util.getUrlBase() + "MyGuess.asmx");
				command.setAction("GetAllUserEvent");
				command.addParameter("pageSize", PageSize);
				command.addParameter("PageCurrent", PageCurrent);
				request = new SoapRequest();
				resp = request.sendCommand(command);
				if (resp.isSuccess()) {
					// Only the first result node is read; if the result is missing, userEventArray
					// stays null and events becomes an empty array, which later produces the
					// failure toast.
					DomHelper[] GetAllUserEventResult= resp.getDomHelper().getStructValue("GetAllUserEventResult");
					DomHelper[] userEventArray = null;
					if(GetAllUserEventResult!=null)
					{
						userEventArray=GetAllUserEventResult[0].getStructValue("UserEvent");
					}
					if (userEventArray == null) {
						events = new UserEvent[0];
					} else {
						events = new UserEvent[userEventArray.length];
						for (int count = 0; count < userEventArray.length; count++) {
							events[count] = new UserEvent();
							events[count].parse(userEventArray[count]);
						}

					}
				}
			}
		}

		@Override
		public void onPostExecute() {
			// An unsuccessful response leaves events null and shows nothing; the toast appears
			// only for a successful reply with no events.
			if (!isCanceled && resp != null && resp.isSuccess()) {
				if (events == null || events.length <= 0) {
					Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
				} else {
					setLoadedView(events);
				}

			}
		}

		@Override
		public void onCanceled() {
			// The flag skips the request if doInBackground has not yet begun and suppresses
			// onPostExecute; an in-flight request is cancelled through the stored SoapRequest.
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}

}
