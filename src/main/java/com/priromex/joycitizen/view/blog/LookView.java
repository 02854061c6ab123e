/*
 * Shows pages of public Weibo posts under a top bar with a back button. onShow starts the first
 * load only until a list has been shown. Each load runs a CommandProcessor in a ManagedTask from
 * the shared TaskManager, which fetches get_public_blogs for a page worked out from a start offset
 * and listlen. On success onPostExecute rebuilds the ListView through setLoadedView. The list
 * begins with a refresh row that reloads from offset 0 and ends with a more row that loads from
 * curindex. Tapping a post's photo or body opens user or detail views, but only after the login
 * flag in config reads "true".
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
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

public class LookView extends XYLayout implements Returnable,AsyncLoadView{
	private int scx,scy;
	
	private View previousView;
	private Activity activity;
	
	private TaskManager opm=new TaskManager();
	
	private XYLayout lookblogList;
	private TextView title;
	private ListView mList;
	/**
	 * True while a list is attached; onShow loads only when this is false, so a failed load is
	 * retried on the next show.
	 */
	private boolean hasloaded;
	
	/**
	 * Running count of fetched entries. setLoadedView adds each page's size to it, and it is reset
	 * to 0 when a load from offset 0 succeeds.
	 */
	private int curindex;
	/**
	 * Page size sent as "count", and the divisor used to turn an offset into a page number.
	 */
	private int listlen=15;
	
	/**
	 * Each CommandProcessor replaces this in doInBackground, and setLoadedView reads whatever the
	 * latest run stored.
	 */
	private BlogInfoList blogs;
	
		public LookView(Activity activity) {
			super(activity);
			this.activity=activity;
			
			scx=GlobalData.getClientWidth();
			scy=GlobalData.getClientHeight();  
			
			buildView();
			
			setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable()); 
		}
		
	private void buildView(){
		XYLayout topview=new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		PropertyImageButton back=new PropertyImageButton(activity);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new backClick());
		
		title=new TextView(activity);
		title.setTextSize(24);
		title.setText("随便看看");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		LayoutParams lp=new LayoutParams(50, 30,5,10);
		topview.addView(back, lp);
		// The title is scx-110 wide at x=55, leaving 55 on each side. For scx=480 it spans 55 to
		// 425, clear of the 50-wide back button at x=5.
		lp=new LayoutParams(scx-110, 50,55,0);
		topview.addView(title, lp);
		lp= new LayoutParams(-1, 50, 0, 0);
		addView(topview, lp);
		
		lookblogList=new XYLayout(activity);
		// The list area fills the height left under the 50-high top bar.
		lp=new LayoutParams(-1, scy-50, 0, 50);
		addView(lookblogList,lp); 
		
		
	}
	
	/**
	 * The background is reapplied on every show, while the load runs only while hasloaded is
	 * false.
	 */
	public void onShow(){ 
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable()); 
		if(!hasloaded){    
			ManagedTask task = new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor();
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(lookblogList);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask", task);
		}
	}
	
	/**
	 * Drops any previous ListView and builds a new one holding only the page just fetched, framed
	 * by the refresh and more rows.
	 */
	private void setLoadedView(){
		if(this.blogs.getBlogInfolist()==null) return;
		if(mList!=null && hasloaded){
			lookblogList.removeView(mList);
			hasloaded=false;
		}
		mList=new ListView(activity);
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0)); 
		ListItemAdapter adapter = new ListItemAdapter(activity);
		
		XYLayout refreshview=new XYLayout(activity);
		
		TextView tvrefresh=new TextView(activity);
		tvrefresh.setText("刷新");
		tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvrefresh.setGravity(Gravity.CENTER);
		tvrefresh.setPadding(0, 10, 0, 5);
		LayoutParams lp=new LayoutParams(-1, -1, 0, 0);
		refreshview.addView(tvrefresh, lp);
		
		adapter.addView(refreshview, new RefreshClick());
		
		Iterator<BlogInfo> it=blogs.getBlogInfolist().iterator();
		while (it.hasNext()) {
			BlogInfo blogInfo = it.next();
			// Posts with a blank user id get no row, but curindex below still advances by the full
			// fetched count, including them.
			if(blogInfo.getUser().getId().trim().length()>0){
				BlogItem item=new BlogItem(activity,blogInfo);
				item.setPhotoClickListener(new PhotoClick(blogInfo));
				item.setBlogClickListener(new BlogClick(blogInfo));
				adapter.addView(item);
			}
		}
		
		// The more row is added only when the page returned at least one post.
		if(blogs.getBlogInfolist().size()>0){
			XYLayout moreview=new XYLayout(activity);
			TextView tvmore=new TextView(activity);
			tvmore.setText("更多");
			tvmore.setTextColor(Color.argb(255, 40, 10, 20));
			tvmore.setGravity(Gravity.CENTER);
			tvmore.setPadding(0, 10, 0, 5);
			lp=new LayoutParams(-1, -1, 0, 0);
			moreview.addView(tvmore, lp);
			adapter.addView(moreview, new MoreClick());
		}
		// Example: after the first page of 15, curindex is 15, so a more tap asks for start 15,
		// which is page 2.
		curindex+=blogs.getBlogInfolist().size();
		
		mList.setDividerHeight(0);  
		mList.setVerticalScrollBarEnabled(false);
		
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		
		lp=new LayoutParams(-1, -1, 0, 0);
		lookblogList.addView(mList, lp);
		hasloaded=true;
	}
	
	public void setPreviousView(View view){ 
		this.previousView=view;  
	}
	
	//返回按钮
	private class backClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			if(previousView==null){
				activity.finish();
			}
			else{
				((FrameContainer)activity).getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	/**
	 * Two steps: a press while tasks run only cancels them, and a later press navigates back.
	 */
	public void OnReturnClicked(){
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			if(previousView==null){
				activity.finish();
			}
			else{
				((FrameContainer)activity).getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	private class RefreshClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The tapped refresh row is the adapter's XYLayout and is reused as the progress
			// container for this load.
			XYLayout container=(XYLayout)v;
			ManagedTask task = new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor();
			// curindex is reset only once the refreshed page has loaded.
			processor.setStart(0);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadBlogListTask", task);
		}
	}
	
	private class MoreClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Starts from curindex, so each more tap asks for the page after the entries counted
			// so far.
			XYLayout container=(XYLayout)v;
			ManagedTask task = new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor();
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
	}
	
	private class PhotoClick implements OnClickListener{
		private BlogInfo bloginfo;
		public PhotoClick(BlogInfo bloginfo){
			this.bloginfo=bloginfo;
		}
		
		@Override
		public void onClick(View v) {
			// Opening a user needs the flag that a successful login writes; without it a toast is
			// shown and nothing else happens.
			if(!"true".equals(ConfigData.getInstance().getConfig("binduser_has_logedin"))){
				Toast.makeText(activity, "未登录用户不能执行此操作", Toast.LENGTH_LONG).show();
				return;
			}
			
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			boolean isbind=false;
			// The bound user's own posts open BindUserInfoView; any other author opens
			// UserOperationView.
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid())) isbind=true;
			if(isbind){
				BindUserInfoView uiView=new BindUserInfoView(activity,bloginfo.getUser(),true);
				uiView.setOtherUid(bloginfo.getUser().getId()); 
				uiView.setPreviousView(LookView.this); 
				((FrameContainer)activity).getMainFrame().showViewFromUI(uiView);
			}else{
				UserOperationView uiView=new UserOperationView(activity,bloginfo.getUser());
				uiView.setPreviousView(LookView.this); 
				((FrameContainer)activity).getMainFrame().showViewFromUI(uiView);
			}
		}
	}
	
	private class BlogClick implements OnClickListener{
		private BlogInfo bloginfo;
		public BlogClick(BlogInfo bloginfo){
			this.bloginfo=bloginfo;
		}
		
		@Override
		public void onClick(View v) {
			// Gated on the same login flag as PhotoClick; any running loads are cancelled before
			// the detail view opens.
			if(!"true".equals(ConfigData.getInstance().getConfig("binduser_has_logedin"))){
				Toast.makeText(activity, "未登录用户不能执行此操作", Toast.LENGTH_LONG).show();
				return;
			}
			if(!opm.isAllTasksFinished()){ 
				opm.cancelAllTasks();
			}
			 
			BlogDetailView blogView=new BlogDetailView(activity,bloginfo);
			blogView.setPreviousView(LookView.this);
			((FrameContainer)activity).getMainFrame().showViewFromUI(blogView);
		}
	}
	
	/**
	 * setStart and setLimit must be called before the task is registered, because doInBackground
	 * reads them.
	 */
	private class CommandProcessor implements TaskListener{
		private int start;
		private int limit;
		private boolean isCanceled,cmdcompleted;
		private WeiboRequest request; 
		
		public void setStart(int start) {
			this.start=start;
		}
		
		public void setLimit(int limit) {
			this.limit=limit;
		}
		
		@Override
		public void doInBackground() {
			// Skips the request if the task was cancelled before the background step began.
			if(isCanceled) return;
			
			WeiboCommand command = new WeiboCommand();
			command.setAction(WeiboCommand.get_public_blogs);
			// start is the running entry count, sent as the page of limit entries after those already shown
			command.addParameter("page", (start + limit - 1) / limit + 1);
			command.addParameter("count", limit);
			blogs=new BlogInfoList();
			request = new WeiboRequest();
			// cmdcompleted false makes onPostExecute show nothing at all, not even an error toast.
			cmdcompleted = request.sendCommand(command,blogs);
			// Author photos are fetched here, off the UI thread, before the list items are built.
			if(blogs.getBlogInfolist()!=null)
				blogs.getAllUsersPhoto();
		}

		@Override
		public void onPostExecute() {
			// A cancelled load leaves the current list and curindex untouched.
			if(isCanceled)return;
			if(blogs!=null && cmdcompleted){
				if(!blogs.isError()){
					// A first-page result restarts the count before the list is rebuilt.
					if(start==0 && blogs.getBlogInfolist()!=null)
						curindex=0;
					setLoadedView();
				}
				else{
					// Error code 3001 gets a fixed no-data toast. Other errors toast the server
					// prompt only when it is non-blank, and otherwise stay silent.
					if(blogs.getErrorInfo().getErrorCode()==3001){
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					}else if(blogs.getErrorInfo().getErrorPrompt()!=null && blogs.getErrorInfo().getErrorPrompt().trim().length()>0){
						Toast.makeText(activity, blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onCanceled() {
			// Along with the flag, this aborts the in-flight WeiboRequest when one has been
			// created.
			isCanceled=true;
			if (request != null) request.cancel(); 
		}
	}
}
