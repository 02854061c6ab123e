/*
 * Searches for a keyword and shows the results as a scrolling list, either of users (searchType 1)
 * or of blog posts (any other value). Each load is a ManagedTask run by the view's own
 * TaskManager. The processor's doInBackground stores the response in the shared blogs or users
 * field, and its onPostExecute then rebuilds the whole list from that field: a refresh row, one
 * row per result, and a "more" row. The next-page counters advance after every rebuild, so "more"
 * replaces the shown page with the following one rather than appending to it. The return button
 * first cancels any running load, and only a later press leaves the view.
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
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.BlogInfoList;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.UserInfoList;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.widget.blog.BlogItem;
import com.priromex.joycitizen.widget.blog.UserItem;

import java.util.Iterator;

/**
 * Acts as a Returnable screen inside the activity's main frame, and AsyncLoadView lets onShow
 * start the first load.
 */
public class SearchResultView extends XYLayout implements Returnable, AsyncLoadView {

	private Activity activity;
	
	// 界面布局
	private int scx;
	/**
	 * Client width and height come from GlobalData and size the title and the result area.
	 */
	private int scy; // 屏幕大小
	private int mdeltax;
	private int mdeltay; // 微博队列应增大的宽度和高度
	/**
	 * Area below the title bar that holds mList; the first load also uses it as the progress
	 * container.
	 */
	private XYLayout resultblogList;
	private TextView title;
	/**
	 * Value 1 selects user search, and anything else selects blog search, in the constructor,
	 * buildView and onShow alike.
	 */
	private int searchType;
	private ListView mList;

	// 界面变量

	private View previousView;

	// 资源管理变量
	private BlogInfoList blogs;
	/**
	 * blogs and users are replaced by each processor's doInBackground and read afterwards by
	 * onPostExecute and the list builders.
	 */
	private UserInfoList users;
	private String keyword;
	/**
	 * curblogindex and curusrindex are the page numbers sent with the next "More" request. They
	 * start at 1, so the first load, like refresh, asks for page 1 and leaves the index at 2.
	 */
	private int curblogindex = 1;
	private int curusrindex = 1;
	/**
	 * Set to true once a list is attached. onShow starts a load only while it is false, so showing
	 * this view again does not reload it.
	 */
	private boolean hasloaded;
	/**
	 * Runs every load of this view, and click handlers and the return button cancel its unfinished
	 * tasks before navigating.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Page size, sent as the count parameter of every request.
	 */
	private int listlen=15;

	// 构造函数
	public SearchResultView(Activity activity, int searchType) {
		super(activity);
		this.activity = activity;
		this.searchType = searchType;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		buildView();
		// onShow sets the same background again each time the view is shown.
		if (searchType == 1) {
			this.setBackgroundResource(R.drawable.bg);
		} else
			this.setBackgroundDrawable(GlobalData.getInstance()
					.getBackgroundDrawable());
	}

