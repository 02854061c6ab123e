/*
 * Shows the blog posts of one topic in a list fetched from the Weibo "trends/statuses" action,
 * with a button to post to the topic and a button to follow or unfollow it. The constructor builds
 * a top bar and a bottom bar; onShow then queues a background CommandProcessor task while no list
 * exists, and that task's onPostExecute rebuilds the list through setLoadedView. All tasks share
 * the TaskManager opm, so navigation handlers can cancel whatever is running. The blogs field
 * carries each fetched page from the background step to the UI step, and curindex counts loaded
 * entries to pick the next page. Callers must set the topic title, and the topic id and follow
 * state if known, before the view is shown, because the requests send them.
 */
package com.priromex.joycitizen.view.blog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.BlogInfoList;
import com.priromex.joycitizen.common.sinaapi.JsonResult;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.BlogItem;

import java.util.List;

/**
 * 
 * TopicBlogListView, 话题微博列表界面.
 *          
 */
public class TopicBlogListView  extends XYLayout implements Returnable, AsyncLoadView{

	private ImageView ivChangeFavor, ivAddBlog;
	private AppInstance appInstance;
	/**
	 * Every load, follow and unfollow task goes through this one manager, so the return, back,
	 * home, blog and photo handlers can cancel any task in flight.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * Replaced by each load's background step and read by setLoadedView; it holds only the most
	 * recent page, not everything shown so far.
	 */
	private BlogInfoList blogs;   //微博内容列表
	private ListView mList;
	/**
	 * listlen is the page size sent as count; curindex is the number of entries returned since the
	 * last first-page result and seeds the start of the next page.
	 */
	private int type, listlen=15, curindex, scx, scy;
	private String tid, fid, bindUid, topictitle;
	/**
	 * hasloaded is true while a ListView sits in blogListView, and onShow loads only when it is
	 * false. isFavorSet stays false until setIsFavor runs; until then the follow button always
	 * sends a follow.
	 */
	private boolean hasloaded, isFavorSet;
	private TextView title;
	private boolean curFavored;  //暂存是否已经收藏
	private View previousView;
	private XYLayout blogListView;   //微博列表显示视图

	public void setType(int t){
		type=t;
	}
	
	public void setTid(String t){
		tid=t;
	}
	
	public void setFid(String f){
		fid=f;
	}
	
	public void setBindUid(String uid){
		bindUid=uid;
	}
	
	/**
	 * Also the trend_name that the list and follow requests send, so it must be set before onShow
	 * queues the first load.
	 */
	public void setTopicTitle(String ttitle) {
		topictitle = ttitle;
		title.setText("#" + ttitle + "#");
	}	
	
	public void setIsFavor(boolean isfav){
		curFavored=isfav;
		isFavorSet=true;
	}
	
	public TopicBlogListView(AppInstance a) {
		super(a);
		appInstance=a;

		// The screen size is read once here, and every absolute position below is computed from
		// it.
		scy=GlobalData.getClientHeight();
		scx=GlobalData.getClientWidth();
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());

