/*
 * Shows one page at a time of the followers of one user, fetched with the Weibo
 * "statuses/followers" action, under a title bar and above a bottom tab bar. The constructor lays
 * out the three areas. onShow, the refresh row and the more row each queue a CommandProcessor on
 * the TaskManager opm; its doInBackground fills the shared users field and its onPostExecute hands
 * that to setLoadedView, which rebuilds the ListView and advances curindex. Back, home and tab
 * clicks cancel pending tasks before switching views and pass previousView along.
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

/**
 * 
 * 显示粉丝的页面
 *
 */
public class FollowerView extends XYLayout implements Returnable, AsyncLoadView{
	private TextView title;
	private int type;
	/**
	 * Holds every load task, so any navigation can cancel all of them in one call.
	 */
	private TaskManager opm = new TaskManager();//操作管理器
	private View previousView;//前一个View
	private Activity activity;//activity基类
	/**
	 * Replaced by each request in doInBackground and read afterwards by onPostExecute and
	 * setLoadedView, so it holds only the latest page.
	 */
	private UserInfoList users;//粉丝列表
	private ListView mList;//粉丝列表控件
	private XYLayout userListView;//用户列表
	/**
	 * Page size, sent as the count parameter of every request.
	 */
	private int listlen = 15;//列表长度
	private String tid;
	private int scx,scy;//屏幕大小
	/**
	 * Set once a list is shown; onShow only requests data while it is false, so showing this view
	 * again keeps the current list.
	 */
	private boolean hasloaded;//是否已加载数据
	private int mdeltax, mdeltay;//修正尺寸
	/**
	 * Cursor for the next request; it grows by the size of each received page, including entries
	 * skipped for blank ids.
	 */
	private int curindex;//当前用户索引
	private UserInfo userinfo;//用户信息
	
