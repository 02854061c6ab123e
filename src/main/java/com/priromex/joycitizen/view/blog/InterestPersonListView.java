/*
 * Shows a screen of suggested Weibo users, fetched from users/suggestions one page at a time below
 * a title bar with back and home buttons. onShow, the refresh row and the more row each queue a
 * ManagedTask on the shared TaskManager. That task's CommandProcessor fills the users field in
 * doInBackground, and on a non-error result its onPostExecute rebuilds the list through
 * setLoadedView. curindex holds the running count of users received and picks the next page. Back,
 * home and the return key cancel pending tasks before navigating.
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
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.UserInfoList;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.InterestPersonItem;

import java.util.Iterator;

public class InterestPersonListView extends XYLayout implements Returnable, AsyncLoadView {
	private ListView mList;
	private XYLayout userListView;
	private TextView title;
	/**
	 * Queues and cancels every load task of this view; navigation handlers check it before
	 * leaving.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Replaced by each CommandProcessor in doInBackground and read afterwards by onPostExecute and
	 * setLoadedView.
	 */
	private UserInfoList users;
	private View previousView;
	/**
	 * Running count of users received since the last first-page load, including users skipped for
	 * a blank id; MoreClick starts from it.
	 */
	private int curindex;
	private int listlen = 15;
	/**
	 * True once a list is shown; it keeps onShow from loading again and tells setLoadedView to
	 * remove the old list.
	 */
	private boolean hasloaded;
	private int type;
	private String tid;
	private AppInstance appInstance;
	private int scx;
	private int scy;
	private int mdeltax;
	private int mdeltay;
	
	public InterestPersonListView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		this.setBackgroundResource(R.drawable.bg);
		buildTopView();
		buildView();
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	private void buildTopView(){
		//top view;
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));
		PropertyImageButton back = new PropertyImageButton(appInstance);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new BackClick());
		title = new TextView(appInstance);
		title.setTextSize(24f);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		title.setText("猜你喜欢");
		PropertyImageButton home = new PropertyImageButton(appInstance);
		home.setImage(R.drawable.btn_home, R.drawable.btn_home);
		home.setOnClickListener(new HomeClick());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(50,30,5,10);
		topview.addView(back, lp);
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(scx - 110,50,55,0);
		topview.addView(title, lp1);
		// The home button mirrors the back button on the right side of the bar.
		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(50,30,scx-55,10);
		topview.addView(home, lp2);
		XYLayout.LayoutParams lp3 = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,50,0,0);
		this.addView(topview, lp3);
	}
	private void buildView(){
		userListView = new XYLayout(appInstance);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,scy-60,0,60);
		this.addView(userListView, lp);
	}
	/**
	 * Replaces any shown list with one built from users: a refresh row, one InterestPersonItem per
	 * user with a non-blank id, registered with the item's own click listener, then a more row
	 * when the response had any users; a null list leaves the screen unchanged.
	 */
	private void setLoadedView(){
		if(users.getUserInfolist() != null){
			if(mList!=null && hasloaded){
				userListView.removeView(mList);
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
			Iterator<UserInfo> it = users.getUserInfolist().iterator();
			while(it.hasNext()){
				UserInfo userinfo = it.next();
				if(userinfo.getId().trim().length() > 0){
					InterestPersonItem bloginfoItem = new InterestPersonItem(appInstance,userinfo,this);
					adapter.addView(bloginfoItem,bloginfoItem.getOnClickListener());
				}
			}
			if(users.getUserInfolist().size()>0){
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
			// Every returned user is counted, so two loads of 15 give 30 and the next more asks
			// for page 3, while the list shows only the latest page.
			curindex += users.getUserInfolist().size();
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,XYLayout.LayoutParams.FILL_PARENT,0,0);
			userListView.addView(mList,lp1);
			hasloaded = true;
		}
	}
	/**
	 * No start is set here, so the first load uses start 0 and requests page 1; later shows do
	 * nothing while hasloaded is true.
	 */
	public void onShow() {
		this.setBackgroundResource(R.drawable.bg);
		if(!hasloaded){
			ManagedTask task = new ManagedTask(appInstance,opm);
			task.setProgressContainer(userListView);
			CommandProcessor cmd = new CommandProcessor();
			cmd.setLimit(listlen);
			task.setTaskListener(cmd);
			opm.addOperationTask("LoadBlogListTask", task);
		}
	}
	
	/**
	 * Cancels pending loads, then shows previousView, else the home page, else finishes the
	 * activity and exits the process.
	 */
	private class BackClick implements View.OnClickListener{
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
	/**
	 * Cancels pending loads and goes straight to the home page, whatever previousView holds.
	 */
	private class HomeClick implements View.OnClickListener{
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
		}
		
	}
	private class RefreshClick implements View.OnClickListener{
		public void onClick(View v) {
			XYLayout container = (XYLayout)v;
			//执行刷新，从开始位置重新加载
			ManagedTask task = new ManagedTask(appInstance, opm);
			CommandProcessor cmd = new CommandProcessor();
			// curindex is reset only once the first page has loaded.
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
			// Starts after the users already counted, so 15 received gives page 2.
			cmd.setStart(curindex);
			cmd.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(cmd);
			opm.addOperationTask("MoreLoadBlogListTask", task);
		}
		
	}
	/**
	 * One instance per task; setLimit must be called before queueing, since doInBackground divides
	 * by limit to derive the page.
	 */
	private class CommandProcessor implements TaskListener{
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
			// A task cancelled before it runs sends nothing and leaves users as it was.
			if(isCanceled) return;
			WeiboCommand command = new WeiboCommand();
			command.setAction("users/suggestions");
			// start is the running entry count, sent as the page of limit entries after those already shown
			command.addParameter("page", (start + limit - 1) / limit + 1);
			command.addParameter("count", limit);
			users = new UserInfoList();
			// The return value is not kept, so success is judged only by the error state of users.
			new WeiboRequest().sendCommand(command, users);
			if(users.getUserInfolist() != null)
				users.getAllUsersPhoto();
		}
		public void onPostExecute() {
			// An error result shows a toast and keeps the current list; otherwise a first-page
			// result resets curindex and the list is rebuilt.
			if(!isCanceled){
				if(users != null){
					if(!users.isError()){
						// A first-page result restarts the count before the list is rebuilt.
						if(start == 0 && users.getUserInfolist() != null)
							curindex = 0;
						setLoadedView();
					}else{
						// Error 3001 gets a fixed toast; any other error shows its prompt only
						// when that prompt is not blank.
						if(users.getErrorInfo().getErrorCode() == 3001){
			    			Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_SHORT).show();
			    		}else{
			    			if(users.getErrorInfo().getErrorPrompt() != null && users.getErrorInfo().getErrorPrompt().trim().length() > 0)
			    				Toast.makeText(appInstance, users.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
			    		}
					}
				}
			}
		}
		/**
		 * No request is held here, so cancelling only sets the flag; a request already sent runs
		 * to its end, but onPostExecute will not display its result.
		 */
		public void onCanceled() {
			isCanceled = true;
		}
		
	}
	
	/**
	 * While loads are running, a return only cancels them; the next return shows previousView, the
	 * home page, or finishes and exits when there is no home page.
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
