/*
 * Shows a paged list of posts fetched with the "favorites" action of a Weibo request, under a top
 * bar with a back button, a centred title and a home button. The constructor lays out a 50-high
 * top bar and a content area below it, and onShow starts the first load through the TaskManager
 * unless a list is already shown. Each load runs a CommandProcessor, which fills the shared blogs
 * field in the background and, on success, calls setLoadedView to rebuild the ListView with a
 * refresh row, the posts and a more row. curindex and hasloaded carry paging and load state
 * between these steps, and each click that leaves the screen cancels unfinished tasks first.
 */
package com.priromex.joycitizen.view.blog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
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

public class BlogListView extends XYLayout implements Returnable,AsyncLoadView {
	private AppInstance appInstance;
	private TextView title;
	private ListView mList = null;
	/**
	 * curindex counts the entries received so far; the next request asks for the page after them.
	 * Refresh resets it to 0.
	 */
	private int curindex = 0,type = 0;
	/**
	 * Written by CommandProcessor.doInBackground and read by onPostExecute and setLoadedView; it
	 * holds only the latest batch, so each new load replaces the previous result.
	 */
	private BlogInfoList blogs;
	private int scy,scx;
	/**
	 * True once setLoadedView has added a ListView; onShow starts a load only while it is false,
	 * so a first load that failed or was cancelled is retried the next time the view is shown, and
	 * setLoadedView uses it to remove the old list before adding a new one.
	 */
	private boolean hasloaded = false;
	private XYLayout blogListView;
	/**
	 * Runs every load task of this view.
	 */
	private TaskManager opm = new TaskManager();
	private String tid,bindUid,topictitle;
	/**
	 * Page size, sent as count on every request.
	 */
	private int listlen = 15;
	/**
	 * Target of the back button and of OnReturnClicked; when null they fall back to the home page
	 * or, without one, close the app.
	 */
	private View previousView;
	
	
	public BlogListView(AppInstance handler){
		super(handler);
		this.appInstance = handler;
		
		// Screen size is read once here; the sizes of the top bar and content area below are fixed
		// from it.
		scy = GlobalData.getClientHeight();
		scx = GlobalData.getClientWidth();

		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		
		buildTopView();
		buildView();
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setTid(String tid){
		this.tid = tid;
	}
	
	public void setBindUid(String uid){
		this.bindUid = uid;
	}
	
	public void setTopicTitle(String topictitle){
		this.topictitle = topictitle;
		// title already exists here because the constructor builds the top bar.
		title.setText(topictitle);
	}
	
	private void buildTopView(){
		XYLayout v = new XYLayout(appInstance);
		v.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));

		PropertyImageButton btnLeft = new PropertyImageButton(appInstance);

		btnLeft.setImage(R.drawable.back_high, R.drawable.back);
		btnLeft.setDefaultBackground();
		btnLeft.setOnClickListener(new BackClick());

		title = new TextView(appInstance);
		title.setTextSize(24);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		PropertyImageButton btnRight = new PropertyImageButton(appInstance);

		btnRight.setImage(R.drawable.home_high, R.drawable.home);
		btnRight.setDefaultBackground();
		btnRight.setOnClickListener(new HomeClick());

		// The parameters read as width, height, x, y: with scx 480 the title is 370 wide from x 55
		// and the home button sits at x 425, leaving 5 on each side.
		XYLayout.LayoutParams lpbtnleft = new XYLayout.LayoutParams(50, 30, 5, 10);
		v.addView(btnLeft,lpbtnleft);

		XYLayout.LayoutParams lpTitle = new XYLayout.LayoutParams(scx-110, 50, 55, 0);
		v.addView(title,lpTitle);

		XYLayout.LayoutParams lpbtnright = new XYLayout.LayoutParams(50, 30, scx-55, 10);
		v.addView(btnRight,lpbtnright);

