/*
 * Shows one blog post's comments in pages fetched from the Weibo API, under a top bar with a back
 * button and a post-comment button. onShow, the refresh row and the more row each queue a
 * CommandProcessor task on the shared TaskManager. The task's background step fills the outer
 * comments field, and its UI step calls setLoadedView, which rebuilds the whole ListView from that
 * latest page. curindex carries the number of entries fetched so far and becomes the next start,
 * while hasloaded keeps onShow from fetching again once a list is on screen. Back and return
 * cancel running tasks before leaving for the previous view, the home page, or ending the app.
 */
package com.priromex.joycitizen.view.blog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.DialogContainer;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.Comment;
import com.priromex.joycitizen.common.sinaapi.CommentList;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.widget.blog.CommentItem;

/**
 * @category 评论列表
 */
public class CommentListView extends XYLayout implements Returnable,
		AsyncLoadView, DialogContainer {
	/**
	 * Shared by every load task and by the navigation handlers, which check and cancel its tasks
	 * before leaving.
	 */
	private TaskManager opm = new TaskManager();

	private View previousView;

	private XYLayout commentsView;

	private AppInstance appInstance;

	private Dialog dialog;

	private CommentList comments;

	private TextView title;

	/**
	 * Client width and height from GlobalData, read once at construction and used for the absolute
	 * positions in buildView.
	 */
	private final int scx;
	private final int scy;

	/**
	 * Running count of entries fetched; it starts at 0, grows by each page's size in setLoadedView
	 * and drops back to 0 when a first-page fetch succeeds.
	 */
	private int curindex;

	private BlogInfo bloginfo;
	private String otherUid;

	/**
	 * True while a list built by setLoadedView is attached to commentsView; onShow fetches only
	 * while it is false.
	 */
	private boolean hasloaded;

	private ListView mList;
	
	private boolean isBind;

	/**
	 * Page size, sent as count with every request.
	 */
	private int listlen = 15;

	/**
	 * The layout is built right away, so scx and scy must be set first; nothing is fetched until
	 * onShow.
	 */
	public CommentListView(AppInstance appInstance, BlogInfo bloginfo) {
		super(appInstance);
		this.appInstance = appInstance;
		this.scx = GlobalData.getClientWidth();
		this.scy = GlobalData.getClientHeight();
		this.bloginfo = bloginfo;
		buildView();
		setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
	}

	/**
	 * The top bar is 50 high, with back at x=5 (50 wide), the title from x=55 spanning scx-110,
	 * and the post button 70 wide at scx-75 so it ends 5 from the right edge; commentsView fills
	 * the rest from y=50 with height scy-50.
	 */
	private void buildView() {
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.top_back));
		PropertyImageButton back = new PropertyImageButton(appInstance);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setDefaultBackground();
		back.setOnClickListener(new BackClick());
		title = new TextView(appInstance);
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		title.setText("评论");
		PropertyTextButton edit = new PropertyTextButton(appInstance);
		edit.setPadding(0, 0, 0, 0);
		edit.setText("发表评论");
		edit.setOnClickListener(new SentClick());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(50, 30, 5, 10);
		topview.addView(back, lp);
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(scx - 110, 50, 55,
				0);
		topview.addView(title, lp1);
		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(70, 30,
				scx - 75, 10);
		topview.addView(edit, lp2);
		XYLayout.LayoutParams lp3 = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT, 50, 0, 0);
		this.addView(topview, lp3);
		commentsView = new XYLayout(appInstance);
		XYLayout.LayoutParams lp4 = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT, scy - 50, 0, 50);
		this.addView(commentsView, lp4);
	}

	public void setOtherUid(String otherUid) {
		this.otherUid = otherUid;
	}

	/**
	 * Reapplies the global background on every show, then starts the first fetch from curindex
	 * only when nothing is loaded yet, so coming back from AddCommentView keeps the current list.
	 */
	@Override
	public void onShow() {
		this
				.setBackgroundDrawable(GlobalData.getInstance()
						.getBackgroundDrawable());
		if (!hasloaded) {
			ManagedTask task = new ManagedTask(appInstance, opm);
			CommandProcessor cp = new CommandProcessor();
			cp.setStart(curindex);
			cp.setLimit(listlen);
			task.setProgressContainer(commentsView);
			task.setTaskListener(cp);
			opm.addOperationTask("GetFavorBlogList", task);
		}
	}

	/**
	 * Each instance handles one fetch: start and limit must be set before the task runs, and the
	 * result lands in the outer comments field, not in the processor.
	 */
	private class CommandProcessor implements TaskListener {
		private int start;
		private int limit;
		private boolean isCanceled;
		private WeiboRequest request;
		/**
		 * Result of sendCommand; onPostExecute does nothing unless it is true.
		 */
		private boolean cmdcompleted;

		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		@Override
		public void doInBackground() {
			if (!isCanceled) {
				// With limit 15, start 0 gives page (0+14)/15+1 = 1 and start 15 gives
				// (15+14)/15+1 = 2, so after one full page the next request asks for page 2.
				WeiboCommand cmd = new WeiboCommand();
				cmd.setAction(WeiboCommand.get_comments_of_blog);
				cmd.addParameter("id", bloginfo.getId());
				// start is the running entry count, sent as the page of limit entries after those already shown
				cmd.addParameter("page", (start + limit - 1) / limit + 1);
				cmd.addParameter("count", limit);
				// A fresh CommentList replaces the previous one before the request, so
				// setLoadedView only ever sees this single page.
				comments = new CommentList();
				this.request = new WeiboRequest();
				cmdcompleted = this.request.sendCommand(cmd, comments);
				// User photos are fetched here, off the UI thread, and only when the response
				// carried a list.
				if (comments.getCommentlist() != null)
					comments.getAllUsersPhoto();
			}

		}

		@Override
		public void onPostExecute() {
			// Cancelled or uncompleted requests end silently; only a completed request reaches the
			// error checks or the rebuild.
			if ((!isCanceled) && (comments != null) && cmdcompleted) {
				if (!comments.isError()) {
					// A first-page result restarts the count before the list is rebuilt.
					if (start == 0 && comments.getCommentlist() != null)
						curindex = 0;
					setLoadedView();
				} else {
					// Error code 3001 is reported as a no-data message; any other error shows the
					// server's prompt, and only when that prompt is non-blank.
					if (comments.getErrorInfo().getErrorCode() == 3001)
						Toast.makeText(appInstance, "暂无数据",
								Toast.LENGTH_SHORT).show();
					else {
						if (comments.getErrorInfo().getErrorPrompt() != null)
							if (comments.getErrorInfo().getErrorPrompt().trim()
									.length() > 0)
								Toast.makeText(appInstance,
										comments.getErrorInfo().getErrorPrompt(),
										Toast.LENGTH_SHORT).show();
					}
				}
			}

		}

		@Override
		public void onCanceled() {
			isCanceled = true;
			if (request != null)
				request.cancel();
		}

	}

	/**
	 * Does nothing when the page has no list, leaving the old ListView in place. Otherwise the old
	 * list is detached first, then the adapter gets the refresh row, one CommentItem per comment
	 * with a non-blank id, and a more row when the page is not empty.
	 */
	private void setLoadedView() {
		if (comments.getCommentlist() != null) {
			if ((mList != null) && (hasloaded)) {
				commentsView.removeView(mList);
				hasloaded = false;
			}
			mList = new ListView(appInstance);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter = new ListItemAdapter(appInstance);
			{// 添加刷新按钮
				XYLayout refreshview = new XYLayout(appInstance);
				TextView tvrefresh = new TextView(appInstance);
				tvrefresh.setText("刷新");
				tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
				tvrefresh.setGravity(Gravity.CENTER);
				tvrefresh.setPadding(0, 10, 0, 5);
				XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
						XYLayout.LayoutParams.FILL_PARENT,
						XYLayout.LayoutParams.FILL_PARENT, 0, 0);
				refreshview.addView(tvrefresh, lp);

				adapter.addView(refreshview, new RefreshClick());
			}

			for (Comment comment : comments.getCommentlist()) {
				// Blank-id comments get no row but are still added into curindex below, so the
				// next start covers every returned entry.
				if(comment.getId().trim().length()>0){
					CommentItem citem = new CommentItem(appInstance, comment,
							this, this);
					adapter.addView(citem);
				}
			}
			// An empty page gets no more row, so further pages can only be reached after a
			// refresh.
			if (comments.getCommentlist().size() > 0) {
				// 添加更多按钮
				XYLayout moreview = new XYLayout(appInstance);
				TextView tvmore = new TextView(appInstance);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
						XYLayout.LayoutParams.FILL_PARENT,
						XYLayout.LayoutParams.FILL_PARENT, 0, 0);
				moreview.addView(tvmore, lp1);

				adapter.addView(moreview, new MoreClick());
			}
			// For example, a second page of 15 after a first page of 15 moves curindex from 15 to
			// 30.
			curindex = curindex + comments.getCommentlist().size();
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(
					XYLayout.LayoutParams.FILL_PARENT,
					XYLayout.LayoutParams.FILL_PARENT, 0, 0);
			commentsView.addView(mList, lp1);
			hasloaded = true;
		}
	}

	/**
	 * While a task runs, return only cancels it and stays on this view; a second press then
	 * navigates.
	 */
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			// With no previous view and no home page, the activity finishes and the process exits.
			if (previousView == null) {
				if (appInstance.getHomePage() == null) {
					appInstance.finish();
					System.exit(0);
				} else
					appInstance.getMainFrame().showViewFromUI(
							appInstance.getHomePage());
			} else
				appInstance.getMainFrame().showViewFromUI(previousView);

		}

	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;

	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Replaces any earlier dialog; getDialog returns null until this has been called.
	 */
	@Override
	public Dialog createDialog() {
		dialog = new Dialog(appInstance, this);
		return dialog;
	}

	@Override
	public void hideKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) appInstance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Unlike OnReturnClicked, cancels running tasks and navigates in the same click.
	 */
	private class BackClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			if (previousView == null) {
				if (appInstance.getHomePage() == null) {
					appInstance.finish();
					System.exit(0);
				} else
					appInstance.getMainFrame().showViewFromUI(
							appInstance.getHomePage());
			} else
				appInstance.getMainFrame().showViewFromUI(previousView);

		}

	}

	// 更多按钮事件
	private class MoreClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The clicked view becomes the task's progress container; the cast requires it to be
			// an XYLayout, as the more row built in setLoadedView is.
			XYLayout container = (XYLayout) view;
			ManagedTask task = new ManagedTask(appInstance, opm);
			CommandProcessor cp = new CommandProcessor();
			// Continues from the running count, so the request asks for the page after those
			// already fetched.
			cp.setStart(curindex);
			cp.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(cp);
			opm.addOperationTask("MoreLoadCommentListTask", task);
		}
	}
	
	private class RefreshClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			XYLayout container = (XYLayout) view;
			ManagedTask task = new ManagedTask(appInstance, opm);
			CommandProcessor cp = new CommandProcessor();
			// The refresh fetch starts from the first entry; curindex is reset once it has loaded.
			cp.setStart(0);
			cp.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(cp);
			opm.addOperationTask("RefreshLoadCommentListTask", task);
		}
	}
	/**
	 * Cancels any running load, then opens AddCommentView with this view as its previous view, so
	 * returning shows this list again.
	 */
	private class SentClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			AddCommentView addview=new AddCommentView(appInstance, bloginfo);
			addview.setPreviousView(CommentListView.this);
			appInstance.getMainFrame().showViewFromUI(addview);
		}
	}

}
