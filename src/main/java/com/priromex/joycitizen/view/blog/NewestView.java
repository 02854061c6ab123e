/*
 * Shows a paged list of public microblog posts under a header with a back button, fetching each
 * page through a task queued on the TaskManager opm. onShow, the 更多 row and the 刷新 row each queue
 * a ManagedTask whose CommandProcessor fills the shared blogs field in doInBackground and then, in
 * onPostExecute, rebuilds the list through setLoadedView or shows an error toast. curindex counts
 * the entries received so far and sets which page the next 更多 request asks for. hasloaded stops
 * onShow from loading again once a list is attached. Tapping a post or an author photo opens
 * another view only when the stored login flag is "true".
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

public class NewestView extends XYLayout implements Returnable, AsyncLoadView {
	/**
	 * Client width and height, read once in the constructor and used to size the title and the
	 * list area.
	 */
	private int scx;
	private int scy;
	/**
	 * Holds every load task queued here; the back button, return and the tap handlers check and
	 * cancel through it.
	 */
	private TaskManager opm = new TaskManager();
	private View previousView;
	private AppInstance appInstance;
	private TextView title;
	private ListView mList;
	/**
	 * The latest fetched page. Each task's doInBackground replaces it with a new BlogInfoList, and
	 * that task's onPostExecute and setLoadedView read it.
	 */
	private BlogInfoList blogs;
	private XYLayout oneselfblogList;
	/**
	 * Becomes true only when a ListView is attached. A first load that fails or returns no list
	 * leaves it false, so the next onShow tries again.
	 */
	private boolean hasloaded;
	/**
	 * Page size, sent as count and used as the divisor when the page number is worked out.
	 */
	private int listlen = 15;
	/**
	 * Running total of entries received since the last first-page load. For example, after a first
	 * page of 15 it is 15, and a 更多 tap then sends page (15 + 14) / 15 + 1 = 2.
	 */
	private int curindex;

	
	/**
	 * The sizes are read before buildView because the header and list area are sized from them.
	 */
	public NewestView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		buildView();
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}
	
	/**
	 * Builds only the fixed frame: a 50-high header and an empty container below it. The ListView
	 * is attached later by setLoadedView.
	 */
	private void buildView() {
		
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));
		
		PropertyImageButton back = new PropertyImageButton(appInstance);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new backClick());
		
		title = new TextView(appInstance);
		title.setTextSize(24);
		title.setText("滚动报道");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		LayoutParams lp = new LayoutParams(50, 30, 5, 10);
		topview.addView(back, lp);
		lp = new LayoutParams(scx - 110, 50, 55, 0);
		topview.addView(title, lp);
		lp = new LayoutParams(-1, 50, 0, 0);
		addView(topview, lp);
	
		// Holds the ListView once loaded, and serves as the progress container for the first load.
		oneselfblogList = new XYLayout(appInstance);
		lp = new LayoutParams(-1, scy - 50, 0, 50);
		addView(oneselfblogList, lp);
		
	}
	
	public void onShow(){
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());	
		if(!hasloaded){
			ManagedTask task = new ManagedTask(appInstance,opm);
			CommandProcessor processor = new CommandProcessor();
			// Zero start makes the first request ask for page 1.
			curindex = 0;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(oneselfblogList);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask", task);
		}
	}	
	
	/**
	 * One instance per task. start and limit must be set before the task is queued. cmdcompleted
	 * keeps the send result, and isCanceled is checked in both phases.
	 */
	private class CommandProcessor implements TaskListener {

		private WeiboRequest request;
		private int start;
		private int limit;
		private boolean cmdcompleted;
		private boolean isCanceled;

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}
		
		@Override
		public void doInBackground() {
			// A task cancelled before it runs skips the network call entirely.
			if (isCanceled) return;
			WeiboCommand c = new WeiboCommand();
			c.setAction(WeiboCommand.get_public_blogs);
			// start is the running entry count, sent as the page of limit entries after those already shown
			c.addParameter("page", (start + limit - 1) / limit + 1);
			c.addParameter("count", limit);

			blogs = new BlogInfoList();
			request = new WeiboRequest();
			// A false result makes onPostExecute drop the page without touching the list.
			cmdcompleted = request.sendCommand(c,blogs);
			// Author photos are fetched here in the background, and only when a list came back.
			if(blogs.getBlogInfolist()!=null)
				blogs.getAllUsersPhoto();
		}

		@Override
		public void onPostExecute() {
			// Cancelled, missing or unsent results are dropped without any message.
			if (isCanceled || blogs == null || !cmdcompleted) return;
			if(blogs.isError() == false){
				// A first-page result restarts the count before the list is rebuilt.
				if (start == 0 && blogs.getBlogInfolist() != null)
					curindex = 0;
				setLoadedView();
			}
			else{
				// Error code 3001 gets a fixed toast. Any other error shows the server's prompt
				// only if it is non-blank, and otherwise nothing is shown.
				if( blogs.getErrorInfo().getErrorCode()==3001)
					Toast.makeText(appInstance,"暂无数据", Toast.LENGTH_SHORT).show();
				else if(blogs.getErrorInfo().getErrorPrompt()!=null && blogs.getErrorInfo().getErrorPrompt().trim().length()>0){
					Toast.makeText(appInstance,blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();				
				}
			}
		}

		@Override
		public void onCanceled() {
			// request is null until doInBackground creates it, so cancelling before then only sets
			// the flag.
			isCanceled = true;
			if (request != null)
				request.cancel();
		}
		
	}
	
	/**
	 * Rebuilds the list from scratch, so it shows only the latest page. The order is a 刷新 row, one
	 * BlogItem per post, then a 更多 row if the page had any entries. A null list leaves the current
	 * ListView in place.
	 */
	private void setLoadedView() {
		if(blogs.getBlogInfolist()!=null){
		if(mList != null && hasloaded==true){
			oneselfblogList.removeView(mList);
			hasloaded = false;
		}
		mList = new ListView(appInstance);
		// A transparent cache hint keeps the ListView from filling its background with a solid
		// colour while scrolling.
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mList.setDividerHeight(0); 
		mList.setVerticalScrollBarEnabled(false);
		ListItemAdapter adapter = new ListItemAdapter(appInstance);
		XYLayout refreshview = new XYLayout(appInstance);
		TextView tvrefresh = new TextView(appInstance);
		tvrefresh.setText("刷新");
		tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvrefresh.setGravity(Gravity.CENTER);
		tvrefresh.setPadding(0, 10, 0, 5);
		LayoutParams lp = new LayoutParams(-1, -1, 0, 0);
		refreshview.addView(tvrefresh, lp);
		adapter.addView(refreshview, new RefreshClick());
		
		for(BlogInfo blogInfo:blogs.getBlogInfolist()){
			// Entries with a blank id are skipped here but still counted when curindex advances
			// below.
			if (blogInfo.getId().trim().length() > 0) {
				BlogItem item = new BlogItem(appInstance, blogInfo);
				item.setPhotoClickListener(new PhotoClick(blogInfo));
				item.setBlogClickListener(new BlogClick(blogInfo));
				adapter.addView(item);
			} 
		}
		if (blogs.getBlogInfolist().size() > 0) {
			XYLayout moreview = new XYLayout(appInstance);
			TextView tvmore = new TextView(appInstance);
			tvmore.setText("更多");
			tvmore.setTextColor(Color.argb(255, 40, 10, 20));
			tvmore.setGravity(Gravity.CENTER);
			tvmore.setPadding(0, 10, 0, 5);
			lp = new LayoutParams(-1, -1, 0, 0);
			moreview.addView(tvmore, lp);
			adapter.addView(moreview, new MoreClick());
		}
		// For example, curindex 15 plus a second page of 15 gives 30, so the next 更多 asks for page
		// 3.
		curindex = curindex + blogs.getBlogInfolist().size();
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		lp = new LayoutParams(-1, -1, 0, 0);
		oneselfblogList.addView(mList, lp);
		hasloaded = true;
		}
		
	}
	
	/**
	 * Queues the page after curindex and shows progress in the clicked view, cast to XYLayout.
	 */
	private class MoreClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			XYLayout container = ((XYLayout)v);
			ManagedTask task = new ManagedTask(appInstance,opm);
			CommandProcessor processor = new CommandProcessor();
			processor.setStart(curindex);
			processor.setLimit(listlen);
			// The progress container is the tapped row rather than the whole list area.
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
		
	}
	/**
	 * Reloads page 1 through the same path as the first load, with progress shown in the tapped
	 * row.
	 */
	private class RefreshClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			XYLayout container = ((XYLayout)v);
			ManagedTask task = new ManagedTask(appInstance,opm);
			CommandProcessor processor = new CommandProcessor();
			// The index is reset only once the refreshed page has loaded, not when a refresh fails.
			processor.setStart(0);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadBlogListTask", task);
		}
		
	}
	
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else if (previousView == null) {
			if (appInstance.getHomePage() == null) {
				appInstance.finish();
				System.exit(0);
			} else {
				appInstance.getMainFrame().showViewFromUI(
						appInstance.getHomePage());
			}
		} else {
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	
	/**
	 * Unlike OnReturnClicked, this cancels pending tasks and navigates in the same tap.
	 */
	private class backClick implements OnClickListener{

		@Override
		public void onClick(View v) {
	
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();

			if (previousView == null) {
				if (appInstance.getHomePage() == null) {
					appInstance.finish();
					System.exit(0);
				} else {
					appInstance.getMainFrame().showViewFromUI(
							appInstance.getHomePage());
				}
			} else {
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	private class BlogClick implements OnClickListener{
		private BlogInfo bloginfo;
		public BlogClick(BlogInfo bloginfo){
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {
			// The config value must be exactly "true"; a missing or different value shows a long
			// toast instead.
			final String LOG_IN_VALUE = ConfigData.getInstance().getConfig("binduser_has_logedin");
			if (LOG_IN_VALUE == null || !LOG_IN_VALUE.equals("true")) {
				Toast.makeText(appInstance, "未登录用户不能执行此操作", Toast.LENGTH_LONG).show();
			} else {
				// Cancelled tasks return early in onPostExecute, so a late page cannot rebuild
				// this list after the user has left.
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				BlogDetailView blogView = new BlogDetailView(appInstance,bloginfo);
				blogView.setPreviousView(NewestView.this);
				appInstance.getMainFrame().showViewFromUI(blogView);
			}
		}
		
	}
	
	private class PhotoClick implements OnClickListener {
		private BlogInfo bloginfo;

		public PhotoClick(BlogInfo bloginfo) {
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {
			final String LOG_IN_VALUE = ConfigData.getInstance().getConfig("binduser_has_logedin");
			if (LOG_IN_VALUE == null || !LOG_IN_VALUE.equals("true")) {
				Toast.makeText(appInstance, "未登录用户不能执行此操作", Toast.LENGTH_LONG).show();
			} else {
				if (!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				// Matches the post's author id against the bound uid in GlobalData. The user's own
				// posts open BindUserInfoView with the true flag and the uid set; anyone else's
				// open UserOperationView.
				boolean isbind = false;
				if (bloginfo.getUser().getId().equals(
						GlobalData.getInstance().getBindUid())) {
					isbind = true;
				}
				if (isbind) {
					BindUserInfoView uiView = new BindUserInfoView(appInstance,
							bloginfo.getUser(), true);
					uiView.setOtherUid(bloginfo.getUser().getId());
					uiView.setPreviousView(NewestView.this);
					appInstance.getMainFrame().showViewFromUI(uiView);
				} else {
					UserOperationView uiView = new UserOperationView(
							appInstance, bloginfo.getUser());
					uiView.setPreviousView(NewestView.this);
					appInstance.getMainFrame().showViewFromUI(uiView);
				}
			}
		}
		
	}
	

}
