/*
 * Shows a paged list of sales goods fetched from a SOAP service, grouped under shop-name headers,
 * between a top bar (back button and title) and a bottom bar that switches to sibling views.
 * onShow starts a background load through the TaskManager when no list is shown yet.
 * CommandProcessor fetches one page and its images, then hands them to setLoadedView, which
 * rebuilds the list. The Refresh and More rows in the list start further loads for the current or
 * the next page. Every navigation first cancels unfinished tasks and hands previousView on, so the
 * return path leads back to where this view was opened from.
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

public class SalesCampaignSite extends LinearLayout implements Returnable,AsyncLoadView{

	private Activity activity;

	
	/**
	 * True once setLoadedView has put a list into pgcontainer. onShow starts a load only while
	 * this is false, and setLoadedView uses it to decide whether an old list must be removed
	 * first.
	 */
	private boolean isLoaded;	

	private int scx;
	private int scy;
	private TextView title;
	private ListView mList;
	
	/**
	 * Holds the goods list and is also given to each ManagedTask as its progress container.
	 */
	private XYLayout pgcontainer;
	
	/**
	 * Rows per page, sent as pageSize. PageCurrent is the page last shown: More raises it only
	 * after that page returns goods, and onShow resets it to 1 before a first load.
	 */
	private int PageSize=10;
	private int PageCurrent=1;
	
   
	
	// 以下为控制代码
	private TaskManager opm=new TaskManager();
	/**
	 * The view to return to. Null means back and return finish the activity. It is set through
	 * setPreviousView and passed on to the sibling views that the bottom bar opens.
	 */
	private View previousView;
	

	public SalesCampaignSite(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOrientation(VERTICAL);
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();

		this.setBackgroundColor(Color.argb(255, 235, 245, 255));
		// The order matters for the vertical layout: top bar, then the list container, which takes
		// the remaining weight, then the bottom bar.
		buildTopView();
		buildlistdownView();
		buildBottomBar();
	}

	private void buildTopView() {

		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		this.addView(topview, lllp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 20, 0);

		// back button
		PropertyImageButton back = new PropertyImageButton(activity,
				R.drawable.btn_return, R.drawable.btn_return);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		back.setOnClickListener(new BackClick());
		topview.addView(back, lllp1);

		// title
		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1.0f);
		topview.addView(title, lllp2);
		title.setText("现场促销");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

	}
	private void buildlistdownView() {
		pgcontainer = new XYLayout(activity);
		LinearLayout.LayoutParams lllp =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1.0f);
		this.addView(pgcontainer, lllp);
	}
	
	
	/**
	 * Rebuilds the whole list from one page of goods, so a More load replaces the rows with the
	 * next page instead of appending to them. Null or empty input returns at once and keeps the
	 * current list on screen.
	 */
	private void setLoadedView(SalesGoodsInfo[] goods) {
		if(goods==null||goods.length<1){
			return;
		}

		
		// The previous list is removed before a new one is added, so two lists never stack in the
		// container.
		if (mList != null && isLoaded) {
			pgcontainer.removeView(mList);
			isLoaded = false;
		}
		
		mList = new ListView(activity);
		mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
		mList.setCacheColorHint(Color.argb(00, 00, 00, 00));
		mList.setVerticalScrollBarEnabled(false);
		mList.setDividerHeight(10);
		mList.setDivider(activity.getResources().getDrawable(R.drawable.line));
		ListItemAdapter adapter = new ListItemAdapter(activity);
		
		TextView tvRefresh = new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		tvRefresh.setClickable(false);
		// The Refresh row is always the first adapter row and the More row the last; the shop
		// headers and goods rows sit between them.
		adapter.addView(tvRefresh, new RefreshClick());
		
		// a shop name header is added before each group of goods from the same shop
		String curBrand=goods[0].getShopname();
		for (int i = 0; i < goods.length; i++) {
			if (i == 0){
				TextView brand=new TextView(activity);
				brand.setGravity(Gravity.LEFT);
				brand.setText(goods[0].getShopname());
				brand.setPadding(10, 2, 0, 2);
				brand.setTextColor(Color.argb(255, 218,116, 14));
				brand.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(255, 115,115,115), Color.argb(255, 64,64,64), 
						Color.argb(255, 64,64,64), Color.argb(255, 50,50,50), 0.5f));
				adapter.addView(brand);
				
				SalesGoodsItem item=new SalesGoodsItem(activity);
				item.setData(goods[0]);
				adapter.addView(item, new ListItemClick(goods[0]));
			} else {
				// Headers group only consecutive goods: shops A, A, B, A give the headers A, B, A,
				// so the order returned by the service decides the grouping.
				if (Util.isSameString(curBrand, goods[i].getShopname())){
					
					SalesGoodsItem item=new SalesGoodsItem(activity);
					item.setData(goods[i]);
					adapter.addView(item, new ListItemClick(goods[i]));
				}else{
					TextView brand=new TextView(activity);
					brand.setGravity(Gravity.LEFT);
					brand.setText(goods[i].getShopname());
					brand.setPadding(10, 2, 0, 2);
					brand.setTextColor(Color.argb(255, 218,116, 14));
					brand.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(255, 115,115,115), Color.argb(255, 64,64,64), 
							Color.argb(255, 64,64,64), Color.argb(255, 50,50,50), 0.5f));
					adapter.addView(brand);
					
					curBrand=goods[i].getShopname();
					SalesGoodsItem item=new SalesGoodsItem(activity);
					item.setData(goods[i]);
					adapter.addView(item, new ListItemClick(goods[i]));
				}	
			}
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
		XYLayout.LayoutParams lp=new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,XYLayout.LayoutParams.FILL_PARENT,0,0);
		pgcontainer.addView(mList,lp);
		isLoaded = true;
	}
	
	private void buildBottomBar()
	{
		BottomBar bottomBar = new BottomBar(activity,20,35);
		bottomBar.setStatusSwitch(false);
		int textcolor=Color.argb(255, 200, 200, 200);
		int htextcolor=Color.argb(255, 20, 20, 20);
		// These label strings are also the keys tested in BottomItemClick, so renaming a label
		// means changing it there too. Only the first item is passed true.
		bottomBar.addItem("现场促销", R.drawable.promo_site, R.drawable.promo_site_high, textcolor, htextcolor,true, new BottomItemClick("现场促销"));
		bottomBar.addItem("楼层", R.drawable.promo_floor, R.drawable.promo_floor_high, textcolor, htextcolor,false, new BottomItemClick("楼层"));
		bottomBar.addItem("品牌", R.drawable.promo_brand,R.drawable.promo_brand_high, textcolor, htextcolor,false, new BottomItemClick("品牌"));
		bottomBar.addItem("收藏", R.drawable.promo_favor,R.drawable.promo_favor_high, textcolor, htextcolor,false, new BottomItemClick("收藏"));
		bottomBar.addItem("搜索", R.drawable.promo_search,R.drawable.promo_search_high, textcolor, htextcolor,false, new BottomItemClick("搜索"));
		// The params ask for a bar 55 pixels high at y = scy - 55, measured against the client
		// height read in the constructor.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT,
				55, 0, scy - 55);
		this.addView(bottomBar, lp);
	}

	@Override
	public void OnReturnClicked() {
		// While any task is running, return only cancels the tasks and stays on this view; a
		// second return then leaves. BackClick instead cancels and leaves in one click.
		if (!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else if (previousView == null)
			activity.finish();
		else {
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	
	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	@Override
	public void onShow() {
		if (!isLoaded) {
			// A load starts only when no "login" task is still pending. PageCurrent is reset to 1
			// before the CommandProcessor is built, because the processor copies it into its page
			// field when it is created.
			ManagedTask oldtask = opm.getTask("login");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				PageCurrent=1;
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("login", task);
			}
		}
	}

	private class BackClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			if (previousView == null)
				activity.finish();
			else {
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	
	private class CommandProcessor implements TaskListener {
		private boolean isCanceled;
		private SoapRequest request;
		private Response resp;
		private SalesGoodsInfo[] salesGoods;
		/**
		 * Copied from PageCurrent when the processor is created. MoreClick overwrites it with the
		 * next page number before the task runs.
		 */
		private int page = PageCurrent;

		/**
		 * Sends GetAllSalesGoods for one page and parses each Jc_Brand element of the first result
		 * struct into a SalesGoodsInfo. It then downloads every non-empty goods image here, before
		 * onPostExecute, so building the rows needs no network calls. A failed response leaves
		 * salesGoods null, and a missing Jc_Brand gives an empty array.
		 */
		@Override
		public void doInBackground() {
			if (isCanceled)
				return;
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase() + "JoyBrand.asmx");
			command.setAction("GetAllSalesGoods");
			command.addParameter("pageSize", PageSize);
			command.addParameter("PageCurrent", page);
			request = new SoapRequest();
			resp = request.sendCommand(command);
			if (resp.isSuccess()) {
				DomHelper[] GetTodayGroupBuyListResult = resp.getDomHelper()
						.getStructValue("GetAllSalesGoodsResult");
				DomHelper[] Jc_Brand = null;
				if (GetTodayGroupBuyListResult != null)
					Jc_Brand = GetTodayGroupBuyListResult[0]
							.getStructValue("Jc_Brand");
				if (Jc_Brand != null) {
					salesGoods = new SalesGoodsInfo[Jc_Brand.length];
					for (int count = 0; count < Jc_Brand.length; count++) {
						salesGoods[count] = new SalesGoodsInfo();
						salesGoods[count].parse(Jc_Brand[count]);
					}
					for (int i = 0; i < salesGoods.length; i++) {
						if(salesGoods[i].getGoodsimage()!=null&&salesGoods[i].getGoodsimage().length()>0){
							Drawable d=Util.getDrawableFromUrl(salesGoods[i].getGoodsimage());
							salesGoods[i].setGoodsImgDrawable(d);
						}

					}

				} else {
					salesGoods = new SalesGoodsInfo[0];
				}

			}

		}

		/**
		 * Updates the screen only when the task was not cancelled and the request succeeded.
		 * PageCurrent moves to this processor's page only together with a non-empty list, so the
		 * page number and the rows shown stay in step.
		 */
		@Override
		public void onPostExecute() {
			if (isCanceled)
				return;
			if (resp != null && resp.isSuccess()) {
				// Zero goods, including a More page beyond the last, leaves the shown list as it
				// was; PageCurrent keeps its previous value.
				if (salesGoods != null && salesGoods.length > 0) {
					PageCurrent = page;
					setLoadedView(salesGoods);
				} else {
					Toast.makeText(activity,"获取促销数据失败",Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * Sets the flag checked at the start of both other callbacks and cancels a request already
		 * in flight. A cancel that arrives before doInBackground starts skips the request
		 * entirely.
		 */
		@Override
		public void onCanceled() {
			isCanceled = true;
			if (request != null)
				request.cancel();
		}
	}
	
	/**
	 * Opens the details view for its goods, with this site as the view to return to.
	 */
	private class ListItemClick implements OnClickListener{
		private SalesGoodsInfo goods;
		public ListItemClick(SalesGoodsInfo goods) {
			super();
			this.goods = goods;
		}

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			SalesGoodsDetailsView sendBlogView = new SalesGoodsDetailsView(activity ,goods);
			sendBlogView.setPreviousView(SalesCampaignSite.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(sendBlogView);
		}	
	}

	
	/**
	 * Reloads the page held in PageCurrent, not page 1, because the new CommandProcessor copies
	 * PageCurrent when it is created.
	 */
	private class RefreshClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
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
	 * Tasks of every key are cancelled first, so a running first load or refresh is dropped in
	 * favour of the next page.
	 */
	private class MoreClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			ManagedTask oldtask = opm.getTask("more");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				// The next page is requested; PageCurrent advances only when it returns goods. With
				// PageSize 10, a second page is requested with pageSize 10 and PageCurrent 2.
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				CommandProcessor processor = new CommandProcessor();
				processor.page = PageCurrent + 1;
				task.setTaskListener(processor);
				opm.addOperationTask("more", task);
			}
			
		}
		
	}

	/**
	 * Switches to a sibling promotion view chosen by label; the label of this view does nothing.
	 * The new view gets this view's previousView rather than this view, so returning from it goes
	 * back past this site.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item.equals("现场促销")) {
				// already showing this view
			}
			if (item.equals("楼层")) {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				SalesCampaignFloor salesCampaignFloor = new SalesCampaignFloor(activity);
				salesCampaignFloor.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignFloor);
			}
			if (item.equals("品牌")) {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				SalesCampaignBrand salesCampaignBrand = new SalesCampaignBrand(activity);
				salesCampaignBrand.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignBrand);
			}
			if (item.equals("收藏")) {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				SalesCampaignFavorites salesCampaignFavorites = new SalesCampaignFavorites(activity);
				salesCampaignFavorites.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignFavorites);
			}
			if (item.equals("搜索")) {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				SalesCampaignSearch salesCampaignSearch = new SalesCampaignSearch(activity);
				salesCampaignSearch.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignSearch);
			}
		}
	}



}
