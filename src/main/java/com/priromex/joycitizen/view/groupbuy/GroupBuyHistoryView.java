/*
 * Shows pages of past group-buy entries fetched from a SOAP service and lets the user refresh,
 * load the next page, open an entry's details or switch to sibling screens. The constructor reads
 * the client size, then buildView queues the first load on a TaskManager and lays out a top bar, a
 * list area, a bottom bar and a centered progress box. A GroupBuyListListner runs
 * getTodayGroupBuyList and image downloads in the background, filling the shared groupbuyarray,
 * and then updates PageCurrent and rebuilds the list on completion. Each click first cancels a
 * running load, and return navigates to previousView, which callers set through setPreviousView.
 */
package com.priromex.joycitizen.view.groupbuy;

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

public class GroupBuyHistoryView extends XYLayout implements Returnable{
	
	private XYLayout ll;
	private ListView lv;
	private GroupBuyInfo[] groupbuyarray;
	private TaskManager opm;
	private XYLayout progressContainer;	
	private Activity activity;
	private View previousView;
	/**
	 * Sent as the page size of every request and compared in buildList to decide whether a further
	 * page may exist.
	 */
	private int PageSize=4;
	/**
	 * One-based number of the last page that loaded at least one entry; a new listener reads it
	 * when it is created.
	 */
	private int PageCurrent=1;
	private int scx, scy;
	
	public GroupBuyHistoryView(Activity activity) {
		super(activity);
		this.activity = activity;
		
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		buildView();
		
	}

