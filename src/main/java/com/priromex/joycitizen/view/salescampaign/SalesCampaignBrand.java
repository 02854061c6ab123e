/*
 * Shows one page of sales-campaign goods grouped under shop-name headers. The screen has a top bar
 * with a back button and title, a list area, and a bottom bar that switches to sibling campaign
 * views. onShow starts the first fetch, and the refresh and more rows start fetches for the
 * current or next page. Each fetch runs a CommandProcessor through the shared TaskManager: its
 * doInBackground step sends a SOAP GetListSales request and downloads item images, and its
 * onPostExecute step rebuilds the list. Navigation clicks first cancel any unfinished tasks.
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
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.SalesGoodsInfo;

public class SalesCampaignBrand extends LinearLayout implements Returnable,AsyncLoadView {
	private Activity activity;
	
	private XYLayout pgcontainer;

	/**
	 * View to go back to; null means going back finishes the activity. Sibling tab views receive
	 * this same value rather than this view.
	 */
	private View previousView;

	private ListView mList;

	/**
	 * True once a non-empty page is shown; onShow fetches only while it is false, so coming back
	 * from a detail view keeps the shown page.
	 */
	private boolean isLoaded;

	/**
	 * Client width and height from GlobalData; scy positions the bottom bar.
	 */
	private int scx, scy;

	private TextView title;
	
	/**
	 * PageCurrent is 1-based. It is reset to 1 by onShow and advanced by the more row once that
	 * page has loaded.
	 */
	private int PageSize=10;
	private int PageCurrent=1;
	
	/**
	 * Shared by every fetch task, keyed by name ("login", "refresh", "more"), and cancelled before
	 * any navigation.
	 */
	private TaskManager opm = new TaskManager();
	
	public SalesCampaignBrand(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOrientation(VERTICAL);
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		this.setBackgroundColor(Color.argb(0xff, 0xeb, 0xf5, 0xff));
		// The vertical layout stacks children in the order they are added, so the top bar, the
		// list area and the bottom bar must be built in this order.
		buildTopView();
		buildlistdownView();
		buildBottomBar();
	}

	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		this.addView(topview, lllp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 20, 0);

		PropertyImageButton back = new PropertyImageButton(activity,
				R.drawable.btn_return, R.drawable.btn_return);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		back.setOnClickListener(new BackClick());
		topview.addView(back, lllp1);

		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1f);
		topview.addView(title, lllp2);
		title.setText("品牌");
		title.setTextSize(24);
		title.setTextColor(Color.argb(0xff, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
	}

	private void buildlistdownView() {
		pgcontainer = new XYLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		this.addView(pgcontainer, lllp);
	}

	
	private void setLoadedView(SalesGoodsInfo[] goods) {

		// Null or empty results return early and leave the current list in place.
		if (goods == null ||(goods != null && goods.length <= 0)) {
			return;
		}
		// Each load replaces the whole list instead of appending to it, so the more row shows the
		// next page in place of this one.
		if (mList != null && isLoaded) {
			pgcontainer.removeView(mList);
			isLoaded = false;
		}

		mList = new ListView(activity);
		mList.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mList.setVerticalScrollBarEnabled(false);
		mList.setDividerHeight(10);
		mList.setDivider(activity.getResources().getDrawable(R.drawable.line));
		ListItemAdapter adapter = new ListItemAdapter(activity);
		
		TextView tvRefresh=new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(0xff, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0,5,0, 5);
		tvRefresh.setClickable(false);
		// Row order is the refresh row first, then headers and goods rows, then the more row last.
		adapter.addView(tvRefresh,new RefreshClick());
		
		// goods are grouped by shop name; a header row precedes each new group
		String curBrand = goods[0].getShopname();
		// A header is inserted whenever the shop name differs from the previous row's, so only
		// adjacent goods are grouped. For example, shops A, A, B, A give headers A, B, A with 2, 1
		// and 1 goods under them.
		for (int i = 0; i < goods.length; i++) {
			if (i == 0) {
				TextView brand = new TextView(activity);
				brand.setGravity(Gravity.LEFT);
				brand.setText(goods[0].getShopname());
				brand.setPadding(10, 2, 0, 2);
				brand.setTextColor(Color.argb(0xff, 218, 116,14));
				brand.setBackgroundDrawable(new FourColorRectDrawable(Color
						.argb(0xff, 115, 115, 115), Color.argb(0xff, 64, 64,
						64), Color.argb(0xff, 64, 64, 64), Color.argb(0xff,
						50, 50, 50), 0.5f));
				// Header rows open that brand's list by brand id, while goods rows open the goods
				// details.
				adapter.addView(brand, new BrandClick(goods[0].getBrandid()));
				
				SalesGoodsItem item = new SalesGoodsItem(activity);
				item.setData(goods[0]);
				adapter.addView(item,new ListItemClick(goods[0]));
			} else {

				if (Util.isSameString(curBrand, goods[i].getShopname())) {
					SalesGoodsItem item = new SalesGoodsItem(activity);
					item.setData(goods[i]);
					adapter.addView(item,new ListItemClick(goods[i]));
				} else {
					TextView brand = new TextView(activity);
					brand.setGravity(Gravity.LEFT);
					brand.setText(goods[i].getShopname());
					brand.setPadding(10, 2, 0, 2);
					brand.setTextColor(Color.argb(0xff, 218, 116,14));
					brand.setBackgroundDrawable(new FourColorRectDrawable(Color
							.argb(0xff, 115, 115, 115), Color.argb(0xff, 64,
							64, 64), Color.argb(0xff, 64, 64, 64), Color
							.argb(0xff, 50, 50, 50), 0.5f));
					adapter.addView(brand, new BrandClick(goods[i].getBrandid()));
					
					curBrand = goods[i].getShopname();
					
					SalesGoodsItem item = new SalesGoodsItem(activity);
					item.setData(goods[i]);
					adapter.addView(item,new ListItemClick(goods[i]));
				}
			}
		}
		

		TextView tvMore=new TextView(activity);
		tvMore.setText("更多");
		tvMore.setTextColor(Color.argb(0xff, 40, 10, 20));
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setPadding(0,5,0, 5);
		tvMore.setClickable(false);
		adapter.addView(tvMore,new MoreClick());
		
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());

		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(mList, lp);
		isLoaded = true;
	}

	
	// ///////////////////////////////BottomBar////////////////////////////////////////
	private void buildBottomBar() {
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);

		int textcolor = Color.argb(0xff, 200, 200, 200);
		int htextcolor = Color.argb(0xff, 20, 20, 20);

		bottomBar.addItem("现场促销", R.drawable.promo_site,
				R.drawable.promo_site_high, textcolor, htextcolor, false,
				new BottomItemClick("现场促销"));
		bottomBar.addItem("楼层", R.drawable.promo_floor,
				R.drawable.promo_floor_high, textcolor, htextcolor, false,
				new BottomItemClick("楼层"));
		// The brand item, this view's own tab, is the only one passed true.
		bottomBar.addItem("品牌", R.drawable.promo_brand,
				R.drawable.promo_brand_high, textcolor, htextcolor, true,
				new BottomItemClick("品牌"));
		bottomBar.addItem("收藏", R.drawable.promo_favor,
				R.drawable.promo_favor_high, textcolor, htextcolor, false,
				new BottomItemClick("收藏"));
		bottomBar.addItem("搜索", R.drawable.promo_search,
				R.drawable.promo_search_high, textcolor, htextcolor, false,
				new BottomItemClick("搜索"));

		int htbar = 55;

		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 55, 0, scy - htbar);
		this.addView(bottomBar, lp);
	}
	// //////////////////////////////////Click////////////////////////////
		private class BottomItemClick implements OnBottomBarItemClickListener {
			private String item;

			public BottomItemClick(String item) {
				this.item = item;
			}

			public void onClick(View v) {
				if (item.equals("现场促销")) {
					if(!opm.isAllTasksFinished()){
						opm.cancelAllTasks();
					}
					SalesCampaignSite salesCampaignSite = new SalesCampaignSite(activity);
					// The sibling view gets this view's previousView, so going back from it skips
					// this view.
					salesCampaignSite.setPreviousView(previousView);
					FrameContainer frameContainer = (FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(salesCampaignSite);
				}
				if (item.equals("楼层")) {
					if(!opm.isAllTasksFinished()){
						opm.cancelAllTasks();
					}
					SalesCampaignFloor salesCampaignFloor = new SalesCampaignFloor(activity);
					salesCampaignFloor.setPreviousView(previousView);
					FrameContainer frameContainer = (FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(salesCampaignFloor);
				}
				// This view is already the brand view, so its tab does nothing.
				if (item.equals("品牌")) {
					
				}
				if (item.equals("收藏")) {
					if(!opm.isAllTasksFinished()){
						opm.cancelAllTasks();
					}
					SalesCampaignFavorites salesCampaignFavorites = new SalesCampaignFavorites(activity);
					salesCampaignFavorites.setPreviousView(previousView);
					FrameContainer frameContainer = (FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(salesCampaignFavorites);
				}
				if (item.equals("搜索")) {
					if(!opm.isAllTasksFinished()){
						opm.cancelAllTasks();
					}
					SalesCampaignSearch salesCampaignSearch = new SalesCampaignSearch(activity);
					salesCampaignSearch.setPreviousView(previousView);
					FrameContainer frameContainer = (FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(salesCampaignSearch);
				}
				

			}
		}

		// 异步加载网络类
		private class CommandProcessor implements TaskListener {
			private SoapRequest request;
			private Response resp = null;
			private SalesGoodsInfo[] goods;
			private boolean isCanceled;
			/**
			 * Captured when the processor is built: the current page for onShow and refresh.
			 * MoreClick overwrites it with the next page.
			 */
			private int page = PageCurrent;

			public void doInBackground() {
				// Cancellation is checked only here; a cancel during the request goes through
				// request.cancel in onCanceled.
				if (!isCanceled) {
					Command command = new Command();
					command.setCommandUrl(Util.getUrlBase() + "JoyBrand.asmx");
					command.setAction("GetListSales");
					command.addParameter("PageSize", PageSize);
					command.addParameter("PageCurrent",page);
					request = new SoapRequest();
					resp = request.sendCommand(command);
					// If the request fails, goods stays null and onPostExecute shows nothing.
					if (resp.isSuccess()) {
						DomHelper[] GetTodayGroupBuyListResult = resp
								.getDomHelper().getStructValue("GetListSalesResult");
						DomHelper[] Jc_Brand = null;
						if (GetTodayGroupBuyListResult != null) {
							// Only the first result element is read.
							Jc_Brand = GetTodayGroupBuyListResult[0]
									.getStructValue("Jc_Brand");
						}
						if (Jc_Brand != null) {
							goods = new SalesGoodsInfo[Jc_Brand.length];
							for (int count = 0; count < Jc_Brand.length; count++) {
								goods[count] = new SalesGoodsInfo();
								goods[count].parse(Jc_Brand[count]);
							}
							// Images are downloaded in this background step so the rows get ready
							// drawables; null or empty image URLs are skipped.
							for (int i = 0; i < goods.length; i++) {
								if (goods[i].getGoodsimage() != null
										&& goods[i].getGoodsimage().length() > 0) {
									Drawable d = Util.getDrawableFromUrl(goods[i]
											.getGoodsimage());
									goods[i].setGoodsImgDrawable(d);
								}
							}

						} else {
							// A missing Jc_Brand element yields an empty array, which
							// onPostExecute reports with a toast.
							goods = new SalesGoodsInfo[0];
						}

					}

				}
			}

			public void onPostExecute() {
				if (!isCanceled) {
					if (resp != null && resp.isSuccess()) {
						if (goods != null && goods.length > 0) {
							// PageCurrent moves only on a non-empty page. At page 1, a more
							// request that returns nothing shows a toast and leaves PageCurrent at
							// 1 and the list unchanged.
							PageCurrent = page;
							setLoadedView(goods);
						} else {
							Toast.makeText(activity, "获取促销数据失败", Toast.LENGTH_LONG)
									.show();
							return;
						}

					}
				}
			}

			public void onCanceled() {
				// The flag stops onPostExecute from touching the view after cancellation.
				isCanceled = true;
				if (request != null) {
					request.cancel();
				}
			}

		}

		
		private class BackClick implements OnClickListener {

			public void onClick(View v) {
				// Cancels and navigates in a single press, unlike OnReturnClicked.
				if(!opm.isAllTasksFinished()){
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
		

		private class RefreshClick implements OnClickListener {

			public void onClick(View v) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				// A new task starts only when no task under this key is still active. It reloads
				// page PageCurrent, not page 1.
				ManagedTask oldtask = opm.getTask("refresh");
				if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
					ManagedTask task=new ManagedTask(SalesCampaignBrand.this.activity,SalesCampaignBrand.this.opm);
					task.setProgressContainer(pgcontainer);
					task.setTaskListener(new CommandProcessor());
					opm.addOperationTask("refresh", task);
					
				}

			}
		}

		private class MoreClick implements OnClickListener {

			public void onClick(View v) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				ManagedTask oldtask = opm.getTask("more");
				if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
					// The next page is requested; PageCurrent advances only when that page has
					// loaded.
					Activity activity=SalesCampaignBrand.this.activity;
					TaskManager manager=SalesCampaignBrand.this.opm;
					ManagedTask task=new ManagedTask(activity,manager);
					task.setProgressContainer(pgcontainer);
					CommandProcessor processor = new CommandProcessor();
					// For example, from page 2 the request is for page 3, and on success the shown
					// list is replaced by page 3.
					processor.page = PageCurrent + 1;
					task.setTaskListener(processor);
					opm.addOperationTask("more", task);
					
				}

			}
		}
	/**
	 * 品牌标题行：打开该品牌的促销商品列表，返回时回到本视图
	 */
	private class BrandClick implements OnClickListener {
		private int brandId;

		public BrandClick(int brandId) {
			this.brandId = brandId;
		}

		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			SalesCampaignBrandList brandList = new SalesCampaignBrandList(activity, brandId);
			// Passes this view as the previous view, so going back returns here; isLoaded is still
			// true, so onShow would not refetch.
			brandList.setPreviousView(SalesCampaignBrand.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(brandList);
		}
	}

	private class ListItemClick implements OnClickListener {
		private SalesGoodsInfo goods;

		public ListItemClick(SalesGoodsInfo goods) {
			this.goods = goods;
		}

		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			SalesGoodsDetailsView sendBlogView = new SalesGoodsDetailsView(activity, goods);
			sendBlogView.setPreviousView(SalesCampaignBrand.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(sendBlogView);

		}
	}
	
	public void OnReturnClicked() {
		// While tasks are running, the first return press only cancels them, and a later press
		// navigates back.
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	// ///////////实现接口//////////////////////////
	public void setPreviousView(View view) {
		this.previousView = view;
	}

	public void onShow() {
		// A fetch happens only before the first successful load.
		if (!isLoaded) {
			ManagedTask oldtask = opm.getTask("login");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
				// The initial load starts from the first page.
				PageCurrent=1;
				ManagedTask task=new ManagedTask(activity,opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("login", task);
				
			}
			
		}

	}

}
