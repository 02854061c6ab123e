/*
 * Shows a paged list of group-buy offers with a top bar, a list area that fills the space between
 * the bars, and a bottom bar that switches to the sibling group-buy views. Each fetch is a
 * ManagedTask registered with the TaskManager opm. Its GroupBuyListListner loads one page over
 * SOAP in doInBackground, downloads each offer's image, then rebuilds the list in onPostExecute.
 * PageCurrent is the page being requested and PageShown the page on screen. Failure, cancellation
 * or an empty page puts PageCurrent back to PageShown. Refresh, more, the bottom-bar items and the
 * return action all cancel an unfinished task first.
 */
package com.priromex.joycitizen.view.groupbuy;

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

public class GroupBuyMoreView extends XYLayout implements Returnable {
	/**
	 * PageSize is both the request size and the threshold for showing the "more" row; PageCurrent
	 * is the page number sent with the next request.
	 */
	private int PageSize = 4,PageCurrent=1;
	/**
	 * Page whose data is currently displayed; the value PageCurrent rolls back to.
	 */
	private int PageShown = 1;
	private ListView lv;
	private XYLayout ll,progressContainer;
	private Activity activity;
	/**
	 * Shared by the background task and the UI list builder; null until the first successful
	 * response, and replaced on each successful page, so the list holds one page at a time.
	 */
	private GroupBuyInfo[] groupbuyarray;
	/**
	 * Holds every fetch task; its finished state decides whether clicks start work or cancel it.
	 */
	private TaskManager opm;
	private View previousView;
	/**
	 * Client width and height, used only to centre the progress container.
	 */
	private int scx,scy;

	public GroupBuyMoreView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.scx = GlobalData.getClientWidth();
		this.scy = GlobalData.getClientHeight();
		buildView();
	}

	/**
	 * 初始化团购列表的框架。
	 */
	public void buildView() {
		// The first fetch task is set up here, with a progress container that is added to this
		// layout at the end of buildView.
		opm = new TaskManager();
		ManagedTask task = new ManagedTask(activity, opm);
		task.setTaskListener(new GroupBuyListListner());
		this.progressContainer = new XYLayout(this.activity);
		task.setProgressContainer(this.progressContainer);
		opm.addOperationTask("getAllGroupBuy", task);

		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setBackgroundResource(R.drawable.groupbuy_bg);
		wholeView.setOrientation(LinearLayout.VERTICAL);
		ArticleTopView topView = new ArticleTopView (activity, "爱悦团",20);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView,lp);

		this.ll = new XYLayout(activity);
		// Weight 1 lets the list area take the height left between the top bar and the bottom bar.
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 1);
		wholeView.addView(ll, lp);

		LinearLayout bottomView = this.buildBottomBar();
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView,lp);

		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
		this.addView(wholeView,xylp);
		 // The 40x40 box is offset by half its size to centre it, e.g. scx=480, scy=800 gives
		 // position (220, 380).
		 xylp = new XYLayout.LayoutParams(40,40,this.scx/2-20,this.scy/2-20);
		this.addView(this.progressContainer,xylp);
	}

	public XYLayout getView() {
		return this;
	}

	private LinearLayout buildBottomBar() {
		LinearLayout rt = new LinearLayout(this.activity);
		BottomBar bottomBar = new BottomBar(this.activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		// Normal and highlighted text use the same colour, so only the icons change between
		// states.
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);
		bottomBar.addItem("今日团购", R.drawable.groupbuy_trade, R.drawable.groupbuy_trade_high,textcolor, htextcolor, false, new BottomItemClick("今日团购"));
		bottomBar.addItem("我的团购", R.drawable.groupbuy_my, R.drawable.groupbuy_my_high,textcolor, htextcolor, false, new BottomItemClick("我的团购"));
		bottomBar.addItem("历史团购", R.drawable.groupbuy_history, R.drawable.groupbuy_history_high,textcolor, htextcolor, false, new BottomItemClick("历史团购"));
		bottomBar.addItem("更多", R.drawable.select_more, R.drawable.select_more_high,textcolor, htextcolor, true, new BottomItemClick("更多"));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		rt.addView(bottomBar, lp);

		return rt;
	}

	private class ListItemClick implements OnClickListener {
		private GroupBuyInfo info;

		ListItemClick(GroupBuyInfo info) {
			this.info = info;
		}

		public void onClick(View v) {
			// Copies every field of the clicked offer into a new details view; buildView runs
			// after all setters and before the view is shown.
			GroupBuyDetailsView groupBuyDetailsView= new GroupBuyDetailsView(activity);
			groupBuyDetailsView.setActPersonNum(info.getActPersonNum());
			groupBuyDetailsView.setDescription(info.getGoodsDescription());
			groupBuyDetailsView.setDiscountRate(info.getDiscountRate());
			groupBuyDetailsView.setEndTime(info.getEndTime());
			groupBuyDetailsView.setGroupBuyID(info.getGroupBuyID());
			groupBuyDetailsView.setGoodsName(info.getGoodsName());
			groupBuyDetailsView.setHighlights(info.getHighlights());
			groupBuyDetailsView.setNowPrice(info.getNowPrice());
			// The picture is set only when its download produced a drawable.
			if(info.getImageDrawable()!=null){
				groupBuyDetailsView.setPic(info.getImageDrawable());
			}
			groupBuyDetailsView.setShopAddress(info.getShopAddress());
			groupBuyDetailsView.setShopDesc(info.getShopDesc());
			groupBuyDetailsView.setShopName(info.getShopName());
			groupBuyDetailsView.setShopPhone(info.getShopPhone());
			groupBuyDetailsView.setFrom("更多");
			groupBuyDetailsView.buildView();
			// Makes returning from the details view come back to this list.
			groupBuyDetailsView.setPreviousView(GroupBuyMoreView.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(groupBuyDetailsView);
		}
	}

	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		BottomItemClick(String item) {
			this.item = item;
		}

		/**
		 * The sibling views receive this view's own previousView rather than this view, so
		 * returning from them skips this list.
		 */
		public void onClick(View v) {
			if (this.item.equals("今日团购")) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				GroupBuyTodayView   groupBuyTodayView= new GroupBuyTodayView(activity);
				groupBuyTodayView.setPreviousView(GroupBuyMoreView.this.previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyTodayView);
			}
			if (this.item.equals("我的团购")) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				GroupBuyMyGroupBuyView   groupBuyMyGroupBuyView= new GroupBuyMyGroupBuyView(activity);
				groupBuyMyGroupBuyView.setPreviousView(GroupBuyMoreView.this.previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyMyGroupBuyView);
			}
			if (this.item.equals("历史团购")) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				GroupBuyHistoryView   groupBuyHistoryView= new GroupBuyHistoryView(activity);
				groupBuyHistoryView.setPreviousView(GroupBuyMoreView.this.previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyHistoryView);
			}
			if (this.item.equals("更多")) {
			}
	}
	}

