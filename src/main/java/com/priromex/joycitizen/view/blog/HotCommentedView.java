/*
 * Shows a screen listing the daily hot-commented Weibo posts, fetched 15 at a time through a
 * TaskManager. onShow, the refresh row and the more row each queue a CommandProcessor task. That
 * task requests one page into the shared blogs field and, unless canceled or failed, calls
 * setLoadedView, which replaces the list with rows for that batch alone. curindex carries the
 * running entry count between loads and picks the next page. The back button and OnReturnClicked
 * navigate to the previous view, the home page or out of the app, each handling pending tasks its
 * own way.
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

public class HotCommentedView extends XYLayout implements Returnable,
		AsyncLoadView {

	/**
	 * Holds every load task this view starts, so navigation can test whether they finished and
	 * cancel them.
	 */
	private TaskManager opm = new TaskManager();
	private int scx;
	private int scy;
	private TextView title;
	/**
	 * Written by the latest task's request and read by setLoadedView; each load overwrites it with
	 * a new list.
	 */
	private BlogInfoList blogs;
	/**
	 * Becomes true once a non-null list has been shown, which stops onShow from loading again on
	 * later visits.
	 */
	private boolean hasloaded;
	private XYLayout reviewblogList;
	private ListView mList;
	private View previousView;

	private AppInstance appInstance;
	/**
	 * Running count of entries received across loads; 0 until the first page arrives.
	 */
	private int curindex;

	public HotCommentedView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		// Client size drives the layout: a 50-high header, with the list area given the remaining
		// scy - 50 height at offset 50.
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		buildView();
		this.setBackgroundDrawable(GlobalData.getInstance()
				.getBackgroundDrawable());
	}

	private void buildView() {
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.top_back));
		PropertyImageButton back = new PropertyImageButton(appInstance);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new backClick());

		title = new TextView(appInstance);
		title.setTextSize(24);
		title.setText("热门评论");
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);

		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(50, 30, 5, 10);
		topview.addView(back, lp);
		lp = new XYLayout.LayoutParams(scx - 110, 50, 55, 0);
		topview.addView(title, lp);

		lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		addView(topview, lp);

		reviewblogList = new XYLayout(appInstance);

		lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, scy - 50, 0,
				50);
		addView(reviewblogList, lp);
	}

	@Override
	public void onShow() {
		// The shared background is reapplied on every show, not just at construction.
		this.setBackgroundDrawable(GlobalData.getInstance()
				.getBackgroundDrawable());
		// The first load starts from curindex 0, which becomes page 1 in the request.
		if (hasloaded == false) {
			ManagedTask opt = new ManagedTask(appInstance, opm);
			CommandProcessor op = new CommandProcessor();
			op.setStart(curindex);
			op.setLimit(listlen);
			// Progress is shown over the whole list area for this first load.
			opt.setProgressContainer(reviewblogList);
			opt.setTaskListener(op);
			opm.addOperationTask("LoadBlogListTask", opt);
		}
	}

	private void setLoadedView() {
		// A null list leaves the current view as it is.
		if (blogs.getBlogInfolist() != null) {
			// Each load swaps the old ListView for a new one holding only the latest batch, so
			// "more" replaces shown entries rather than appending.
			if (mList != null && hasloaded) {
				reviewblogList.removeView(mList);
				hasloaded = false;
			}
			mList = new ListView(appInstance);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter = new ListItemAdapter(appInstance);

			XYLayout refreshview = new XYLayout(appInstance);
			TextView tvrefresh = new TextView(appInstance);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);

			LayoutParams lps = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 0, 0);
			refreshview.addView(tvrefresh, lps);

			// The refresh row is always the first adapter entry, even when the batch is empty.
			adapter.addView(refreshview, new RefreshClick());

			Iterator<BlogInfo> iter = blogs.getBlogInfolist().iterator();
			
			while (iter.hasNext()) {
				final BlogInfo blogInfo = iter.next();
				// Entries with a blank id get no row but still count toward curindex.
				if (blogInfo.getId().trim().length() > 0) {
					BlogItem item = new BlogItem(appInstance, blogInfo);
					item.setPhotoClickListener(new PhotoClick(blogInfo));
					item.setBlogClickListener(new BlogClick(blogInfo));
					adapter.addView(item);
				}
			}

			// The "more" row is added only when the batch has entries, so an empty page ends
			// paging.
			if (blogs.getBlogInfolist().size() > 0) {
				XYLayout moreview = new XYLayout(appInstance);
				TextView tvmore = new TextView(appInstance);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);

				lps = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, 0, 0);
				moreview.addView(tvmore, lps);

				adapter.addView(moreview, new MoreClick());
			}
			// curindex grows by the full returned count, blank-id entries included, and the next
			// load asks for the page after that many entries. With 15 entries returned, the next
			// "more" load sends page 2.
			curindex += blogs.getBlogInfolist().size();

			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());

			lps = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 0, 0);
			reviewblogList.addView(mList, lps);

			// Set only after the new list is attached, so the next load knows there is a list to
			// remove.
			hasloaded = true;
		}
	}


	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else if (previousView == null) {
			// With no previous view and no home page, the activity is finished and the process
			// exits.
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

	private class backClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Pending tasks are canceled and navigation then goes ahead in the same tap.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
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

	private class PhotoClick implements OnClickListener {
		private BlogInfo bloginfo;

		public PhotoClick(BlogInfo bloginfo) {
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {
			// A missing config value is not "true", so it counts as logged out and only the toast
			// shows.
			if (!"true".equals(ConfigData.getInstance().getConfig(
					"binduser_has_logedin")))
				Toast.makeText(appInstance, "未登录用户不能执行此操作",
						Toast.LENGTH_LONG).show();
			else {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				boolean isbind = false;
				// The author's id is compared with the bound user id to choose the bound user's
				// own page or the page for another user.
				if (bloginfo.getUser().getId()
						.equals(GlobalData.getInstance().getBindUid())) {
					isbind = true;
				}
				if (isbind) {
					BindUserInfoView uiView = new BindUserInfoView(appInstance,
							bloginfo.getUser(), true);
					uiView.setOtherUid(bloginfo.getUser().getId());
					// Both target views get this view as previous, so their back returns here.
					uiView.setPreviousView(HotCommentedView.this);
					appInstance.getMainFrame().showViewFromUI(uiView);
				} else {
					UserOperationView uiView = new UserOperationView(appInstance,
							bloginfo.getUser());
					uiView.setPreviousView(HotCommentedView.this);
					appInstance.getMainFrame().showViewFromUI(uiView);
				}
			}
		}
	}

	private class BlogClick implements OnClickListener {
		private BlogInfo bloginfo;

		public BlogClick(BlogInfo bloginfo) {
			this.bloginfo = bloginfo;
		}

		@Override
		public void onClick(View v) {
			// Same login gate as PhotoClick; pending loads are canceled only after it passes.
			if (!"true".equals(ConfigData.getInstance().getConfig(
					"binduser_has_logedin")))
				Toast.makeText(appInstance, "未登录用户不能执行此操作",
						Toast.LENGTH_LONG).show();
			else {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				BlogDetailView blogView = new BlogDetailView(appInstance,
						bloginfo);
				blogView.setPreviousView(HotCommentedView.this);
				appInstance.getMainFrame().showViewFromUI(blogView);
			}
		}
	}

	/**
	 * Page size for every request, used both as count and as the divisor in the page number.
	 */
	private int listlen = 15;

	private class RefreshClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			XYLayout container = (XYLayout) v;
			ManagedTask opt = new ManagedTask(appInstance, opm);
			CommandProcessor op = new CommandProcessor();
			// A refresh always restarts from offset 0. Its progress is shown inside the tapped
			// row, which is always an XYLayout built in setLoadedView. curindex is reset only once
			// that page loads.
			op.setStart(0);
			op.setLimit(listlen);
			opt.setProgressContainer(container);
			opt.setTaskListener(op);
			opm.addOperationTask("RefreshLoadBlogListTask", opt);
		}
	}

	private class MoreClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Loading continues from the running count; with 30 entries already received, the
			// request asks for page 3.
			XYLayout container = (XYLayout) v;
			ManagedTask opt = new ManagedTask(appInstance, opm);
			CommandProcessor op = new CommandProcessor();
			op.setStart(curindex);
			op.setLimit(listlen);
			opt.setProgressContainer(container);
			opt.setTaskListener(op);
			opm.addOperationTask("MoreLoadBlogListTask", opt);
		}
	}

	private class CommandProcessor implements TaskListener {
		/**
		 * Set by onCanceled and checked before sending and before showing, so a canceled task
		 * neither requests nor rebuilds the list.
		 */
		private boolean isCanceled;
		/**
		 * Kept so onCanceled can abort a request in flight; it stays null if cancel comes before
		 * sending.
		 */
		private WeiboRequest request;
		/**
		 * False when sendCommand fails, in which case onPostExecute shows nothing.
		 */
		private boolean cmdcompleted;
		private int limit;
		private int start;

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		@Override
		public void doInBackground() {
			if (!isCanceled) {
				WeiboCommand cmd = new WeiboCommand();
				cmd.setAction("statuses/hot/comments_daily");
				// start is the running entry count, sent as the page of limit entries after those already shown
				cmd.addParameter("page", (start + limit - 1) / limit + 1);
				// Photos for all users are fetched in this same step, and only when a list came
				// back.
				cmd.addParameter("count", limit);
				blogs = new BlogInfoList();
				request = new WeiboRequest();
				cmdcompleted = request.sendCommand(cmd, blogs);
				if (blogs.getBlogInfolist() != null) {
					blogs.getAllUsersPhoto();
				}
			}
		}

		@Override
		public void onPostExecute() {
			// Error code 3001 gives a short no-data toast; any other error shows the server prompt
			// only when it is non-blank.
			if (!isCanceled && blogs != null && cmdcompleted) {
				if (!blogs.isError()) {
					// A first-page result restarts the count before the list is rebuilt.
					if (start == 0 && blogs.getBlogInfolist() != null)
						curindex = 0;
					setLoadedView();
				} else {
					if (blogs.getErrorInfo().getErrorCode() == 3001) {
						Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					} else if (blogs.getErrorInfo().getErrorPrompt() != null
							&& blogs.getErrorInfo().getErrorPrompt().trim()
									.length() > 0)
						Toast.makeText(appInstance,
								blogs.getErrorInfo().getErrorPrompt(),
								Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onCanceled() {
			// Sets the flag first so a later onPostExecute skips its work even when no request was
			// created yet.
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}

	@Override
	public void setPreviousView(View previousView) {
		this.previousView = previousView;

	}
}
