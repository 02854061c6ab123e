/*
 * Shows a list of hot users fetched through the Weibo command layer, under a top bar with a back
 * button and a title. Each load runs as a StarProcessor inside a ManagedTask queued on this view's
 * own TaskManager: doInBackground fills the shared users field, and onPostExecute rebuilds the
 * list through setLoadedView. The list holds a refresh row, one row per user and a more row, and
 * clicks on those rows queue further tasks. curindex carries the running entry count from one load
 * to the next, and tapping a user or going back cancels any task still running before switching
 * view.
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
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.UserInfoList;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.FollowableItemView;

public class StarView extends XYLayout implements Returnable, AsyncLoadView {
	private XYLayout reviewblogList;
    private ListView mList;
    /**
     * Count of entries reached so far. Each load sets it to that page's start and then adds the
     * page's size, so it ends up as the start of the next page.
     */
    private int curindex ;
    /**
     * Page size, sent as count with each request.
     */
    private int listlen = 15;
    /**
     * Runs every load task of this view, and clicks and returns cancel tasks through it.
     */
    private TaskManager opm = new TaskManager();
    /**
     * True once a list is shown, so onShow skips loading. setLoadedView clears it only while it
     * swaps in a new list.
     */
    private boolean hasloaded ;
    private Activity activity;
    private View previousView ;
    private int scx,scy ;
    /**
     * Result of the latest request. doInBackground writes it, onPostExecute and setLoadedView read
     * it, and each request replaces it.
     */
    private UserInfoList users ; 
    private TextView title ;

    public StarView(Activity activity) {
        super(activity);
        this.activity = activity ;
        scx = GlobalData.getClientWidth() ;
        scy = GlobalData.getClientHeight() ;
        buildView() ;
        this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable()) ;
    }

    private void buildView() {
        XYLayout topview = new XYLayout(activity);
        topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
        PropertyImageButton back = new PropertyImageButton(activity);
        back.setImage(R.drawable.back_high, R.drawable.back);
        back.setOnClickListener(new backClick());
        title = new TextView(activity);
        title.setTextSize(24);
        title.setText("名人堂");
        title.setTextColor(Color.argb(255, 255, 255, 255));
        title.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(50, 30, 5, 10);
        topview.addView(back, lp);
        // The title sits between the back button and an equal right margin: x 55 and width
        // scx-110, which leaves 55 on the right.
        LayoutParams lp1 = new LayoutParams(scx-110, 50, 55, 0);
        topview.addView(title, lp1);
        LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT,50,0,0);
        this.addView(topview, lp2) ;
        reviewblogList = new XYLayout(activity) ;
        // The content area sits below the 50-high bar and takes the remaining scy-50 of height.
        // First-load progress is shown in it.
        LayoutParams lp3 = new LayoutParams(LayoutParams.FILL_PARENT,(scy-50),0,50) ;
        this.addView(reviewblogList, lp3) ;
    }
    
    @Override
    public void onShow(){
    	this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable()) ;
        // Loads only the first time. Later shows keep the current list until refresh or more is
        // tapped.
        if (!hasloaded){
        	ManagedTask task = new ManagedTask(activity,opm);
        	StarProcessor processor = new StarProcessor() ;
        	curindex = 0 ;
        	processor.setStart(curindex);
        	processor.setLimit(listlen);
        	task.setProgressContainer(reviewblogList);
        	task.setTaskListener(processor);
        	opm.addOperationTask("LoadBlogListTask",task);
        }
    }
    private void setLoadedView(){
    	
    	// A null list means there is nothing to show, so the list already on screen stays.
    	if (users.getUserInfolist()==null)return ;
    	// Removes the old ListView, so each load replaces the shown page instead of appending to
    	// it.
    	if (this.mList != null && hasloaded){
    		this.reviewblogList.removeView(mList);
    		hasloaded = false ;
    	}
    	this.mList = new ListView(activity);
    	// A transparent cache hint lets the background show through while scrolling.
    	this.mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
    	this.mList.setDividerHeight(0);
        this.mList.setVerticalScrollBarEnabled(false);
        ListItemAdapter adapter = new ListItemAdapter(activity);
        XYLayout refreshview = new XYLayout(activity) ;
        TextView tvrefresh = new TextView(activity);
    	tvrefresh.setText("刷新");
    	tvrefresh.setTextColor(Color.argb(255, 40, 10, 20)) ;
    	tvrefresh.setGravity(Gravity.CENTER);
    	tvrefresh.setPadding(0, 10, 0, 5) ;
    	LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
    	refreshview.addView(tvrefresh,lp);
    	// The refresh row always comes first, even when the page has no users.
    	adapter.addView(refreshview, new RefreshClick());
        FollowableItemView item = null ;
        for (UserInfo userInfo : users.getUserInfolist()) {
        	// Users with a blank id get no row but are still counted in curindex below. For
        	// example, 15 returned with 2 blank gives 13 rows and still advances curindex by 15.
        	if (userInfo.getId().trim().length()<=0) continue ;
            item = new FollowableItemView(activity, userInfo);
            item.setPhotoClickListener(new PhotoClick(userInfo));
            // Photo taps and info taps both open the same user page.
            item.setInfoClickListener(new PhotoClick(userInfo)) ;
            adapter.addView(item);
        }
        // The more row is added only if the page had entries, so an empty page shows just the
        // refresh row.
        if (users.getUserInfolist().size()>0){
        	XYLayout moreview = new XYLayout(activity) ;
            TextView tvmore = new TextView(activity);
        	tvmore.setText("更多");
        	tvmore.setTextColor(Color.argb(255, 40, 10, 20)) ;
        	tvmore.setGravity(Gravity.CENTER);
        	tvmore.setPadding(0, 10, 0, 5) ;
        	LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
        	moreview.addView(tvmore,lp1);
        	adapter.addView(moreview, new MoreClick());
        }
        // Example: a more load with start 15 has curindex set to 15 in onPostExecute, and 15
        // entries raise it to 30 for the next more.
        curindex = curindex + users.getUserInfolist().size() ;
        this.mList.setAdapter(adapter);
        this.mList.setOnItemClickListener(new ListViewItemClickListener());
    	LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
    	this.reviewblogList.addView(mList,lp1) ;
    	hasloaded= true ;
    }
    private class PhotoClick implements View.OnClickListener {
    	private UserInfo userInfo ;
    	public PhotoClick(UserInfo userInfo) {
    		this.userInfo = userInfo ;
    	}
    	@Override
        public void onClick(View v) {
    		// Stops any load still running, so its result cannot rebuild this view after the user
    		// leaves it.
    		if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }
    		boolean isbind = false;
    		// The bound account opens BindUserInfoView and any other user opens UserOperationView.
    		// Both are given this view to return to.
    		if (this.userInfo.getId().equals(GlobalData.getInstance().getBindUid())) isbind = true ;
    		if (isbind) {
    			BindUserInfoView uiView = new BindUserInfoView(activity,userInfo,isbind) ;
    			uiView.setOtherUid(userInfo.getId()) ;
        		uiView.setPreviousView(StarView.this);
        		// The activity must implement FrameContainer, or this cast throws.
        		FrameContainer frameContainer = (FrameContainer)activity;
        		frameContainer.getMainFrame().showViewFromUI(uiView);
    		}else{
    			UserOperationView uiView = new UserOperationView(activity,this.userInfo) ;
        		uiView.setPreviousView(StarView.this);
        		FrameContainer frameContainer = (FrameContainer)activity;
        		frameContainer.getMainFrame().showViewFromUI(uiView);
    		}
    		
    	}
    }
    
    private class MoreClick implements View.OnClickListener {
    	@Override
        public void onClick(View v) {
    		// The cast needs the clicked view to be an XYLayout, as the more row registered with
    		// this listener is.
    		XYLayout container = (XYLayout)v ;
    		ManagedTask task = new ManagedTask(activity,opm);
    		StarProcessor processor = new StarProcessor() ;
    		processor.setStart(curindex);
    		processor.setLimit(listlen);
    		// Progress appears in the more row itself, not over the whole list.
    		task.setProgressContainer(container);
    		task.setTaskListener(processor);
    		opm.addOperationTask("MoreLoadBlogListTask",task);
    	}
    }
    
    private class RefreshClick implements View.OnClickListener {
    	@Override
        public void onClick(View v) {
    		XYLayout container = (XYLayout)v ;
    		ManagedTask task = new ManagedTask(activity,opm);
    		StarProcessor processor = new StarProcessor() ;
    		// The refreshed page starts at the first entry; curindex is reset once it has loaded.
    		processor.setStart(0);
    		processor.setLimit(listlen);
    		task.setProgressContainer(container);
    		task.setTaskListener(processor);
    		opm.addOperationTask("RefreshLoadBlogListTask",task);
    	}
    }
    
    private class backClick implements View.OnClickListener {
        public void onClick(View v) {
        	// The back button cancels pending loads and leaves at once. OnReturnClicked differs:
        	// it only cancels while loads are pending.
        	if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }
			if (previousView == null) {
				activity.finish() ;
			} else {
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
        }
    }
    
    private class StarProcessor implements TaskListener {
    	/**
    	 * Set by onCanceled and checked before the request and before results are applied, so a
    	 * canceled task neither fetches nor touches the view.
    	 */
    	private boolean isCanceled;
    	private int start ;
    	private int limit ;
    	
    	public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public StarProcessor() {

		}
		public void doInBackground() {
			if (!isCanceled) {
				WeiboCommand command = new WeiboCommand();
				command.setAction(WeiboCommand.get_hot_users);
				// start is the running entry count, sent as the page of limit entries it begins
				command.addParameter("page", (start + limit - 1) / limit + 1);
				command.addParameter("count", limit);
				// A fresh list for each request, so results never mix with an earlier page.
				users = new UserInfoList();
				new WeiboRequest().sendCommand(command, users);
				// Photos are fetched here, in the background, only when a user list came back.
				if (users.getUserInfolist() != null)
					users.getAllUsersPhoto();
			}
		}

		public void onPostExecute() {
			if (isCanceled) return ;
			if (users != null){
				if (!users.isError()){
					// Setting curindex to start before setLoadedView adds the page size keeps the
					// count right for both refresh (start 0) and more.
					if (users.getUserInfolist() != null) curindex = start ;
					setLoadedView() ;
				}else{
					// Error code 3001 shows a fixed toast. Other errors show their prompt only if
					// it is non-blank, and otherwise nothing is shown.
					if ((users.getErrorInfo()).getErrorCode() == 3001){
		            	Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
		            }else if (users.getErrorInfo().getErrorPrompt() != null && users.getErrorInfo().getErrorPrompt().trim().length()>0){
		            	Toast.makeText(activity, users.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
		            }
				}
			}
			
		}
		public void onCanceled() {
			isCanceled = true;
		}
	}
    
	@Override
	public void OnReturnClicked() {
		// While loads are pending, a return only cancels them. The next return goes back to
		// previousView, or finishes the activity when there is none.
		if (!opm.isAllTasksFinished()) {
            opm.cancelAllTasks();
        }else if (previousView == null) {
			(activity).finish() ;
		} else {
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}
	@Override
	public void setPreviousView(View view) {
		this.previousView = view ;
	}

}