private class GroupBuyListListner implements TaskListener {

	public void doInBackground() {
		// Runs the page request and then every image download in sequence, so the list appears
		// only after all images have been tried.
		getTodayGroupBuyList();
		// the request may have failed before any list was loaded
		if(groupbuyarray==null){
			// A failed first request leaves the array null, and there is nothing to decorate.
			return;
		}
		for(int count=0;count<groupbuyarray.length;count++){
			// One network download per offer; a null result leaves that offer without a picture.
			groupbuyarray[count].setImageDrawable(Util.getDrawableFromUrl(groupbuyarray[count].getImgesUrl()));
		}
	}

	public void onCanceled() {
		// A cancelled fetch discards the page change made by the "more" or refresh click.
		PageCurrent = PageShown;
	}

	public void onPostExecute() {
		// Example: PageShown=2 and "more" sets PageCurrent=3; a page of 0 offers resets
		// PageCurrent to 2, and buildList returns early, leaving page 2's rows on screen.
		if (groupbuyarray != null && groupbuyarray.length > 0)
			PageShown = PageCurrent;
		else
			PageCurrent = PageShown;
		buildList();
	}

}

/**
 * 获取团购列表。
 */
private void getTodayGroupBuyList() {
	Command command = new Command();
	command.setCommandUrl(Util.getUrlBase() + "JoyGroupbuyAPI.asmx");
	command.setAction("GetAllGroupBuyList");
	command.addParameter("PageSize", PageSize);
	// The server pages by PageSize and PageCurrent, e.g. size 4, page 3 asks for the third block
	// of four.
	command.addParameter("PageCurrent", PageCurrent);
	SoapRequest request = new SoapRequest();
	Response resp = request.sendCommand(command);
	// On success the array is always replaced, with an empty array if the result is missing; on
	// failure the previous array stays and the page number rolls back.
	if (resp.isSuccess()) {
		DomHelper[] GetAllGroupBuyListResult = resp.getDomHelper().getStructValue("GetAllGroupBuyListResult");
		DomHelper[] Jc_GroupBuy=null;
		if (GetAllGroupBuyListResult != null) {
			// Only the first result element is read for offers.
			Jc_GroupBuy = GetAllGroupBuyListResult[0].getStructValue("Jc_GroupBuy");
		}
		if(Jc_GroupBuy==null){
			groupbuyarray = new GroupBuyInfo[0];
		}
		if (Jc_GroupBuy != null) {
			groupbuyarray = new GroupBuyInfo[Jc_GroupBuy.length];
			for (int count = 0; count < Jc_GroupBuy.length; count++) {
				groupbuyarray[count] = new GroupBuyInfo();
				groupbuyarray[count].parse(Jc_GroupBuy[count]);
			}
		}
	} else {
		PageCurrent = PageShown;
	}

}