	public void buildView() {
		
        opm = new TaskManager();

        // The first load is queued before any view exists, so its result only reaches the screen
        // through onPostExecute calling buildList.
        ManagedTask task = new ManagedTask(activity, opm);
        task.setTaskListener(new GroupBuyListListner());
        progressContainer = new XYLayout(this.activity);
        task.setProgressContainer(progressContainer);
        opm.addOperationTask("getAllArticleByTypeID", task);
        
		LinearLayout wholeView = new LinearLayout(this.activity);
		wholeView.setBackgroundResource(R.drawable.groupbuy_bg);
		wholeView.setOrientation(LinearLayout.VERTICAL);
		
    	ArticleTopView topView = new ArticleTopView(activity, "爱悦团", 20);

    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        wholeView.addView(topView, lp);
        
    	ll=new XYLayout(this.activity);
		// Weight 1 lets the list area take the height left between the top bar and the bottom bar.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, -2, 1);
        wholeView.addView(ll, lp1);
	        
		LinearLayout bottomView = buildBottomBar();
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
		wholeView.addView(bottomView, lp2);
		
		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(-1, -1, 0, 0);
		addView(wholeView, xylp);
		
        // The 40 by 40 box is offset by half its size from the client center, e.g. a 480 by 800
        // client puts its corner at 220, 380.
        XYLayout.LayoutParams xylp1 = new XYLayout.LayoutParams(40, 40, scx/2-20, scy/2-20);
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
		
		bottomBar.addItem("今日团购", R.drawable.groupbuy_trade, R.drawable.groupbuy_trade_high, textcolor, htextcolor, false, new BottomItemClick("今日团购"));
		bottomBar.addItem("我的团购", R.drawable.groupbuy_my, R.drawable.groupbuy_my_high, textcolor, htextcolor, false, new BottomItemClick("我的团购"));
		// Only the third item is passed true, marking this screen's own entry in the bar.
		bottomBar.addItem("历史团购", R.drawable.groupbuy_history, R.drawable.groupbuy_history_high, textcolor, htextcolor, true, new BottomItemClick("历史团购"));
		bottomBar.addItem("更多", R.drawable.select_more, R.drawable.select_more_high, textcolor, htextcolor, false, new BottomItemClick("更多"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		rt.addView(bottomBar, lp);
		
		return rt;
	}
	
	/**
	 * Replaces groupbuyarray with one page of entries, so the list only ever holds the latest
	 * page. For example, page 2 asks for entries five to eight with PageSize 4. On a failed
	 * response groupbuyarray is left unchanged; on success with no entry struct it becomes an
	 * empty array.
	 */
	private boolean getTodayGroupBuyList(int page)
	{
		
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyGroupbuyAPI.asmx");
		command.setAction("GetOldAllGroupBuyList");
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", page);

		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
	
		if (resp.isSuccess()) {		
			// Only the first result struct is read for the entry list.
			DomHelper GetTodayGroupBuyListResult[] = resp.getDomHelper().getStructValue("GetOldAllGroupBuyListResult");
			DomHelper Jc_GroupBuy[] = null;
			if (GetTodayGroupBuyListResult != null)
				Jc_GroupBuy = GetTodayGroupBuyListResult[0].getStructValue("Jc_GroupBuy");
			
			if(Jc_GroupBuy == null)
			{
				groupbuyarray = new GroupBuyInfo[0];
			}	
			
			if (Jc_GroupBuy != null)
			{		
				int count = 0;
				// Each entry is parsed into a new GroupBuyInfo at the same index as its struct.
				groupbuyarray = new GroupBuyInfo[Jc_GroupBuy.length];
				while(count<Jc_GroupBuy.length){
					groupbuyarray[count] = new GroupBuyInfo();
					groupbuyarray[count].parse(Jc_GroupBuy[count]);
					count++;
				}
			}	
		} 
		// A page that failed or came back empty was not loaded, so the index stays on the shown page.
		return resp.isSuccess() && groupbuyarray.length > 0;
		
	}
	
	private void buildList() {

		if (groupbuyarray == null || groupbuyarray.length <= 0)
			return;
		// Any earlier ListView is removed from ll before a fresh one is built, so each load
		// replaces the whole list.
		if (lv != null)
			ll.removeView(lv);
			lv = new ListView(this.activity);

			lv.setFadingEdgeLength(0);
			lv.setDividerHeight(0);
			// A transparent cache color hint keeps the background image visible while the list
			// scrolls.
			lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
			
		
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2, 1);
			
			ListItemAdapter adapter = new ListItemAdapter(activity);
			
			LinearLayout refreshView = new LinearLayout(this.activity);
			refreshView.setGravity(android.view.Gravity.CENTER);
			TextView tvRefresh = new TextView(this.activity);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(android.view.Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			refreshView.addView(tvRefresh);
			// The refresh row is added first, so it is always the top row, ahead of the entries
			// and the more row.
			adapter.addView(refreshView, new RefreshClick());
			
			for (int count = 0; count < groupbuyarray.length; count++) {
				
				GroupBuyItem item = new GroupBuyItem(this.activity);
				item.setName(groupbuyarray[count].getGoodsName());
				item.setNowPrice(groupbuyarray[count].getNowPrice());
	
				if (groupbuyarray[count].getImageDrawable() != null)
					item.setDrawable(groupbuyarray[count].getImageDrawable());
					// An item view is added for every entry, with or without an image; the
					// drawable is only set when one was downloaded.
					LinearLayout itemView = item.buildView();
					adapter.addView(itemView, new ListItemClick(groupbuyarray[count]));
				
			}
			
			LinearLayout moreView = new LinearLayout(this.activity);
			moreView.setGravity(android.view.Gravity.CENTER);
			TextView tvMore = new TextView(this.activity);
			tvMore.setGravity(android.view.Gravity.CENTER);
			tvMore.setText("获取更多消息");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setPadding(0, 5, 0, 5);
			moreView.addView(tvMore);
			
			// A short page, e.g. 3 entries against PageSize 4, hides the more row. A page of
			// exactly 4 keeps it, and if the next page is empty the list and PageCurrent stay as
			// they are.
			if(groupbuyarray.length< PageSize)
			{
				moreView.setVisibility(View.GONE);
			}	
			adapter.addView(moreView, new MoreClick());
			
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new ListViewItemClickListener());
			
			XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(-1, -1, 0, 0);
			ll.addView(lv, xlp);
			
			
		}

	
	private class GroupBuyListListner implements TaskListener{
		/**
		 * The page is fixed when the listener is created; MoreClick overwrites it with the next
		 * page before the task is queued.
		 */
		private int page = PageCurrent;
		private boolean loaded;
		public void doInBackground() {
			loaded = getTodayGroupBuyList(page);
			// the request may have failed before any list was loaded
			if(groupbuyarray==null)
				return;
			for(int count=0;count<groupbuyarray.length;count++){
				// Images are fetched one by one on the background thread, before onPostExecute
				// builds the list, so slow images delay the whole page.
				groupbuyarray[count].setImageDrawable(Util.getDrawableFromUrl(groupbuyarray[count].getImgesUrl()));
			}
		}	
		public void onPostExecute() {
			if(loaded)
				PageCurrent = page;
			// After this toast buildList returns early on an empty array, so any list already on
			// screen stays visible. An empty later page keeps the list without the toast.
			if(page == 1 && (groupbuyarray==null||groupbuyarray.length==0)){
				Toast.makeText(activity, "没有历史团购", Toast.LENGTH_LONG).show();
			}
			buildList();
		}
		public void onCanceled() {
		}
	}
	
	private class ListItemClick implements View.OnClickListener{
		private GroupBuyInfo info;
		/**
		 * Holds the entry whose fields are copied into the detail screen on click.
		 */
		ListItemClick(GroupBuyInfo info){
			this.info=info;
		}
		public void onClick(View v) {
			
			GroupBuyDetailsView groupBuyDetailsView = new GroupBuyDetailsView(activity);
			groupBuyDetailsView.setActPersonNum(info.getActPersonNum());
			groupBuyDetailsView.setDescription(info.getGoodsDescription());
			groupBuyDetailsView.setDiscountRate(info.getDiscountRate());
			groupBuyDetailsView.setEndTime(info.getEndTime());
			groupBuyDetailsView.setGroupBuyID(info.getGroupBuyID());
			groupBuyDetailsView.setGoodsName(info.getGoodsName());
			groupBuyDetailsView.setHighlights(info.getHighlights());
			groupBuyDetailsView.setNowPrice(info.getNowPrice());
			if(info.getImageDrawable()!=null)
				groupBuyDetailsView.setPic(info.getImageDrawable());
			groupBuyDetailsView.setShopAddress(info.getShopAddress());
			groupBuyDetailsView.setShopDesc(info.getShopDesc());
			groupBuyDetailsView.setShopName(info.getShopName());
			groupBuyDetailsView.setShopPhone(info.getShopPhone());
			groupBuyDetailsView.setFrom("历史团购");
			groupBuyDetailsView.buildView();
			// The detail screen gets this screen as its previous view, so returning from details
			// comes back here.
			groupBuyDetailsView.setPreviousView(GroupBuyHistoryView.this);
			
			// The cast requires the hosting activity to be a FrameContainer, otherwise it throws
			// ClassCastException.
			FrameContainer fc = (FrameContainer)activity;
			fc.getMainFrame().showViewFromUI(groupBuyDetailsView);
			
			
		}
	}

	
	private class BottomItemClick implements OnBottomBarItemClickListener {

		private String item;
		
		BottomItemClick(String item) {
			this.item = item;
		}
		
		public void onClick(View v) {
			if (item.equals("今日团购")) {
				// A running load is cancelled before switching; the new screen receives this
				// screen's previousView, so return from it skips back past the group-buy screens.
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
					
				}
				GroupBuyTodayView groupBuyTodayView = new GroupBuyTodayView(activity);
				groupBuyTodayView.setPreviousView(previousView);
				FrameContainer fc = (FrameContainer)activity;
				fc.getMainFrame().showViewFromUI(groupBuyTodayView);
			}
			if (item.equals("我的团购")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
					
				}
				GroupBuyMyGroupBuyView groupBuyMyGroupBuyView = new GroupBuyMyGroupBuyView(activity);
				groupBuyMyGroupBuyView.setPreviousView(previousView);
				FrameContainer fc = (FrameContainer)activity;
				fc.getMainFrame().showViewFromUI(groupBuyMyGroupBuyView);
			}
			// This item stands for the current screen, so pressing it does nothing.
			if (item.equals("历史团购")) {
				
				
			}
			if (item.equals("更多")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();						
				}
				GroupBuyMoreView groupBuyMoreView = new GroupBuyMoreView(activity);
				groupBuyMoreView.setPreviousView(previousView);
				FrameContainer fc = (FrameContainer)activity;
				fc.getMainFrame().showViewFromUI(groupBuyMoreView);
			}
			
		}
		
	}
	

	
	private  class MoreClick implements View.OnClickListener{

		public void onClick(View v) {
			// A press during a load only cancels it; a second press is needed to request the next
			// page.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}else{
		        ManagedTask task = new ManagedTask(activity, opm);
		        GroupBuyListListner listener = new GroupBuyListListner();
		        // With PageCurrent at 2 this asks for page 3, and PageCurrent becomes 3 only if
		        // that page returns entries.
		        listener.page = PageCurrent + 1;
		        task.setTaskListener(listener);
		        task.setProgressContainer(progressContainer);
		        opm.addOperationTask("GetGroupBuyList", task);
			}
			
		}
		
	}
	
private class RefreshClick implements View.OnClickListener{
		
		public void onClick(View v) {
			
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
				
			}else{
				 
				// The reset must come before the listener is created, because the listener copies
				// PageCurrent as its page.
				PageCurrent=1;
		        ManagedTask task = new ManagedTask(activity, opm);
		        task.setTaskListener(new GroupBuyListListner());
		        task.setProgressContainer(progressContainer);
		        opm.addOperationTask("getAllArticleByTypeID", task);
			}
		}
	}

	/**
	 * While a load is running, return only cancels it and stays on this screen; a later return
	 * navigates to previousView.
	 */
	public void OnReturnClicked() {
		
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
			
		}
		else{
			FrameContainer fc = (FrameContainer)activity;
			fc.getMainFrame().showViewFromUI(previousView);
		}
		
	}

	public void setPreviousView(View view) {
		previousView = view;
		
	}

}
