/*
 * Shows the current user's favourited Weibo posts as a scrolling list, with a top bar and a bottom
 * navigation bar. onShow queues a background ManagedTask whose CommandProcessor sends a
 * "favorites" command for one page. On success it calls setLoadedView, which rebuilds the ListView
 * with a refresh row, one BlogItem per post and a more row. All load tasks go through the shared
 * TaskManager opm, and every click that leaves this view cancels unfinished tasks first. The
 * shared fields blogs, curindex and hasloaded carry state between the task and the list builder.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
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
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.BlogInfoList;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.widget.blog.BlogItem;

import java.util.Iterator;

/**
 * As a Returnable, it receives the view to return to through setPreviousView. As an AsyncLoadView,
 * its data is fetched in onShow rather than in the constructor.
 */
public class FavorBlogListView extends XYLayout implements Returnable, AsyncLoadView{

	
	
	/**
	 * Owns every load task started by this view, so navigation handlers can cancel in-flight
	 * requests in one call.
	 */
	private TaskManager opm = new TaskManager();
	
	private UserInfo userinfo;
	private Activity activity;
	
	private TextView title;
	
	/**
	 * Client width and height, and their offsets from a 240 by 295 base layout; buildView uses
	 * these to place its bars.
	 */
	private int scx,scy,mdeltax,mdeltay;
	
	private ListView mList;
	/**
	 * Stays false until a list has been built, so onShow starts the initial fetch only once; later
	 * pages come from the refresh and more rows.
	 */
	private boolean hasloaded;
	
	/**
	 * Page number sent with the next request (starting at 1) and page size (15 posts).
	 */
	private int curindex = 1;
	private int listlen = 15;
	
	private String otherUid;
	
	private XYLayout blogsView;
	private View previousView;
	private BlogInfoList blogs;
	
	public FavorBlogListView(Activity activity,UserInfo userinfo) {
		
		super(activity);
		this.userinfo = userinfo;
		this.activity = activity;
		
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		// These must be set before buildView runs, since the layout reads them. For a 320 by 480
		// client, mdeltax is 80 and mdeltay is 185.
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		
		this.buildView();
		
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}
	
	private void buildView(){
		
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		PropertyTextButton back = new PropertyTextButton(activity);
		back.setText("返回");
		back.setTextColor(Color.argb(220,230,230,230));
		back.setPadding(0, 0, 0, 0);
		back.setBackground(activity.getResources().getDrawable(R.drawable.btn_unselected), activity.getResources().getDrawable(R.drawable.btn_unselected));
		back.setOnClickListener(new BackClick());
		
		title = new TextView(activity);
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		title.setText("收藏");
		
		PropertyImageButton home = new PropertyImageButton(activity);
		home.setImage(R.drawable.btn_home, R.drawable.btn_home);
		home.setOnClickListener(new HomeClick());
		
		//fill the title
		XYLayout.LayoutParams lp = new LayoutParams(50,30,5,10);
		topview.addView(back, lp);	
		// The title fills the gap between the buttons. For a width of 320 it spans x 55 to 265,
		// and the home button starts at 265.
		LayoutParams lp1 = new LayoutParams(scx - 110,50,55,0);
		topview.addView(title, lp1);
		LayoutParams lp2 = new LayoutParams(50,30,scx - 55,10);
		topview.addView(home, lp2);
		
		//fill the title to the contentview
		LayoutParams lpt = new LayoutParams(LayoutParams.FILL_PARENT,50,0,0);
		this.addView(topview, lpt);
		
		//fill the blog
		blogsView = new XYLayout(activity);
		// The content area starts below the 50-pixel top bar and ends at scy - 55, where the
		// bottom bar begins. For a height of 480 it runs from y 50 to y 425.
		LayoutParams lpc = new LayoutParams(LayoutParams.FILL_PARENT,scy - 105,0,50);
		this.addView(blogsView,lpc);
		
		// Only the signed-in Sina user gets the five-item bar that includes this favourites view;
		// any other user gets the four-item bar without it.
		if(this.userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId()))
			this.buildBindBottomBar();
		else
			this.buildBottomBar();
		
		
	}
	
