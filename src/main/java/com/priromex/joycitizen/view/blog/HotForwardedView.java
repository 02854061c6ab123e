/*
 * Shows a screen of daily hot reposted Weibo posts, fetched from statuses/hot/repost_daily one
 * page at a time below a title bar with a back button. onShow, the refresh row and the more row
 * each queue a ManagedTask on the shared TaskManager. That task's CommandProcessor fills the blogs
 * field in doInBackground, and on success its onPostExecute calls setLoadedView to replace the
 * list. curindex carries the running count of entries received and picks the next page. Pending
 * tasks are cancelled before leaving through back, a photo, a post or the return key.
 */
package com.priromex.joycitizen.view.blog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.ConfigData;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.BlogInfoList;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.BlogItem;

import java.util.Iterator;

public class HotForwardedView extends XYLayout implements Returnable, AsyncLoadView {
	private ListView mList;
	private XYLayout transformblogList; //热门转发
	private TextView title;
	/**
	 * Queues and cancels every load task of this view; each navigation handler asks it whether
	 * work is still pending before leaving.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Written by each CommandProcessor in doInBackground, then read by its onPostExecute and by
	 * setLoadedView, so it always holds the latest request's result.
	 */
	private BlogInfoList blogs;
	private View previousView;
	/**
	 * Running count of entries received since the last first-page load, including entries skipped
	 * for a blank id; MoreClick starts its request from it.
	 */
	private int curindex;
	/**
	 * Page size, sent as count on every request.
	 */
	private int listlen = 15;
	/**
	 * True once a list is on screen; it keeps onShow from loading again and tells setLoadedView
	 * there is an old list to remove.
	 */
	private boolean hasloaded;
	private AppInstance appInstance;
	private int scx;
	private int scy;
	
