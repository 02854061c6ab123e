/*
 * Shows the group buys of the user whose id GlobalData holds, split into two switchable lists:
 * those whose end time has passed and those still open, with pages loaded from a SOAP service.
 * Loads run through the TaskManager opm: a GroupBuyListListner fetches one page into
 * groupbuyarray, downloads each image and splits the page into endarray and recentarray with
 * classify, then onPostExecute rebuilds both ListViews from those arrays. Because these shared
 * fields carry data from the load step to the build step, classify must run after a fetch and
 * before either build method. The tab buttons swap which stacked layout is visible, and the bottom
 * bar and return action move to other views, cancelling any running load first.
 */
package com.priromex.joycitizen.view.groupbuy;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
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
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.data.GroupBuyInfo;
import com.priromex.joycitizen.widget.article.BottomBar;
import com.priromex.joycitizen.widget.article.GroupBuyItem;
import com.priromex.joycitizen.widget.article.LeftCornerRectDrawable;
import com.priromex.joycitizen.widget.article.RightCornerRectDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GroupBuyMyGroupBuyView extends XYLayout implements Returnable {
	/**
	 * Client width and height from GlobalData, used only to centre the progress container.
	 */
	private int scx;
	private int scy;
	private Activity activity;
	/**
	 * The page most recently fetched, in server order; it is replaced on every fetch.
	 */
	private GroupBuyInfo[] groupbuyarray;
	/**
	 * The current page split by classify, with server order kept within each part; each
	 * GroupBuyInfo sits in exactly one of the two arrays.
	 */
	private GroupBuyInfo[] endarray;
	private GroupBuyInfo[] recentarray;
	/**
	 * Parallel to groupbuyarray: true where that item's end time is strictly before the moment
	 * classify ran.
	 */
	private boolean[] isOver;
	/**
	 * The two tab contents share one FrameLayout, and only the visible, front-most one is seen.
	 */
	private XYLayout llEnd;
	private XYLayout llRecent;
	private FrameLayout frame;
	private ListView lvEnd;
	private ListView lvRecent;
	private TextView btnEnd;
	private TextView btnRecent;
	/**
	 * Read once when the view is created, so a later change of user in GlobalData does not affect
	 * this view.
	 */
	private String userID = GlobalData.getInstance().getJoycitizenUserId();
	/**
	 * Items requested per page, and also the threshold for showing the "more" row.
	 */
	private int PageSize = 4;
	/**
	 * The page now on screen; it changes only in onPostExecute, so a cancelled or unfinished load
	 * leaves it as it was.
	 */
	private int PageCurrent = 1;
	/**
	 * Passed to every ManagedTask so the tasks can show their progress inside this 40x40 box.
	 */
	private XYLayout progressContainer;
	/**
	 * Where the return action goes, and the view handed on to sibling views so they return to the
	 * same place.
	 */
	private View previousView;
	/**
	 * Holds the load tasks; several click handlers use its finished state to decide between
	 * cancelling and starting work.
	 */
	private TaskManager opm;

	/**
	 * The activity must be a FrameContainer, since every navigation handler casts it to one.
	 */
	public GroupBuyMyGroupBuyView(Activity activity) {
		super(activity);
		this.activity = activity;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		buildView();
	}
	public void buildView(){  
		// The first load task is handed to the manager before any widgets exist; its listener's
		// page field captures PageCurrent, which is 1 at this point.
		opm = new TaskManager();
		ManagedTask task = new ManagedTask(activity, opm);
		task.setTaskListener(new GroupBuyListListner());
		progressContainer = new XYLayout(activity);
		task.setProgressContainer(progressContainer);
		opm.addOperationTask("getAllList", task);
		
		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setBackgroundResource(R.drawable.groupbuy_bg);
		wholeView.setOrientation(LinearLayout.VERTICAL);
		
		// top container 
		LinearLayout topView = buildTopView();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
			(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView, lp);
		
		// llEnd is added first and llRecent second, so llRecent starts on top until a tab click or
		// a finished load brings llEnd to the front.
		frame = new FrameLayout(activity);
		llEnd = new XYLayout(activity);
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(llEnd, lp);
		llRecent = new XYLayout(activity);
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(llRecent, lp);
		// Weight 1 makes the frame take all the vertical space left between the top bar and the
		// bottom bar.
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		wholeView.addView(frame, lp);
		
		// bottom bar
		LinearLayout bottomView = buildBottomBar();
		lp = new LinearLayout.LayoutParams
			(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView, lp);
		
		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		this.addView(wholeView, xylp);
		// Centres the 40x40 box: with scx 480 and scy 800 its corner is at 220, 380.
		xylp = new XYLayout.LayoutParams(40, 40, scx / 2 - 20, scy / 2 - 20);
		this.addView(progressContainer, xylp);
	}
	
	/**
	 * Builds a two-button segmented control on a gradient strip, with "到期" shown as selected at
	 * the start.
	 */
	private LinearLayout buildTopView(){//组建界面操作项
		LinearLayout rt = new LinearLayout(activity);
		rt.setGravity(Gravity.CENTER);
		rt.setPadding(0, 5, 0, 5);
		rt.setBackgroundDrawable(new FourColorRectDrawable(
				Color.argb(0xFF, 0xFE, 0xB3, 0x3F),  
				Color.argb(0xFF, 0xF5, 0x94, 0x13),
				Color.argb(0xFF, 0xF3, 0x87, 0x00), 
				Color.argb(0xFF, 0xEA, 0x78, 0x00),0.5f)); 
		// The 1px padding lets the dark rounded background show around the buttons as a border.
		LinearLayout bar = new LinearLayout(activity);
		bar.setPadding(1, 1, 1, 1);
		bar.setBackgroundDrawable(new RoundRectDrawable(Color.argb(0xFF, 0x6C, 0x49, 0x27), 5));
		
		// The orange gradient with white text is the selected style, and the grey gradient with
		// orange text is the unselected one; EndClick, RecentClick and onPostExecute reuse these
		// exact pairs.
		btnEnd = new TextView(activity);
		btnEnd.setPadding(10, 5, 10, 5);
		btnEnd.setBackgroundDrawable(new LeftCornerRectDrawable(Color.argb(0xFF, 0xF6, 0x9c, 0x5b),     
				   Color.argb(0xFF, 0xF3, 0x77, 0x1f),   
                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 
                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 0.5f)); 
		btnEnd.setText("到期");
		btnEnd.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		btnEnd.setOnClickListener(new EndClick());
		
		btnRecent = new TextView(activity);
		btnRecent.setPadding(10, 5, 10, 5);
		btnRecent.setBackgroundDrawable(new RightCornerRectDrawable(Color.argb(0xFF, 0xF4, 0xF4, 0xF4), 
				   Color.argb(0xFF, 0xD3, 0xD4, 0xD6), 
                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 
                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 0.5f));       
        btnRecent.setText("最近");
        btnRecent.setTextColor(Color.argb(0xFF, 0xF2, 0x65, 0x00));
        btnRecent.setOnClickListener(new RecentClick());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
    		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bar.addView(btnEnd, lp);
        
        // Two 1px lines of different browns side by side form the divider between the buttons.
        View line = new View(activity);
        line.setBackgroundColor(Color.argb(0xFF, 0xB2, 0x65, 0x2C));
        lp = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
        bar.addView(line, lp);
        View line1 = new View(activity);
        line1.setBackgroundColor(Color.argb(0xFF, 0xAC, 0x4B, 0x05));
        lp = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
        bar.addView(line1, lp);
        
        lp = new LinearLayout.LayoutParams
        	(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);        
        bar.addView(btnRecent, lp);
        
        lp = new LinearLayout.LayoutParams
    		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rt.addView(bar, lp);
		return rt;
	}
	
	/**
	 * Returns this view itself, for callers that take the page's root layout.
	 */
	public XYLayout getView() {
		return this;
	}
	
	/**
	 * Builds the four-item navigation bar, with "我的团购" added as the flagged item.
	 */
	private LinearLayout buildBottomBar(){//底部对象条构建
		LinearLayout rt = new LinearLayout(activity);
		BottomBar bottomBar=new BottomBar(activity,15,25);
		bottomBar.setStatusSwitch(false);
		// Both colours are the same grey, so labels keep one colour whatever state the bar uses.
		int textcolor=Color.argb(0xFF,0xC8, 0xC8,0xC8);
		int htextcolor=Color.argb(0xFF, 0xC8, 0xC8, 0xC8);
		// Each handler keeps the same label string it is added with, and BottomItemClick picks its
		// action by comparing that string.
		bottomBar.addItem("今日团购", 
				R.drawable.groupbuy_trade,
				R.drawable.groupbuy_trade_high, 
				textcolor, htextcolor, false,
				new BottomItemClick("今日团购"));	
		bottomBar.addItem("我的团购", 
				R.drawable.groupbuy_my,
				R.drawable.groupbuy_my_high,
				textcolor, htextcolor, true,
				new BottomItemClick("我的团购"));
		bottomBar.addItem("历史团购", 
				R.drawable.groupbuy_history,
				R.drawable.groupbuy_history_high,
				textcolor, 
				htextcolor, 
				false,
				new BottomItemClick("历史团购"));
		bottomBar.addItem("更多", 
				R.drawable.select_more,
				R.drawable.select_more_high,
				textcolor, 
				htextcolor, 
				false,
				new BottomItemClick("更多"));
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
			(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rt.addView(bottomBar, lp);
		return rt;
		
	}
	/**
	 * Fetches one page of PageSize items for the given page. Each fetch replaces groupbuyarray rather
	 * than appending, so after "more" the lists show only the new page.
	 */
	private void getMyGroupBuyList(int page){
		// Asks the service for one page: UserID, PageSize of 4 and the requested page number.
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase()+ "JoyGroupbuyAPI.asmx");
		command.setAction("GetMyGroupBuyList");
		command.addParameter("UserID", userID);
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", page);		
		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
		// Reset before the success check, so a failed or empty response leaves a zero-length page
		// rather than the previous one.
		groupbuyarray = new GroupBuyInfo[0];
		if(resp.isSuccess()){
			// Only the first GetMyGroupBuyListResult element is read; each Jc_GroupBuy child under
			// it becomes one GroupBuyInfo through parse.
			DomHelper[] GetMyGroupBuyListResult = resp.getDomHelper().getStructValue("GetMyGroupBuyListResult");
			DomHelper[] Jc_GroupBuy = null;
			if (GetMyGroupBuyListResult != null) {
				Jc_GroupBuy = GetMyGroupBuyListResult[0].getStructValue("Jc_GroupBuy");

			}
			int count;
			if(Jc_GroupBuy == null)
				groupbuyarray = new GroupBuyInfo[0];
			if (Jc_GroupBuy != null) {
				groupbuyarray = new GroupBuyInfo[Jc_GroupBuy.length];
				for ( count = 0; count < Jc_GroupBuy.length; count++) {
					groupbuyarray[count] = new GroupBuyInfo();
					groupbuyarray[count].parse(Jc_GroupBuy[count]);
						
				}
			}
		}
	}
	
	/**
	 * Two passes over groupbuyarray: the first flags and counts ended items, the second copies
	 * them in order. For example, four items with the second one ended give endarray [item2] and
	 * recentarray [item1, item3, item4].
	 */
	private void classify(){
		int endNum = 0, recentNum = 0;
		isOver = new boolean[groupbuyarray.length];
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int count;
		for(count = 0; count < groupbuyarray.length; count++){
			String EndTime = groupbuyarray[count].getEndTime();
			// The end time arrives with a T between date and time, so T is replaced with a space
			// to fit the pattern above.
			EndTime = EndTime.replaceAll("T", " ");
			Date end = null;
			isOver[count] = false;
			try {
				// If parsing fails, end stays null, and the item counts as recent.
				end = formatter.parse(EndTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// An end time equal to now to the millisecond counts as recent; only a strictly
			// earlier one counts as ended.
			if(end != null && end.getTime() - now.getTime()<0){
				endNum ++;
				isOver[count] = true;
			}
			else
				recentNum ++;		
		}
		// The arrays are sized from the first pass's counts, so the second pass fills each one
		// exactly.
		endarray = new GroupBuyInfo[endNum];
		recentarray = new GroupBuyInfo[recentNum];
		int i = 0, j = 0;
		for(count = 0; count < groupbuyarray.length; count ++){
			if(isOver[count] && i < endNum){
				endarray[i] = groupbuyarray[count];
				i++;
			}
			if(!isOver[count] && j < recentNum){
				recentarray[j] = groupbuyarray[count];
				j++;
			}
		}
	}
	
	/**
	 * Replaces any earlier list with a new ListView built from endarray.
	 */
	private void buildEndList(){
		if(lvEnd != null){
			llEnd.removeView(lvEnd);
		}
		// With no ended items, the method returns after clearing llEnd, so no list is shown.
		if(endarray == null || endarray.length <= 0)
			return;
		lvEnd = new ListView(activity);
		lvEnd.setFadingEdgeLength(0);
		lvEnd.setDividerHeight(0);
		lvEnd.setCacheColorHint(Color.argb(0, 0, 0, 0));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
			(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		// Rows are added in a fixed order: a refresh row, one row per item, then a "more" row,
		// each with its own click handler.
		ListItemAdapter adapter = new ListItemAdapter(activity);
		LinearLayout refreshView = new LinearLayout(activity);
		refreshView.setGravity(Gravity.CENTER);
		TextView tvRefresh = new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(0xFF, 0x28, 0x0A, 0x14));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0,5,0,5);
		refreshView.addView(tvRefresh);
		adapter.addView(refreshView, new RefreshClick());
		int count;  
		for(count = 0; count < endarray.length; count ++){
			GroupBuyItem item = new GroupBuyItem(activity);
			item.setName(endarray[count].getGoodsName());
			item.setNowPrice(endarray[count].getNowPrice());
			// When no image was downloaded, setDrawable is skipped and the item is shown without
			// one.
			if (endarray[count].getImageDrawable() != null){
			    item.setDrawable(endarray[count].getImageDrawable());
			}
			
			LinearLayout itemView = new LinearLayout(activity);
			itemView = item.buildView();
			adapter.addView(itemView, new ListItemClick(endarray[count]));
		}
		LinearLayout moreView = new LinearLayout(activity);
		moreView.setGravity(Gravity.CENTER);
		TextView tvMore = new TextView(activity);
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setText("获取更多消息");
		tvMore.setTextColor(Color.argb(0xFF, 0x28, 0x0A, 0x14));
		tvMore.setPadding(0,5,0,5);
		moreView.addView(tvMore);
		// The check uses the whole page size, not this list's count. A page of 3 hides "more" in
		// both lists, while a full page of 4 shows it even if no later page exists.
		if(groupbuyarray.length < PageSize)
			moreView.setVisibility(View.GONE);
		adapter.addView(moreView, new MoreClick());
		lvEnd.setAdapter(adapter);
		lvEnd.setOnItemClickListener(new ListViewItemClickListener());
		XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		llEnd.addView(lvEnd, xlp);
	}
	
	/**
	 * Same as buildEndList, but with no early return, so the refresh and more rows appear even
	 * when recentarray is empty.
	 */
	private void buildRecentList(){
		if(lvRecent != null){
			llRecent.removeView(lvRecent);
		}
		lvRecent = new ListView(activity);
		lvRecent.setFadingEdgeLength(0);
		lvRecent.setDividerHeight(0);
		lvRecent.setCacheColorHint(Color.argb(0, 0, 0, 0));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
			(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		ListItemAdapter adapter = new ListItemAdapter(activity);
		LinearLayout refreshView = new LinearLayout(activity);
		refreshView.setGravity(Gravity.CENTER);
		TextView tvRefresh = new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(0xFF, 0x28, 0x0A, 0x14));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0,5,0,5);
		refreshView.addView(tvRefresh);
		adapter.addView(refreshView, new RefreshClick());
		int count;  
		for(count = 0; count < recentarray.length; count ++){
			GroupBuyItem item = new GroupBuyItem(activity);
			item.setName(recentarray[count].getGoodsName());
			item.setNowPrice(recentarray[count].getNowPrice());
			if (recentarray[count].getImageDrawable() != null){
			    item.setDrawable(recentarray[count].getImageDrawable());
			}
			
			LinearLayout itemView = new LinearLayout(activity);
			itemView = item.buildView();
			adapter.addView(itemView, new ListItemClick(recentarray[count]));
		}
		LinearLayout moreView = new LinearLayout(activity);
		moreView.setGravity(Gravity.CENTER);
		TextView tvMore = new TextView(activity);
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setText("获取更多消息");
		tvMore.setTextColor(Color.argb(0xFF, 0x28, 0x0A, 0x14));
		tvMore.setPadding(0,5,0,5);
		moreView.addView(tvMore);
		// Same rule as the ended list: the "more" row shows only when the last page was full.
		if(groupbuyarray.length < PageSize)
			moreView.setVisibility(View.GONE);
		adapter.addView(moreView, new MoreClick());
		lvRecent.setOnItemClickListener(new ListViewItemClickListener());
		lvRecent.setAdapter(adapter);
		XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		llRecent.addView(lvRecent, xlp);
	}
	
	/**
	 * Reloads from the first page; while a load is running, the same click cancels it instead.
	 */
	private class RefreshClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// A click during loading starts nothing new; the user must click again once the tasks
			// are finished.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			} else {
				// Must be set before the listener is created, because the listener copies
				// PageCurrent into its page field when it is built.
				PageCurrent = 1;
				ManagedTask 	task = new ManagedTask(activity, opm);
				task.setTaskListener(new GroupBuyListListner());
				task.setProgressContainer(progressContainer);
		
				opm.addOperationTask("getAllGroupBuyList", task);
			}
		
		}
	}
	/**
	 * Loads the page after the current one, which replaces the lists rather than adding to them.
	 */
	private class MoreClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			} else {
				// The task requests the next page, and the page number moves forward only when
				// that page is shown.
				ManagedTask task = new ManagedTask(activity,opm);
				GroupBuyListListner listener = new GroupBuyListListner();
				// With PageCurrent at 2, this requests page 3; if the load is cancelled,
				// PageCurrent stays 2.
				listener.page = PageCurrent + 1;
				task.setTaskListener(listener);
				task.setProgressContainer(progressContainer);
				opm.addOperationTask("GetAllGroupBuyList", task);
			}
	}
	}
	/**
	 * Opens the details view for one item, copying each shown field of the GroupBuyInfo into it.
	 */
	private class ListItemClick implements View.OnClickListener{
		private GroupBuyInfo info;
		ListItemClick(GroupBuyInfo info){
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
			if(info.getImageDrawable() != null)
				groupBuyDetailsView.setPic(info.getImageDrawable());	
			groupBuyDetailsView.setShopAddress(info.getShopAddress());
			groupBuyDetailsView.setShopDesc(info.getShopDesc());
			groupBuyDetailsView.setShopName(info.getShopName());
			groupBuyDetailsView.setShopPhone(info.getShopPhone());
			groupBuyDetailsView.setFrom("我的团购");
			groupBuyDetailsView.buildView();
			// Setting this view as the previous one lets the details view return here rather than
			// to this view's own previous view.
			groupBuyDetailsView.setPreviousView(GroupBuyMyGroupBuyView.this);
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(groupBuyDetailsView);
			
		}
	}
	/**
	 * Selects the ended tab by swapping the two button styles and showing llEnd.
	 */
	private class EndClick implements OnClickListener {	
		@Override
		public void onClick(View arg0) {
			btnEnd.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
			btnEnd.setBackgroundDrawable(new LeftCornerRectDrawable(Color.argb(0xFF, 0xF6, 0x9c, 0x5b),     
					   Color.argb(0xFF, 0xF3, 0x77, 0x1f),   
	                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 
	                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 0.5f)); 
			btnRecent.setTextColor(Color.argb(0xFF, 0xF2, 0x65, 0x00));
			btnRecent.setBackgroundDrawable(new RightCornerRectDrawable(Color.argb(0xFF, 0xF4, 0xF4, 0xF4), 
					   Color.argb(0xFF, 0xD3, 0xD4, 0xD6), 
	                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 
	                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 0.5f));
			// The hidden layout is made INVISIBLE and the shown one is also brought to the front,
			// since both fill the same frame.
			llRecent.setVisibility(View.INVISIBLE);
			llEnd.setVisibility(View.VISIBLE);
			frame.bringChildToFront(llEnd);
			frame.invalidate();
		}
	}
	/**
	 * The mirror of EndClick: selects the recent tab and shows llRecent.
	 */
	private class RecentClick implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			btnRecent.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
			btnRecent.setBackgroundDrawable(new RightCornerRectDrawable(Color.argb(0xFF, 0xF6, 0x9c, 0x5b),     
					   Color.argb(0xFF, 0xF3, 0x77, 0x1f),   
	                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 
	                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 0.5f)); 
			btnEnd.setTextColor(Color.argb(0xFF, 0xF2, 0x65, 0x00));
			btnEnd.setBackgroundDrawable(new LeftCornerRectDrawable(Color.argb(0xFF, 0xF4, 0xF4, 0xF4), 
					   Color.argb(0xFF, 0xD3, 0xD4, 0xD6), 
	                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 
	                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 0.5f));
			llEnd.setVisibility(View.INVISIBLE);
			llRecent.setVisibility(View.VISIBLE);
			frame.bringChildToFront(llRecent);
			frame.invalidate();
			
		}
	}
	/**
	 * Handles the bottom bar items by label; each navigating branch cancels any running load
	 * before leaving.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener
	{
		private String item;
		BottomItemClick(String item){
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			// Labels must match the strings given in buildBottomBar exactly, or no branch runs.
			if (item.equals("今日团购")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				GroupBuyTodayView groupBuyTodayView = new GroupBuyTodayView(activity);
				// This view's previousView is passed on, not this view, so returning from the
				// sibling skips this page.
				groupBuyTodayView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyTodayView);
			}
			// No action, since this item is this view's own entry.
			if (item.equals("我的团购")) {
				
			}
			if (item.equals("历史团购")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				GroupBuyHistoryView groupBuyHistoryView = new GroupBuyHistoryView(activity);
				groupBuyHistoryView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyHistoryView);
			}
			if (item.equals("更多")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				GroupBuyMoreView groupBuyMoreView = new GroupBuyMoreView(activity);
				groupBuyMoreView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyMoreView);
			}
		}
	}

	/**
	 * Sets the view that OnReturnClicked goes back to.
	 */
	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	/**
	 * A first press while loading only cancels; a press while idle goes back to previousView.
	 */
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}
	
	/**
	 * One load: the background step fetches and classifies a page, then onPostExecute shows it and
	 * commits the page number.
	 */
	private class GroupBuyListListner implements TaskListener
	{
		/**
		 * Captured from PageCurrent when the listener is built; MoreClick overwrites it to request
		 * the next page.
		 */
		private int page = PageCurrent;

		/**
		 * Images are fetched here, before classify, so every drawable is in place before
		 * onPostExecute builds the lists from these fields.
		 */
		public void doInBackground() {
			getMyGroupBuyList(page);
			for(int count = 0; count < groupbuyarray.length; count ++){
				groupbuyarray[count].setImageDrawable(Util.getDrawableFromUrl(groupbuyarray[count]
				            .getImgesUrl()));
			}
			classify();
		}

		/**
		 * Builds both lists from the arrays filled by doInBackground and always selects the ended
		 * tab, whichever tab was shown before.
		 */
		public void onPostExecute() {
			// The page number moves forward only here, once the new page has loaded.
			PageCurrent = page;
			buildEndList();
			buildRecentList();
			// Same styles and visibility as EndClick, applied here to reset the tab state after a
			// load.
			btnEnd.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
			btnEnd.setBackgroundDrawable(new LeftCornerRectDrawable(Color.argb(0xFF, 0xF6, 0x9c, 0x5b),     
					   Color.argb(0xFF, 0xF3, 0x77, 0x1f),   
	                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 
	                   Color.argb(0xFF, 0xF2, 0x65, 0x00), 0.5f)); 
			btnRecent.setTextColor(Color.argb(0xFF, 0xF2, 0x65, 0x00));
			btnRecent.setBackgroundDrawable(new RightCornerRectDrawable(Color.argb(0xFF, 0xF4, 0xF4, 0xF4), 
					   Color.argb(0xFF, 0xD3, 0xD4, 0xD6), 
	                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 
	                   Color.argb(0xFF, 0xC0, 0xC1, 0xC4), 0.5f));
			llRecent.setVisibility(View.INVISIBLE);
			llEnd.setVisibility(View.VISIBLE);
			frame.bringChildToFront(llEnd);
			frame.invalidate();
		}

		/**
		 * Does nothing, so a cancelled load keeps the old lists and the old PageCurrent.
		 */
		public void onCanceled() {
			
		}
		
	}
}
