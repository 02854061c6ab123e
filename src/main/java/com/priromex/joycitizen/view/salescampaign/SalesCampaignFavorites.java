/*
 * Shows the user's saved sales items as a full-screen view with a top bar, a list area and a
 * bottom bar that switches to sibling promotion screens. onShow queues a "savelist" task whose
 * CommandProcessor fetches one page of favorites by user ID over SOAP, downloads each item's
 * image, and hands the array to setLoadedView, which rebuilds the list. Tapping a row opens a
 * dialog to remove the item, which reloads from page 1 after a successful delete, or to open its
 * details. The handlers share the opm task map, PageCurrent, isLoaded and the current dialog, and
 * every network step is started through opm under a string key.
 */
package com.priromex.joycitizen.view.salescampaign;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.SalesGoodsInfo;

public class SalesCampaignFavorites extends XYLayout implements Returnable,AsyncLoadView {
	private LinearLayout content;
	private Activity activity;
	/**
	 * Holds the running tasks by key ("savelist", "save", "refresh", "more"); navigation handlers
	 * cancel all of them before leaving this screen.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Client size read once at construction; only scy is used, to position the bottom bar.
	 */
	private int scx;
	private int scy;
	private XYLayout pgcontainer;
	/**
	 * View to return to on back; when null, going back finishes the activity instead. It is also
	 * handed on to sibling screens opened from the bottom bar.
	 */
	private View previousView;
	private ListView mList;
	/**
	 * True while mList is attached to pgcontainer; onShow starts a load only when this is false.
	 */
	private boolean isLoaded;	
	private TextView title;
	/**
	 * Dialog opened by the most recent row tap; the three dialog item handlers close it through
	 * this field.
	 */
	private Dialog dialog;
	/**
	 * Paging sent with every list request; PageCurrent is 1-based and is moved by MoreClick, by an
	 * empty result and by a successful delete.
	 */
	private int PageSize = 10;
	private int PageCurrent = 1;