		buildTopView();
		buildView();
    }
	
	/**
	 * 
	 * 建立顶部视图
	 *
	 */
	private void buildTopView() {
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));

		PropertyImageButton back = new PropertyImageButton(appInstance);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new BackClick());

		title = new TextView(appInstance);
		title.setTextSize(24);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);

		PropertyImageButton home = new PropertyImageButton(appInstance);
		home.setImage(R.drawable.home_high, R.drawable.home);
		home.setOnClickListener(new HomeClick());

		// The arguments read as width, height, x, y; with scx 480, the title spans x 55 to 425 and
		// the home button spans 425 to 475, mirroring the back button's 5-pixel margin.
		XYLayout.LayoutParams lp = new LayoutParams(50, 30, 5, 10);
		topview.addView(back, lp);
		lp = new LayoutParams(scx-110, 50, 55, 0);
		topview.addView(title, lp);
		lp = new LayoutParams(50, 30, scx-55, 10);
		topview.addView(home, lp);

		lp = new LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		addView(topview, lp);
	}	
	
	/**
	 * 
	 * 建立子视图
	 * 
	 */
	private void buildView(){
		blogListView = new XYLayout(appInstance);
		// Starts below the 50-pixel top bar and ends where the 55-pixel bottom bar begins: with
		// scy 800, the list covers y 50 to 745 and the bar covers 745 to 800.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, scy-105, 0, 50);
		addView(blogListView, lp);		
		blogListView.setBackgroundColor(Color.argb(0, 0, 0, 0));

		LinearLayout buttomview = new LinearLayout(appInstance);
		lp = new LayoutParams(LayoutParams.FILL_PARENT, 55, 0,scy-55);
		addView(buttomview, lp);		
		buttomview.setGravity(Gravity.CENTER);
		buttomview.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(255, 45, 45, 45), Color.argb(255, 20, 20, 20), 
				Color.argb(255, 0, 0, 0),  Color.argb(255, 0, 0, 0), (float) 0.5));

		ivAddBlog = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(40, 40);
		buttomview.addView(ivAddBlog, lllp);
		ivAddBlog.setScaleType(ScaleType.FIT_XY);
		ivAddBlog.setImageResource(R.drawable.comment);
		ivAddBlog.setBackgroundColor(Color.argb(0, 0, 0, 0));
		ivAddBlog.setOnClickListener(new AddBlogClick());

		// A 60-pixel spacer keeps the post and follow icons apart in the centred bottom bar.
		View padding = new View(appInstance);
		lllp = new LinearLayout.LayoutParams(60, LayoutParams.FILL_PARENT);
		buttomview.addView(padding, lllp);

		ivChangeFavor = new ImageView(appInstance);
		lllp = new LinearLayout.LayoutParams(40, 40);
		buttomview.addView(ivChangeFavor, lllp);
		ivChangeFavor.setScaleType(ScaleType.FIT_XY);
		ivChangeFavor.setImageResource(R.drawable.favor);
		ivChangeFavor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		ivChangeFavor.setOnClickListener(new ChangeFavorClick());
	}
	
	/**
	 * 
	 * 根据加载结果重建微博列表视图.
	 * 
     */
    private void setLoadedView(){
    	// A request that produced no list leaves the list already on screen in place.
    	if(blogs.getBlogInfolist()==null){
    		return;
    	}
    		
        // The old ListView is dropped, so each load shows only the page just fetched.
        if(mList!=null&&hasloaded){
            blogListView.removeView(mList);
            hasloaded=false;
        }
		mList= new ListView(appInstance);
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		ListItemAdapter adapter = new ListItemAdapter(appInstance);
		
		XYLayout refreshview = new XYLayout(appInstance);
		TextView tvrefresh=new TextView(appInstance);
		tvrefresh.setText("刷新");
		tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvrefresh.setGravity(Gravity.CENTER);
		tvrefresh.setPadding(0, 10, 0, 5);
		LayoutParams lp= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		refreshview.addView(tvrefresh, lp);
		// The refresh row is always first, so a refresh stays reachable even when the page has no
		// usable entries.
		adapter.addView(refreshview, new RefreshClick());
		
		BlogInfoList page=blogs;
	    // This local variable shadows the blogs field for the rest of the method.
	    List<BlogInfo> blogs=page.getBlogInfolist();
	    
	    for(BlogInfo binfo: blogs){
 			// Entries with a blank id get no row, but they still count toward curindex below,
 			// because size() covers the whole page.
 			if(binfo.getId().trim().length()>0){
 		        BlogItem blogitem = new BlogItem(appInstance, binfo);
 				blogitem.setPhotoClickListener(new PhotoClick(binfo));
 		        blogitem.setBlogClickListener(new BlogClick(binfo));
 			    adapter.addView(blogitem);
 			}
	    }
	    
		// The "more" row appears only when the page returned any entries, so an empty page offers
		// refresh alone.
		if(blogs.size()>0){
			XYLayout moreview = new XYLayout(appInstance);
			TextView tvmore=new TextView(appInstance);
			tvmore.setText("更多");
			tvmore.setTextColor(Color.argb(255, 40, 10, 20));
			tvmore.setGravity(Gravity.CENTER);
			tvmore.setPadding(0, 10, 0, 5);
			lp= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			moreview.addView(tvmore, lp);
			adapter.addView(moreview, new MoreClick());
		}
	    // With a first page of 15 entries, curindex becomes 15 and the next "more" load sends
	    // start 15, which is page 2.
	    curindex+=blogs.size();
		
		mList.setDividerHeight(0);
		mList.setVerticalScrollBarEnabled(false);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		lp= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		blogListView.addView(mList, lp);
		hasloaded=true;
    }
    
    /**
     * 
     * 开始执行线程
     * 
     * 继承了AsyncLoadView的onShow()接口, 界面显示时若列表尚未加载, 则启动加载线程.
     * 
     */
    @Override
    public void onShow() {
    	// The background drawable is fetched again on each show, so a change made in GlobalData
    	// while this view was hidden takes effect.
    	setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		ivChangeFavor.setImageResource(curFavored ? R.drawable.fav_high : R.drawable.favor);
		ivAddBlog.setImageResource(R.drawable.comment);
    	// Loads only while no list has been built yet; the icons above are reset on every show
    	// because the click handlers leave a highlighted image behind (the follow icon stays
    	// high while the topic is followed).
    	if(!hasloaded){
	    	ManagedTask task=new ManagedTask(appInstance, opm);
	    	// The progress indicator appears inside the list area, not over the top and bottom
	    	// bars.
	    	task.setProgressContainer(blogListView);
	    	CommandProcessor processor= new CommandProcessor();
	    	processor.setStart(curindex);
	    	processor.setLimit(listlen);
	    	task.setTaskListener(processor);
	    	opm.addOperationTask("LoadBlogListTask", task);
    	}
    }
    
    /**
     * 
     * 响应Return键事件, 有任务执行时取消任务; 否则返回上级界面, 若无上级界面则返回主页, 若无主页则退出应用程序.
     * 
     */
	public void OnReturnClicked() {
    	// While a task is running, a return press only cancels it; navigation happens on the next
    	// press.
    	if(!opm.isAllTasksFinished()){
    		opm.cancelAllTasks();
    	}else{
    		// Falls back from the linked previous view to the home page, and finishes and exits
    		// the process when neither exists.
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
	
    /**
     * 
     * 设置关联的上级界面.
     * 
     */
	public void setPreviousView(View pv){
		previousView=pv;
	}
	
	/**
	 * 
	 * AddBlogClick, 话题微博发帖事件
	 *          
	 */
	private class AddBlogClick implements OnClickListener {
		public void onClick(View v) {
			ivChangeFavor.setImageResource(R.drawable.favor);
			ivAddBlog.setImageResource(R.drawable.comment_high);
	    	// The post view gets the topic title and this view as its previous view, so returning
	    	// from it lands back here.
	    	SendBlogView sendBlogView=new SendBlogView(appInstance, topictitle);
	    	sendBlogView.setPreviousView(TopicBlogListView.this);
	    	appInstance.getMainFrame().showViewFromUI(sendBlogView);
		}
	}

	/**
	 * 
	 * ChangeFavorClick, 关注事件, 可关注和取消关注.
	 *          
	 */
	private class ChangeFavorClick implements OnClickListener {
		public void onClick(View v) {
			ivAddBlog.setImageResource(R.drawable.comment);
			ivChangeFavor.setImageResource(R.drawable.fav_high);
			// An unfollow is sent only when the state is known and followed; an unknown state is
			// treated as not followed.
			if(isFavorSet){
				if(curFavored){ //取消关注话题
    	  			ManagedTask task = new ManagedTask(appInstance, opm);

    	  			CancelFavorProcessor processor=new CancelFavorProcessor();

    		    	// The progress indicator covers this whole view while the request runs.
    		    	task.setProgressContainer(TopicBlogListView.this);
    		    	task.setTaskListener(processor);
    		    	opm.addOperationTask("CancelFavorTopicTask", task);
  	    		}else{  //关注话题
    	  			ManagedTask task = new ManagedTask(appInstance, opm);

    	  			AddFavorProcessor processor=new AddFavorProcessor();

    		    	task.setProgressContainer(TopicBlogListView.this);
    		    	task.setTaskListener(processor);
    		    	opm.addOperationTask("AddFavorTopicTask", task);
    	  		}
			}else{  //关注话题
	  			ManagedTask task = new ManagedTask(appInstance, opm);

	  			AddFavorProcessor processor=new AddFavorProcessor();

		    	task.setProgressContainer(TopicBlogListView.this);
		    	task.setTaskListener(processor);
		    	opm.addOperationTask("AddFavorTopicTask", task);
	  		}
		}
	}


	/**
	 * 
	 * RefreshClick, 刷新事件, 可添加到列表的第一项中.
	 *          
	 */
	private class RefreshClick implements OnClickListener {
		
		public void onClick(View v) {
			// v is cast to XYLayout, matching the refresh row built in setLoadedView; that row
			// hosts the task's progress indicator.
			XYLayout container=(XYLayout)v;

			ManagedTask task=new ManagedTask(appInstance, opm);

			CommandProcessor processor= new CommandProcessor();
			// The reload starts from the first entry; the curindex count restarts only once that
			// page has loaded.
	    	processor.setStart(0);
	    	processor.setLimit(listlen);
	    	task.setProgressContainer(container);
	    	task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadBlogListTask", task);
		}
	}	

	/**
	 * 
	 * BlogClick, 微博点击事件, 点击后进入查看微博详情页面.
	 *          
	 */
	private class BlogClick  implements View.OnClickListener {
		private BlogInfo bloginfo;
		
		public BlogClick(BlogInfo binfo) {
			bloginfo=binfo;
		}
		
		public void onClick(View v) {
			// Running loads are cancelled before leaving, so their results cannot rebuild this
			// list while another view is shown.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			
			BlogDetailView blogView = new BlogDetailView(appInstance, bloginfo);
			blogView.setPreviousView(TopicBlogListView.this);
			appInstance.getMainFrame().showViewFromUI(blogView);
		}
	}
	
	/**
	 * 
	 * PhotoClick, 列表项用户照片点击事件，点击后进入查看用户个人资料页面.
	 *          
	 */
	private class PhotoClick implements View.OnClickListener {
		private BlogInfo bloginfo;
		
		public PhotoClick(BlogInfo binfo) {
			bloginfo=binfo;
		}
		
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}

			boolean isbind=false;
			// The author is compared with the account bound in GlobalData; the user's own profile
			// opens BindUserInfoView, and anyone else opens UserOperationView.
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid())){
				isbind=true;
			}
	    	if(isbind){
	    		BindUserInfoView uiView=new BindUserInfoView(appInstance, bloginfo.getUser(), isbind);
	    		uiView.setOtherUid(bloginfo.getUser().getId());
	    		uiView.setPreviousView(TopicBlogListView.this);
	    		appInstance.getMainFrame().showViewFromUI(uiView);
	    	}else{
	    		UserOperationView uiView=new UserOperationView(appInstance, bloginfo.getUser());
	    		uiView.setPreviousView(TopicBlogListView.this);
	    		appInstance.getMainFrame().showViewFromUI(uiView);
	    	}
		}
	}
	

	
	/**
	 * Requests the page after the curindex entries loaded so far; setLoadedView then replaces the
	 * list with that page rather than appending to it.
	 */
	private class MoreClick implements OnClickListener {
		
		public void onClick(View v) {
			XYLayout container=(XYLayout)v;

			ManagedTask task=new ManagedTask(appInstance, opm);

			CommandProcessor processor= new CommandProcessor();
	    	processor.setStart(curindex);
	    	processor.setLimit(listlen);
	    	task.setProgressContainer(container);
	    	task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
	}	
	
	/**
	 * Runs one list request: doInBackground fetches a page into the blogs field, and onPostExecute
	 * reports errors or rebuilds the list on the UI side. The isCanceled flag and request.cancel()
	 * keep a cancelled task from touching the view.
	 */
	private class CommandProcessor implements TaskListener {
		
		private int start;
		
		private int limit;
		
		private boolean cmdcompleted;

		private boolean isCanceled;
		
		private WeiboRequest request;

		
		public void setStart(int s){
			start=s;
		}
		
		public void setLimit(int l){
			limit=l;
		}
		
		public void doInBackground() {
			// A task cancelled before it started sends nothing.
			if(isCanceled){
				return;
			}

			WeiboCommand command= new WeiboCommand();
    		command.setAction("trends/statuses");
    		command.addParameter("trend_name", topictitle);
    		// start is the running entry count taken from curindex, sent as the page of limit
    		// entries after those already shown.
    		command.addParameter("page", (start + limit - 1) / limit + 1);
    		// The page above works out, with limit 15, to page 1 for start 0 and page 2 for start
    		// 15; start 20 gives 34 / 15 + 1 = 3, so a start inside a page rounds up to the next
    		// page.
    		command.addParameter("count", limit);
	    	// Assigns the outer field from the background step; onPostExecute and setLoadedView
	    	// read this same object afterwards.
	    	blogs= new BlogInfoList();

	    	request= new WeiboRequest();
	    	cmdcompleted=request.sendCommand(command, blogs);

	    	if(blogs.getBlogInfolist()!=null){
	    		// Runs on the background side and only when a list came back.
	    		blogs.getAllUsersPhoto();
	    	}
		}

		public void onPostExecute() {
			// A cancelled task, or one that never reached doInBackground, leaves the view
			// untouched.
			if(isCanceled||blogs==null){
				return;
			}
			
			if(blogs.isError()){
				// Error code 3001 shows a fixed no-data notice, and other errors show the server
				// prompt only when it is non-blank; in every error case the current list stays.
				if(blogs.getErrorInfo().getErrorCode()==3001){
					Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_SHORT).show();
				}else if(blogs.getErrorInfo().getErrorPrompt()!=null&&blogs.getErrorInfo().getErrorPrompt().trim().length()>0){
				    Toast.makeText(appInstance, blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();						
				}
			}else{
				// A first-page result restarts the count before the list is rebuilt.
				if(start==0&&blogs.getBlogInfolist()!=null){
					curindex=0;
				}
				setLoadedView();
			}
		}

		public void onCanceled() {
			// The flag stops onPostExecute, and cancelling the request stops a fetch that is
			// already sending.
			isCanceled=true;
			if(request!=null){
				request.cancel();
			}
		}		
	}	
	
	/**
	 * 
	 * AddFavorProcessor, 收藏话题处理线程.
	 *          
	 */
	private class AddFavorProcessor implements TaskListener {
		/**
		 * Sends "trends/follow" with the topic title; onPostExecute passes the result to showFavor
		 * as a follow attempt.
		 */
		private boolean isCanceled;
		private JsonResult result = new JsonResult();
		public void doInBackground() {
			WeiboCommand command = new WeiboCommand();
			command.setAction("trends/follow");
			command.addParameter("trend_name", topictitle);
			new WeiboRequest().sendCommand(command, result);
		}

		public void onPostExecute() {
			showFavor(result, true);
		}

		public void onCanceled() {
			isCanceled=true;
		}		
	}		

	/**
	 * 
	 * CancelFavorProcessor, 取消收藏话题处理线程.
	 *          
	 */
	private class CancelFavorProcessor implements TaskListener {
		private boolean isCanceled;
		private JsonResult result = new JsonResult();
		/**
		 * The topic id comes from setTid or from the last successful follow in showFavor.
		 */
		public void doInBackground() {
			WeiboCommand command = new WeiboCommand();
			command.setAction("trends/destroy");
			command.addParameter("trend_id", tid);
			new WeiboRequest().sendCommand(command, result);
		}

		public void onPostExecute() {
			showFavor(result, false);
		}

		public void onCanceled() {
			isCanceled=true;
		}		
	}		

	/**
	 * Takes the answer to a follow (favored) or unfollow request: the new state and, after a
	 * follow, the topic's id that an unfollow sends; a refusal shows the server's prompt.
	 */
	private void showFavor(JsonResult result, boolean favored) {
		if(result.isError()){
			Toast.makeText(appInstance, result.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
		}else{
			setIsFavor(favored);
			if(favored)
				tid = result.getJson().optString("topicid");
		}
		// The icon follows curFavored after either branch, so after an error it reverts from the
		// highlight set by ChangeFavorClick to the previous state.
		ivChangeFavor.setImageResource(curFavored ? R.drawable.fav_high : R.drawable.favor);
	}


	/**
	 * 
	 * BackClick, 返回按钮事件.
	 *          
	 */
	private class BackClick implements OnClickListener {
		/**
		 * Unlike the return key, a click cancels running tasks and navigates in the same step,
		 * with the same fallback order.
		 */
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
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

	/**
	 * 
	 * HomeClick, 返回主页按钮事件.
	 *          
	 */
	private class HomeClick implements OnClickListener {
		/**
		 * Cancels running tasks before switching to the home page.
		 */
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
		}
	}

}
