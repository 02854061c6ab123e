/*
 * Shows the Weibo posts of one user as a full-screen view stacked in three bands: a top bar, a
 * list area and a bottom bar of sections. Posts are fetched page by page through a
 * CommandProcessor run by the shared TaskManager. The processor writes the result into the blogs
 * field, and its post-execute step rebuilds the ListView from it. The page counter curindex and
 * the hasloaded flag are shared by the loaders, the refresh and more rows, and onShow. Every
 * navigation away goes through the activity's FrameContainer main frame, and most of them cancel
 * unfinished tasks first.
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

/**
 * <p>用户微博列表</p>
 */

public class UserBlogListView extends XYLayout implements Returnable, AsyncLoadView{
	/**
	 * Runs every load task and is checked before leaving the view so that pending loads get
	 * cancelled.
	 */
	private TaskManager opm;
	/**
	 * Replaced with a new list by each CommandProcessor run, so the ListView only ever shows the
	 * page fetched most recently.
	 */
	private BlogInfoList blogs;
	private UserInfo userinfo;
	private ListView mList;
    /**
     * True once a ListView sits in blogListView; it both stops onShow from loading again and tells
     * setLoadedView that there is an old list to remove.
     */
    private boolean hasloaded;
	/**
	 * Target of the back actions; when null, going back finishes the activity.
	 */
	private View previousView;
    private XYLayout blogListView;
    private Activity activity;
    private int type;
    private String tid;
    /**
     * Posts requested per page, sent as the count parameter.
     */
    private int listlen;
    /**
     * Page number for the next request; setLoadedView raises it after each build, and refresh sets
     * it back to 1.
     */
    private int curindex = 1;
	private int scx;
    private int scy;
    /**
     * Offsets of the screen size from 240 and 295, added back when the bottom bar is placed.
     */
    private int mdeltax;
    private int mdeltay;
	
