/*
 * Shows the Sina user's friends timeline as a list between a top bar (refresh, screen name,
 * compose) and a five-item bottom bar. onShow starts a background load through the TaskManager
 * opm. CommandProcessor fetches one page into the shared blogs field and, on success,
 * setLoadedView rebuilds the ListView and advances curindex. Refresh controls reload page 1, while
 * the More row requests page curindex. Each click handler that opens another screen first cancels
 * unfinished tasks, then shows the new view through the FrameContainer activity with this view set
 * as its previous view.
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

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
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
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.BlogItem;

/**
 * onShow can run many times, but the constructor builds the layout only once, so onShow only
 * refreshes the background and title and may start a load.
 */
public class BindUserFirstPageView extends XYLayout implements Returnable, AsyncLoadView {

	/**
	 * hasloaded becomes true once a ListView has been added, so later onShow calls skip the
	 * automatic load; willexit is only ever cleared, by onShow and by ExitChecker.
	 */
	private boolean willexit,hasloaded;
	private Activity activity;
	private int scx,scy,mdeltax,mdeltay;
	private TextView title;
	private XYLayout oneselfblogList;
	/**
	 * Every load task started here is registered with this manager, which the back and navigation
	 * handlers check and cancel.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * CommandProcessor.doInBackground writes this field and onPostExecute and setLoadedView read
	 * it; each request replaces it with a new list.
	 */
	private BlogInfoList blogs;
	private ListView mList;
	/**
	 * curindex is the page sent by the next More request; listlen is the count sent with every
	 * request.
	 */
	private int curindex=1,listlen=15;
	private View previousView;
	public BindUserFirstPageView(Activity activity) {
		super(activity);
		this.activity=activity;
	    scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		// With a 320 by 480 client these are 80 and 185, which buildBottomBar turns back into
		// full-width and bottom-edge coordinates.
		mdeltax=scx-240;
		mdeltay=scy-295;
		buildView();
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}
	private void buildView(){
		XYLayout topview=new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		LayoutParams lp;
		PropertyImageButton refreshbtn=new PropertyImageButton(activity);
		refreshbtn.setImage(R.drawable.refresh,R.drawable.refresh);
		refreshbtn.setOnClickListener(new TopRefreshClick());
		title=new TextView(activity);
		title.setTextSize(24);
		if (GlobalData.getInstance().getSinaUserInfo()!=null) {
		String strnickname=GlobalData.getInstance().getSinaUserInfo().getScreen_name();
		  title.setText(strnickname);
		}
		
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		PropertyImageButton edit=new PropertyImageButton(activity);
		edit.setImage(R.drawable.edit_blog, R.drawable.edit_blog);
		edit.setOnClickListener(new editClick());
		// The arguments read as width, height, x and y: the title spans x 55 to scx-55, between
		// the 50-wide buttons at 5 and scx-55.
		lp=new LayoutParams(50,30,5,10);
		topview.addView(refreshbtn,lp);
		lp=new LayoutParams(scx-110,50,55,0);
		topview.addView(title,lp);
		lp=new LayoutParams(50,30,scx-55,10);
		topview.addView(edit,lp);
		// The top bar is 50 high, so the list area starts at y 50 with height scy-105 and ends at
		// scy-55, where the bottom bar begins.
		lp=new LayoutParams(-1,50,0,0);
		addView(topview,lp);
		oneselfblogList=new XYLayout(activity);
		lp=new LayoutParams(-1,scy-105,0,50);
		addView(oneselfblogList,lp);
		buildBottomBar();
	}
	private void buildBottomBar(){
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);
		int textcolor=Color.argb(255, 200, 200, 200);
		int htextcolor=Color.argb(255, 20, 20, 20);
		// Home takes its images from NotifyChecker and is the only item added with true.
		bottomBar.addItem("首页",NotifyChecker.getInstance(activity).getHomeImage(),NotifyChecker.getInstance(activity).getHomeImageHigh(),textcolor,htextcolor,true,new BottomItemClick("首页"));
		bottomBar.addItem("消息", R.drawable.message, R.drawable.message_hight, textcolor, htextcolor, false, new BottomItemClick("消息"));
		bottomBar.addItem("我的资料", R.drawable.info_unselected, R.drawable.info_selected, textcolor, htextcolor, false, new BottomItemClick("我的资料"));
		bottomBar.addItem("搜索", R.drawable.search, R.drawable.search_high, textcolor, htextcolor, false, new BottomItemClick("搜索"));
		bottomBar.addItem("更多", R.drawable.more, R.drawable.more_high, textcolor, htextcolor, false, new BottomItemClick("更多"));
		// Width is scx and top is scy-55; for a 480-high client mdeltay is 185, so the 55-high bar
		// sits at 425 and reaches the bottom edge.
		LayoutParams lp=new LayoutParams(mdeltax+240,55,0,mdeltay+240);
		addView(bottomBar,lp);
	}
	public void onShow() {
		willexit=false;
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		if (GlobalData.getInstance().getSinaUserInfo()!=null) {
		String strnickname=GlobalData.getInstance().getSinaUserInfo().getScreen_name();
		  title.setText(strnickname);
		}
		// Only the first show, or a show before any successful load, fetches automatically;
		// otherwise the existing list is kept until the user refreshes.
		if (!hasloaded) {
		ManagedTask task=new ManagedTask(activity,opm);
		CommandProcessor processor=new CommandProcessor();
		// The page is reset to 1, so a previous More position is dropped.
		curindex=1;
		processor.setStart(curindex);
		processor.setLimit(listlen);
		task.setProgressContainer(oneselfblogList);
		task.setTaskListener(processor);
		opm.addOperationTask("LoadBlogListTask", task);
		}
	}
	private void setLoadedView(){
		// If the request produced no list, nothing changes and the old ListView stays on screen.
		if (blogs.getBlogInfolist()!=null) {
			// The old list is removed before a new one is added, so the container holds one
			// ListView at a time.
			if (mList!=null&&hasloaded) {
				oneselfblogList.removeView(mList);
				hasloaded=false;
			}
			mList=new ListView(activity);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter=new ListItemAdapter(activity);
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			XYLayout refreshview =new XYLayout(activity);
			TextView tvrefresh=new TextView(activity);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);
			LayoutParams lp=new LayoutParams(-1,-1,0,0);
			refreshview.addView(tvrefresh,lp);
			// The refresh row is always the adapter's first entry, even when no blog entries
			// follow.
			adapter.addView(refreshview,new RefreshClick());
			for(BlogInfo blogInfo:blogs.getBlogInfolist()){
				// Entries with a blank id get no row.
				if (blogInfo.getId().trim().length()>0) {
				BlogItem item =new BlogItem(activity,blogInfo);
				item.setPhotoClickListener(new PhotoClick(blogInfo));
				item.setBlogClickListener(new BlogClick(blogInfo));
				adapter.addView(item);
				}
			}
			// The More row depends on the raw list size, so it still appears when every entry was
			// skipped for a blank id.
			if (blogs.getBlogInfolist().size()>0) {
				XYLayout moreview =new XYLayout(activity);
				TextView tvmore=new TextView(activity);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				lp=new LayoutParams(-1,-1,0,0);
				moreview.addView(tvmore,lp);
				adapter.addView(moreview,new MoreClick());
			}
			// Every successful load moves the page forward by one, so More asks for the next page.
			// Starting from onShow or Refresh (1) the first More requests page 2.
			curindex++;
		    mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			lp=new LayoutParams(-1,-1,0,0);
			oneselfblogList.addView(mList,lp);
			hasloaded=true;
		}
	}

	/**
	 * While a load runs, back only cancels it; a later back either finishes the activity, when no
	 * previous view was set, or returns to that view.
	 */
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			if(previousView==null)
			  activity.finish();	
			else{
			      FrameContainer frameContainer=(FrameContainer)activity;
			      frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	public void setPreviousView(View view) {
		this.previousView = view;
	}
	private class TopRefreshClick implements OnClickListener{
		public void onClick(View v) {
			ManagedTask task=new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor();
			// Like the refresh row, this starts again from page 1 (with listlen entries), so the
			// success path leaves curindex at 2 for More.
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(oneselfblogList);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask", task);
			
		}
	}
	private class editClick implements OnClickListener{

		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			// Tasks are cancelled first so a late result cannot rebuild this list while the
			// compose view is showing.
			SendBlogView sendBlogView=new SendBlogView(activity,null);
			sendBlogView.setPreviousView(BindUserFirstPageView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(sendBlogView);
			
		}
		
	}
	/**
	 * Clears willexit after about three seconds; an interrupt only ends the wait early and the
	 * flag is still cleared.
	 */
	private class ExitChecker extends Thread {
		public void run() {
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				
			}
			willexit = false;
		}
	}
	private class BottomItemClick implements OnBottomBarItemClickListener{
		private String item;
		public BottomItemClick(String item) {
			this.item=item;
		}
		/**
		 * The handler matches on the label it was built with, so these strings must equal those
		 * passed to addItem in buildBottomBar.
		 */
		public void onClick(View v) {
			// Home is the screen already shown, so its click does nothing.
			if (item.equals("首页")) {
			}
			if (item.equals("消息")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				MessageView messageView=new MessageView(activity);
				messageView.setPreviousView(BindUserFirstPageView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(messageView);
			}
			if (item.equals("我的资料")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				// The profile opens for the Sina user info held in GlobalData, not for a user from
				// the list.
				BindUserInfoView uiView=new BindUserInfoView(activity, GlobalData.getInstance().getSinaUserInfo(), true);
				uiView.setPreviousView(BindUserFirstPageView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
			if (item.equals("搜索")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				SearchView searchView=new SearchView(activity);
				searchView.setPreviousView(BindUserFirstPageView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(searchView);
			}
			if (item.equals("更多")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				MoreButtonView moreButtonView=new MoreButtonView(activity);
				moreButtonView.setPreviousView(BindUserFirstPageView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(moreButtonView);
			}
			
		}}
	
	private class CommandProcessor implements TaskListener {
		private boolean isCanceled;
		private int start,limit;
		private WeiboRequest request;
		private boolean cmdcompleted;
		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		/**
		 * Builds a friends_timeline command with page start and count limit and fills a new blogs
		 * list, then loads user photos only when a list came back.
		 */
		public void doInBackground() {
			if (!isCanceled) {
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/friends_timeline");
				command.addParameter("page", start);
				command.addParameter("count", limit);
				blogs = new BlogInfoList();
				request = new WeiboRequest();
				// The returned flag gates onPostExecute: without it, no list is shown and no error
				// toast appears.
				cmdcompleted=request.sendCommand(command, blogs);
				if (blogs.getBlogInfolist()!=null) {
					blogs.getAllUsersPhoto();
				}
			}
		}
		/**
		 * Runs only if not cancelled and the command completed; success rebuilds the list, errors
		 * show a toast.
		 */
		public void onPostExecute() {
			if (!isCanceled) {
				if (blogs !=null&&cmdcompleted) {
				if (!blogs.isError()) {
					setLoadedView();
				} else {
					// Error code 3001 gets a fixed message; other errors are shown only when the
					// server prompt is non-blank, otherwise they pass silently.
					if (blogs.getErrorInfo().getErrorCode() == 3001) {
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					} else if (blogs.getErrorInfo().getErrorPrompt() != null
							&& blogs.getErrorInfo().getErrorPrompt().trim().length() > 0) {
						Toast.makeText(activity,
								blogs.getErrorInfo().getErrorPrompt(),
								Toast.LENGTH_SHORT).show();
					}
				}
				
				}
				
			}
		}

		/**
		 * The flag is checked both before the request is sent and before the UI is touched, so
		 * cancelling at either stage stops the update.
		 */
		public void onCanceled() {
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}

	}
	private class RefreshClick implements OnClickListener{
		public void onClick(View v) {
			// The clicked view is the refresh row added in setLoadedView, so its own row shows the
			// progress.
			XYLayout container = (XYLayout) v;
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();
			// Pages start at 1, as in onShow: after this load succeeds curindex is 2, the next page.
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadBlogListTask", task);
		}
	}

	private class MoreClick implements OnClickListener{

		/**
		 * The page curindex is requested without reset, and setLoadedView rebuilds from the new
		 * blogs alone, so More replaces the list with the next page instead of appending.
		 */
		public void onClick(View v) {
			XYLayout container = (XYLayout) v;
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
	}
	private class PhotoClick implements OnClickListener{
		private BlogInfo bloginfo;
		public PhotoClick(BlogInfo bloginfo) {
			this.bloginfo=bloginfo;
		}
		
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}	
			boolean isbind=false;
			// A post by the user whose id matches GlobalData's bind uid opens the BindUserInfoView
			// profile; posts by anyone else open UserOperationView.
			if (bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid())) 
				isbind=true;
			if(isbind){
				BindUserInfoView uiView=new BindUserInfoView(activity, bloginfo.getUser(), true);
				uiView.setOtherUid(bloginfo.getUser().getId());
				uiView.setPreviousView(BindUserFirstPageView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
			else {
				UserOperationView uiView=new UserOperationView(activity,bloginfo.getUser());
				uiView.setPreviousView(BindUserFirstPageView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
		}
		
	}
	private class BlogClick implements OnClickListener{
		private BlogInfo bloginfo;
		
		public BlogClick(BlogInfo bloginfo) {
			this.bloginfo=bloginfo;
		}

		/**
		 * Opens the detail view for the BlogInfo captured when this row was built in
		 * setLoadedView.
		 */
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			BlogDetailView blogView=new BlogDetailView(activity, bloginfo);
			blogView.setPreviousView(BindUserFirstPageView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(blogView);
			
		}
	}
}
