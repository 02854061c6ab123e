/*
 * Shows today's group-buy deals as a paged list between a title bar and a four-tab bottom bar, and
 * loads each page in a background task. A ManagedTask run by the TaskManager calls
 * GroupBuyListListner. Its doInBackground fetches one page over SOAP into groupbuyarray and
 * downloads the item images. Its onPostExecute then rebuilds the ListView from that array. The
 * refresh row starts a task for page 1 and the "more" row starts one for the next page, and each
 * page replaces the previous one rather than being appended. While a task runs, a press of return,
 * refresh or more only cancels it, and a tab click cancels it before switching views.
 */
package com.priromex.joycitizen.view.groupbuy;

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
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.data.GroupBuyInfo;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;
import com.priromex.joycitizen.widget.article.GroupBuyItem;

public class GroupBuyTodayView extends XYLayout implements Returnable {
	private Activity activity;

	private TaskManager opm;
	private ListView lv;

	/**
	 * Items of the most recently loaded page only. getTodayGroupBuyList leaves it as it was when
	 * the request fails, which is how the listener tells a failed load from a successful one.
	 */
	private GroupBuyInfo[] groupbuyarray;
	/**
	 * Holds the ListView, which buildList replaces on each load.
	 */
	private XYLayout ll;
	/**
	 * View shown on return. It is passed on unchanged to the other tab views, so returning from
	 * any of them goes to the same place.
	 */
	private View previousView;

	/**
	 * Items requested per page. A page with fewer items than this hides the "more" row.
	 */
	private int PageSize = 4;
	/**
	 * One-based page last requested. MoreClick raises it before starting a task, and the listener
	 * lowers it again when that page fails, comes back empty or is canceled.
	 */
	private int PageCurrent = 1;

	/**
	 * Shared by every load task as its progress indicator, and kept on top of the layout.
	 */
	private XYLayout progressContainer;

	/**
	 * Client width and height from GlobalData, used only to centre the progress container.
	 */
	private int scx;
	private int scy;

	public GroupBuyTodayView(Activity activity) {
		super(activity);
		this.activity = activity;

		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		buildView();
	}

	public void buildView() {
		opm = new TaskManager();
		// get today group buy list
		ManagedTask task = new ManagedTask(activity, opm);
		// The listener reads PageCurrent, here 1, when it is created, so this first task loads
		// page 1.
		task.setTaskListener(new GroupBuyListListner());
		progressContainer = new XYLayout(activity);
		task.setProgressContainer(progressContainer);
		opm.addOperationTask("getAllArticleByTypeID", task);

		// create top-level whole-view
		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setBackgroundResource(R.drawable.groupbuy_bg);
		wholeView.setOrientation(LinearLayout.VERTICAL);

		// add top bar
		ArticleTopView topView = new ArticleTopView(activity, "爱悦团", 20);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView, lp);

		// create a layout to contain item list
		ll = new XYLayout(activity);
		// Weight 1 lets the list area take whatever height is left between the top bar and the
		// bottom bar.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		wholeView.addView(ll, lp1);

