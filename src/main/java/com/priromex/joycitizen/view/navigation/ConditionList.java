/*
 * Presents a picker of event conditions between a header bar with a back button and a decorative
 * bottom bar. The constructor's type decides which list is shown: 1 shows the with-who conditions
 * and 2 shows the and conditions. A list given to the constructor is shown at once. Otherwise
 * onShow queues a "refresh" task whose GetUserEventProcessor fetches the conditions for eventid
 * over SOAP, splits them by condition type and fills the page. Tapping an entry returns to
 * previousView, which must be a NavigationMain, and hands it the chosen condition.
 */
package com.priromex.joycitizen.view.navigation;

import android.app.Activity;
import android.graphics.Color;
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
import com.priromex.joycitizen.data.EventCondition;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 条件设置选择页面
 * 
 */
public class ConditionList extends LinearLayout implements Returnable,
		AsyncLoadView {
	private ListView conditionList;
	private TextView title;
	private XYLayout pgcontainer;
	/**
	 * Tracks the background fetch; the back button and OnReturnClicked both cancel its unfinished
	 * tasks.
	 */
	private TaskManager opm = new TaskManager();
	private int PageSize = 100;
	private int PageCurrent = 1;
	/**
	 * True once a list is on screen; onShow skips fetching while it is set, and the list builders
	 * use it to decide whether to remove the current ListView.
	 */
	private boolean isLoaded;
	private Activity activity;
	/**
	 * View to return to; ItemClick and onPostExecute cast it to NavigationMain.
	 */
	private View previousView;
	private int eventid;
	private int scx;
	private int scy;
	/**
	 * Conditions of type 0; with contype 1 and a non-null list this is the caller's own list
	 * object, not a copy.
	 */
	private LinkedList<EventCondition> withwho = new LinkedList<EventCondition>();
	/**
	 * Conditions of type 1; replaced by the constructor list when contype is 2.
	 */
	private LinkedList<EventCondition> ands = new LinkedList<EventCondition>();
	private ListItemAdapter adapter;
	/**
	 * 1 selects the with-who list and 2 the and list; any other value shows neither list.
	 */
	private int type = 1;

	public ConditionList(Activity activity, int contype,
			LinkedList<EventCondition> conlist) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		// A null list leaves the defaults empty, and loading is left to onShow.
		if (contype == 1 && conlist != null) {
			withwho = conlist;
		}
		if (contype == 2 && conlist != null) {
			ands = conlist;
		}
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		this.type = contype;
		buildTopView();
		buildView();
		// isLoaded is set even when the given list is empty, so a non-null empty list stops onShow
		// from fetching.
		if (contype == 1 && conlist != null) {
			setWithWhoView(withwho);
			isLoaded = true;
		}
		if (contype == 2 && conlist != null) {
			setAndView(ands);
			isLoaded = true;
		}
	}

	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		LayoutParams lllp = new LayoutParams(LayoutParams.FILL_PARENT, 50);
		addView(topview, lllp);
		topview.setGravity(android.view.Gravity.CENTER_VERTICAL);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setPadding(10, 0, 10, 0);

		PropertyImageButton back = new PropertyImageButton(activity,
				R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		LayoutParams lllp1 = new LayoutParams(47, 29);
		topview.addView(back, lllp1);

		title = new TextView(activity);
		lllp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT, 1.0f);
		topview.addView(title, lllp1);
		title.setText("懒人指南");
		title.setTextSize(24f);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(android.view.Gravity.CENTER);

		View tv = new View(activity);
		// Transparent 50-pixel spacer that roughly balances the 47-pixel back button, so the title
		// stays near the centre.
		lllp1 = new LayoutParams(50, LayoutParams.FILL_PARENT);
		tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		topview.addView(tv, lllp1);
	}

	private void buildView() {
		pgcontainer = new XYLayout(activity);
		LayoutParams lllp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1f);
		addView(pgcontainer, lllp);
		pgcontainer.setBackgroundResource(R.drawable.nav_bg);
		pgcontainer.setPadding(10, 10, 10, 0);

		// Placeholder list that is shown until setWithWhoView or setAndView builds a filled one.
		conditionList = new ListView(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(conditionList, lp);
		conditionList.setBackgroundColor(Color.argb(0, 0, 0, 0));
		conditionList.setVerticalScrollBarEnabled(false);
		conditionList.setDivider(null);
		conditionList.setDividerHeight(0);
		conditionList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		
		adapter = new ListItemAdapter(activity);

		// Decorative bar below the weighted container, which takes the remaining height.
		View tempview = new View(activity);
		tempview.setBackgroundResource(R.drawable.nav_conditionbar);
		lllp = new LayoutParams(LayoutParams.FILL_PARENT, 50);
		addView(tempview, lllp);
	}
	private void setWithWhoView(LinkedList<EventCondition> conlist) {
		if (conlist == null || conlist.size() <= 0) {
			return;
		}
		// The previous list is removed only when isLoaded is already set. On a first fill, the
		// placeholder from buildView stays in the container and the new list is added at the same
		// 0,0 position.
		if (conditionList != null && isLoaded) {
			pgcontainer.removeView(conditionList);
			isLoaded = false;
		}
		conditionList = new ListView(activity);
		conditionList.setBackgroundColor(Color.argb(0, 0, 0, 0));
		conditionList.setVerticalScrollBarEnabled(false);
		conditionList.setDivider(null);
		conditionList.setDividerHeight(0);
		conditionList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		
		adapter = new ListItemAdapter(activity);

		// Each condition becomes one ConditionItem registered with its own ItemClick, so a tap
		// carries the condition it stands for.
		Iterator iter = conlist.iterator();
		while (iter.hasNext()) {
			EventCondition cond = (EventCondition) iter.next();
			ConditionItem item = new ConditionItem(activity);
			item.setBackgroundColor(Color.argb(0, 0, 0, 0));
			item.setText(cond.getConditionName());
			ItemClick pck = new ItemClick(cond);
			adapter.addView(item, pck);
		}
		conditionList.setAdapter(adapter);
		conditionList.setOnItemClickListener(new ListViewItemClickListener());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(conditionList, lp);
		isLoaded = true;
	}

	/**
	 * Same steps as setWithWhoView, applied to the and-condition list.
	 */
	private void setAndView(LinkedList<EventCondition> conlist) {
		if (conlist == null || conlist.size() <= 0) {
			return;
		}
		if (conditionList != null && isLoaded) {
			pgcontainer.removeView(conditionList);
			isLoaded = false;
		}
		conditionList = new ListView(activity);
		conditionList.setBackgroundColor(Color.argb(0, 0, 0, 0));
		conditionList.setVerticalScrollBarEnabled(false);
		conditionList.setDivider(null);
		conditionList.setDividerHeight(0);
		conditionList.setCacheColorHint(Color.argb(0, 0, 0, 0));

		adapter = new ListItemAdapter(activity);

		Iterator iter = conlist.iterator();
		while (iter.hasNext()) {
			EventCondition cond = (EventCondition) iter.next();
			ConditionItem item = new ConditionItem(activity);
			item.setBackgroundColor(Color.argb(0, 0, 0, 0));
			item.setText(cond.getConditionName());
			ItemClick pck = new ItemClick(cond);
			adapter.addView(item, pck);
		}
		conditionList.setAdapter(adapter);
		conditionList.setOnItemClickListener(new ListViewItemClickListener());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(conditionList, lp);
		isLoaded = true;
	}

	public void OnReturnClicked() {
		// While a fetch runs, a press only cancels it. A later press navigates: it finishes the
		// activity when there is no previous view, or shows that view again.
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else if (previousView == null) {
			activity.finish();
		} else {
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	public void setPreviousView(View v) {
		previousView = v;
	}

	public void onShow() {
		if (isLoaded == true) {
			return;
		}
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		}
		ManagedTask oldtask = opm.getTask("refresh");
		// A new refresh task is queued only when no live task is registered under that name.
		if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
			ManagedTask task = new ManagedTask(activity, opm);
			task.setProgressContainer(pgcontainer);
			task.setTaskListener(new GetUserEventProcessor());
			opm.addOperationTask("refresh", task);
		}
	}
	public void setEventid(int id) {
		this.eventid = id;
	}
	
	public int getEventid() {
		return this.eventid;
	}
	
	private class BackClick implements OnClickListener {

		public void onClick(View v) {
			// Unlike OnReturnClicked, this cancels running tasks and navigates in the same click.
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

	private class ItemClick implements OnClickListener {
		private EventCondition condition;

		public ItemClick(EventCondition con) {
			condition = con;
		}

		public void onClick(View v) {
			// Rows are matched to the clicked view by identity, using the views the adapter
			// returns. The match gets the bar background and the rest become transparent.
			for(int i =0;i <adapter.getCount();i++){
				View item = adapter.getView(i, null, null);
				if(item == v){
					item.setBackgroundResource(R.drawable.
							nav_conditionbar);
				}else{
					item.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
				
			}
			// Throws if previousView is not a NavigationMain. A null previous view fails when the
			// condition is handed over below.
			NavigationMain main = (NavigationMain) previousView;
			FrameContainer frameContainer = (FrameContainer) activity;
			try {
				// Pauses the calling thread for 300 ms before switching views; an interrupt just
				// ends the pause early.
				Thread.sleep(300);
				
			} catch (InterruptedException e) {
			}
			
			frameContainer.getMainFrame().showViewFromUI(main);

			// The main view is shown first and only then receives the condition.
			if (type == 1) {
				main.setWithWhoCondition(condition);
			}
			if (type == 2) {
				main.setAndCondition(condition);
			}
		}

	}
	private class GetUserEventProcessor implements TaskListener {
		private Response resp;
		private SoapRequest request;
		private EventCondition[] conditions;
		/**
		 * Set by onCanceled; checked before the request is sent and again before results are
		 * applied.
		 */
		boolean isCanceled;

		public void doInBackground() {
			if (isCanceled) {
				return;
			}

			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase() + "MyGuess.asmx");
			command.setAction("Geteventconditionbyid");
			command.addParameter("eventid", eventid);

			request = new SoapRequest();
			resp = request.sendCommand(command);

			// On a failed response, conditions stays null and onPostExecute returns before reading
			// it.
			if (resp.isSuccess()) {
				DomHelper[] results = resp.getDomHelper().getStructValue(
						"GeteventconditionbyidResult");
				DomHelper[] eventlistnodes = null;
				// Only the first result node is read. With no EventCondition nodes the array is
				// empty, and onPostExecute reports that with a toast.
				if (results != null) {
					eventlistnodes = results[0].getStructValue("EventCondition");
				}
				if (eventlistnodes == null) {
					conditions = new EventCondition[0];
				} else {
					conditions = new EventCondition[eventlistnodes.length];

					for (int i = 0; i < eventlistnodes.length; i++) {
						conditions[i] = new EventCondition();
						conditions[i].parse(eventlistnodes[i]);
					}
				}
			}
		}

		public void onPostExecute() {
			if (isCanceled || resp == null || !resp.isSuccess()) {
				return;
			}

			if (conditions == null || conditions.length <= 0) {
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
				return;
			}
			// Type 0 goes to withwho and type 1 to ands; other types are dropped. For types 0, 1,
			// 0, withwho gains two entries and ands one, kept in server order.
			for(int i =0 ; i < conditions.length ;i++){
				if(conditions[i].getConditiontype()==0){
					withwho.addLast(conditions[i]);
				}else if(conditions[i].getConditiontype() == 1){
					ands.addLast(conditions[i]);
				}
			}
			if(type == 1){
				setWithWhoView(withwho);
			}
			if(type == 2){
				setAndView(ands);
			}
			// The list builders set isLoaded when they show a non-empty list. So this block runs
			// only when the list for this page's type came back empty, or when type is neither 1
			// nor 2. It then passes each non-empty list to the previous view.
			if(isLoaded == false){
				if(withwho.size() >0){
					NavigationMain main = (NavigationMain)previousView;
					main.setWithWho(withwho);
				}
				if(ands.size()>0){
					NavigationMain main = (NavigationMain)previousView;
					main.setAnd(ands);
				}
			}
			isLoaded = true;
		}

		public void onCanceled() {
			// The request is cancelled only if doInBackground has already created it.
			isCanceled = true;

			if (request != null) {
				request.cancel();
			}
		}
	}

}