	public HotForwardedView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		// buildView sizes the title and the list area from these two values.
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		buildView();
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}
	
	private void buildView(){
		//top view
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));
		PropertyImageButton back = new PropertyImageButton(
				appInstance);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new backClick());
		title = new TextView(appInstance); 
		title.setTextSize(24f);
		title.setText("热门转发");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(50,30,5,10);
		topview.addView(back, lp);
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(scx - 110,50,55,0);
		topview.addView(title, lp1);	
		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,50,0,0);
		this.addView(topview, lp2);
		transformblogList = new XYLayout(appInstance);
		// The list area sits below the 50-high top bar and takes the rest of the client height.
		XYLayout.LayoutParams lp3 = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,scy - 50,0,50);
		this.addView(transformblogList, lp3);
	}

	/**
	 * Runs on each show: the background is reapplied every time, but a load is queued only while
	 * hasloaded is false, starting from curindex, which is 0 before any successful load and so
	 * requests page 1.
	 */
	public void onShow() {
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		if(!hasloaded){
			ManagedTask task = new ManagedTask(appInstance,opm);
			CommandProcessor cmd = new CommandProcessor();
			cmd.setStart(curindex);
			cmd.setLimit(listlen);
			task.setProgressContainer(transformblogList);
			task.setTaskListener(cmd);
			opm.addOperationTask("LoadBlogListTask", task);
		}
	}
	
	/**
	 * Cancels pending loads, then shows previousView, else the home page, else finishes the
	 * activity and exits the process.
	 */
	private class backClick implements View.OnClickListener{

		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			//返回操作
			if(previousView == null){
				if(appInstance.getHomePage() == null){
					appInstance.finish();
					System.exit(0);
				}else{
					appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
				}
			}else{
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	private class RefreshClick implements View.OnClickListener{
		public void onClick(View v) {
			// The clicked row itself is the XYLayout used as this task's progress container.
			XYLayout container = (XYLayout)v;
			//执行刷新，从开始位置重新加载
			ManagedTask task = new ManagedTask(appInstance, opm);
			CommandProcessor cmd = new CommandProcessor();
			// The reload begins at 0; curindex is reset only once that page loads, and the
			// increment in setLoadedView counts from there.
			cmd.setStart(0);
			cmd.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(cmd);
			opm.addOperationTask("RefreshLoadBlogListTask", task);
		}
		
	}
	private class MoreClick implements View.OnClickListener{
		public void onClick(View v) {
			XYLayout container = (XYLayout)v;
			//执行加载更多
			ManagedTask task = new ManagedTask(appInstance, opm);
			CommandProcessor cmd = new CommandProcessor();
			// curindex counts entries already received, so after one full page of 15 this asks for
			// page 2; the new page replaces the list rather than being appended.
			cmd.setStart(curindex);
			cmd.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(cmd);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
		
	}
	/**
	 * One instance per task: setStart and setLimit must be called before queueing, since
	 * doInBackground divides by limit to derive the page.
	 */
	private class CommandProcessor implements TaskListener{
		private WeiboRequest request;
		/**
		 * Return value of sendCommand; onPostExecute shows nothing when it is false.
		 */
		private boolean cmdcompleted;
		private boolean isCanceled;
		private int start;
		private int limit;
		
	    public void setStart(int start) {
			this.start = start;
		}
		public void setLimit(int limit) {
			this.limit = limit;
		}
		public void doInBackground() {
			if(!isCanceled){
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/hot/repost_daily");
				// start is the running entry count, sent as the page of limit entries after those already shown
				command.addParameter("page", (start + limit - 1) / limit + 1);
				command.addParameter("count", limit);
				blogs = new BlogInfoList();
				// Kept in a field so onCanceled can cancel a request that is still in progress.
				request = new WeiboRequest();
				cmdcompleted = request.sendCommand(command, blogs);
				
				// Photos are fetched only when the response held a list.
				if(blogs.getBlogInfolist() !=null){
					(blogs).getAllUsersPhoto();
				}
			}
		}
		public void onPostExecute() {
			// The cancel flag is checked again because a cancel can arrive after the request
			// finished; a failed or empty result leaves the current list in place.
			if(!isCanceled){
				if(blogs != null){
					if(cmdcompleted){
						if(!blogs.isError()){
							// A first-page result restarts the count before the list is rebuilt.
							if(start == 0 && blogs.getBlogInfolist() != null)
								curindex = 0;
							setLoadedView();
						}else{
							// Error 3001 gets a fixed toast; any other error shows its prompt only
							// when that prompt is not blank.
							if(blogs.getErrorInfo().getErrorCode() == 3001){
				    			Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_SHORT).show();
				    		}else{
				    			if(blogs.getErrorInfo().getErrorPrompt() != null && blogs.getErrorInfo().getErrorPrompt().trim().length() > 0)
				    				Toast.makeText(appInstance, blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				    		}
						}
					}
				}
			}
		}
		public void onCanceled() {
			isCanceled = true;
			if(request != null){
				request.cancel();
			}
		}
		
	}
	
	/**
	 * Rebuilds the whole list from blogs: a refresh row, one BlogItem per post, then a more row
	 * when the response had any entries; a null list leaves the screen unchanged. After a first
	 * load of 15 and one more load of 15, curindex goes 15 then 30 while only the second page is
	 * shown.
	 */
	private void setLoadedView(){
		if(blogs.getBlogInfolist() != null){
			if(mList!=null && hasloaded){
				transformblogList.removeView(mList);
				hasloaded = false;
			}
			mList = new ListView(appInstance);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter = new ListItemAdapter(appInstance);
			//刷新
			XYLayout refreshview = new XYLayout(appInstance);
			TextView tvrefresh = new TextView(appInstance);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,XYLayout.LayoutParams.FILL_PARENT,0,0);
			refreshview.addView(tvrefresh, lp);
			adapter.addView(refreshview,new RefreshClick());
			Iterator<BlogInfo> it = blogs.getBlogInfolist().iterator();
			while(it.hasNext()){
				BlogInfo blogInfo = it.next();
				// Posts with a blank id get no row but are still counted into curindex below.
				if(blogInfo.getId().trim().length() > 0){
					BlogItem bloginfoItem = new BlogItem(appInstance,blogInfo);
					bloginfoItem.setPhotoClickListener(new PhotoClick(blogInfo));
					bloginfoItem.setBlogClickListener(new BlogClick(blogInfo));
					adapter.addView(bloginfoItem);
				}
			}
			if(blogs.getBlogInfolist().size()>0){
				//更多
				XYLayout moreview = new XYLayout(appInstance);
				TextView tvmore = new TextView(appInstance);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,XYLayout.LayoutParams.FILL_PARENT,0,0);
				moreview.addView(tvmore, lp1);
				adapter.addView(moreview,new MoreClick());
			}
			curindex += blogs.getBlogInfolist().size();
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,XYLayout.LayoutParams.FILL_PARENT,0,0);
			transformblogList.addView(mList,lp1);
			hasloaded = true;
		}
	}
	private class PhotoClick implements View.OnClickListener{
		private BlogInfo bloginfo;
		
		public PhotoClick(BlogInfo bloginfo) {
			super();
			this.bloginfo = bloginfo;
		}

		public void onClick(View v) {
			// Opening a profile requires the stored config value to equal the literal true;
			// otherwise a toast is shown and nothing else happens.
			if(!"true".equals(ConfigData.getInstance().getConfig("binduser_has_logedin"))){
				Toast.makeText(appInstance, "未登录用户不能执行此操作", Toast.LENGTH_LONG).show();
				return;
			}
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			//跳转到用户信息界面
			boolean isbind = false;
			// An author matching the bound uid opens the bound user's own info view, while any
			// other author opens the operation view; both return here through setPreviousView.
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid())){
				isbind = true;
			}
			if(isbind){
				BindUserInfoView uiView = new BindUserInfoView(appInstance,bloginfo.getUser(),isbind);
				uiView.setOtherUid(bloginfo.getUser().getId());
				uiView.setPreviousView(HotForwardedView.this);
				appInstance.getMainFrame().showViewFromUI(uiView);
			}else{
				UserOperationView uiView = new UserOperationView(appInstance,bloginfo.getUser());
				uiView.setPreviousView(HotForwardedView.this);
				appInstance.getMainFrame().showViewFromUI(uiView);
			}
		}
		
	}
	
	private class BlogClick implements View.OnClickListener{
		private BlogInfo bloginfo;
		
		public BlogClick(BlogInfo bloginfo) {
			super();
			this.bloginfo = bloginfo;
		}

		public void onClick(View v) {
			if(!"true".equals(ConfigData.getInstance().getConfig("binduser_has_logedin"))){
				Toast.makeText(appInstance, "未登录用户不能执行此操作", Toast.LENGTH_LONG).show();
				return;
			}
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			//跳转到详细界面
			BlogDetailView blogView = new BlogDetailView(appInstance, bloginfo);
			blogView.setPreviousView(HotForwardedView.this);
			appInstance.getMainFrame().showViewFromUI(blogView);
		}
		
	}

	/**
	 * Unlike the back button, a return while loads are running only cancels them and stays here;
	 * the next return then navigates as backClick does.
	 */
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
			return;
		}
		if(previousView == null){
			if(appInstance.getHomePage() == null){
				appInstance.finish();
				System.exit(0);
			}else{
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			}
		}else{
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	public void setPreviousView(View view) {
		previousView = view;
	}

}
