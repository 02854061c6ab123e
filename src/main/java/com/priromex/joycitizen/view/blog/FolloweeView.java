/*
 * Shows the accounts a given user follows, fetched from the Weibo "statuses/friends" action in
 * pages of listlen, with a top bar, a scrollable list and a bottom bar that jumps to that user's
 * other pages. The constructor lays out the three areas. onShow then starts the first load through
 * the TaskManager opm: a CommandProcessor fills the shared users field in the background, and on
 * completion setLoadedView rebuilds the ListView. Refresh and more rows inside the list start
 * further tasks, and curindex carries the paging cursor between them. Back, home, return and
 * bottom-bar actions cancel pending tasks in opm before switching views.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.UserInfoList;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.FollowedItemView;

import java.util.Iterator;

public class FolloweeView extends XYLayout implements Returnable, AsyncLoadView{
	
	private Activity activity;	
	private UserInfo userinfo;
	private UserInfoList users;
	private TextView title;
	private ListView mList;
	
	private int type;
	private String tid;	
	
	/**
	 * Holds the ListView and serves as the progress container for the initial load started by
	 * onShow.
	 */
	private XYLayout userListView;
	
	/**
	 * True once setLoadedView has put a list in place; onShow starts a load only while it is
	 * false.
	 */
	private boolean hasloaded;
	/**
	 * View to show when leaving this one; when it is null, going back finishes the activity.
	 */
	private View previousView;		
	
	private TaskManager opm =new TaskManager();
	
	/**
	 * Cursor for the next page, raised by the size of each loaded page and reset to zero when a
	 * first page arrives.
	 */
	private int curindex;
	/**
	 * Page size sent as count on every request.
	 */
	private int listlen=15;
	
	private int scx,scy;
	private int mdeltax, mdeltay;
	
	public FolloweeView(Activity activity,UserInfo userinfo){
		super(activity);		
		this.activity = activity;
		this.userinfo =userinfo;
		
		this.scx =GlobalData.getClientWidth();
		this.scy = GlobalData.getClientHeight();
		
		// Offsets from a 240 by 295 base: the bottom bar uses mdeltax+240, which is the full
		// width, and mdeltay+240, which is scy-55. For example, a 320 by 480 client gives 80 and
		// 185, so the bar sits at y 425 and is 55 high.
		mdeltax =scx-240; mdeltay = scy - 295;
		

		setBackgroundResource(R.drawable.bg);		
		buildTopView();
		buildView();
		// Viewing one's own account (the id matches the signed-in Sina user) selects the bar with
		// the extra 收藏 item.
		if (userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId()))
			buildBindBottomBar();
		else
			buildBottomBar();
	}	
	
	
	private void buildTopView(){
		
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		PropertyImageButton back =new PropertyImageButton(activity);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setDefaultBackground();
		back.setOnClickListener( new BackClick());
		
		title =new TextView(activity);
		title.setTextSize(24);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		PropertyImageButton home = new PropertyImageButton(activity);
		home.setImage(R.drawable.btn_home, R.drawable.btn_home);		
		home.setOnClickListener(new HomeClick());
		
		// Back sits at x 5 and home at scx-55, with the title between them spanning scx-110 from x
		// 55; on a 320-wide client the title covers x 55 to 265, where home starts.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(50, 30, 5, 10);
		topview.addView(back, lp); 
		
		lp = new XYLayout.LayoutParams(this.scx - 110, 50, 55, 0);
		topview.addView(title, lp);
		
		lp = new XYLayout.LayoutParams(50, 30, this.scx - 55, 10);
		topview.addView(home, lp);
		
		lp = new XYLayout.LayoutParams(-1, 50, 0, 0);
		this.addView(topview, lp);
	}
	
	private void buildView(){
		//add the listview
		userListView = new XYLayout(activity);		
		// The list area starts below the 50-high top bar and is scy-105 high, so it ends where the
		// 55-high bottom bar begins; scy 480 gives 375 pixels, from y 50 to 425.
		LayoutParams lp = new XYLayout.LayoutParams(-1, scy-105, 0, 50);
		this.addView(userListView, lp);	
				
	}
	
	private void buildBottomBar(){
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);

		int itemTextColor =Color.argb(255, 200, 200, 200);
		int itemHTextColor = Color.argb(255, 20, 20, 20);
		
		bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high, 
				itemTextColor, itemHTextColor, false, new BottomItemClick("资料")); 
		
		bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high, 
				itemTextColor, itemHTextColor, false, new BottomItemClick("微博")); 
		

		bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high, 
				itemTextColor, itemHTextColor, false, new BottomItemClick("粉丝")); 
		
		bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high , 
				itemTextColor, itemHTextColor, true,   new BottomItemClick("关注"));
		
		LayoutParams lp1 = new XYLayout.LayoutParams(mdeltax +240, 55, 0, mdeltay+240);
		this.addView(bottomBar, lp1);
		
	}
	
	private void buildBindBottomBar(){
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);

		int itemTextColor =Color.argb(255, 200, 200, 200);
		int itemHTextColor = Color.argb(255, 20, 20, 20);
		
		bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high, 
				itemTextColor, itemHTextColor, false, new BottomItemClick("资料")); 
		
		bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high, 
				itemTextColor, itemHTextColor, false, new BottomItemClick("微博")); 
		
		bottomBar.addItem("收藏", R.drawable.topic, R.drawable.topic_high, 
				itemTextColor, itemHTextColor, false, new BottomItemClick("收藏")); 

		bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high, 
				itemTextColor, itemHTextColor, false, new BottomItemClick("粉丝")); 
		
		bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high , 
				itemTextColor, itemHTextColor, true,   new BottomItemClick("关注"));
		
		LayoutParams lp1 = new XYLayout.LayoutParams(mdeltax +240, 55, 0, mdeltay+240);
		this.addView(bottomBar, lp1);
		
	}
	
	
	/**
	 * Rebuilds the whole list from users: a refresh row first, then one FollowedItemView per user
	 * with a non-blank id, then a 更多 row if the page had any users. Returns without change when
	 * the list is null, leaving any previous list on screen.
	 */
	private void setLoadedView(){
		
		if (users.getUserInfolist() == null) return;
		// The old ListView is removed before the new one is added, so userListView holds only one
		// list.
		if (mList != null && hasloaded){
			userListView.removeView(mList);
			hasloaded = false;
		}
			
		mList = new ListView(activity);		
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0)); 
				
		ListItemAdapter adapter = new ListItemAdapter(activity);
		
		//** add refresh view
		XYLayout refreshview =new XYLayout(activity);		
		TextView tvrefresh = new TextView(activity);
		tvrefresh.setText("刷新");
		tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvrefresh.setGravity(Gravity.CENTER);
		tvrefresh.setPadding(0, 10, 0, 5);		
		LayoutParams lp = new LayoutParams(-1,-1,0,0);
		refreshview.addView(tvrefresh, lp);
		adapter.addView(refreshview, new RefreshClick());		
		
		
		//add the user list
		Iterator<UserInfo> it = users.getUserInfolist().iterator();	
		while(it.hasNext()){
			
			UserInfo userinfo = it.next();
			
			if(userinfo.getId().trim().length() > 0){
				FollowedItemView item = new FollowedItemView(activity,userinfo,FolloweeView.this);
				adapter.addView(item, item.getOnClickListener());
			}
			
		}

		//***add More View
		if (users.getUserInfolist().size() > 0){
			XYLayout moreview =new XYLayout(activity);
			
			TextView tvmore = new TextView(activity);
			tvmore.setText("更多");
			tvmore.setTextColor(Color.argb(255, 40, 10, 20));
			tvmore.setGravity(Gravity.CENTER);
			tvmore.setPadding(0, 10, 0, 5);		
			lp = new LayoutParams(-1,-1,0,0);
			moreview.addView(tvmore, lp);
			
			adapter.addView(moreview, new MoreClick());	
		}
		// Advances by the full page size, blank-id entries included; after a first page of 15,
		// curindex is 15 and the next 更多 request sends cursor 15.
		curindex +=users.getUserInfolist().size();
		
		mList.setDividerHeight(0);
		mList.setVerticalScrollBarEnabled(false);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		lp = new LayoutParams(-1, -1, 0,0);
		userListView.addView(mList, lp);
		
		title.setText("关注");	
		hasloaded = true;		
	}
	
	@Override
	public void onShow() {
		this.setBackgroundResource(R.drawable.bg);
		
		if (!hasloaded){
			ManagedTask task = new ManagedTask(activity,opm);
			task.setProgressContainer(userListView);
			CommandProcessor processor = new CommandProcessor();
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask",task);
		}		
	}
	
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else {
			if (previousView == null)
				activity.finish();
			else {
				FrameContainer frameContainer =(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}

	@Override
	public void setPreviousView(View view) {
		previousView =view;	
	}
	
	/**
	 * Task listener for one page request: doInBackground runs the network call and photo fetch,
	 * onPostExecute then updates the UI, and onCanceled can keep either from taking effect.
	 */
	private class CommandProcessor implements TaskListener {
		
		private int start;
		private int limit;
		
		private WeiboRequest request;
		private boolean cmdcompleted;
		private boolean isCanceled;
		
		public CommandProcessor() {
			
		} 
		
		public void setStart(int start) {
			
			this.start =start;
		}
		
		public void setLimit(int limit) {
			
			this.limit = limit;		
		}
		
		@Override
		public void doInBackground() {
			
			if (!isCanceled){
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/friends");
				command.addParameter("user_id", userinfo.getId());
				command.addParameter("cursor", start);
				command.addParameter("count",  limit);	
				
				// Replaces the outer users field, which setLoadedView reads, so each request's
				// result supersedes the previous page.
				users =new UserInfoList();
				request = new WeiboRequest();
				// cmdcompleted records whether sendCommand reported success; onPostExecute does
				// nothing when it is false.
				cmdcompleted =request.sendCommand(command,  users); 
				
				if (users.getUserInfolist() != null) {
					// User photos are fetched here, in the background step, before the list items
					// are built.
					users.getAllUsersPhoto();
				}
			}
		}

		@Override
		public void onPostExecute() {
			
			// A cancelled request, or one whose send did not complete, leaves the screen unchanged
			// and shows no message.
			if (!isCanceled && users != null && cmdcompleted){
							
				if (!users.isError()) {
					// A first-page result restarts the cursor before the list is rebuilt.
					if (start == 0 && users.getUserInfolist() != null)
						curindex = 0;
					setLoadedView();
				} else {
					// Error code 3001 gets the fixed 暂无数据 toast; other errors show the server's
					// prompt only when it is non-blank, and otherwise nothing.
					if (users.getErrorInfo().getErrorCode() == 3001)
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					else if (users.getErrorInfo().getErrorPrompt()!=null 
							&& users.getErrorInfo().getErrorPrompt().trim().length() > 0)
						Toast.makeText(activity, users.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				}			
			}
		}
		
		@Override
		public void onCanceled() {
			
			// Setting the flag first makes a later onPostExecute skip the UI update even if the
			// request has already returned.
			isCanceled =true;
			if (request != null) request.cancel();
		}
		
	}
	
	private class RefreshClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			// The clicked row is the refresh XYLayout built in setLoadedView, so the progress
			// indicator appears inside that row.
			XYLayout container = (XYLayout)v;
			ManagedTask task = new ManagedTask(activity, opm);
			
			CommandProcessor processor = new CommandProcessor();			
			
			// A refresh always fetches the first page; the cursor is reset only once that page loads.
			processor.setStart(0);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			
			opm.addOperationTask("RefreshLoadBlogListTask",task);			
		}		
	}
	

	private class MoreClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			XYLayout container = (XYLayout)v;
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();	
			
			// Continues from the cursor accumulated over earlier pages.
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			
			opm.addOperationTask("MoreLoadBlogListTask",task);			
		}	
		
	}
	
	private class BackClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Unlike OnReturnClicked, this cancels pending tasks and navigates away in the same
			// click.
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();		
			
			if (previousView == null)
				activity.finish();
			else {
				FrameContainer frameContainer =(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}	
	}
	
	
	private class HomeClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();		
			
			// An AppInstance host has a home page to show; any other host falls back to
			// previousView.
			if (activity instanceof AppInstance){
				
				AppInstance appInstance =(AppInstance)activity;
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			
			}else{
				
				FrameContainer frameContainer =(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	/**
	 * Dispatches bottom-bar clicks by comparing the label passed to the constructor against each
	 * item's text.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{
		
		private String item;
		public BottomItemClick(String item){
			this.item =item;
		}
		

		@Override
		public void onClick(View v) {
			if (item.equals("资料")){

				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();		
				
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();	
				
				if (userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId())){
					BindUserInfoView bindUserView = new BindUserInfoView(activity, userinfo, true);
					// Destinations receive this view's previousView rather than this view, so
					// going back from them skips the followee list.
					bindUserView.setPreviousView(previousView);
					
					FrameContainer frameContainer =(FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(bindUserView);
				}else{
					UserOperationView userView = new UserOperationView(activity,userinfo);
					userView.setPreviousView(previousView);
					
					FrameContainer frameContainer =(FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(userView);
				}
					
			}	
			if (item.equals("微博")){

				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();		
				
				UserBlogListView userBlogListView =new UserBlogListView(activity, userinfo);
				userBlogListView.setPreviousView(previousView);
				
				FrameContainer frameContainer =(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(userBlogListView);
	
			}	
			if (item.equals("收藏")){

				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();

				FavorBlogListView favorBlogListView =new FavorBlogListView(activity,userinfo);
				favorBlogListView.setPreviousView(previousView);

				FrameContainer frameContainer =(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(favorBlogListView);
			}
			if (item.equals("粉丝")){

				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();		
				
				FollowerView followerView =new FollowerView(activity,userinfo);
				followerView.setPreviousView(previousView);
				
				FrameContainer frameContainer =(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(followerView);	
			}
			if (item.equals("关注")){

				
			}
		}
		
	}
}