/*
 *  构建团购信息列表。
 */
private void buildList(){
	// An empty or missing page keeps the current ListView instead of clearing it.
	if(this.groupbuyarray==null||this.groupbuyarray.length<=0){
		return;
	}
	if(this.lv!=null){
		// The old ListView is removed so that only one list sits in the list area.
		this.ll.removeView(this.lv);
	}
	lv = new ListView(this.activity);
	lv.setFadingEdgeLength(0);
	lv.setDividerHeight(0);
	lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
	LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1);
	ListItemAdapter adapter = new ListItemAdapter(this.activity);
	LinearLayout refreshView = new LinearLayout(this.activity);
	refreshView.setGravity(Gravity.CENTER);
	TextView tvRefresh = new TextView(this.activity);
	tvRefresh.setText("刷新");
	tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
	tvRefresh.setGravity(Gravity.CENTER);
	tvRefresh.setPadding(0, 5, 0, 5);
	refreshView.addView(tvRefresh);
	// Rows go into the adapter in order: refresh first, then one per offer, then "more", each
	// paired with its click handler.
	adapter.addView(refreshView,new RefreshClick());
	for(int count=0;count<this.groupbuyarray.length;count++){
		GroupBuyItem item=new GroupBuyItem(this.activity);
		item.setName(this.groupbuyarray[count].getGoodsName());
		item.setNowPrice(this.groupbuyarray[count].getNowPrice());
		if(this.groupbuyarray[count].getImageDrawable()!=null){
			item.setDrawable(this.groupbuyarray[count].getImageDrawable());
		}
		LinearLayout itemView=new LinearLayout(this.activity);
		itemView=item.buildView();
		adapter.addView(itemView,new ListItemClick(groupbuyarray[count]));
	}
	LinearLayout moreView = new LinearLayout(this.activity);
	moreView.setGravity(Gravity.CENTER);
	TextView tvMore = new TextView(this.activity);
	tvMore.setGravity(Gravity.CENTER);
	tvMore.setText("获取更多消息");
	tvMore.setTextColor(Color.argb(255, 40, 10, 20));
	tvMore.setPadding(0, 5, 0, 5);
	moreView.addView(tvMore);
	// A short page hides the "more" row, e.g. 3 offers with PageSize 4; a full page of 4 keeps it
	// visible.
	if(this.groupbuyarray.length<this.PageSize){
		moreView.setVisibility(View.GONE);
	}
	adapter.addView(moreView,new MoreClick());
	lv.setAdapter(adapter);
	lv.setOnItemClickListener(new ListViewItemClickListener());
	XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
	this.ll.addView(lv,xlp);
}



/**
 * 刷新消息。
 *
 */
private class RefreshClick implements OnClickListener {
	public void onClick(View v) {
		// While a fetch is running, a tap cancels it instead of starting another, so a second tap
		// is needed to refresh.
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			// Refresh always restarts from the first page.
			PageCurrent = 1;
			ManagedTask task = new ManagedTask(activity, opm);
			task.setTaskListener(new GroupBuyListListner());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);
		}

	}
}
/**
 * 获取更多消息。
 *
 */
private class MoreClick implements OnClickListener{
	public void onClick(View v) {
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			// The page number advances before the request; the listener rolls it back if the
			// request fails, is cancelled or returns nothing.
			PageCurrent++;
			ManagedTask task = new ManagedTask(activity, opm);
			task.setTaskListener(new GroupBuyListListner());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("GetGroupBuyList", task);
		}

	}
}


public void setPreviousView(View view) {
	this.previousView = view;

}

/**
 * A running fetch is cancelled on the first return; only when no task is pending does the frame
 * show previousView.
 */
public void OnReturnClicked() {
	if(!opm.isAllTasksFinished()){
		opm.cancelAllTasks();
		return;
	}else{
		FrameContainer frameContainer = (FrameContainer) activity;
		frameContainer.getMainFrame().showViewFromUI(previousView);
	}


}
}