	public FollowerView(Activity activity,UserInfo info) {
		super(activity);
		this.activity = activity;
		userinfo = info;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		// For a 320x480 client, mdeltax is 80 and mdeltay is 185, so the bottom bar later gets 320
		// (mdeltax + 240 = scx) and 425 (mdeltay + 240 = scy - 55).
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		setBackgroundResource( R.drawable.bg );
		buildTopView();
		buildView();
		// Comparing ids with the signed-in account chooses the bar; the own account gets the extra
		// 收藏 tab.
		if(userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId()))
			buildBindBottomBar();
		else
			buildBottomBar();
	}
	
	private void buildTopView(){
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));		
		PropertyImageButton back = new PropertyImageButton(activity);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setDefaultBackground();
		back.setOnClickListener(new BackClick());		
		
		title = new TextView(activity);
		title.setTextSize(24.0f);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		PropertyImageButton home = new PropertyImageButton(activity);
		home.setImage(R.drawable.btn_home, R.drawable.btn_home);
		home.setOnClickListener(new HomeClick());
		
		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(50, 30, 5, 10);
		topview.addView(back, xylp);
		// The title's extent scx - 110 from 55 leaves room for back at 5 and home at scx - 55,
		// each given 50.
		xylp = new XYLayout.LayoutParams(scx - 110, 50, 55, 0);
		topview.addView(title, xylp);
		xylp = new XYLayout.LayoutParams(50, 30, scx - 55, 10);
		topview.addView(home, xylp);
		xylp = new XYLayout.LayoutParams(-1, 50, 0, 0);
		addView(topview, xylp);
	}
	
	private void buildView(){
		userListView = new XYLayout(activity);
		// Starting at 50 with height scy - 105, the list area ends at scy - 55, where the 55-high
		// bottom bar begins.
		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(-1, scy - 105, 0, 50);
		addView(userListView, xylp);
	}

	private void buildBottomBar(){
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high,
				textcolor,htextcolor , false, new BottomItemClick("资料"));
		bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high,
				textcolor,htextcolor , false, new BottomItemClick("微博"));
		bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high,
				textcolor,htextcolor , true, new BottomItemClick("粉丝"));
		bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high,
				textcolor,htextcolor , false, new BottomItemClick("关注"));
		LayoutParams lp = new LayoutParams(mdeltax + 240, 55, 0, mdeltay + 240);
		addView(bottomBar, lp);
	}
	
	private void buildBindBottomBar(){
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high,
				textcolor,htextcolor , false, new BottomItemClick("资料"));
		bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high,
				textcolor,htextcolor , false, new BottomItemClick("微博"));		
		bottomBar.addItem("收藏", R.drawable.topic, R.drawable.topic_high,
				textcolor,htextcolor , false, new BottomItemClick("收藏"));
		bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high,
				textcolor,htextcolor , true, new BottomItemClick("粉丝"));
		bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high,
				textcolor,htextcolor , false, new BottomItemClick("关注"));
		LayoutParams lp = new LayoutParams(mdeltax + 240, 55, 0, mdeltay + 240);
		addView(bottomBar, lp);
	}
	
	/**
	 * Runs only when the last response carried a list; the new ListView replaces the old one
	 * rather than appending, so it shows just the latest page.
	 */
	private void setLoadedView() {
		if(users.getUserInfolist() != null) {			
			// The old list is removed only if one was added, so two lists never stack in
			// userListView.
			if(mList != null && hasloaded){
				userListView.removeView(mList);	
				hasloaded = false;
			}
			mList = new ListView(activity);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter = new ListItemAdapter(activity);
			XYLayout refreshview = new XYLayout(activity);
			TextView tvrefresh = new TextView(activity);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);
			LayoutParams lp = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			refreshview.addView(tvrefresh, lp);				
			// The refresh row is always added first, ahead of any user rows.
			adapter.addView(refreshview, new RefreshClick());
			for(UserInfo userinfo : users.getUserInfolist()) {
				// Users with a blank id get no row but are still counted into curindex below.
				if(userinfo.getId().trim().length() > 0){
					FollowedItemView item = new FollowedItemView(activity, userinfo, this);
					adapter.addView(item, item.getOnClickListener());
				}
			}
			// An empty page gets no more row, leaving only the refresh row.
			if(users.getUserInfolist().size() > 0){
				XYLayout moreview = new XYLayout(activity);
				TextView tvmore = new TextView(activity);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				LayoutParams lp2 = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
				moreview.addView(tvmore, lp2);
				adapter.addView(moreview, new MoreClick());
			}
			// After a first page of 15, curindex becomes 15, and the next more click requests
			// cursor 15.
			curindex += users.getUserInfolist().size();
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			LayoutParams listlp = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			userListView.addView(mList, listlp);
			title.setText("粉丝");	
			hasloaded = true;
		}
	}
	
	/**
	 * 处理命令
	 */
	private class CommandProcessor implements TaskListener{
		/**
		 * Set before the task is queued and used unchanged as the request's cursor and count.
		 */
		private int start,limit;//起始索引与限制数量
		private boolean cmdcompleted,isCanceled;//命令是否已完成与是否已撤销
		private WeiboRequest request;//请求
		
		public void setStart(int start) {this.start = start;}

		public void setLimit(int limit) {this.limit = limit;}

		@Override
		public void doInBackground() {
			if(!isCanceled){
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/followers");
				command.addParameter("user_id", userinfo.getId());
				command.addParameter("cursor", start);
				command.addParameter("count", limit);
				// A new list is made on each run and stored in the outer field, replacing whatever
				// the previous load produced.
				users = new UserInfoList();
				request = new WeiboRequest();
				// A false result makes onPostExecute do nothing.
				cmdcompleted = request.sendCommand(command, users);
				if(users.getUserInfolist() != null)
					users.getAllUsersPhoto();
			}
			
		}

		@Override
		public void onPostExecute() {
			// Any failed check (cancelled, no list object, incomplete send) leaves the current
			// view untouched.
			if(!isCanceled && users != null && cmdcompleted){
				if(!users.isError()){
					// A first-page result restarts the cursor before the list is rebuilt.
					if(start == 0 && users.getUserInfolist() != null)
						curindex = 0;
					setLoadedView();
				} else {
					// On error setLoadedView is not called, so the old list stays; code 3001 shows
					// a fixed no-data toast, other errors show the server prompt only if it is
					// non-blank and are silent otherwise.
					if(users.getErrorInfo().getErrorCode() == 3001){
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					else if(users.getErrorInfo().getErrorPrompt() != null 
							&& users.getErrorInfo().getErrorPrompt().trim().length() > 0)
						Toast.makeText(activity, users.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				}		
			}
		}
		@Override
		public void onCanceled() {
			// The flag stops both the request and the view update; the request is cancelled only
			// if doInBackground has already created it.
			isCanceled = true;
			if(request != null)
				request.cancel();
		}

	}
	
	@Override
   	public void onShow() {
		setBackgroundResource(R.drawable.bg);
		// Loads only while nothing is shown, starting at curindex, which is 0 on the first show.
		if(!hasloaded){			
			ManagedTask opr = new ManagedTask(activity, opm);
			opr.setProgressContainer(userListView);
			CommandProcessor commandProcessor;
			commandProcessor = new CommandProcessor();
			commandProcessor.setStart(curindex);
			commandProcessor.setLimit(listlen);
			opr.setTaskListener(commandProcessor);
			opm.addOperationTask("LoadBlogListTask", opr);
		}
   	}
	
	/**
	 * 返回键：有未完成任务时先撤销任务，否则返回前一个视图
	 */
	@Override
	public void OnReturnClicked() {
		// While tasks are pending, the first press only cancels them; a later press navigates.
		if(!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else if(previousView == null)
			activity.finish();
		else {
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}
	
	/**
	 * 返回按钮的监听器
	 */
	private class BackClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Unlike the return key, this button cancels and navigates in the same click.
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			if(previousView == null)
				activity.finish();
			else {
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	/**
	 * 主页按钮的监听器
	 */
	private class HomeClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if( !opm.isAllTasksFinished() )
				opm.cancelAllTasks();
			// With an AppInstance the home page is shown; any other activity must be a
			// FrameContainer and falls back to previousView.
			if(activity instanceof AppInstance) {
				AppInstance appInstance = (AppInstance)activity;
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			}
			else {
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}			
		}
		
	}

	/**
	 * 设置前一个视图
	 * @param view 前一个视图
	 */
	@Override
	public void setPreviousView(View view) {
		// Also passed to each view opened from the bottom bar, so going back from a sibling tab
		// skips this view.
		previousView = view;		
	}
	
	/**
	 * 刷新的监听器
	 */
	private class RefreshClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The cast expects the clicked view to be the refresh row's XYLayout, which then
			// serves as the progress container so progress shows in that row.
			XYLayout view = (XYLayout)v;
			ManagedTask opr = new ManagedTask(activity, opm);
			CommandProcessor commandProcessor;
			commandProcessor = new CommandProcessor();	
			// A refresh restarts from offset 0; the cursor is reset only once that page loads.
			commandProcessor.setStart(0);
			commandProcessor.setLimit(listlen);
			opr.setProgressContainer(view);
			opr.setTaskListener(commandProcessor);
			opm.addOperationTask("RefreshLoadBlogListTask", opr);
		}
		
	}
	
	/**
	 * 底部条目的监听器
	 *
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{
		private String item;
		
		/**
		 * The label given here selects the action in onClick.
		 */
		public BottomItemClick(String val){
			item = val;
		}

		@Override
		public void onClick(View v) {
			// Each branch cancels pending loads before swapping views, so no finished load updates
			// this view after it is hidden.
			if(item.equals("资料")) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				// The own account opens BindUserInfoView; any other user opens UserOperationView.
				if(userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId())){
					BindUserInfoView bindUserView = new BindUserInfoView(activity, userinfo, true);
					bindUserView.setPreviousView(previousView);
					FrameContainer frameContainer = (FrameContainer)activity;
					frameContainer.getMainFrame().showViewFromUI(bindUserView);	
				}
				else{
					UserOperationView userView = new UserOperationView(activity, userinfo);
					userView.setPreviousView(previousView);
					FrameContainer frameContainer = (FrameContainer)activity;
					frameContainer.getMainFrame().showViewFromUI(userView);	
				}				
			}
			if(item.equals("微博")) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				UserBlogListView userBlogListView = new UserBlogListView(activity, userinfo);
				userBlogListView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(userBlogListView);	
			}
			if(item.equals("收藏")) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				FavorBlogListView favorBlogListView = new FavorBlogListView(activity, userinfo);
				favorBlogListView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(favorBlogListView);
			}
			// This is the current tab, so selecting it does nothing.
			if(item.equals("粉丝"));
			if(item.equals("关注")) {
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				FolloweeView followeeView = new FolloweeView(activity, userinfo);
				followeeView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(followeeView);	
			}					
		}
	}
	
	/**
	 * 更多按钮的监听器
	 *
	 */
	private class MoreClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Requests the page after those already received, using curindex as the cursor and the
			// clicked more row as the progress container.
			XYLayout view = (XYLayout)v;
			ManagedTask opr = new ManagedTask(activity, opm);
			CommandProcessor commandProcessor;
			commandProcessor = new CommandProcessor();
			commandProcessor.setStart(curindex);
			commandProcessor.setLimit(listlen);
			opr.setProgressContainer(view);
			opr.setTaskListener(commandProcessor);
			opm.addOperationTask("MoreLoadBlogListTask", opr);
		}
		
	}
}
