/*
 * Shows a three-tab message screen for a Weibo account: mentions, the comments timeline and direct
 * messages, each fetched in pages of listlen items. A tab button, refresh row or more row cancels
 * whatever opm is running and queues a ManagedTask whose processor sends a WeiboCommand and stores
 * the parsed list in a shared field (blogs, comments or shortMessageLists). If the request
 * succeeds, the processor's onPostExecute calls the matching set*LoadedView method, which replaces
 * mList inside messageblogList and advances that tab's page index. A bottom bar and the item click
 * handlers open other screens through the FrameContainer activity, passing along the view to
 * return to.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.DialogContainer;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.LeftConerFourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.RightConerFourColorRectDrawable;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.BlogInfoList;
import com.priromex.joycitizen.common.sinaapi.Comment;
import com.priromex.joycitizen.common.sinaapi.CommentList;
import com.priromex.joycitizen.common.sinaapi.ShortMessage;
import com.priromex.joycitizen.common.sinaapi.ShortMessageList;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.widget.blog.BlogItem;
import com.priromex.joycitizen.widget.blog.CommentItem;
import com.priromex.joycitizen.widget.blog.ShortMessageItem;

/**
 * Returnable supplies OnReturnClicked and DialogContainer supplies getDialog and createDialog; the
 * button handlers below ignore clicks while that dialog is visible.
 */
public class MessageView extends XYLayout implements Returnable,AsyncLoadView,DialogContainer{
	private Activity activity = null;
	private BlogInfoList blogs;
	private CommentList comments;
	private ShortMessageList shortMessageLists;
	private ListView mList;
	/**
	 * One task manager shared by every load and navigation; each entry point cancels its
	 * unfinished tasks before queuing a new one, so at most the newest load reaches onPostExecute.
	 */
	private TaskManager opm = new TaskManager();
	private XYLayout messageblogList;
	private PropertyTextButton mine;
	private PropertyTextButton comment;
	private PropertyTextButton privatemessage;
	/**
	 * True only while mList is attached to messageblogList. The set*LoadedView methods set it; tab
	 * switches and list rebuilds clear it when they detach the list. onShow reloads only while it
	 * is false.
	 */
	private boolean hasloaded;
	private Dialog dialog;
	private View previousView;
	
	/**
	 * Client width and height from GlobalData, used to place the list area and the bottom bar.
	 */
	private int scx,scy;
	/**
	 * Offsets from a 240 by 295 base size; the bottom bar uses mdeltax + 240, which equals scx,
	 * and mdeltay + 240, which equals scy - 55.
	 */
	private int mdeltax,mdeltay;
	/**
	 * Sent as the count parameter of every request, so each page asks for 15 items.
	 */
	private int listlen = 15;
	/**
	 * Page to request next for mentions; each successful mentions load adds one, and refresh or a
	 * tab switch sets it back to 1.
	 */
	private int curblogindex = 1;
	/**
	 * Starts at 0, but every comment load path sets it to 1 before requesting, and MoreClick runs
	 * only after a load has left it at 2 or more.
	 */
	private int curcmtindex;
	/**
	 * Same rule as curcmtindex, for direct messages.
	 */
	private int curpmindex;
	/**
	 * Active tab: 1 mentions, 2 comments, 3 private messages; onShow uses it to choose which list
	 * to load.
	 */
	private int curPart = 1;
	
