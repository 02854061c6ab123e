/*
 * Shows one brand's sales goods as a paged list under a top bar with a back button and a title,
 * loading each page through a SOAP call. onShow starts the first load when no list is shown.
 * CommandProcessor sends the request and parses the reply in the background, then on the UI side
 * commits the page number and rebuilds the list. Each list has a Refresh row, one row per item and
 * a More row. Refresh reloads the current page and More asks for the next page, replacing the list
 * rather than appending to it. All loads run through the shared TaskManager, and clicks cancel any
 * running task before starting new work.
 */
package com.priromex.joycitizen.view.salescampaign;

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
import com.priromex.joycitizen.data.SalesGoodsInfo;

/**
 * OnReturnClicked and onShow are the methods outside callers use to drive this view.
 */
public class SalesCampaignBrandList extends LinearLayout implements Returnable, AsyncLoadView{


	/**
	 * Sent as the BrandID parameter of every page request.
	 */
	private int brandId;
	
	private Activity activity;
	/**
	 * The view shown when going back; when null, going back finishes the activity.
	 */
	private View previousView;

	private TextView title;
	private ListView mList;
	/**
	 * Holds the goods list and is also handed to each task as its progress container.
	 */
	private XYLayout pgcontainer;

	/**
	 * Set once a list is in pgcontainer; while it is true, onShow starts no load.
	 */
	private boolean isLoaded;
	
	private int PageSize=10;
	/**
	 * One-based page number of the list shown. onShow resets it to 1 and a loaded More page raises it.
	 */
	private int PageCurrent=1;
	
	private int scx;
	private int scy;
	
	/**
	 * Shared by every load; tasks are registered under the keys brandlist, refresh and more.
	 */
	private TaskManager opm=new TaskManager();

	public SalesCampaignBrandList(Activity activity,int brandId)
	{
		super(activity);
		this.activity = activity;
		this.brandId=brandId;
		setOrientation(LinearLayout.VERTICAL);
		scx = GlobalData.getClientWidth();
        scy = GlobalData.getClientHeight();
      
        setBackgroundColor(Color.argb(255, 235, 245, 255));
        
        buildTopView();        
        buildView();
	}
	