		// add bottom bar
		LinearLayout bottomView = buildBottomBar();
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView, lp2);

		// add top-level whole-view to XYLayout
		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT,
				XYLayout.LayoutParams.FILL_PARENT, 0, 0);
		this.addView(wholeView, xylp);

		// A 40x40 box centred on the screen; on a 480x800 client its corner sits at (220, 380).
		XYLayout.LayoutParams xylp1 = new XYLayout.LayoutParams(40, 40,
				scx / 2 - 20, scy / 2 - 20);
		addView(progressContainer, xylp1);
	}

	public XYLayout getView() {
		return this;
	}

	private LinearLayout buildBottomBar() {
		LinearLayout rt = new LinearLayout(activity);

		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);
		bottomBar.addItem("今日团购", R.drawable.groupbuy_trade,
				R.drawable.groupbuy_trade_high, textcolor, htextcolor, true,
				new BottomItemClick("今日团购"));
		bottomBar.addItem("我的团购", R.drawable.groupbuy_my,
				R.drawable.groupbuy_my_high, textcolor, htextcolor, false,
				new BottomItemClick("我的团购"));
		bottomBar.addItem("历史团购", R.drawable.groupbuy_history,
				R.drawable.groupbuy_history_high, textcolor, htextcolor, false,
				new BottomItemClick("历史团购"));
		bottomBar.addItem("更多", R.drawable.select_more,
				R.drawable.select_more_high, textcolor, htextcolor, false,
				new BottomItemClick("更多"));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rt.addView(bottomBar, lp);
		return rt;
	}

	/**
	 * Runs on the background thread. On success it always assigns a new array, which is empty when
	 * the result has no GetTodayGroupBuyListResult or Jc_GroupBuy node. On failure it leaves
	 * groupbuyarray untouched.
	 */
	private void getTodayGroupBuyList() {
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyGroupbuyAPI.asmx");
		command.setAction("GetTodayGroupBuyList");
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", PageCurrent);
		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
		if (resp.isSuccess()) {
			DomHelper[] GetTodayGroupBuyListResult = resp.getDomHelper()
					.getStructValue("GetTodayGroupBuyListResult");
			DomHelper[] Jc_GroupBuy = null;
			// Only the first result element is read.
			if (GetTodayGroupBuyListResult != null)
				Jc_GroupBuy = GetTodayGroupBuyListResult[0]
						.getStructValue("Jc_GroupBuy");
			if (Jc_GroupBuy == null)
				groupbuyarray = new GroupBuyInfo[0];
			if (Jc_GroupBuy != null) {
				groupbuyarray = new GroupBuyInfo[Jc_GroupBuy.length];
				for (int count = 0; count < Jc_GroupBuy.length; count++) {
					groupbuyarray[count] = new GroupBuyInfo();
					groupbuyarray[count].parse(Jc_GroupBuy[count]);
				}
			}
		}
	}

	/**
	 * Rebuilds the list from scratch for the current page: a refresh row, one row per item, then a
	 * "more" row. With no items it returns early and leaves any existing list on screen.
	 */
	private void buildList() {
		if (groupbuyarray == null || groupbuyarray.length <= 0)
			return;

		// Removes the previous page's list so the container holds only one ListView.
		if (lv != null)
			ll.removeView(lv);

		lv = new ListView(activity);
		lv.setFadingEdgeLength(0);
		lv.setDividerHeight(0);
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		ListItemAdapter adapter = new ListItemAdapter(activity);

		LinearLayout refreshView = new LinearLayout(activity);
		refreshView.setGravity(Gravity.CENTER);
		TextView tvRefresh = new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		refreshView.addView(tvRefresh);
		adapter.addView(refreshView, new RefreshClick());

		for (int count = 0; count < groupbuyarray.length; count++) {
			GroupBuyItem item = new GroupBuyItem(activity);
			item.setName(groupbuyarray[count].getGoodsName());
			item.setNowPrice(groupbuyarray[count].getNowPrice());
			if (groupbuyarray[count].getImageDrawable() != null)
				item.setDrawable(groupbuyarray[count].getImageDrawable());
			LinearLayout v = new LinearLayout(activity);
			LinearLayout itemView = item.buildView();
			adapter.addView(itemView, new ListItemClick(groupbuyarray[count]));
		}

		LinearLayout moreView = new LinearLayout(activity);
		moreView.setGravity(Gravity.CENTER);
		TextView tvMore = new TextView(activity);
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setText("获取更多消息");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setPadding(0, 5, 0, 5);
		moreView.addView(tvMore);
		// Fewer items than PageSize marks the last page, so the "more" row is hidden (8 is
		// View.GONE). For example, 3 items with PageSize 4 hide it.
		if (groupbuyarray.length < PageSize) {
			moreView.setVisibility(8);
		}
		adapter.addView(moreView, new MoreClick());

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListViewItemClickListener());
		XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT,
				XYLayout.LayoutParams.FILL_PARENT, 0, 0);
		ll.addView(lv, xlp);
	}

	@Override
	public void OnReturnClicked() {
		// The first press while loading only cancels the task; the view is left only once nothing
		// is running.
		if (!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else {
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		BottomItemClick(String item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Each tab other than the current one cancels any running load first. It then hands on
			// previousView, not this view, so return from the new view skips this one.
			if (item.equals("今日团购")) {
				// already showing this page
			}
			if (item.equals("我的团购")) {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();

				GroupBuyMyGroupBuyView groupBuyMyGroupBuyView = new GroupBuyMyGroupBuyView(
						activity);
				groupBuyMyGroupBuyView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(
						groupBuyMyGroupBuyView);
			}
			if (item.equals("历史团购")) {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();

				GroupBuyHistoryView groupBuyHistoryView = new GroupBuyHistoryView(
						activity);
				groupBuyHistoryView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(
						groupBuyHistoryView);
			}
			if (item.equals("更多")) {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();

				GroupBuyMoreView groupBuyMoreView = new GroupBuyMoreView(
						activity);
				groupBuyMoreView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame()
						.showViewFromUI(groupBuyMoreView);
			}
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}

	/**
	 * A new listener is made for each load so that page captures PageCurrent at that moment.
	 * Callers must therefore change PageCurrent before constructing it.
	 */
	private class GroupBuyListListner implements TaskListener {
		// The page this run asks for, and whether the server answered it.
		private final int page = PageCurrent;
		private boolean loaded;

		@Override
		public void doInBackground() {
			GroupBuyInfo[] before = groupbuyarray;
			getTodayGroupBuyList();
			// Compares references: loaded is true only when getTodayGroupBuyList assigned a new
			// array, that is, when the request succeeded.
			loaded = groupbuyarray != before;
			if (groupbuyarray == null)
				return;
			// Images are fetched here, off the UI thread, so buildList can set them on the rows
			// directly.
			for (int count = 0; count < groupbuyarray.length; count++) {
				groupbuyarray[count].setImageDrawable(Util
						.getDrawableFromUrl(groupbuyarray[count].getImgesUrl()));
			}
		}

		@Override
		public void onPostExecute() {
			// For example, asking for page 3 and getting no items sets PageCurrent back to 2.
			if (page > 1 && (!loaded || groupbuyarray.length == 0)) {
				// The list still holds the previous page, so the next "more" asks for this page again.
				PageCurrent = page - 1;
				// An empty but successful page returns without a toast or rebuild, so the earlier
				// page stays on screen. A failed load falls through and rebuilds from the
				// unchanged array.
				if (loaded)
					return;
			}
			// Reached for page 1 with no items, or when nothing has been loaded yet; buildList
			// then returns without building a list.
			if (groupbuyarray==null||groupbuyarray.length==0){
				Toast.makeText(activity, "今天没有团购", Toast.LENGTH_LONG).show();
			}
			buildList();
		}

		@Override
		public void onCanceled() {
			// Undoes this task's increment only if nothing has set PageCurrent since, such as a
			// refresh resetting it to 1.
			if (page > 1 && PageCurrent == page)
				PageCurrent = page - 1;
		}
	};

	/**
	 * Copies the clicked item's fields into a new details view and calls buildView after all
	 * setters. It makes this view the details view's previous view, so return comes back to this
	 * list.
	 */
	private class ListItemClick implements View.OnClickListener {

		private GroupBuyInfo info;

		ListItemClick(GroupBuyInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			GroupBuyDetailsView groupBuyDetailsView = new GroupBuyDetailsView(
					activity);
			groupBuyDetailsView.setActPersonNum(info.getActPersonNum());
			groupBuyDetailsView.setDescription(info.getGoodsDescription());
			groupBuyDetailsView.setDiscountRate(info.getDiscountRate());
			groupBuyDetailsView.setEndTime(info.getEndTime());
			groupBuyDetailsView.setGroupBuyID(info.getGroupBuyID());
			groupBuyDetailsView.setGoodsName(info.getGoodsName());
			groupBuyDetailsView.setHighlights(info.getHighlights());
			groupBuyDetailsView.setNowPrice(info.getNowPrice());
			if (info.getImageDrawable() != null)
				groupBuyDetailsView.setPic(info.getImageDrawable());
			groupBuyDetailsView.setShopAddress(info.getShopAddress());
			groupBuyDetailsView.setShopDesc(info.getShopDesc());
			groupBuyDetailsView.setShopName(info.getShopName());
			groupBuyDetailsView.setShopPhone(info.getShopPhone());
			groupBuyDetailsView.setFrom("今日团购");
			groupBuyDetailsView.buildView();
			groupBuyDetailsView.setPreviousView(getView());
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(groupBuyDetailsView);
		}
	}

	private class MoreClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			else {
				// Raises the page before creating the listener, which captures PageCurrent when
				// constructed.
				PageCurrent++;
				ManagedTask task = new ManagedTask(activity, opm);
				task.setTaskListener(new GroupBuyListListner());
				task.setProgressContainer(progressContainer);
				opm.addOperationTask("GetGroupBuyList", task);
			}

		}
	}

	private class RefreshClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			else {
				// Resets the page before the new listener captures it.
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(activity, opm);
				task.setTaskListener(new GroupBuyListListner());
				task.setProgressContainer(progressContainer);
				opm.addOperationTask("getAllArticleByTypeID", task);
			}
		}
	}
}