		XYLayout.LayoutParams topviewlp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		addView(v,topviewlp);
	}
	
	private void buildView(){
		blogListView = new XYLayout(appInstance);
		
		// Placed at offset 50, below the top bar, and given the remaining scy-50 of height.
		XYLayout.LayoutParams modellp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, (scy-50), 0, 50);
		addView(blogListView,modellp);
		
		blogListView.setBackgroundColor(Color.argb(0, 0, 0, 0));
	}
	
	/**
	 * Opens the author's profile: BindUserInfoView when the author id equals the bound user id in
	 * GlobalData, otherwise UserOperationView, each with this list as the screen to return to.
	 */
	private class PhotoClick implements View.OnClickListener{
		private BlogInfo bloginfo;
		public PhotoClick(BlogInfo bli){
			bloginfo = bli;
		}
		
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			boolean isbind = false;
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid()))isbind = true;
			if(isbind){
				BindUserInfoView uiview = new BindUserInfoView(appInstance,bloginfo.getUser(),isbind);
				uiview.setOtherUid(bloginfo.getUser().getId());
				uiview.setPreviousView(BlogListView.this);
				appInstance.getMainFrame().showViewFromUI(uiview);
			}else{
				UserOperationView uiview = new UserOperationView(appInstance,bloginfo.getUser());
				uiview.setPreviousView(BlogListView.this);
				appInstance.getMainFrame().showViewFromUI(uiview);
			}
		}
	}
	
	/**
	 * Opens the post in BlogDetailView, which can return to this list.
	 */
	private class BlogClick implements View.OnClickListener{
		private BlogInfo bloginfo;
		public BlogClick(BlogInfo bli){
			bloginfo = bli;
		}
		
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			BlogDetailView blogView = new BlogDetailView(appInstance, bloginfo);
			blogView.setPreviousView(BlogListView.this);
			appInstance.getMainFrame().showViewFromUI(blogView);
		}
	}
	
	/**
	 * Rebuilds the list from the current batch only: the previous ListView is removed, and a new
	 * adapter gets a refresh row first, one BlogItem per post with a non-blank id, and a more row
	 * when the batch is not empty. If the batch's list is null nothing changes and hasloaded keeps
	 * its value.
	 */
	private void setLoadedView(){
		if(this.blogs.getBlogInfolist()!=null){
			if(mList!=null&&hasloaded){
				blogListView.removeView(mList);
				hasloaded = false;
			}
			mList = new ListView(appInstance);
			
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter ada = new ListItemAdapter(appInstance);
			
			
			XYLayout refreshview = new XYLayout(appInstance);
			TextView tvrefresh = new TextView(appInstance);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lpmorebtn = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			refreshview.addView(tvrefresh, lpmorebtn);
			
			ada.addView(refreshview, new RefreshClick());
			
			for(Iterator<BlogInfo> i = this.blogs.getBlogInfolist().iterator();i.hasNext();)
			{		BlogInfo blogInfo = i.next();
					// Posts whose id is blank after trimming get no row but are still counted into
					// curindex below.
					if(blogInfo.getId().trim().length()>0){
						BlogItem blogItem = new BlogItem(appInstance,blogInfo);
						blogItem.setPhotoClickListener(new PhotoClick(blogInfo));
						blogItem.setBlogClickListener(new BlogClick(blogInfo));
						
						ada.addView(blogItem);
					}
			}
			
			// An empty batch shows only the refresh row, so no more row is offered until a
			// refresh.
			if(this.blogs.getBlogInfolist().size()>0){
				XYLayout moreview = new XYLayout(appInstance);
				TextView tvmore = new TextView(appInstance);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				lpmorebtn = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
				moreview.addView(tvmore, lpmorebtn);
				
				ada.addView(moreview, new MoreClick());
			}
			
			// Counts the whole batch, skipped posts included: a first batch of 15 sets curindex to
			// 15, so the next more click asks for page 2.
			curindex += this.blogs.getBlogInfolist().size();
			
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(ada);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			
			XYLayout.LayoutParams lplist = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			blogListView.addView(mList, lplist);
			hasloaded = true;
		}
	}
	
	private class BackClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			// Without a previous view the home page is shown; with neither, the activity is
			// finished and the process exits.
			if(previousView==null){
				if(appInstance.getHomePage()==null){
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
	
	private class HomeClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
		}
		
	}
	
	/**
	 * Loads the batch after the curindex entries counted so far, using the clicked row as the
	 * progress container; the cast assumes that row is the XYLayout added to the adapter.
	 */
	private class MoreClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			XYLayout xyl = (XYLayout)v;
			ManagedTask mtask = new ManagedTask(appInstance,opm);
			
			CommandProcessor cmdp = new CommandProcessor();
			cmdp.setStart(curindex);
			cmdp.setLimit(listlen);
			
			mtask.setProgressContainer(xyl);
			mtask.setTaskListener(cmdp);
			
			opm.addOperationTask("MoreLoadBlogListTask", mtask);
		}
		
	}
	
	/**
	 * Requests the first page again; the old list stays on screen until the new batch arrives.
	 */
	private class RefreshClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			XYLayout xyl = (XYLayout)v;
			ManagedTask mtask = new ManagedTask(appInstance,opm);
			
			CommandProcessor cmdp = new CommandProcessor();
			// curindex is reset only once the refreshed batch has loaded.
			cmdp.setStart(0);
			cmdp.setLimit(listlen);
			
			mtask.setProgressContainer(xyl);
			mtask.setTaskListener(cmdp);
			
			opm.addOperationTask("RefreshLoadBlogListTask", mtask);
		}
		
	}
	
	/**
	 * Each instance runs one request: doInBackground fetches into the outer blogs field,
	 * onPostExecute shows the result or a message, and onCanceled stops it. start and limit must
	 * be set before the task runs.
	 */
	private class CommandProcessor implements TaskListener{
		  private int start;
		  private int limit;
		  private boolean isCanceled;
		  private WeiboRequest request;
		  private boolean cmdcompleted;
		  
		  public void setStart(int s){
		    start = s;
		  }
		  
		  public void setLimit(int l){
		    limit = l;
		  }
		  
		  @Override
		  public void doInBackground(){
		    if(!isCanceled){
		            WeiboCommand cmd = new WeiboCommand();
		            cmd.setAction("favorites");
		            
		            // start is the running entry count, sent as the page of limit entries after
		            // those already shown.
		            cmd.addParameter("page", (start + limit - 1) / limit + 1);
		            // With limit 15 the page above works out as: start 0 gives (0+14)/15+1 = 1,
		            // start 15 gives 2, start 30 gives 3, and a count that is not a multiple, such
		            // as 10, rounds up to page 2.
		            cmd.addParameter("count", limit);
		            
		            // A new list object per request, assigned to the shared field so that
		            // onPostExecute and setLoadedView read this batch.
		            blogs = new BlogInfoList();
		            request = new WeiboRequest();
		            
		            // cmdcompleted records whether sendCommand reported completion; onPostExecute
		            // shows nothing unless it is true.
		            cmdcompleted = request.sendCommand(cmd, blogs);
		            
		            // Author photos are fetched here, in the background step, only when posts were
		            // parsed.
		            if(blogs.getBlogInfolist()!=null)
		              blogs.getAllUsersPhoto();
		    }
		  }
		  
		  @Override
		  public void onPostExecute(){
		    // Nothing is shown after a cancel, a missing list or an incomplete command; errors
		    // other than 3001 are shown only when they carry a non-blank prompt.
		    if(!isCanceled&&blogs!=null&&cmdcompleted){
		      if(!blogs.isError()){
		          // A first-batch result restarts the count before the list is rebuilt.
		          if(start==0&&blogs.getBlogInfolist()!=null)
		            curindex = 0;
		          setLoadedView();
		      }else if(blogs.getErrorInfo().getErrorCode() == 3001){
		        //empty result
		        Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_SHORT).show();
		      }else if(blogs.getErrorInfo().getErrorPrompt()!=null
		          &&blogs.getErrorInfo().getErrorPrompt().trim().length()>0){
		          //show error detal reason to user
		          Toast.makeText(appInstance, blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
		      }
		      
		    }
		  }
		  
		  
		  @Override
		  public void onCanceled(){
		    // The flag stops doInBackground from sending if it has not yet run and stops
		    // onPostExecute from showing results; request is still null when the cancel comes
		    // before doInBackground created it.
		    isCanceled = true;
		    if(request!=null)
		        request.cancel();
		  }
		}
	
	@Override
	public void onShow() {
		// The background is reapplied on each show, so a change in GlobalData is picked up.
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		
		// Loads from curindex, which is 0 until a batch has been counted.
		if(!hasloaded){
			
			ManagedTask mtask = new ManagedTask(appInstance,opm);
			mtask.setProgressContainer(blogListView);
			
			BlogListView.CommandProcessor cmdp = new BlogListView.CommandProcessor();
			cmdp.setStart(curindex);
			cmdp.setLimit(listlen);
			
			mtask.setTaskListener(cmdp);
			
			opm.addOperationTask("LoadBlogListTask", mtask);
		}
	}

	@Override
	public void OnReturnClicked() {
		// While tasks run, a return press only cancels them and the user stays here; a second
		// press then leaves as the back button does.
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			if(previousView==null){
				if(appInstance.getHomePage()==null){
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

	@Override
	public void setPreviousView(View previousView) {
		this.previousView = previousView;
	}
}