	// 界面布局函数
	private void buildView() {

		// 顶层视图
		XYLayout topview = new XYLayout(activity);
		topview
				.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.top_back));

		title = new TextView(activity);
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		if (searchType == 1)
			title.setText("用户搜索结果");
		else
			title.setText("微博搜索结果");
		// Title is scx - 110 wide at x = 55, which leaves 55 pixels on each side; with scx = 480
		// it spans 55 to 425.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(scx - 110, 50, 55,
				0);
		topview.addView(title, lp);

		lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		this.addView(topview, lp);

		// 微博信息视图
		resultblogList = new XYLayout(activity);
		// Fills the rest of the height under the 50-pixel top bar.
		lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, scy - 50, 0,
				50);
		this.addView(resultblogList, lp);
	}

	// 微博点击响应函数
	private class BlogClick implements View.OnClickListener {

		private BlogInfo bloginfo;

		public BlogClick(BlogInfo bloginfo) {
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {

			// A pending load is cancelled before leaving, so that it does not rebuild this list
			// after the detail view is shown.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			BlogDetailView blogView = new BlogDetailView(activity, bloginfo);
			// Lets the detail view's return come back to this result list.
			blogView.setPreviousView(SearchResultView.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(blogView);
		}
	}

	// 微博队列模块绑定处理响应函数
	private class CommandProcessor implements TaskListener {

		/**
		 * Holds sendCommand's result; when it is false, onPostExecute neither changes the list nor
		 * shows a message.
		 */
		private boolean cmdcompleted;
		/**
		 * Set by onCanceled. Both doInBackground and onPostExecute check it, so a cancel before or
		 * during the request leaves the shown list untouched.
		 */
		private boolean isCanceled;
		private WeiboRequest request;
		/**
		 * A page number, not an item offset: it is sent as the page parameter.
		 */
		private int start;
		private int limit;

		public CommandProcessor() {
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		@Override
		public void doInBackground() {
			if (!isCanceled) {				
				WeiboCommand command=new WeiboCommand();
				command.setAction("statuses/search");		
				command.addParameter("q", keyword);				
				command.addParameter("filter_pic", 0L);
				command.addParameter("page", start);
				command.addParameter("count", limit);

				// A fresh list goes into the shared field, so onPostExecute sees only this
				// request's results.
				blogs = new BlogInfoList();
				request = new WeiboRequest();
				cmdcompleted = request.sendCommand(command, blogs);

				if (blogs.getBlogInfolist() != null) {
					// Avatar images are fetched here in the background step, and only when posts
					// came back.
					blogs.getAllUsersPhoto();
				}
			}
		}

		@Override
		public void onPostExecute() {
			// Error code 3001 gets a fixed no-data toast, and other errors get a toast only when
			// their prompt is non-blank. A request that did not complete shows nothing.
			if (!isCanceled && blogs != null && cmdcompleted) {
				if (!blogs.isError()) {
					setBlogLoadedView();
				} else {
					if (blogs.getErrorInfo().getErrorCode() == 3001)
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					else {
						if (blogs.getErrorInfo().getErrorPrompt() != null
								&& blogs.getErrorInfo().getErrorPrompt().trim()
										.length() > 0)
							Toast.makeText(activity,
									blogs.getErrorInfo().getErrorPrompt(),
									Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onCanceled() {
			// The flag is set before the request is cancelled, so that whatever the request
			// returns is ignored.
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}

	// 微博队列模块绑定更多按钮响应函数
	private class MoreClick implements View.OnClickListener {

		/**
		 * 1 loads the next user page and 2 the next blog page; any other value does nothing.
		 */
		private int type;

		public MoreClick(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (type == 1) {
				// The clicked "more" row is the progress container, so loading feedback appears in
				// that row.
				XYLayout lb = (XYLayout) v;

				ManagedTask task = new ManagedTask(activity, opm);
				UserSearchProcessor processor = new UserSearchProcessor();
				// The counter was already advanced by the last setLoadedView. After the first load
				// it is 2, so this asks for page 2, and a successful rebuild then makes it 3.
				processor.setStart(curusrindex);
				processor.setLimit(listlen);
				task.setProgressContainer(lb);
				task.setTaskListener(processor);
				// The same task name is used for both result types.
				opm.addOperationTask("MoreLoadBlogListTask", task);
			}

			if(type==2)
			{
				XYLayout lb = (XYLayout) v;

				ManagedTask task = new ManagedTask(activity, opm);
				CommandProcessor processor = new CommandProcessor();
				processor.setStart(curblogindex);
				processor.setLimit(listlen);
				task.setProgressContainer(lb);
				task.setTaskListener(processor);
				opm.addOperationTask("MoreLoadBlogListTask", task);
			}
		}
	}

	// 微博队列模块绑定刷新按钮响应函数
	private class RefreshClick implements View.OnClickListener {

		private int type;

		public RefreshClick(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// The tapped refresh row becomes the progress container for either type.
			XYLayout lb = (XYLayout) v;

			if (type == 1) {

				ManagedTask task = new ManagedTask(activity, opm);
				UserSearchProcessor processor = new UserSearchProcessor();
				// Reset to 1 here; the rebuild that follows raises it to 2, ready for "more".
				curusrindex = 1;
				processor.setStart(curusrindex);
				processor.setLimit(listlen);
				task.setProgressContainer(lb);
				task.setTaskListener(processor);
				opm.addOperationTask("RefreshLoadBlogListTask", task);
			}
			
			if(type==2)
			{
				ManagedTask task = new ManagedTask(activity, opm);
				CommandProcessor processor = new CommandProcessor();
				curblogindex = 1;
				processor.setStart(curblogindex);
				processor.setLimit(listlen);
				task.setProgressContainer(lb);
				task.setTaskListener(processor);
				opm.addOperationTask("RefreshLoadBlogListTask", task);
			}
		}
	}

	// 绑定头像按钮响应函数
	private class PhotoClick implements View.OnClickListener {

		private BlogInfo bloginfo;

		public PhotoClick(BlogInfo bloginfo) {
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

			boolean isbind = false;
			// Compares the post author's id with the bound account's uid from GlobalData.
			if (bloginfo.getUser().getId().equals(
					GlobalData.getInstance().getBindUid())) {
				isbind = true;
			}
			// The bound account's own avatar opens BindUserInfoView, and any other author opens
			// UserOperationView; both return to this view.
			if (isbind) {
				BindUserInfoView uiView = new BindUserInfoView(activity,
						bloginfo.getUser(), true);
				uiView.setOtherUid(bloginfo.getUser().getId());
				uiView.setPreviousView(SearchResultView.this);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			} else {
				UserOperationView uiView = new UserOperationView(activity,
						bloginfo.getUser());
				uiView.setPreviousView(SearchResultView.this);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
		}
	}

	/**
	 * Builds a new user list and swaps it in for the old one, so the rows of earlier pages are not
	 * kept.
	 */
	private void setLoadedView() {
		if (users.getUserInfolist() != null) {
			// On the first build mList is null and nothing is removed.
			if (mList != null && hasloaded) {
				resultblogList.removeView(mList);
				hasloaded = false;
			}

			mList = new ListView(activity);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter = new ListItemAdapter(activity);

			XYLayout subview = new XYLayout(activity);
			TextView tv = new TextView(activity);
			tv.setText("刷新");
			tv.setTextColor(Color.argb(255, 40, 10, 20));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			subview.addView(tv, lp);
			adapter.addView(subview, new RefreshClick(1));

			Iterator<UserInfo> itr = users.getUserInfolist().iterator();
			while (itr.hasNext()) {
				UserInfo usrinfo = itr.next();
				// Entries with a blank id are skipped. The "more" check below counts the whole
				// list, so a page of only blank ids still gets a "more" row.
				if (usrinfo.getId().trim().length() > 0) {
					UserItem singleresusrItem = new UserItem(activity, usrinfo,
							this);
					adapter.addView(singleresusrItem, singleresusrItem.getOnClickListener());
				}
			}

			// A "more" row appears only when the page returned at least one entry, so an empty
			// page shows just the refresh row.
			if (users.getUserInfolist().size() > 0) {
				subview = new XYLayout(activity);
				tv = new TextView(activity);
				tv.setText("更多");
				tv.setTextColor(Color.argb(255, 40, 10, 20));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 10, 0, 5);
				lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 0, 0);
				subview.addView(tv, lp);
				adapter.addView(subview, new MoreClick(1));
			}
			// Raised on every successful rebuild, even an empty one: with the counter at 3 and an
			// empty page, it becomes 4.
			curusrindex++;

			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());

			lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 0, 0);
			resultblogList.addView(mList, lp);
			hasloaded = true;
		}
	}

	/**
	 * Blog counterpart of setLoadedView. Each post row gets its own avatar and body click
	 * listeners instead of a row-level listener.
	 */
	private void setBlogLoadedView() {
		if (blogs.getBlogInfolist() != null) {
			if (mList != null && hasloaded) {
				resultblogList.removeView(mList);
				hasloaded = false;
			}

			mList = new ListView(activity);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter = new ListItemAdapter(activity);

			XYLayout subview = new XYLayout(activity);
			TextView tv = new TextView(activity);
			tv.setText("刷新");
			tv.setTextColor(Color.argb(255, 40, 10, 20));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
			subview.addView(tv, lp);
			adapter.addView(subview, new RefreshClick(2));

			Iterator<BlogInfo> itr = blogs.getBlogInfolist().iterator();
			while (itr.hasNext()) {
				BlogInfo singleblog = itr.next();
				if (singleblog.getId().trim().length() > 0) {
					BlogItem singleresblogItem = new BlogItem(activity,
							singleblog);
					singleresblogItem.setPhotoClickListener(new PhotoClick(singleblog));
					singleresblogItem.setBlogClickListener(new BlogClick(singleblog));
					// Added without a row listener, because taps are handled by the listeners set
					// on the item itself.
					adapter.addView(singleresblogItem);
				}
			}

			if (blogs.getBlogInfolist().size() > 0) {
				subview = new XYLayout(activity);
				tv = new TextView(activity);
				tv.setText("更多");
				tv.setTextColor(Color.argb(255, 40, 10, 20));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 10, 0, 5);
				lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 0, 0);
				subview.addView(tv, lp);
				adapter.addView(subview, new MoreClick(2));
			}
			curblogindex++;

			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());

			lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 0, 0);
			resultblogList.addView(mList, lp);
			hasloaded = true;

		}
	}

	/**
	 * Same control flow as CommandProcessor, but it calls users/search, keeps its results in users
	 * and rebuilds through setLoadedView.
	 */
	private class UserSearchProcessor implements TaskListener {

		private boolean cmdcompleted;
		private boolean isCanceled;
		private WeiboRequest request;
		private int start;
		private int limit;

		public UserSearchProcessor() {
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		@Override
		public void doInBackground() {
			if (!isCanceled) {				
				WeiboCommand command=new WeiboCommand();
				command.setAction("users/search");		
				command.addParameter("q", keyword);		
				command.addParameter("snick", 1L);
				command.addParameter("sdomain", 1L);
				command.addParameter("sintro", 1L);
				command.addParameter("sort", 1L);				
				command.addParameter("page", start);
				command.addParameter("count", limit);

				// Replaces the shared users field with this request's result before onPostExecute
				// reads it.
				users = new UserInfoList();
				request = new WeiboRequest();
				cmdcompleted = request.sendCommand(command, users);

				if (users.getUserInfolist() != null) {
					users.getAllUsersPhoto();
				}
			}
		}

		@Override
		public void onPostExecute() {
			if (!isCanceled && users != null && cmdcompleted) {
				if (!users.isError()) {
					setLoadedView();
				} else {
					if (users.getErrorInfo().getErrorCode() == 3001)
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					else {
						if (users.getErrorInfo().getErrorPrompt() != null
								&& users.getErrorInfo().getErrorPrompt().trim()
										.length() > 0)
							Toast.makeText(activity,
									users.getErrorInfo().getErrorPrompt(),
									Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}

	@Override
	public void OnReturnClicked() {

		// While a load is running, a press only cancels it; the next press leaves. With no
		// previous view, the activity finishes.
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	@Override
	public void onShow() {
		if (searchType == 1) {
			this.setBackgroundResource(R.drawable.bg);
		} else
			this.setBackgroundDrawable(GlobalData.getInstance()
					.getBackgroundDrawable());

		// The first load uses the current index without resetting it, so it requests page 1.
		if (!hasloaded) {
			// No list exists yet, so the whole result area shows the progress.
			ManagedTask task = new ManagedTask(activity, opm);

			if (searchType == 1) {
				UserSearchProcessor processor = new UserSearchProcessor();
				processor.setStart(curusrindex);
				processor.setLimit(listlen);

				task.setProgressContainer(resultblogList);
				task.setTaskListener(processor);

				opm.addOperationTask("LoadUserSearchListTask", task);
			} else {
				CommandProcessor processor = new CommandProcessor();
				processor.setStart(curblogindex);
				processor.setLimit(listlen);

				task.setProgressContainer(resultblogList);
				task.setTaskListener(processor);

				opm.addOperationTask("LoadBlogListTask", task);
			}
		}
	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	/**
	 * Must be called before the first onShow, because doInBackground reads keyword at request
	 * time. Refresh and "more" also reuse the current value.
	 */
	public void setkeyword(String keyWord) {
		keyword = keyWord;
	}
}