	public UserBlogListView(Activity activity, UserInfo userinfo) {
		super(activity);
		opm=new TaskManager();
    	listlen=15;
    	this.activity=activity;
    	this.userinfo=userinfo;
    	
        scx=GlobalData.getClientWidth();  
        scy=GlobalData.getClientHeight();
        // Example with a 320 by 480 client: mdeltax is 80 and mdeltay is 185.
        mdeltax=scx-240;
        mdeltay=scy-295;
		
    	setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
    	
    	buildTopView();
        buildView();
        
    	// Viewing the signed-in user's own posts gives the five-item bar with "收藏"; any other user
    	// gets four items.
    	if(userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId()))
    		buildBindBottomBar();
    	else
    		buildBottomBar();
	}
    
    /**
     * Builds the 50-high header with a back button at the left, a centred title and a home button
     * at the right.
     */
    private void buildTopView()
    {
    	XYLayout topview=new XYLayout(activity);
    	topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
    	PropertyTextButton back=new PropertyTextButton(activity);
    	back.setText("返回");
    	back.setTextColor(Color.argb(220, 230, 230, 230));
    	back.setPadding(0, 0, 0, 0);
    	back.setBackground(activity.getResources().getDrawable(R.drawable.btn_unselected), 
    			activity.getResources().getDrawable(R.drawable.btn_unselected));    	
    	back.setOnClickListener(new BackClick());
    	
    	TextView title=new TextView(activity);
    	title.setTextSize(24);
    	title.setTextColor(Color.argb(255, 255, 255, 255));
    	title.setGravity(Gravity.CENTER);
    	title.setText("微博");
    	
    	PropertyImageButton home=new PropertyImageButton(activity);
    	home.setImage(R.drawable.btn_home, R.drawable.btn_home); 
    	home.setOnClickListener(new HomeClick());
    	
    	LayoutParams lp=new LayoutParams(50, 30, 5, 10);    	
    	topview.addView(back, lp);
    	
    	// The title starts at 55 and spans scx-110, so it ends at scx-55, exactly where the home
    	// button begins; with scx 320 it spans 210.
    	lp=new LayoutParams(scx-110, 50, 55, 0);
    	topview.addView(title, lp);
    	
    	lp=new LayoutParams(50, 30, scx-55, 10);
    	topview.addView(home, lp);
    	
    	lp=new LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
    	addView(topview,lp);
    	
    }
    
	/**
	 * The list area begins below the 50-high header and is scy-105 high, which leaves 55 for the
	 * bottom bar; with scy 480 it is 375 high and ends at 425.
	 */
	private void buildView()
    {
    	blogListView=new XYLayout(activity);
    	LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, scy-105, 0, 50);
    	addView(blogListView,lp);
    }	
	
    /**
     * Discards any earlier ListView and builds a new one with a refresh row, one row per post and
     * a more row. Nothing happens when the fetched list is null.
     */
    private void setLoadedView()
    {
    	if(blogs.getBlogInfolist()!=null)
    	{
	    	if(mList!=null)
	    	{
	    		// Only remove the old list if it was actually added, which keeps removeView paired
	    		// with the addView at the end.
	    		if(hasloaded)
	    		{
	    			blogListView.removeView(mList);
	    			hasloaded=false;
	    		}
	    	}
	    	
	        mList=new ListView(activity);
	        // A transparent cache hint lets the view's background drawable show through while the
	        // list scrolls.
	        mList.setCacheColorHint(Color.argb(0, 0, 0, 0));

	        ListItemAdapter adapter=new ListItemAdapter(activity);
	        
	        XYLayout refreshview=new XYLayout(activity);
	        TextView tvrefresh=new TextView(activity);
	        tvrefresh.setText("刷新");
	        tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
	        tvrefresh.setGravity(Gravity.CENTER);
	        tvrefresh.setPadding(0, 10, 0, 5);
	        LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, 
	        		LayoutParams.FILL_PARENT, 0, 0);
        	refreshview.addView(tvrefresh,lp);
        	// The first row reloads page 1 when clicked.
        	adapter.addView(refreshview,new RefreshClick());
	        
	        for(BlogInfo blogInfo:blogs.getBlogInfolist())
	        {
	        	// Posts whose id is blank get no row, but they still count toward the size check
	        	// below.
	        	if(blogInfo.getId().trim().length()>0)
	        	{
		        	BlogItem item=new BlogItem(activity,blogInfo);
		        	item.setPhotoClickListener(new PhotoClick(blogInfo));
		        	item.setBlogClickListener(new BlogClick(blogInfo));
		        	adapter.addView(item);
	        	}
	        }
	        
	        // The more row appears only if the page returned at least one entry, so an empty page
	        // ends paging.
	        if(blogs.getBlogInfolist().size()>0)
	        {
	        	XYLayout moreview=new XYLayout(activity);
	        	TextView tvmore=new TextView(activity);
	        	tvmore.setText("更多");
	        	tvmore.setTextColor(Color.argb(255, 40, 10, 20));
	        	tvmore.setGravity(Gravity.CENTER);
	        	tvmore.setPadding(0, 10, 0, 5);
		        lp=new LayoutParams(LayoutParams.FILL_PARENT, 
		        		LayoutParams.FILL_PARENT, 0, 0);
	        	moreview.addView(tvmore,lp);
	        	adapter.addView(moreview,new MoreClick());
	        }
	        
	        // Advances the page even when the page was empty: first load asks for page 1 and
	        // leaves curindex at 2, more asks for 2 and leaves 3, and refresh asks for 1 and
	        // leaves 2 again.
	        curindex++;
	        
            mList.setDividerHeight(0);
            mList.setVerticalScrollBarEnabled(false);
            mList.setAdapter(adapter);
            mList.setOnItemClickListener( new ListViewItemClickListener() );
            
            lp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0, 0);
            blogListView.addView(mList,lp);
            hasloaded=true;
            }
        }
    
    private void buildBottomBar()
    {    
        BottomBar bottomBar = new BottomBar(activity,20,35);
        bottomBar.setStatusSwitch(false);
	    	
        int textcolor=Color.argb(255, 200, 200, 200);
        int htextcolor=Color.argb(255, 20, 20, 20);
        bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high, textcolor, htextcolor, false, new BottomItemClick("资料"));        
        bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high, textcolor, htextcolor, true, new BottomItemClick("微博"));
        bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high, textcolor, htextcolor, false, new BottomItemClick("粉丝"));
        bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high, textcolor, htextcolor, false, new BottomItemClick("关注"));
        
        // Width mdeltax+240 is the full client width and the top is mdeltay+240, that is scy-55,
        // so the 55-high bar ends at the bottom edge; with a 320 by 480 client it sits at 425.
        LayoutParams lp=new LayoutParams(mdeltax+240, 55, 0, mdeltay+240);
        addView(bottomBar,lp);
    }

    /**
     * Same bar as buildBottomBar with a "收藏" item inserted before "粉丝"; the "微博" item is marked
     * selected in both.
     */
    private void buildBindBottomBar()
    {    
        BottomBar bottomBar = new BottomBar(activity,20,35);
        bottomBar.setStatusSwitch(false);
	    	
        int textcolor=Color.argb(255, 200, 200, 200);
        int htextcolor=Color.argb(255, 20, 20, 20);
        bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high, textcolor, htextcolor, false, new BottomItemClick("资料"));        
        bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high, textcolor, htextcolor, true, new BottomItemClick("微博"));
        bottomBar.addItem("收藏", R.drawable.topic, R.drawable.topic_high, textcolor, htextcolor, false, new BottomItemClick("收藏"));
        
        bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high, textcolor, htextcolor, false, new BottomItemClick("粉丝"));
        bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high, textcolor, htextcolor, false, new BottomItemClick("关注"));
        
        LayoutParams lp=new LayoutParams(mdeltax+240, 55, 0, mdeltay+240);
        addView(bottomBar,lp);
    }
    
    /**
     * Reloads from page 1, with a spinner shown in the clicked refresh row.
     */
    private class RefreshClick implements OnClickListener
    {

		@Override
		public void onClick(View v) {
			// The clicked view must be an XYLayout, like the refresh row built in setLoadedView,
			// or this cast throws.
			XYLayout container=(XYLayout)v;
			ManagedTask task=new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor();
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadBlogListTask", task);
		}
    	
    }
    
    /**
     * Fetches the page at the current curindex; since blogs is replaced, the list then shows only
     * that page, not the pages before it.
     */
    private class MoreClick implements OnClickListener
    {

		@Override
		public void onClick(View v) {
			XYLayout container=(XYLayout)v;
			ManagedTask task=new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor();
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
    	
    }
    
    /**
     * Task callback that fetches one timeline page into the outer blogs field and then renders it;
     * start and limit must be set before the task is added.
     */
    private class CommandProcessor implements TaskListener
    {

    	private int start;
    	private int limit;
    	private boolean isCanceled;
    	private WeiboRequest request;
    	private boolean cmdcompleted;
    	public CommandProcessor()
    	{
    		
    	}
    	
    	public void setStart(int start)
    	{
    		this.start=start;
    	}
    	
    	public void setLimit(int limit)
    	{
    		this.limit=limit;
    	}

		@Override
		public void doInBackground() {
			// A cancel that arrives before the start skips the request entirely.
			if(!isCanceled)
			{
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/user_timeline");
				command.addParameter("user_id", userinfo.getId());
				command.addParameter("page", start);
				command.addParameter("count", limit);
        		// Assigned before sending, so blogs is never null once a request has been made.
        		blogs=new BlogInfoList();
        		request=new WeiboRequest();
        		cmdcompleted=request.sendCommand(command, blogs);
        		if(blogs.getBlogInfolist()!=null)
        			blogs.getAllUsersPhoto();
			}
		}

		@Override
		public void onPostExecute() {
			// Nothing is shown if the task was cancelled or sendCommand reported failure.
			if(!isCanceled&&blogs!=null&&cmdcompleted)
			{
				if(!blogs.isError())
				{
					setLoadedView();
	
				}
				else
				{
					// Error 3001 shows the "暂无数据" toast; other errors show their prompt only when
					// it is non-blank, otherwise they stay silent.
					if(blogs.getErrorInfo().getErrorCode()==3001){
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					else if(blogs.getErrorInfo().getErrorPrompt()!=null&&
							blogs.getErrorInfo().getErrorPrompt().trim().length()>0)
						Toast.makeText(activity, blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onCanceled() {
			isCanceled=true;
		}
    }    
    
    /**
     * Handles the bottom bar by matching the label it was created with against each section name.
     */
    private class BottomItemClick implements OnBottomBarItemClickListener
    {
    	private String item;
    	public BottomItemClick(String item)
    	{
    		this.item=item;
    	}
    	

		@Override
		public void onClick(View v) {
			if(item.equals("资料")){
				if(!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				
				if(userinfo.getId().equals(GlobalData.getInstance().getSinaUserInfo().getId()))
				{
					BindUserInfoView bindUserView=new BindUserInfoView(activity,userinfo,true);
					// The next view gets this view's previousView, not this view, so going back
					// from it skips this list.
					bindUserView.setPreviousView(previousView);
					FrameContainer frameContainer=(FrameContainer)activity;
					frameContainer.getMainFrame().showViewFromUI(bindUserView);
				}
				else
				{
					UserOperationView userView=new UserOperationView(activity,userinfo);
					userView.setPreviousView(previousView);
					FrameContainer frameContainer=(FrameContainer)activity;
					frameContainer.getMainFrame().showViewFromUI(userView);
				}
			}
			// "微博" is this view, so selecting it does nothing.
			if(item.equals("微博")){}
			
			if(item.equals("收藏")){
				if(!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				
				FavorBlogListView favorBlogListView=new FavorBlogListView(activity,userinfo);
				favorBlogListView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(favorBlogListView);
			}
			
			if(item.equals("粉丝")){
				if(!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				
				FollowerView followerView=new FollowerView(activity,userinfo);
				followerView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(followerView);
			}
			
			if(item.equals("关注")){
				if(!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				
				FolloweeView followeeView=new FolloweeView(activity,userinfo);
				followeeView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(followeeView);
			}
		}
    	
    }
    
    /**
     * Cancels any load and leaves in one press, unlike OnReturnClicked.
     */
    private class BackClick implements OnClickListener
    {
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			if(previousView==null)
				activity.finish();
			else
			{
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}	
		}
    	
    }
    
    /**
     * On an AppInstance it jumps to the home page; any other container is sent to previousView
     * instead.
     */
    private class HomeClick implements OnClickListener
    {
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			if(activity instanceof AppInstance){
				AppInstance appInstance=(AppInstance)activity;
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			}
			else
			{
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}	
		}
    	
    }
     
    /**
     * Opens the post's detail view after cancelling loads; no previous view is set on it.
     */
    private class BlogClick implements OnClickListener
    {
    	private BlogInfo bloginfo;
		public BlogClick(BlogInfo bloginfo)
		{
			this.bloginfo=bloginfo;
		}
    	
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			
			BlogDetailView blogView=new BlogDetailView(activity,bloginfo);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(blogView);
		}
    	
    }
     
    /**
     * Opens the profile of the post's author and sets this list as its previous view. Unlike the
     * other navigations, it does not cancel pending tasks.
     */
    private class PhotoClick implements OnClickListener
    {
    	private BlogInfo bloginfo;
		public PhotoClick(BlogInfo bloginfo)
		{
			this.bloginfo=bloginfo;
		}
    	
		@Override
		public void onClick(View v) {
			View uiView;
			boolean isbind=false;
			// Matches the author against GlobalData's bind uid, where the owner check in the
			// constructor uses the Sina user info id.
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid()))
			{
				isbind=true;
			}
			// The bound user's own profile opens as BindUserInfoView with the author's id set as
			// the other uid.
			if(isbind)
			{
				uiView=new BindUserInfoView(activity,bloginfo.getUser(),true);
				
				((BindUserInfoView)uiView).setOtherUid(bloginfo.getUser().getId());
				((BindUserInfoView)uiView).setPreviousView(UserBlogListView.this);
			}
			else
			{
				uiView=new UserOperationView(activity,bloginfo.getUser());
				((UserOperationView)uiView).setPreviousView(UserBlogListView.this);
			}
			
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(uiView);
		}
    	
    }

	@Override
	public void onShow() {
        // The background drawable is applied again on each show.
        setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
        // Fetches only until a list has been shown, so returning to this view does not reload it.
        // The first request sends curindex at its default of 1 as the page.
        if(!hasloaded)
        {
        	ManagedTask task=new ManagedTask(activity,opm);
        	// On the first load the spinner fills the whole list area, because no list row exists
        	// yet.
        	task.setProgressContainer(blogListView);
        	CommandProcessor processor=new CommandProcessor();
        	processor.setStart(curindex);
        	processor.setLimit(listlen);
        	task.setTaskListener(processor);
        	opm.addOperationTask("LoadBlogListTask", task);
        }
	}

	/**
	 * With tasks still running, the first press only cancels them and a second press is needed to
	 * leave; once all tasks are finished it leaves at once.
	 */
	@Override
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else
		{
			if(previousView==null)
				activity.finish();
			else
			{
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}	
	}

	/**
	 * Set by whoever shows this view; null makes both back paths finish the activity.
	 */
	@Override
	public void setPreviousView(View previousView) {
		this.previousView=previousView;
	}	
}
