/*
 * Builds a screen that searches sales goods by the typed text, shows one page of results in a
 * list, and offers a bottom bar for switching to sibling campaign screens. A search, refresh or
 * "more" click queues a ManagedTask on the shared TaskManager under a key. That task's
 * CommandProcessor sends a SOAP GetListByAll request in doInBackground and, in onPostExecute,
 * replaces the list through setLoadedView. PageCurrent holds the last page that loaded and is read
 * when each processor is built, so the page a request asks for is fixed at click time. Most click
 * handlers hide the soft keyboard and cancel unfinished tasks before acting, and back navigation
 * goes through OnReturnClicked.
 */
package com.priromex.joycitizen.view.salescampaign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.data.SalesGoodsInfo;

public class SalesCampaignSearch extends LinearLayout implements Returnable{
	/**
	 * True only while mList is attached to pgcontainer; setLoadedView uses it to decide whether an
	 * earlier list must be removed before the new one is added.
	 */
	private boolean isLoaded;
	private Activity activity;
	/**
	 * Shared by every click handler below; tasks are keyed "refresh" or "more", and a key gets a
	 * new task only when its old one is absent, cancelled or finished.
	 */
	private TaskManager opm = new TaskManager();
	private EditText et;
	private ListView mList;
	private View previousView;
	private XYLayout pgcontainer;  
	/**
	 * Rows asked for per request, and the last page number that loaded at least one row;
	 * PageCurrent starts at 1 and a new search sets it back to 1.
	 */
	private int PageSize = 10;
	private int PageCurrent = 1;
	/**
	 * Client size read once at construction; scy is used to place the bottom bar.
	 */
	private int scx;
	private int scy;