private void buildBottomBar(){
		
		BottomBar bottomBar = new BottomBar(activity,20,35);
		bottomBar.setStatusSwitch(false);
		
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		
		bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high, textcolor, htextcolor, false, new BottomItemClick("资料"));
		bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high, textcolor, htextcolor, false, new BottomItemClick("微博"));
		bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high, textcolor, htextcolor, false, new BottomItemClick("粉丝"));
		bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high, textcolor, htextcolor, false, new BottomItemClick("关注"));
		
		// Width mdeltax + 240 equals scx and y mdeltay + 240 equals scy - 55, so the 55-pixel bar
		// sits flush with the bottom edge.
		LayoutParams lp = new LayoutParams(mdeltax+240, 55, 0, mdeltay+240);
		this.addView(bottomBar, lp);
	}
	
	private void buildBindBottomBar(){
		BottomBar bottomBar = new BottomBar(activity,20,35);
		bottomBar.setStatusSwitch(false);
		
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		
		bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high, textcolor, htextcolor, false, new BottomItemClick("资料"));
		bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high, textcolor, htextcolor, false, new BottomItemClick("微博"));
		// This is the one item passed true, the entry that corresponds to this view.
		bottomBar.addItem("收藏", R.drawable.topic, R.drawable.topic_high, textcolor, htextcolor, true, new BottomItemClick("收藏"));
		bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high, textcolor, htextcolor, false, new BottomItemClick("粉丝"));
		bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high, textcolor, htextcolor, false, new BottomItemClick("关注"));
		
		LayoutParams lp = new LayoutParams(mdeltax+240, 55, 0, mdeltay+240);
		this.addView(bottomBar, lp);
	}
	
	
	/**
	 * Dispatches on the label it was built with. Each target view receives this view's
	 * previousView rather than this view, so going back from there skips the favourites list.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{
		
		private String item;
		
		
		public BottomItemClick(String item) {
			super();
			this.item = item;
		}


		@Override
		public void onClick(View v) {
			if(item.equals("资料")){
				if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
				
				// The profile view differs for the signed-in Sina user (BindUserInfoView) and for
				// anyone else (UserOperationView).
				if(userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId())){
					BindUserInfoView bindUserView = new BindUserInfoView(activity,userinfo,true);
					bindUserView.setPreviousView(previousView);
					
					FrameContainer frameContainer = (FrameContainer)activity;
					frameContainer.getMainFrame().showViewFromUI(bindUserView);
				}
				else{
					UserOperationView userView = new UserOperationView(activity,userinfo);
					userView.setPreviousView(previousView);
					
					FrameContainer frameContainer = (FrameContainer)activity;
					frameContainer.getMainFrame().showViewFromUI(userView);
				}
				
			}
			
			if(item.equals("微博"))
			{
				if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
				
				UserBlogListView userBlogListView = new UserBlogListView(activity,userinfo);
				userBlogListView.setPreviousView(previousView);
				
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(userBlogListView);
			}
			
			if(item.equals("收藏"))
			{
				
			}
			
			if(item.equals("粉丝"))
			{
				if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
				
				FollowerView followerView = new FollowerView(activity,userinfo);
				followerView.setPreviousView(previousView);
				
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(followerView);
			}
			
			if(item.equals("关注"))
			{
				if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
				
				FolloweeView followeeView = new FolloweeView(activity,userinfo);
				followeeView.setPreviousView(previousView);
				
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(followeeView);
			}
		}
		
	}
	
	
	public void setOtherUid(String otherUid){
		this.otherUid = otherUid;
	}
	
	/**
	 * Re-applies the global background on every show. The fetch runs only until the first
	 * successful build sets hasloaded, and its progress indicator appears inside blogsView.
	 */
	@Override
	public void onShow() {
		
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		if(!hasloaded){
			ManagedTask task = new ManagedTask(activity, this.opm);
			CommandProcessor processor = new CommandProcessor();
			processor.setStart(curindex);
			processor.setLimit(listlen);
			
			task.setProgressContainer(this.blogsView);
			task.setTaskListener(processor);
			
			opm.addOperationTask("GetFavorBlogList", task);
		}
	}

	/**
	 * TaskListener for one page request: doInBackground fetches off the UI thread, onPostExecute
	 * updates the UI, and onCanceled stops both. Start and limit must be set before the task is
	 * queued.
	 */
	private class CommandProcessor implements TaskListener{
		
		/**
		 * isCanceled makes later callbacks do nothing after a cancel. cmdcompleted records whether
		 * sendCommand reported completion.
		 */
		private boolean cmdcompleted,isCanceled;
		private WeiboRequest request;
		
		private int start;
		public void setStart(int start) {
			this.start = start;
		}
		private int limit;
		public void setLimit(int limit) {
			this.limit = limit;
		}
		
		@Override
		public void doInBackground() {
			if(!isCanceled){
				WeiboCommand command = new WeiboCommand();
				command.setAction("favorites");
				command.addParameter("page", start);
				command.addParameter("count",limit);
				
				// Writes the outer blogs field, which onPostExecute and setLoadedView read
				// afterwards; each request replaces the previous result.
				blogs = new BlogInfoList();
				
				request = new WeiboRequest();
				cmdcompleted = request.sendCommand(command, blogs);
				
				// Author photos are fetched here in the background only when a post list came
				// back.
				if(blogs.getBlogInfolist()!=null) blogs.getAllUsersPhoto();
			}
		}
		@Override
		public void onPostExecute() {
			// The UI is touched only when the task was not cancelled and the command completed.
			// Otherwise nothing is shown at all.
			if(!isCanceled && blogs!=null && cmdcompleted){
				
				if(!blogs.isError())
				{
					//初始化数据到界面
					setLoadedView();
				}
				else{
					// Error code 3001 produces a fixed short toast. Any other error shows the
					// server's prompt, or nothing when that prompt is null or blank.
					if(blogs.getErrorInfo().getErrorCode()==3001){
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					else
						if(blogs.getErrorInfo().getErrorPrompt()!=null && blogs.getErrorInfo().getErrorPrompt().trim().length()>0){
							Toast.makeText(activity, blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
						}
				}
			}
		}

		@Override
		public void onCanceled() {
			// Setting the flag first stops onPostExecute from building the list even if the
			// request cancel does not interrupt a running send.
			isCanceled=true;
			if(request!=null)request.cancel();
		}
	}
	
	private void setLoadedView()
	{
		// With no post list, nothing is rebuilt and curindex stays put, so a retry asks for the
		// same page.
		if(this.blogs.getBlogInfolist()!=null){
			
			// The old list is removed before a new one is added, so the view shows only the latest
			// page rather than appending to it.
			if(mList!=null && hasloaded)
			{
				this.blogsView.removeView(mList);
				hasloaded = false;
			}
			
			mList = new ListView(activity);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			
			//填充条目列表到显示块中
			ListItemAdapter adapter = new ListItemAdapter(activity);
			XYLayout refreshview = new XYLayout(activity);
			TextView tvrefresh = new TextView(activity);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
			refreshview.addView(tvrefresh,lp);
			// The refresh row is always the first adapter entry, whatever the page holds.
			adapter.addView(refreshview,new RefreshClick());
			
			Iterator<BlogInfo> it = this.blogs.getBlogInfolist().iterator();
			while(it.hasNext()){
				
				BlogInfo blogInfo = it.next();
				// Posts whose id is blank after trimming get no row, but they still count in the
				// size check below.
				if(blogInfo.getId().trim().length()>0)
				{
					BlogItem item = new BlogItem(activity,blogInfo);
					item.setPhotoClickListener(new PhotoClick(blogInfo));
					item.setBlogClickListener(new BlogClick(blogInfo));
					
					adapter.addView(item);
				}
			}
			
			// The more row appears whenever the page returned at least one entry. A page of 3
			// posts with blank ids therefore shows only the refresh and more rows.
			if(this.blogs.getBlogInfolist().size()>0)
			{
				XYLayout moreview = new XYLayout(activity);
				TextView tvmore = new TextView(activity);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
				moreview.addView(tvmore,lp1);
				adapter.addView(moreview,new MoreClick());
			}
			
			// The next request sends this value as "page", so every successful build advances it
			// by one. A first load or a refresh sends 1 and leaves 2.
			curindex++;
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			
			//显示列表
			LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
			this.blogsView.addView(mList,lp1);
			this.hasloaded = true;
		}
	}
	
	/**
	 * Opens the post author's profile with this view as the return target, so going back lands on
	 * the favourites list.
	 */
	private class PhotoClick implements View.OnClickListener{

		private BlogInfo bloginfo;
		public PhotoClick(BlogInfo bloginfo) {
			super();
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {

			if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
			
			boolean isbind=false;
			// Authors matching the bound uid get BindUserInfoView with their id passed as the
			// other uid; everyone else gets UserOperationView.
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid())) isbind=true;
			
			if(isbind){
				
				BindUserInfoView uiView = new BindUserInfoView(activity,bloginfo.getUser(),true);
				uiView.setOtherUid(bloginfo.getUser().getId());
				uiView.setPreviousView(FavorBlogListView.this);
				
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
			else
			{
				UserOperationView uiView = new UserOperationView(activity,bloginfo.getUser());
				uiView.setPreviousView(FavorBlogListView.this);
				
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
		}
		
	}
	
	
	/**
	 * Opens the full post and returns here on back; unfinished loads are cancelled first.
	 */
	private class BlogClick implements View.OnClickListener{

		private BlogInfo bloginfo;
		public BlogClick(BlogInfo bloginfo) {
			super();
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {

			if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
			
			BlogDetailView blogView = new BlogDetailView(activity,bloginfo);
			blogView.setPreviousView(FavorBlogListView.this);
			
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(blogView);
		}
		
	}
	
	
	/**
	 * Casts the clicked row to XYLayout and uses it as the progress container, so the spinner
	 * shows inside the refresh row.
	 */
	private class RefreshClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			XYLayout container = (XYLayout)v;
			
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();
			
			// Resetting to 1 fetches the first page again. A successful build then leaves curindex
			// at 2.
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadBlogListTask", task);
		}
		
	}
	
	private class MoreClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			XYLayout container = (XYLayout)v;
			
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();
			
			// Sends the page number already advanced by the last build. After the first load this
			// is 2, and on success curindex becomes 3.
			processor.setStart(curindex);
			processor.setLimit(listlen);
			
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
	}
	
	//event
	private class BackClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
			
			// With no previous view, the whole activity closes.
			if(previousView==null)
				activity.finish();
			else{
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	
	private class HomeClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
			
			// An AppInstance host jumps to its home page; any other host falls back to showing
			// previousView.
			if(activity instanceof AppInstance){
				AppInstance appInstance = (AppInstance)activity;
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			}
			else{
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}

	/**
	 * While any task is still running, the first return press only cancels it. A later press, with
	 * no tasks left, navigates back or finishes the activity.
	 */
	@Override
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
		else if(previousView==null)
			activity.finish();
		else{
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(this.previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}
}