	private void buildTopView() {
    	LinearLayout topview = new LinearLayout(activity);
    	// Width -1 matches the parent and the height is a fixed 50.
    	LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, 50);
        addView(topview, lllp);
        topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));

		PropertyImageButton back = new PropertyImageButton(activity,
				R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(47, 29);
		topview.addView(back, lllp1);

		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(-2, -1);
		topview.addView(title, lllp2);
		title.setText("");
		title.setTextSize(24f);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
	}
	
	private void buildView()
	{

		pgcontainer = new XYLayout(activity);
		// Weight 1 lets the container take all height left below the 50-high top bar.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -2, 1f);
		this.addView(pgcontainer, lllp);
	}
	
	/**
	 * Null or empty input returns at once, so the old list and isLoaded stay as they were. With 10
	 * goods the adapter gets 12 rows: Refresh at 0, goods at 1 to 10, More at 11.
	 */
	private void setLoadedView(SalesGoodsInfo[] goods)
	{
		  if(goods==null||goods.length<=0) return;
		  //移除旧列表
		  if(mList!=null && isLoaded)
		  {
	          pgcontainer.removeView(mList);	
	          isLoaded = false;
		  }
        
		 mList = new ListView(activity);
		 mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
		 mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		 mList.setVerticalScrollBarEnabled(false);
		 mList.setDividerHeight(10);
		 mList.setDivider(activity.getResources().getDrawable(R.drawable.line));
		 
		 ListItemAdapter adapter=new ListItemAdapter(activity);
			
			TextView tvRefresh=new TextView(activity);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			// The row registers its click handler with the adapter instead, and staying
			// non-clickable leaves the tap to the ListView.
			tvRefresh.setClickable(false);
			adapter.addView(tvRefresh, new RefreshClick());
			
	        for(int i=0;i<goods.length;i++)
	        {
	        	SalesGoodsItem item=new SalesGoodsItem(activity);
				item.setData(goods[i]);
				adapter.addView(item, new ListItemClick(goods[i]));
			}
				
	        TextView tvMore=new TextView(activity);
			tvMore.setText("更多");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setGravity(Gravity.CENTER);
			tvMore.setPadding(0, 5, 0, 5);
			tvMore.setClickable(false);
			adapter.addView(tvMore, new MoreClick());
	        
			 mList.setAdapter(adapter);
			 mList.setOnItemClickListener(new ListViewItemClickListener());
        
		 		//显示新布局
            XYLayout.LayoutParams lp = new XYLayout.LayoutParams(-1, -1, 0, 0);
            pgcontainer.addView(mList, lp);	
            isLoaded = true;	

	}
	
	/**
	 * While any task runs, a press only cancels it; a second press then goes back. BackClick, by
	 * contrast, cancels and goes back in one tap.
	 */
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else if(previousView==null)
			activity.finish();
		else
		{
			// Assumes the hosting activity is a FrameContainer; any other activity fails this
			// cast.
			FrameContainer frameContainer=(FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	public void setPreviousView(View view) {
		previousView = view;
	}
	
	/**
	 * step is added to PageCurrent to choose the page: 0 reloads the current page and 1 asks for
	 * the next. Fields set in doInBackground are read later by onPostExecute.
	 */
	private class CommandProcessor implements TaskListener
	{
		private SalesGoodsInfo[] goods;
		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;
		private final int step;
		private int page;
		
		CommandProcessor() {
			this(0);
		}
		
		CommandProcessor(int step) {
			this.step = step;
		}
		
		public void doInBackground() {
			// A cancel before the request leaves resp null, so onPostExecute does nothing either.
			if(isCanceled) return;	
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase() + "JoyBrand.asmx");
			command.setAction("GetListByBrandID");
			command.addParameter("BrandID", brandId);
			command.addParameter("PageSize", PageSize);
			// PageCurrent itself is not changed here. With PageCurrent 2 and step 1 this asks for
			// page 3, and page keeps 3 for onPostExecute to commit.
			page = PageCurrent + step;
			command.addParameter("PageCurrent", page);

			request = new SoapRequest();
			resp = request.sendCommand(command);
			
			DomHelper[] GetTodayGroupBuyListResult,Jc_Brand;
			// On a failed response goods stays null.
			if (resp.isSuccess()) {
				GetTodayGroupBuyListResult = resp.getDomHelper().getStructValue("GetListByBrandIDResult");
				Jc_Brand=null;
				if(GetTodayGroupBuyListResult!=null)
				{
					// Only the first result struct is read; each of its Jc_Brand entries becomes
					// one SalesGoodsInfo.
					Jc_Brand = GetTodayGroupBuyListResult[0].getStructValue("Jc_Brand");	
				}
				if(Jc_Brand==null)
				{
				 	// A reply without entries gives an empty array, which onPostExecute handles
				 	// like a failure.
				 	goods = new SalesGoodsInfo[0];	
				}
				else
				{
					goods = new SalesGoodsInfo[Jc_Brand.length];
					for(int count = 0;count<Jc_Brand.length;count++)
					{
						goods[count] = new SalesGoodsInfo();		
						goods[count].parse(Jc_Brand[count]);	
					}
					
				}
			}
		}

		public void onPostExecute() {
			if(isCanceled || resp==null){
				return;
			}
			if(resp.isSuccess()){
				// An empty page, such as More past the last page, shows the toast and keeps both
				// the list and PageCurrent unchanged.
				if (goods!=null&&goods.length>0){				  
					  PageCurrent = page;
					  setLoadedView(goods);
					
				} else {
					Toast.makeText(activity,"获取收藏数据失败", Toast.LENGTH_LONG).show();
				}
			}	
		}

		public void onCanceled() {
			// The flag stops both a doInBackground that has not run yet and the later
			// onPostExecute; cancel stops a request already sent.
			isCanceled = true;
			if(request != null){
				request.cancel();
			}
		}
	}
	
	/**
	 * Resetting PageCurrent to 1 makes each fresh load start from the first page. Opening an item
	 * keeps the list loaded, so returning here does not reload it.
	 */
	public void onShow() {
		if(!isLoaded)
		{
			ManagedTask oldtask=opm.getTask("brandlist");
			// Skips the load while an earlier brandlist task is still pending, so two first-page
			// loads never overlap.
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
			{
				PageCurrent=1;
				ManagedTask task = new ManagedTask(activity, opm);	
				task.setProgressContainer(pgcontainer);			
				task.setTaskListener(new CommandProcessor());	
				opm.addOperationTask("brandlist", task);
			}
		}	
	}
	
	/**
	 * Cancels any running task and navigates back in the same tap.
	 */
	private class BackClick implements View.OnClickListener
	{
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
			}
			if(previousView==null)
				activity.finish();
			else
			{
				FrameContainer frameContainer=(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	/**
	 * Uses step 0, which requests PageCurrent again after cancelling running tasks.
	 */
	private class RefreshClick implements View.OnClickListener
	{
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
			   opm.cancelAllTasks();
			ManagedTask oldtask=opm.getTask("refresh");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
			{
				ManagedTask task = new ManagedTask(activity, opm);	
				task.setProgressContainer(pgcontainer);			
				task.setTaskListener(new CommandProcessor());	
				opm.addOperationTask("refresh", task);
			}			
		}
	}
	
	private class MoreClick implements View.OnClickListener
	{
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
			{
			   opm.cancelAllTasks();
			}
			ManagedTask oldtask=opm.getTask("more");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
			{
				// The request asks for the next page, and PageCurrent is raised only once that
				// page loads. For example, 1 becomes 2.
				ManagedTask task = new ManagedTask(activity, opm);	
				task.setProgressContainer(pgcontainer);			
				task.setTaskListener(new CommandProcessor(1));	
				opm.addOperationTask("more", task);
			}			
		}
	}
	
	/**
	 * Keeps the row's goods so that a tap opens their details with this list set as the detail
	 * view's previous view.
	 */
	private class ListItemClick implements View.OnClickListener
	{
		private SalesGoodsInfo goods;
		
		public ListItemClick(SalesGoodsInfo goods) {
			this.goods=goods;
		}		
		
		
		public void onClick(View v) {
			
			if (!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
			}
			
			SalesGoodsDetailsView sendBlogView=new SalesGoodsDetailsView(activity,goods);
			sendBlogView.setPreviousView(SalesCampaignBrandList.this);
			FrameContainer frameContainer=(FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(sendBlogView);
		}
	}
	
}