	public MessageView(Activity activity){
		super(activity);
		this.activity = activity;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		// With a 480 by 800 client, mdeltax is 240 and mdeltay is 505, so the bottom bar lands at
		// y 745 with height 55.
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		buildView();
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}
	private void buildView(){
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		// Centered row holding the three tab buttons, 50 pixels high at the top of topview.
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.CENTER);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				50,
				0,
				0);
		topview.addView(buttons,lp);
		
		mine = new PropertyTextButton(activity);
		// Each tab button is 60 by 30, with a 1-pixel empty View between neighbours as a
		// separator.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				60,
				30);
		buttons.addView(mine,lllp);
		// Each button takes two drawables built from the same argument pattern. The first button
		// uses the left-corner variant, the middle button the plain one and the last the
		// right-corner variant.
		mine.setBackground(
				new LeftConerFourColorRectDrawable(Color.argb(255, 250, 135, 55), Color.argb(255, 215, 90, 5), Color.argb(255, 205, 70, 5), Color.argb(255, 205, 80, 5),0.5f),
				new LeftConerFourColorRectDrawable(Color.argb(255, 245, 150, 75), Color.argb(255, 245, 120, 30), Color.argb(255, 245, 100, 2), Color.argb(255, 243, 100, 2),0.5f));
		// The number passed to buttonClick is the tab it selects, matching the values of curPart.
		mine.setOnClickListener(new buttonClick(1));
		mine.setText("@我的");
		mine.setPadding(0, 0, 0, 0);
		View sf = new View(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				1,
				30);
		buttons.addView(sf,lllp2);
		
		comment = new PropertyTextButton(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				60,
				30);
		buttons.addView(comment,lllp3);
		comment.setOnClickListener(new buttonClick(2));
		comment.setText("评论箱");
		comment.setBackground(
				new FourColorRectDrawable(Color.argb(255, 250, 135, 55), Color.argb(255, 215, 90, 5), Color.argb(255, 205, 70, 5), Color.argb(255, 205, 80, 5),0.5f),
				new FourColorRectDrawable(Color.argb(255, 245, 150, 75), Color.argb(255, 245, 120, 30), Color.argb(255, 245, 100, 2), Color.argb(255, 243, 100, 2),0.5f));
		View s = new View(activity);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				1,
				30);
		buttons.addView(s,lllp5);
		comment.setPadding(0, 0, 0, 0);
		
		privatemessage = new PropertyTextButton(activity);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				60,
				30);
		buttons.addView(privatemessage,lllp4);
		privatemessage.setOnClickListener(new buttonClick(3));
		privatemessage.setText("私信");
		privatemessage.setBackground(
				new RightConerFourColorRectDrawable(Color.argb(255, 250, 135, 55), Color.argb(255, 215, 90, 5), Color.argb(255, 205, 70, 5), Color.argb(255, 205, 80, 5),0.5f),
				new RightConerFourColorRectDrawable(Color.argb(255, 245, 150, 75), Color.argb(255, 245, 120, 30), Color.argb(255, 245, 100, 2), Color.argb(255, 243, 100, 2),0.5f));
		XYLayout.LayoutParams lpp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				50,
				0,
				0);
		addView(topview,lpp);
		// Area below the 50-pixel top bar, scy - 100 high, that holds mList and shows progress for
		// tab loads and onShow loads.
		messageblogList = new XYLayout(activity);
		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				scy - 100,
				0,
				50);
		addView(messageblogList,lp2);
		
		privatemessage.setPadding(0, 0, 0, 0);
		
		buildBottomBar();
	}
	private void buildBottomBar(){		
		// Status switch turned off for this screen; each item gets normal and highlighted icons
		// and text colours plus a click handler keyed by its label.
		BottomBar bottomBar = new BottomBar(activity,20,35);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		bottomBar.addItem("首页",NotifyChecker.getInstance(activity).getHomeImage(), NotifyChecker.getInstance(activity).getHomeImageHigh(), textcolor, htextcolor, false,new BottomItemClick("首页"));
		// The message item is the only one passed true, as this is the message screen.
		bottomBar.addItem("消息", R.drawable.message,R.drawable.message_hight, textcolor, htextcolor, true,new BottomItemClick("消息"));
		bottomBar.addItem("我的资料", R.drawable.info_unselected,R.drawable.info_selected, textcolor, htextcolor, false, new BottomItemClick("我的资料"));
		bottomBar.addItem("搜索",R.drawable.search,R.drawable.search_high, textcolor, htextcolor, false, new BottomItemClick("搜索"));
		bottomBar.addItem("更多", R.drawable.more, R.drawable.more_high,textcolor, htextcolor,false, new BottomItemClick("更多"));
		// Full client width, 55 high, placed at y scy - 55 so the bar sits at the bottom edge.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				mdeltax + 240,
				55,
				0,
				mdeltay + 240);
		addView(bottomBar, lp);	
	}

	/**
	 * Running tasks are cancelled first so a late result from an earlier load cannot replace the
	 * list. A reload happens only when no list is attached. Mentions continue from curblogindex,
	 * while comments and private messages restart at page 1.
	 */
	public void onShow() {
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		// Cancelling before queuing keeps an older task's onPostExecute from replacing the list
		// after this one starts.
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}
		if(!hasloaded){
			if(curPart == 1){
				this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
				ManagedTask task = new ManagedTask(activity,opm);
				MineProcessor processor = new MineProcessor();
				processor.setStart(curblogindex);
				processor.setLimit(listlen);
				task.setProgressContainer(messageblogList);
				task.setTaskListener(processor);
				opm.addOperationTask("LoadBlogListTask", task);
			}
			if(curPart == 2){
				this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
				ManagedTask task = new ManagedTask(activity,opm);
				CommentProcessor processor = new CommentProcessor();
				curcmtindex = 1;
				processor.setStart(curcmtindex);
				processor.setLimit(listlen);
				task.setProgressContainer(messageblogList);
				task.setTaskListener(processor);
				opm.addOperationTask("RefreshLoadBlogListTask", task);
			}
			if(curPart == 3){
				// The private message tab uses the bg resource, while the other tabs use the
				// global background drawable.
				this.setBackgroundResource(R.drawable.bg);
				ManagedTask task = new ManagedTask(activity,opm);
				PrivateMessageProcessor processor = new PrivateMessageProcessor();
				curpmindex = 1;
				processor.setStart(curpmindex);
				processor.setLimit(listlen);
				task.setProgressContainer(messageblogList);
				task.setTaskListener(processor);
				opm.addOperationTask("RefreshLoadBlogListTask", task);
			}
		}
	}

	/**
	 * Exposes opm so callers can check or cancel this view's loads.
	 */
	public TaskManager getTaskManager() {
		return opm;
	}
	/**
	 * Always loads page 1 of private messages into the shared list area. It changes neither
	 * curPart nor the tab highlight.
	 */
	public void reloadShortMessage()
	{
		// Cancels any running load, the same as the tab and list handlers do, before reusing
		// messageblogList as the progress container.
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}
		ManagedTask task = new ManagedTask(activity,opm);
		PrivateMessageProcessor processor = new PrivateMessageProcessor();
		curpmindex = 1;
		processor.setStart(curpmindex);
		processor.setLimit(listlen);
		task.setProgressContainer(messageblogList);
		task.setTaskListener(processor);
		opm.addOperationTask("RefreshLoadBlogListTask", task);		
	}
	/**
	 * Loads one page of mentions. doInBackground sends the request and fills the outer blogs
	 * field; onPostExecute then checks the result and builds the list. setStart and setLimit must
	 * be called before the task runs.
	 */
	private class MineProcessor implements TaskListener{
		private WeiboRequest request;
		/**
		 * Return value of sendCommand; onPostExecute builds nothing unless it is true.
		 */
		private boolean cmdcompleted;
		private int start;
		private int limit;
		/**
		 * Set by onCanceled and checked at both stages, so a cancelled task sends no request if it
		 * has not started and builds no view if it has.
		 */
		private boolean isCanceled;
		public void setStart(int start){
			this.start = start;
		}
		public void setLimit(int limit){
			this.limit = limit;
		}
		public void doInBackground() {
			if(isCanceled){
				return;
			}
			WeiboCommand command = new WeiboCommand();
			// The page and count parameters come from setStart and setLimit.
			command.setAction("statuses/mentions");
			command.addParameter("page", start);
			command.addParameter("count", limit);
			// Replaces the shared field before the request finishes; setLoadedView reads whatever
			// list the last run assigned.
			blogs = new BlogInfoList();
			request = new WeiboRequest();
			cmdcompleted = request.sendCommand(command, blogs);
			// User photos are fetched only when parsing produced a list.
			if(blogs.getBlogInfolist() != null)
			blogs.getAllUsersPhoto();
			return;
		}

		public void onCanceled() {
			isCanceled = true;
			// request is still null if cancellation comes before doInBackground has created it.
			if(request != null)
			request.cancel();
		}

		public void onPostExecute() {
			if(isCanceled){
				return;
			}
			// A request that did not complete is dropped without any message, and the current list
			// area stays as it is.
			if(blogs == null || !cmdcompleted){
				return;
			}
			if(blogs.isError()){
				// Error code 3001 shows a fixed no-data toast. Any other error shows its prompt
				// only if the prompt is non-blank. In both cases the list is not rebuilt.
				if(blogs.getErrorInfo().getErrorCode() == 3001){
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				else if(	blogs.getErrorInfo().getErrorPrompt() != null &&
							blogs.getErrorInfo().getErrorPrompt().trim().length() > 0){
					Toast.makeText(activity, blogs.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			setLoadedView();
		}
	}
	
	/**
	 * Rebuilds the mentions list from scratch: a refresh row, one BlogItem per entry, and a more
	 * row when the page had entries. It then advances curblogindex and attaches the new ListView.
	 */
	private void setLoadedView(){
		// Nothing changes and the page index does not advance when the parsed response had no
		// list.
		if(blogs.getBlogInfolist() == null){
			return ;
		}
		// The old ListView is detached only if it is attached; after a tab switch it is already
		// gone.
		if(mList != null && hasloaded){
			messageblogList.removeView(mList);
			hasloaded = false;
		}
		mList = new ListView(activity);
		// A transparent cache colour hint lets the view background show through while scrolling.
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		ListItemAdapter adapter = new ListItemAdapter(activity);		
		
		XYLayout refreshview = new XYLayout(activity);
		TextView tvrefresh = new TextView(activity);
		tvrefresh.setText("刷新");
		tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvrefresh.setGravity(Gravity.CENTER);
		tvrefresh.setPadding(0, 10, 0, 5);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT,
				0,
				0);
		refreshview.addView(tvrefresh,lp);
		// The refresh row is always the first row, even for an empty page, so a reload stays
		// possible.
		adapter.addView(refreshview,new RefreshClick(1));
		for(BlogInfo blogInfo:blogs.getBlogInfolist()){
			// Entries with a blank id get no row.
			if(blogInfo.getId().trim().length() > 0){
				BlogItem item = new BlogItem(activity,blogInfo);
				item.setPhotoClickListener(new PhotoClick(blogInfo));
				item.setBlogClickListener(new BlogClick(blogInfo));
				adapter.addView(item);
			}
		}
		// Counts all entries, including any skipped for a blank id. An empty page gets no more
		// row, leaving only refresh.
		if(blogs.getBlogInfolist().size() > 0){
			XYLayout moreview = new XYLayout(activity);
			TextView tvmore = new TextView(activity);
			tvmore.setText("更多");
			tvmore.setTextColor(Color.argb(255, 40, 10, 20));
			tvmore.setGravity(Gravity.CENTER);
			tvmore.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT,
					0,
					0);
			moreview.addView(tvmore,lp1);
			adapter.addView(moreview,new MoreClick(1));
		}
		
		// Counts successful loads and is used as the next page parameter. Refresh requests page 1
		// and leaves the index at 2, so "more" requests page 2 and leaves it at 3.
		curblogindex++;
		mList.setDividerHeight(0);
		mList.setVerticalScrollBarEnabled(false);
		mList.setAdapter(adapter);
		// Row clicks go through ListViewItemClickListener.
		mList.setOnItemClickListener(new ListViewItemClickListener());
		
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT,
				0,
				0);
		messageblogList.addView(mList,lp1);
		hasloaded = true;
	}
	/**
	 * Opens the profile of the entry's author. If the author id equals GlobalData's bind uid, it
	 * shows BindUserInfoView; otherwise it shows UserOperationView. Either way this view is set as
	 * the place to return to.
	 */
	private class PhotoClick implements View.OnClickListener{
		private BlogInfo bloginfo;
		public PhotoClick(BlogInfo bloginfo){
			this.bloginfo = bloginfo;
		}
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			boolean isbind = false;
			// getId must be non-null here, since equals is called on it.
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid())){
				isbind = true;
			}
			if(isbind){
				BindUserInfoView uiView = new BindUserInfoView(activity,bloginfo.getUser(),true);
				uiView.setOtherUid(bloginfo.getUser().getId());
				uiView.setPreviousView(MessageView.this);
				// Navigation needs the activity to implement FrameContainer; the cast throws
				// otherwise.
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}else
			{
				UserOperationView uiView = new UserOperationView(activity,bloginfo.getUser());
				uiView.setPreviousView(MessageView.this);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}			
		}
	}
	/**
	 * Opens the detail view for one entry, with this view as the return target.
	 */
	private class BlogClick implements android.view.View.OnClickListener{
		private BlogInfo bloginfo;
		public BlogClick(BlogInfo bloginfo){
			this.bloginfo = bloginfo;
		}
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			BlogDetailView blogView = new BlogDetailView(activity,bloginfo);
			blogView.setPreviousView(MessageView.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(blogView);
			
		}
	
	}
	/**
	 * type selects the tab to reload (1 mentions, 2 comments, 3 private messages). Each reload
	 * resets that tab's index to 1 and asks for page 1.
	 */
	private class RefreshClick implements View.OnClickListener{
		private int type;
		public RefreshClick(int type){
			this.type = type;
		}
		public void onClick(View v) {
			// The clicked view must be an XYLayout. It becomes the progress container, so progress
			// shows in the refresh row instead of the whole list area.
			XYLayout container = (XYLayout)v;
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			if(type == 1){
				ManagedTask task = new ManagedTask(activity,opm);
				MineProcessor processor = new MineProcessor();
				curblogindex = 1;
				processor.setStart(curblogindex);
				processor.setLimit(listlen);
				task.setProgressContainer(container);
				task.setTaskListener(processor);
				opm.addOperationTask("RefreshLoadBlogListTask", task);
			}
			if(type == 2){
				ManagedTask task = new ManagedTask(activity,opm);
				CommentProcessor processor = new CommentProcessor();
				curcmtindex = 1;
				processor.setStart(curcmtindex);
				processor.setLimit(listlen);
				task.setProgressContainer(container);
				task.setTaskListener(processor);
				opm.addOperationTask("RefreshLoadBlogListTask", task);
			}
			if(type == 3){
				ManagedTask task = new ManagedTask(activity,opm);
				PrivateMessageProcessor processor = new PrivateMessageProcessor();
				curpmindex = 1;
				processor.setStart(curpmindex);
				processor.setLimit(listlen);
				task.setProgressContainer(container);
				task.setTaskListener(processor);
				opm.addOperationTask("RefreshLoadBlogListTask", task);
			}
			
		}	
	}
	/**
	 * Requests the tab's current page index without resetting it. After a first load the index is
	 * 2, so more asks for page 2. The set*LoadedView method then replaces the list, so one page
	 * shows at a time.
	 */
	private class MoreClick implements View.OnClickListener{
		private int type;
		public MoreClick(int type){
			this.type = type;
		}
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			if(type == 1){
				// Progress appears inside the clicked more row.
				XYLayout container = (XYLayout)v;
				ManagedTask task = new ManagedTask(activity,opm);
				MineProcessor processor = new MineProcessor();
				processor.setStart(curblogindex);
				processor.setLimit(listlen);
				task.setProgressContainer(container);
				task.setTaskListener(processor);
				opm.addOperationTask("MoreLoadBlogListTask", task);
			}
			if(type == 2){
				XYLayout container = (XYLayout)v;
				ManagedTask task = new ManagedTask(activity,opm);
				CommentProcessor processor = new CommentProcessor();
				processor.setStart(curcmtindex);
				processor.setLimit(listlen);
				task.setProgressContainer(container);
				task.setTaskListener(processor);
				opm.addOperationTask("MoreLoadBlogListTask", task);
			}
			if(type == 3){
				XYLayout container = (XYLayout)v;
				ManagedTask task = new ManagedTask(activity,opm);
				PrivateMessageProcessor processor = new PrivateMessageProcessor();
				processor.setStart(curpmindex);
				processor.setLimit(listlen);
				task.setProgressContainer(container);
				task.setTaskListener(processor);
				opm.addOperationTask("MoreLoadBlogListTask", task);
			}
		}
		
	}
	/**
	 * Same shape as MineProcessor for the statuses/comments_timeline action, filling the outer
	 * comments field and building through setCommentLoadedView.
	 */
	private class CommentProcessor implements TaskListener{
		private WeiboRequest request;
		private boolean cmdcompleted;
		private int start;
		private int limit;
		private boolean isCanceled;
		public void setStart(int start){
			this.start = start;
		}
		public void setLimit(int limit){
			this.limit = limit;
		}
		public void doInBackground() {
			if(isCanceled){
				return;
			}
			WeiboCommand command = new WeiboCommand();
			command.setAction("statuses/comments_timeline");
			command.addParameter("page", start);
			command.addParameter("count", limit);
			// Shared field read later by setCommentLoadedView; a later run overwrites it.
			comments = new CommentList();
			request = new WeiboRequest();
			cmdcompleted = request.sendCommand(command, comments);
			if(comments.getCommentlist() != null)
			comments.getAllUsersPhoto();
			return;
		}

		public void onCanceled() {
			isCanceled = true;
			if(request != null)
			request.cancel();
		}

		public void onPostExecute() {
			if(isCanceled){
				return;
			}
			if(comments == null || !cmdcompleted){
				return;
			}
			if(comments.isError()){
				// Same error rule as the mentions processor: 3001 gives the fixed toast, otherwise
				// a non-blank prompt is shown.
				if(comments.getErrorInfo().getErrorCode() == 3001){
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				else if(	comments.getErrorInfo().getErrorPrompt() != null &&
							comments.getErrorInfo().getErrorPrompt().trim().length() > 0){
					Toast.makeText(activity, comments.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			setCommentLoadedView();
		}
	}
	/**
	 * Builds the comment list with the same row layout and index rule as setLoadedView, using
	 * RefreshClick(2) and MoreClick(2).
	 */
	private void setCommentLoadedView(){
		if(comments.getCommentlist() == null){
			return ;
		}
		if(mList != null && hasloaded){
			messageblogList.removeView(mList);
			hasloaded = false;
		}
		mList = new ListView(activity);
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		ListItemAdapter adapter = new ListItemAdapter(activity);		
		
		XYLayout refreshview = new XYLayout(activity);
		TextView tvrefresh = new TextView(activity);
		tvrefresh.setText("刷新");
		tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvrefresh.setGravity(Gravity.CENTER);
		tvrefresh.setPadding(0, 10, 0, 5);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT,
				0,
				0);
		refreshview.addView(tvrefresh,lp);
		adapter.addView(refreshview,new RefreshClick(2));
		for(Comment comment:comments.getCommentlist()){
			if(comment.getId().trim().length() > 0){
				// Each CommentItem receives this view as its last two arguments.
				CommentItem item = new CommentItem(activity,comment,MessageView.this,MessageView.this);
				adapter.addView(item);
			}
		}
		if(comments.getCommentlist().size() > 0)
		{
			XYLayout moreview = new XYLayout(activity);
			TextView tvmore = new TextView(activity);
			tvmore.setText("更多");
			tvmore.setTextColor(Color.argb(255, 40, 10, 20));
			tvmore.setGravity(Gravity.CENTER);
			tvmore.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT,
					0,
					0);
			moreview.addView(tvmore,lp1);
			adapter.addView(moreview,new MoreClick(2));
		}
		
		// After a page 1 load this leaves curcmtindex at 2, so the next more row asks for page 2.
		curcmtindex++;
		mList.setDividerHeight(0);
		mList.setVerticalScrollBarEnabled(false);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT,
				0,
				0);
		messageblogList.addView(mList,lp1);
		hasloaded = true;
	}
	
	/**
	 * Same shape as the other processors for the direct_messages action, filling shortMessageLists
	 * and building through setPrivateMessageLoadedView.
	 */
	private class PrivateMessageProcessor implements TaskListener{
		private WeiboRequest request;
		private boolean cmdcompleted;
		private int start;
		private int limit;
		private boolean isCanceled;
		public void setStart(int start){
			this.start = start;
		}
		public void setLimit(int limit){
			this.limit = limit;
		}
		public void doInBackground() {
			if(isCanceled){
				return;
			}
			WeiboCommand command = new WeiboCommand();
			command.setAction("direct_messages");
			command.addParameter("page", start);
			command.addParameter("count", limit);
			shortMessageLists = new ShortMessageList();
			request = new WeiboRequest();
			cmdcompleted = request.sendCommand(command, shortMessageLists);
			shortMessageLists.getAllUsersPhoto();
			return;
		}

		public void onCanceled() {
			isCanceled = true;
			if(request != null)
			request.cancel();
		}

		public void onPostExecute() {
			if(isCanceled){
				return;
			}
			if(shortMessageLists == null || !cmdcompleted){
				return;
			}
			if(shortMessageLists.isError()){
				// Same error rule as the other processors.
				if(shortMessageLists.getErrorInfo().getErrorCode() == 3001){
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				else if(	shortMessageLists.getErrorInfo().getErrorPrompt() != null &&
							shortMessageLists.getErrorInfo().getErrorPrompt().trim().length() > 0){
					Toast.makeText(activity, shortMessageLists.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			setPrivateMessageLoadedView();
		}
	}
	
	/**
	 * Builds the private message list with the same row layout and index rule, using
	 * RefreshClick(3) and MoreClick(3).
	 */
	private void setPrivateMessageLoadedView(){
		if(shortMessageLists.getShortMessagelist() == null){
			return ;
		}
		if(mList != null && hasloaded){
			messageblogList.removeView(mList);
			hasloaded = false;
		}
		mList = new ListView(activity);
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		ListItemAdapter adapter = new ListItemAdapter(activity);		
		
		XYLayout refreshview = new XYLayout(activity);
		TextView tvrefresh = new TextView(activity);
		tvrefresh.setText("刷新");
		tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvrefresh.setGravity(Gravity.CENTER);
		tvrefresh.setPadding(0, 10, 0, 5);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT,
				0,
				0);
		refreshview.addView(tvrefresh,lp);
		adapter.addView(refreshview,new RefreshClick(3));
		for(ShortMessage shortMessage:shortMessageLists.getShortMessagelist()){
			if(shortMessage.getId().trim().length() > 0){
				ShortMessageItem item = new ShortMessageItem(activity,shortMessage,MessageView.this,MessageView.this);
				// Unlike blog and comment rows, each message row is added with the click listener
				// it supplies itself.
				adapter.addView(item,item.getOnClickListener());
			}
		}
		if(shortMessageLists.getShortMessagelist().size() > 0)
		{
			XYLayout moreview = new XYLayout(activity);
			TextView tvmore = new TextView(activity);
			tvmore.setText("更多");
			tvmore.setTextColor(Color.argb(255, 40, 10, 20));
			tvmore.setGravity(Gravity.CENTER);
			tvmore.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT,
					0,
					0);
			moreview.addView(tvmore,lp1);
			adapter.addView(moreview,new MoreClick(3));
		}
		
		// Counted the same way as curblogindex; refresh resets it to 1 and the next load leaves it
		// at 2.
		curpmindex++;
		mList.setDividerHeight(0);
		mList.setVerticalScrollBarEnabled(false);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT,
				0,
				0);
		messageblogList.addView(mList,lp1);
		hasloaded = true;
	}
	
	
	/**
	 * Tab button handler. buttonct is 1, 2 or anything else, and any other value is handled as the
	 * private message tab.
	 */
	private class buttonClick implements View.OnClickListener{
		private int buttonct;
		public buttonClick(int i){
			buttonct = i;
		}
		public void onClick(View v) {
			// Tab switches are ignored while a dialog created through createDialog is visible.
			if(		dialog != null && 
					dialog.isVisuable()){
					return;
			}
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			// Switching tabs cancels tasks, updates the highlight and detaches the old list before
			// the new load starts. These loads request listlen items, as More does. Mentions
			// start at page 1, and so do comments and private messages.
			if(buttonct == 1){
				curPart = 1;
				MessageView.this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
				MessageView.this.mine.setHighLight(true);
				MessageView.this.comment.setHighLight(false);
				MessageView.this.privatemessage.setHighLight(false);
				if(mList != null && hasloaded){
					messageblogList.removeView(mList);
					hasloaded = false;
				}
				ManagedTask task = new ManagedTask(activity,opm);
				MineProcessor processor = new MineProcessor();
				processor.setStart(curblogindex = 1);
				processor.setLimit(listlen);
				task.setProgressContainer(messageblogList);
				task.setTaskListener(processor);
				opm.addOperationTask("LoadBlogListTask", task);
			}else if(buttonct == 2)
			{
				curPart = 2;
				MessageView.this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
				MessageView.this.mine.setHighLight(false);
				MessageView.this.comment.setHighLight(true);
				MessageView.this.privatemessage.setHighLight(false);
				if(mList != null && hasloaded){
					messageblogList.removeView(mList);
					hasloaded = false;
				}
				ManagedTask task = new ManagedTask(activity,opm);
				CommentProcessor processor = new CommentProcessor();
				processor.setStart(curcmtindex = 1);
				processor.setLimit(listlen);
				task.setProgressContainer(messageblogList);
				task.setTaskListener(processor);
				opm.addOperationTask("LoadCommentListTask", task);
			}else
			{
				curPart = 3;
				MessageView.this.setBackgroundResource(R.drawable.bg);
				MessageView.this.mine.setHighLight(false);
				MessageView.this.comment.setHighLight(false);
				MessageView.this.privatemessage.setHighLight(true);
				if(mList != null && hasloaded){
					messageblogList.removeView(mList);
					hasloaded = false;
				}
				ManagedTask task = new ManagedTask(activity,opm);
				PrivateMessageProcessor processor = new PrivateMessageProcessor();
				processor.setStart(curpmindex = 1);
				processor.setLimit(listlen);
				task.setProgressContainer(messageblogList);
				task.setTaskListener(processor);
				opm.addOperationTask("LoadPrivateMessageTask", task);
			}
		}
	}
	/**
	 * Bottom bar handler dispatching on the item label. Each target view gets previousView, not
	 * this view, so returning from it skips the message screen. Every label except the message one
	 * cancels tasks first.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{
		private String item;
		public BottomItemClick(String item){
			this.item = item;
		}
		public void onClick(View v) {
			if(		dialog != null && 
					dialog.isVisuable()){
					return;
			}
			if(item.equals("首页")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				BindUserFirstPageView firstpageView = new BindUserFirstPageView(activity);
				// previousView may be null if setPreviousView was never called.
				firstpageView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(firstpageView);
			}
			if(item.equals("消息")){
				// already showing messages
			}
			if(item.equals("我的资料")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				BindUserInfoView uiView = new BindUserInfoView(activity,GlobalData.getInstance().getSinaUserInfo(),true);
				uiView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
			if(item.equals("搜索")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				SearchView searchView = new SearchView(activity);
				searchView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(searchView);
			}
			if(item.equals("更多")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				MoreButtonView moreButtonView = new MoreButtonView(activity);
				moreButtonView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(moreButtonView);	
			}
		}
		
	}
	/**
	 * If any task is unfinished, the first press only cancels it; a later press navigates. With no
	 * previous view, the activity is finished.
	 */
	public void OnReturnClicked() {		
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			if(previousView == null){
				activity.finish();
			}else
			{
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	/**
	 * Sets the return target used by OnReturnClicked and handed to the screens opened from the
	 * bottom bar.
	 */
	public void setPreviousView(View view) {
		this.previousView = view;
	}
	/**
	 * Null until createDialog has been called.
	 */
	public Dialog getDialog() {
		return dialog;
	}
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so it acts only while the view is attached to a window.
		imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
	}
	/**
	 * Each call replaces the stored dialog; the visibility checks in the click handlers look only
	 * at the latest one.
	 */
	public Dialog createDialog() {
		dialog = new Dialog(activity,this);
		return dialog;
	}

}