	public SalesCampaignSearch(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.argb(0xFF, 0xEB, 0xF5, 255));
		this.scx = GlobalData.getClientWidth();
		this.scy = GlobalData.getClientHeight();
		
		
		// Build order sets the vertical stacking: search bar on top, the weighted content area in
		// the middle, the bottom bar last.
		this.buildTopView();
		this.buildView();
		this.buildBottomBar();
		
	}

	/** 构建Top **/
	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		// Full-width bar fixed at 50 px high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
		this.addView(topview, lp);
		topview.setGravity(Gravity.CENTER);
		Drawable dtv = activity.getResources().getDrawable(R.drawable.top_back);
		topview.setBackgroundDrawable(dtv);
		
		LinearLayout main = new LinearLayout(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		topview.addView(main, lp1);
		
		Drawable d = activity.getResources().getDrawable(R.drawable.search_bg);
		main.setBackgroundDrawable(d);
		main.setGravity(Gravity.CENTER_VERTICAL);
		main.setPadding(10, 0, 10, 0);
		
		ImageView im = new ImageView(activity);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(30, 30);
		main.addView(im, lp2);
		im.setImageDrawable(activity.getResources().getDrawable(R.drawable.search));
		// The icon and the button at the end of the bar run the same search action.
		im.setOnClickListener(new GoToSearchClick());
		
		LinearLayout etwraper = new LinearLayout(activity);
		// Weight 1 gives the text field's wrapper the width left inside main beside the icon.
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1);
		main.addView(etwraper, lp3);
		etwraper.setPadding(0, 5, 0, 0);
		
		et = new EditText(activity);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1);
		etwraper.addView(et, lp4);
		
		View padding = new View(activity);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.FILL_PARENT);
		topview.addView(padding, lp5);
		
		PropertyTextButton search = new PropertyTextButton(activity);
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(47, 29);
		topview.addView(search, lp6);
		search.setText("搜索");
		search.setPadding(0, 0, 0, 0);
		search.setOnClickListener(new GoToSearchClick());
	}
	
	/** 构建View **/
	private void buildView() {
		//创建内容区域
		pgcontainer = new XYLayout(activity);
		// Weight 1 lets the content area take the height left over by the top and bottom bars.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		this.addView(pgcontainer, lllp);
	}
	
	/** 加载完成后视图 **/
	private void setLoadedView(SalesGoodsInfo[] goods) {
		// Null or empty results return at once, leaving whatever list is already shown on screen.
		if(goods== null || goods.length <=0)return;
		// The list is rebuilt from scratch on each load, so a "more" load shows only the new page
		// rather than appending to the old rows.
		if(this.mList != null && this.isLoaded == true){
			this.pgcontainer.removeView(this.mList);
			this.isLoaded = false;
		}
		
		mList = new ListView(activity);
		mList.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mList.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));		
		mList.setVerticalScrollBarEnabled(false);
		mList.setDividerHeight(10);
		mList.setDivider(activity.getResources().getDrawable(R.drawable.line));  
		
		// Rows go in display order: a refresh row, one row per goods item, then a more row; each
		// row is registered together with the listener for it.
		ListItemAdapter adapter = new ListItemAdapter(activity);
		
		// 刷新处理
		{
			TextView tvRefresh = new TextView(this.activity);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(0xFF, 0x28, 0x0A, 0x14));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			tvRefresh.setClickable(false);
			adapter.addView(tvRefresh,new RefreshClick());
		}
		for(int i=0;i<goods.length;i++){
			SalesGoodsItem view = new SalesGoodsItem(this.activity);
			view.setData(goods[i]);
			adapter.addView(view,new ListItemClick(goods[i]));
		}
		
		// 更多处理
		{
			TextView tvRefresh = new TextView(this.activity);
			tvRefresh.setText("更多");
			tvRefresh.setTextColor(Color.argb(0xFF, 0x28, 0x0A, 0x14));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			tvRefresh.setClickable(false);
			adapter.addView(tvRefresh,new MoreClick());
		}
		
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0,0);
		this.pgcontainer.addView(mList,lp);
		this.isLoaded = true;
	}

	/** 构建导航 **/
	private void buildBottomBar() {
		BottomBar bottomBar = new BottomBar(activity,20,35);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(0xFF, 0xC8, 0xC8, 0xC8);
		int htextcolor = Color.argb(0xFF, 0x14, 0x14, 0x14);
		bottomBar.addItem("现场促销", R.drawable.promo_site, R.drawable.promo_site_high, 
						  textcolor, htextcolor, false, new BottomItemClick("现场促销"));
		bottomBar.addItem("楼层", R.drawable.promo_floor, R.drawable.promo_floor_high, 
						  textcolor, htextcolor, false, new BottomItemClick("楼层"));
		bottomBar.addItem("品牌", R.drawable.promo_brand, R.drawable.promo_brand_high, 
						  textcolor, htextcolor, false, new BottomItemClick("品牌"));
		bottomBar.addItem("收藏", R.drawable.promo_favor, R.drawable.promo_favor_high, 
						  textcolor, htextcolor, false, new BottomItemClick("收藏"));
		bottomBar.addItem("搜索", R.drawable.promo_search, R.drawable.promo_search_high, 
						  textcolor, htextcolor, true, new BottomItemClick("搜索"));
		// The params ask for full width and 55 px height at x 0, y scy − 55; with a client height
		// of 800 the y works out to 745.
		int htb = 55;
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, htb, 0,scy - htb);
		this.addView(bottomBar,lp);			
	}

	/**
	 * Each item carries its label, and onClick matches it by string equality, so the text given
	 * here must equal a branch's text exactly.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {

		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SalesCampaignSearch.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// The four switching branches share one pattern: cancel unfinished tasks, build the
			// target screen and hand it this screen's previousView, so going back from it skips
			// this screen.
			if (item.equals("现场促销")) {
				if (SalesCampaignSearch.this.opm.isAllTasksFinished() == false) {
					SalesCampaignSearch.this.opm.cancelAllTasks();
				}
				SalesCampaignSite salesCampaignSite = new SalesCampaignSite(activity);
				salesCampaignSite.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignSite);
			}
			if (item.equals("楼层")) {
				if (SalesCampaignSearch.this.opm.isAllTasksFinished() == false) {
					SalesCampaignSearch.this.opm.cancelAllTasks();
				}
				SalesCampaignFloor salesCampaignFloor = new SalesCampaignFloor(activity);
				salesCampaignFloor.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignFloor);
			}
			if (item.equals("品牌")) {
				if (SalesCampaignSearch.this.opm.isAllTasksFinished() == false) {
					SalesCampaignSearch.this.opm.cancelAllTasks();
				}
				SalesCampaignBrand salesCampaignBrand = new SalesCampaignBrand(activity);
				salesCampaignBrand.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignBrand);
			}
			if (item.equals("收藏")) {
				if (SalesCampaignSearch.this.opm.isAllTasksFinished() == false) {
					SalesCampaignSearch.this.opm.cancelAllTasks();
				}
				SalesCampaignFavorites salesCampaignFavorites = new SalesCampaignFavorites(activity);
				salesCampaignFavorites.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(salesCampaignFavorites);
			}
			if (item.equals("搜索")) {

			}
		}
		
	}
	
	/**
	 * Runs from both the search icon and the search button.
	 */
	private class GoToSearchClick implements OnClickListener{

		public void onClick(View v) {
			if (SalesCampaignSearch.this.opm.isAllTasksFinished() == false) {
				SalesCampaignSearch.this.opm.cancelAllTasks();
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SalesCampaignSearch.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Search and refresh share the "refresh" key. A new task is queued only when none
			// under that key is still active. A new search starts again at page 1.
			PageCurrent = 1;
			ManagedTask oldtask = SalesCampaignSearch.this.opm.getTask("refresh");
			if(oldtask == null || 
			   oldtask.isCancelled() == true || oldtask.isFinished() == true ){
				
				// The processor reads PageCurrent when constructed, so building it after the reset
				// above is what makes it request page 1.
				ManagedTask task = new ManagedTask(activity,SalesCampaignSearch.this.opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				SalesCampaignSearch.this.opm.addOperationTask("refresh", task);
			}			
		}		
	}
	
	/**
	 * Reloads the page last loaded: the processor's page defaults to PageCurrent, so after pages 1
	 * and 2 have loaded, a refresh asks for page 2 again.
	 */
	private class RefreshClick implements OnClickListener{

		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SalesCampaignSearch.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Unlike a new search, PageCurrent is left unchanged here.
			if (SalesCampaignSearch.this.opm.isAllTasksFinished() == false) {
				SalesCampaignSearch.this.opm.cancelAllTasks();
			}
			ManagedTask oldtask = SalesCampaignSearch.this.opm.getTask("refresh");
			if(oldtask == null || 
			   oldtask.isCancelled() == true || oldtask.isFinished() == true ){
				
				ManagedTask task = new ManagedTask(activity,SalesCampaignSearch.this.opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				SalesCampaignSearch.this.opm.addOperationTask("refresh", task);
			}	
		}		
	}
	
	/**
	 * Uses its own "more" key, so it is gated apart from search and refresh.
	 */
	private class MoreClick implements OnClickListener{

		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SalesCampaignSearch.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (SalesCampaignSearch.this.opm.isAllTasksFinished() == false) {
				SalesCampaignSearch.this.opm.cancelAllTasks();
			}
			ManagedTask oldtask = SalesCampaignSearch.this.opm.getTask("more");
			if(oldtask == null || 
			   oldtask.isCancelled() == true || 
			   oldtask.isFinished() == true ){
				
				// The next page is requested; PageCurrent rises only when that page has loaded.
				ManagedTask task = new ManagedTask(activity,SalesCampaignSearch.this.opm);
				task.setProgressContainer(pgcontainer);
				CommandProcessor processor = new CommandProcessor();
				// With PageCurrent at 2 this asks for page 3; if page 3 comes back successful but
				// empty, a toast is shown and PageCurrent stays 2.
				processor.page = PageCurrent + 1;
				task.setTaskListener(processor);
				SalesCampaignSearch.this.opm.addOperationTask("more", task);				
			}	
		}		
	}
	
	/**
	 * Holds the goods item of the row it was built for.
	 */
	private class ListItemClick implements OnClickListener{
		private SalesGoodsInfo goods;
		public ListItemClick(SalesGoodsInfo goods) {
			this.goods = goods;
		}

		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SalesCampaignSearch.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(SalesCampaignSearch.this.opm.isAllTasksFinished() == false){
				SalesCampaignSearch.this.opm.cancelAllTasks();				
			}			
			SalesGoodsDetailsView sendBlogView = new SalesGoodsDetailsView(activity,goods);
			// Unlike the bottom bar targets, the details view gets this screen as its previous
			// view, so going back returns to these results.
			sendBlogView.setPreviousView(SalesCampaignSearch.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(sendBlogView);			
		}
		
	}
	
	/**
	 * Handles one request: doInBackground fills resp and goods, onPostExecute applies them, and
	 * onCanceled sets isCanceled so both steps return early.
	 */
	private class CommandProcessor implements TaskListener{
		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;
		private SalesGoodsInfo[] goods; 
		/**
		 * Set from PageCurrent when the processor is constructed, not when it runs; MoreClick
		 * overwrites it after construction.
		 */
		private int page = PageCurrent;
		
		public void doInBackground() {
			if(isCanceled == true)return;
			
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase() + "JoyBrand.asmx");
			command.setAction("GetListByAll");		
			// The same typed text is sent as both Name and ShopName.
			command.addParameter("Name",SalesCampaignSearch.this.et.getEditableText().toString());
			command.addParameter("ShopName",SalesCampaignSearch.this.et.getEditableText().toString());
			command.addParameter("PageSize", PageSize);
			command.addParameter("PageSize", PageSize);
			command.addParameter("PageCurrent", page);
			
			request = new SoapRequest();		
			resp = request.sendCommand(command);
			// On a failed response goods stays null, and onPostExecute then shows nothing at all.
			if(resp.isSuccess()){
				DomHelper[] GetTodayGroupBuyListResult = resp.getDomHelper().getStructValue("GetListByAllResult");
				DomHelper[] Jc_Brand = null;
				if(GetTodayGroupBuyListResult != null){
					// Only the first GetListByAllResult element is read.
					Jc_Brand = GetTodayGroupBuyListResult[0].getStructValue("Jc_Brand");
				}
				// A successful reply without Jc_Brand entries gives an empty array, which
				// onPostExecute reports with a toast.
				if(Jc_Brand == null){
					goods = new SalesGoodsInfo[0];
				}
				else{
					goods = new SalesGoodsInfo[Jc_Brand.length];
					for(int count=0;count<Jc_Brand.length;count++){
						goods[count] = new SalesGoodsInfo();
						goods[count].parse(Jc_Brand[count]);
					}
				}
			}			
		}

		public void onPostExecute() {
			if(isCanceled == true)return;
			if(resp != null && resp.isSuccess()){
				if(goods != null && goods.length > 0){
					// Reached only when rows came back, so a failed or empty response leaves
					// PageCurrent at the last page that showed rows.
					PageCurrent = page;
					setLoadedView(goods);
				}
				else{
					Toast.makeText(activity, "获取促销数据失败",Toast.LENGTH_LONG).show();
				}
			}						
		}
		
		public void onCanceled() {
			this.isCanceled = true;
			// request is still null if cancellation comes before doInBackground builds it; the
			// flag alone then stops the work.
			if(this.request != null){
				this.request.cancel();
			}			
		}		
	}

	/**
	 * Target of OnReturnClicked; it is also handed on to the screens opened from the bottom bar.
	 */
	public void setPreviousView(View previousView) {
		this.previousView = previousView;
	}

	@Override
	public void OnReturnClicked() {
		if(this.opm.isAllTasksFinished() == false){
			this.opm.cancelAllTasks();
		}else{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SalesCampaignSearch.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// With no previous view to return to, the activity itself is finished.
			if(previousView == null){
				activity.finish();
			}
			else{
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}

}