	public SalesCampaignFavorites(Activity activity) {
		super(activity);
		this.activity = activity;
		content = new LinearLayout(activity);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		this.addView(content, lp);
		this.setBackgroundColor(Color.argb(255, 235, 245, 255));
		content.setOrientation(LinearLayout.VERTICAL);

		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();

		buildTopView();
		buildView();
		buildBottomBar();
	}

	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		content.addView(topview, lllp);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 10, 0);
		Drawable dr = activity.getResources().getDrawable(R.drawable.top_back);
		topview.setBackgroundDrawable(dr);

		PropertyImageButton back = new PropertyImageButton(activity,
				R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topview.addView(back, lllp1);

		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		topview.addView(title, lllp2);
		title.setText("收藏");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
		
		View padding = new View(activity);
		// Fixed-size spacer after the title; the title's weight of 1 gives it all the width left
		// between the back button and this spacer.
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(47,29);
		topview.addView(padding, lllp3);
	}

	private void buildView() {
		pgcontainer = new XYLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		content.addView(pgcontainer, lllp);
	}

	private void buildBottomBar() {
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		bottomBar.addItem("现场促销", R.drawable.promo_site,R.drawable.promo_site_high, textcolor,
				htextcolor, false, new BottomItemClick("现场促销"));
		bottomBar.addItem("楼层", R.drawable.promo_floor,R.drawable.promo_floor_high, textcolor, htextcolor,
				false, new BottomItemClick("楼层"));
		bottomBar.addItem("品牌", R.drawable.promo_brand,R.drawable.promo_brand_high, textcolor, htextcolor,
				false, new BottomItemClick("品牌"));
		// Only this item passes true for that flag, and its click branch does nothing, since this
		// screen is the one already shown.
		bottomBar.addItem("收藏", R.drawable.promo_favor,R.drawable.promo_favor_high, textcolor, htextcolor,
				true, new BottomItemClick("收藏"));
		bottomBar.addItem("搜索", R.drawable.promo_search,R.drawable.promo_search_high, textcolor, htextcolor,
				false, new BottomItemClick("搜索"));
		// Despite the name, 55 is the bar height in pixels; the params place it at y = scy - 55,
		// e.g. 745 on an 800-pixel client height.
		int htextcolor2 = 55;
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, htextcolor2,
				0, scy - htextcolor2);
		content.addView(bottomBar, lp);
	}

	/**
	 * Null or empty input leaves the current list as it is. Otherwise a new ListView replaces the
	 * old one, so a "more" page replaces the shown rows rather than appending to them. Row order
	 * is the refresh row, one row per item, then the more row.
	 */
	private void setLoadedView(SalesGoodsInfo[] goods) {
		if (goods != null && goods.length > 0) {

			// Removing the old list first keeps a single ListView in the container; without it
			// each load would stack another list on top.
			if (mList != null && isLoaded) {
				pgcontainer.removeView(mList);
				isLoaded = false;
			}
			mList = new ListView(activity);
			mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			mList.setVerticalScrollBarEnabled(false);
			mList.setDividerHeight(10);
			mList.setDivider(activity.getResources().getDrawable(R.drawable.line));
			ListItemAdapter adapter = new ListItemAdapter(activity);

			TextView tvRefresh = new TextView(activity);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			// Left non-clickable so the tap reaches the list's item-click handling instead of
			// being consumed by the TextView.
			tvRefresh.setClickable(false);
			adapter.addView(tvRefresh, new RefreshClick());
			for (int i = 0; i < goods.length; i++) {
				SalesGoodsItem item = new SalesGoodsItem(activity);
				item.setData(goods[i]);
				adapter.addView(item, new ListItemClick(goods[i]));
			}
			TextView tvMore = new TextView(activity);
			tvMore.setText("更多");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setGravity(Gravity.CENTER);
			tvMore.setPadding(0, 5, 0, 5);
			tvMore.setClickable(false);
			adapter.addView(tvMore, new MoreClick());

			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			LayoutParams lp = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			pgcontainer.addView(mList, lp);
			isLoaded = true;
		}
	}

	/**
	 * A first press while tasks are still running only cancels them and stays here; a later press
	 * leaves, either finishing the activity or showing previousView.
	 */
	public void OnReturnClicked() {
		if (opm.isAllTasksFinished() == false) {
			opm.cancelAllTasks();
		} else if (previousView == null) {
			activity.finish();
		} else {
			FrameContainer frameContainer = (FrameContainer) activity;			
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	public void setPreviousView(View view) {
		previousView = view;
	}

	/**
	 * Loads only when no list is shown and no "savelist" task is still live, so showing the view
	 * again does not refetch or start a duplicate request; each such load starts from page 1.
	 */
	public void onShow() {
		if (!isLoaded) {
			ManagedTask oldtask = opm.getTask("savelist");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("savelist", task);
			}
		}
	}

	/**
	 * Shared by the initial load, refresh, more and post-delete reload. doInBackground stores the
	 * request, response and parsed items in fields, and onPostExecute reads them to decide what to
	 * show.
	 */
	private class CommandProcessor implements TaskListener {
		private SoapRequest request;
		private Response resp;
		private SalesGoodsInfo[] goods;
		private boolean isCanceled;

		public void doInBackground() {
			// A cancel that arrives before this runs skips the network call entirely, leaving resp
			// null.
			if (!isCanceled) {
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "JoyBrand.asmx");
				command.setAction("GetListByUserID");
				command.addParameter("UserID", GlobalData.getInstance()
						.getJoycitizenUserId());
				command.addParameter("PageSize", PageSize);
				command.addParameter("PageCurrent", PageCurrent);
				request = new SoapRequest();
				resp = request.sendCommand(command);

				// The items sit under the first struct of GetListByUserIDResult, in its Jc_Brand
				// array; a failed response leaves goods null.
				if (resp.isSuccess()) {
					DomHelper[] GetTodayGroupBuyListResult = resp.getDomHelper()
							.getStructValue("GetListByUserIDResult");
					DomHelper[] Jc_Brand = null;
					if (GetTodayGroupBuyListResult != null) {
						Jc_Brand = GetTodayGroupBuyListResult[0]
								.getStructValue("Jc_Brand");
					}
					if (Jc_Brand != null) {
						goods = new SalesGoodsInfo[Jc_Brand.length];
						for (int count = 0; count < Jc_Brand.length; count++) {
							goods[count] = new SalesGoodsInfo();
							goods[count].parse(Jc_Brand[count]);
						}

						// Images are fetched here, in the background step, so each row already
						// carries its drawable when the list is built.
						for (int i = 0; i < goods.length; i++) {
							if (goods[i].getGoodsimage() != null
									&& goods[i].getGoodsimage().length() > 0) {
								Drawable d = Util
										.getDrawableFromUrl(goods[i]
												.getGoodsimage());
								goods[i].setGoodsImgDrawable(d);
							}
						}
					} else {
						// An empty array rather than null, so onPostExecute shows the failure
						// toast for a successful call with no items.
						goods = new SalesGoodsInfo[0];
					}
				}
			}
		}

		/**
		 * The request is null if the background step has not reached sendCommand yet; the flag
		 * covers that case.
		 */
		public void onCanceled() {
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}

		public void onPostExecute() {
			if (!isCanceled) {
				if (resp != null && resp.isSuccess()) {
					// Example: with 10 items per page and 12 favorites, pressing more on page 2
					// asks for page 3, gets nothing, shows the toast and keeps the page-2 rows.
					if (goods != null && goods.length > 0) {
						setLoadedView(goods);
					} else {
						Toast.makeText(activity, "获取收藏数据失败", Toast.LENGTH_LONG)
								.show();
						// Step back from a page past the end so the counter matches the shown list.
						if (PageCurrent > 1) {
							PageCurrent--;
						}
					}
				}
			}
		}

	}
	
	/**
	 * Starts at most one "save" task at a time; the dialog is closed whether or not a new task was
	 * queued.
	 */
	private class UnSaveClick implements View.OnClickListener {
		private SalesGoodsInfo goodsInfo;

		public UnSaveClick(SalesGoodsInfo goodsInfo) {
			this.goodsInfo = goodsInfo;
		}

		public void onClick(View v) {
			ManagedTask oldtask = opm.getTask("save");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new SaveProcessor(goodsInfo));
				opm.addOperationTask("save", task);
			}
			dialog.close();
		}

	}

	private class SaveProcessor implements TaskListener {
		private SoapRequest request;
		private boolean isSuccessful;
		private boolean isCanceled;
		private SalesGoodsInfo goodsInfo;

		public SaveProcessor(SalesGoodsInfo goodsInfo) {
			this.goodsInfo = goodsInfo;
		}

		/**
		 * Sends DelFavorite with the item's goodsid as EventId and reads the first
		 * DelFavoriteResult value as text.
		 */
		public void doInBackground() {
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase() + "JoyBrand.asmx");
			command.setAction("DelFavorite");
			command.addParameter("UserID", GlobalData.getInstance()
					.getJoycitizenUserId());
			command.addParameter("EventId", goodsInfo.getGoodsid());

			request = new SoapRequest();
			Response resp = request.sendCommand(command);
			String result = null;
			if (resp.isSuccess()) {
				DomHelper domHelper = resp.getDomHelper();
				if (domHelper != null
						&& domHelper.getSimpleValue("DelFavoriteResult") != null) {
					result = domHelper.getSimpleValue("DelFavoriteResult")[0];
				}
			}
			// isSuccessful starts false and becomes true only for the text "true" in any case; a
			// failed call, a missing value or any other text counts as failure.
			if ("false".equalsIgnoreCase(result)) {
				isSuccessful = false;
			}
			if ("true".equalsIgnoreCase(result)) {
				isSuccessful = true;
			}
		}

		public void onCanceled() {
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}

		public void onPostExecute() {
			if (!isCanceled) {
				// On success the reload is queued directly under "savelist" without checking for
				// an existing task of that key.
				if (isSuccessful) {
					Toast.makeText(activity,"取消收藏成功！", Toast.LENGTH_SHORT).show();
					// Paging starts again from page 1 after a removal, and the list is reloaded.
					PageCurrent = 1;
					ManagedTask task = new ManagedTask(activity, opm);
					task.setProgressContainer(pgcontainer);
					task.setTaskListener(new CommandProcessor());
					opm.addOperationTask("savelist", task);
				}
				if (!isSuccessful) {
					Toast.makeText(activity, "取消收藏失败！",Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	

	/**
	 * Cancels everything running, then reloads with the current PageCurrent, so it refetches the
	 * page now shown rather than page 1.
	 */
	private class RefreshClick implements View.OnClickListener {
		public void onClick(View v) {
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("refresh");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("refresh", task);
			}
		}
	}

	/**
	 * PageCurrent is raised before the task is queued so the request asks for the next page; an
	 * empty result later steps it back.
	 */
	private class MoreClick implements View.OnClickListener {
		public void onClick(View v) {
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("more");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				PageCurrent++;
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("more", task);
			}
		}
	}

	/**
	 * Each tap builds a fresh dialog bound to that row's item and stores it in the dialog field
	 * for the item handlers to close.
	 */
	private class ListItemClick implements View.OnClickListener {
		private SalesGoodsInfo goods;

		public ListItemClick(SalesGoodsInfo goods) {
			this.goods = goods;
		}

		public void onClick(View v) {
			dialog = new Dialog(activity, SalesCampaignFavorites.this);
			dialog.addItem("取消收藏", new UnSaveClick(goods));
			dialog.addItem("查看详情", new DetailClick(goods));
			dialog.addItem("取消", new CancelClick());
			dialog.show();
		}

	}

	private class CancelClick implements View.OnClickListener {
		public void onClick(View v) {
			dialog.close();
		}
	}

	private class DetailClick implements View.OnClickListener {
		private SalesGoodsInfo goodsInfo;

		public DetailClick(SalesGoodsInfo goodsInfo) {
			this.goodsInfo = goodsInfo;
		}

		/**
		 * Running tasks are cancelled so no late result rebuilds this list while the details view
		 * is shown.
		 */
		public void onClick(View v) {
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}

			SalesGoodsDetailsView sendBlogView = new SalesGoodsDetailsView(activity,goodsInfo);
			// The details view gets this screen as its previous view, so going back from it
			// returns here.
			sendBlogView.setPreviousView(SalesCampaignFavorites.this);
			FrameContainer frameContainer = (FrameContainer) activity;			
			frameContainer.getMainFrame().showViewFromUI(sendBlogView);
			dialog.close();
		}

	}
	
	/**
	 * Dispatches on the item label. Each navigating branch cancels running tasks, opens a new
	 * sibling screen and passes on this screen's previousView, so back from the sibling goes where
	 * back from here would go, not to this screen.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		public void onClick(View v) {
			if (item.equals("现场促销")) {
				if (opm.isAllTasksFinished() == false) {
					opm.cancelAllTasks();				}
				SalesCampaignSite salesCampaignSite = new SalesCampaignSite(activity);
				salesCampaignSite.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;				
				frameContainer.getMainFrame().showViewFromUI(salesCampaignSite);
			}		
			
			if (item.equals("楼层")) {
				if (opm.isAllTasksFinished() == false) {
					opm.cancelAllTasks();				}
				SalesCampaignFloor salesCampaignFloor = new SalesCampaignFloor(activity);
				salesCampaignFloor.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;				
				frameContainer.getMainFrame().showViewFromUI(salesCampaignFloor);
			}
			
			if (item.equals("品牌")) {
				if (opm.isAllTasksFinished() == false) {
					opm.cancelAllTasks();				}
				SalesCampaignBrand salesCampaignBrand = new SalesCampaignBrand(activity);
				salesCampaignBrand.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;				
				frameContainer.getMainFrame().showViewFromUI(salesCampaignBrand);
			}
			if (item.equals("收藏")) {
			}
			if (item.equals("搜索")) {
				if (opm.isAllTasksFinished() == false) {
					opm.cancelAllTasks();				}
				SalesCampaignSearch salesCampaignSearch = new SalesCampaignSearch(activity);
				salesCampaignSearch.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;				
				frameContainer.getMainFrame().showViewFromUI(salesCampaignSearch);
			}
		}
	}

	/**
	 * Unlike OnReturnClicked, this cancels running tasks and leaves in the same press.
	 */
	private class BackClick implements View.OnClickListener {
		public void onClick(View v) {
			if (opm.isAllTasksFinished() == false) {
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

}
