/*
 * Shows one article with its title, author, time and body, then pages through the article's
 * comments that a SOAP service returns. buildView lays out the screen once from values the setters
 * stored, then queues a background task; that task fetches a page of comments and their user
 * images, and its completion step rebuilds the comment list on screen. Every click handler shares
 * one TaskManager: most cancel unfinished tasks before queueing new work or switching views.
 * PageCurrent, commentarray and drawablearray are shared between the background fetch and the list
 * builder, which reads them after the fetch completes.
 */
package com.priromex.joycitizen.view.officenews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.data.CommentInfo;
import com.priromex.joycitizen.view.blog.BlogDetailView;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;
import com.priromex.joycitizen.widget.article.CommentItem;
import com.priromex.joycitizen.widget.article.ContentView;
import com.priromex.joycitizen.widget.article.ImageTextButton;

public class ArticleDetailsView extends LinearLayout implements Returnable {

	/**
	 * Used both as the context for every child view and, in navigation, cast to FrameContainer, so
	 * the activity passed in must be one.
	 */
	private Activity activity;

	private LinearLayout scContainView;

	/**
	 * Sent with both the comment request and the favorite request; unlike the other text fields it
	 * is read when those tasks run, not at layout time.
	 */
	private String ArticleID = null;

	/**
	 * Holds only the most recently fetched page; a request that succeeds but carries no result
	 * leaves the previous page in place.
	 */
	private CommentInfo[] commentarray;

	private String CreateBY = null;

	private String CreateTime = null;

	private String Title = null;

	private String Content = null;

	private String from = null;

	/**
	 * Shared by every task this view starts, so cancelAllTasks here also stops a comment fetch
	 * when the favorite button or a navigation item is pressed.
	 */
	private TaskManager opm = new TaskManager();

	/**
	 * Outer container for the whole screen, also handed to each task and to the Util helpers as
	 * their progress container.
	 */
	private XYLayout progressContainer;

	/**
	 * Cleared and refilled by buildCommentList; buildView gives it only a 1 px transparent
	 * placeholder.
	 */
	private LinearLayout commentView;

	/**
	 * Where the return button goes back to, and also passed on as the back target of the list
	 * views opened from the bottom bar.
	 */
	private View previousView;

	/**
	 * Written by the background addFavorite call and read by AddFavoriteListener.onPostExecute on
	 * completion.
	 */
	private boolean isFavorited = false;

	/**
	 * Comments requested per page; a page shorter than this hides the "more" row.
	 */
	private int PageSize = 5;

	/**
	 * One-based page index; RefreshClick resets it to 1, MoreClick adds 1, and a failed request
	 * above page 1 subtracts 1 again.
	 */
	private int PageCurrent = 1;

	/**
	 * Read once when the view is created; addFavorite() reads the user at click time instead, so a
	 * login made later is picked up.
	 */
	private String userID = GlobalData.getInstance().getJoycitizenUserId();

	/**
	 * Parallel to commentarray: index i holds the image loaded from the user image URL of comment
	 * i.
	 */
	private Drawable[] drawablearray;

	private int tempTypeID;

	/**
	 * Count of comments parsed in the last successful response.
	 */
	private int length;

	/**
	 * Only stores the activity; nothing is shown until buildView is called.
	 */
	public ArticleDetailsView(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * The setters only store values; Title, CreateBY, CreateTime, Content and from are read inside
	 * buildView, so they must be set before it runs.
	 */
	public void setArticleID(String ArticleID) {
		this.ArticleID = ArticleID;
	}

	public void setCreateBY(String CreateBY) {
		this.CreateBY = CreateBY;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Stored and returned only; nothing in this view reads it.
	 */
	public void setTempTypeID(int tempTypeID) {
		this.tempTypeID = tempTypeID;
	}

	public int getTempTypeID() {
		return tempTypeID;
	}

	/**
	 * Builds the screen once and then queues the first comment fetch; calling it a second time
	 * would add a second copy of the layout to this view.
	 */
	public void buildView() {
		progressContainer = new XYLayout(activity);

		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setOrientation(LinearLayout.VERTICAL);
		wholeView.setBackgroundColor(Color.argb(255, 235, 245, 255));

		ArticleTopView topView = new ArticleTopView(activity, "官方消息", 20);
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView, params);

		LinearLayout midView = new LinearLayout(activity);

		ScrollView scView = new ScrollView(activity);

		scView.setVerticalFadingEdgeEnabled(false);
		scView.setVerticalScrollBarEnabled(false);

		scContainView = new LinearLayout(activity);
		scContainView.setPadding(5, 0, 5, 0);
		scContainView.setOrientation(LinearLayout.VERTICAL);

		TextView tvtitle = new TextView(activity);
		tvtitle.setText(Title);
		tvtitle.setTextSize(20);
		tvtitle.setTextColor(Color.argb(255, 0, 0, 0));
		tvtitle.setGravity(Gravity.CENTER);

		LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scContainView.addView(tvtitle, params1);

		LinearLayout scUpView = new LinearLayout(activity);
		scUpView.setPadding(10, 10, 10, 10);
		scUpView.setOrientation(LinearLayout.HORIZONTAL);

		TextView tvwriter = new TextView(activity);
		tvwriter.setText(CreateBY);
		tvwriter.setTextColor(Color.argb(255, 0, 0, 0));
		View view = new View(activity);

		// Zero width with weight 1 makes this empty view take all spare width, pushing the date to
		// the right edge opposite the author.
		LayoutParams params0 = new LinearLayout.LayoutParams(0,
				LayoutParams.FILL_PARENT, 1);

		TextView tvdate = new TextView(activity);
		tvdate.setText(CreateTime);
		tvdate.setTextColor(Color.argb(255, 0, 0, 0));

		scUpView.addView(tvwriter);
		scUpView.addView(view, params0);
		scUpView.addView(tvdate);

		LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scContainView.addView(scUpView, params2);

		View view2 = new View(activity);
		LayoutParams params3 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		view2.setBackgroundColor(Color.argb(255, 155, 155, 155));
		scContainView.addView(view2, params3);

		ContentView cvContent = new ContentView(activity);
		cvContent.setContent(Content);

		// Weight 1 lets the body take any extra height inside the scrolling column.
		LayoutParams params4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);

		scContainView.addView(cvContent, params4);

		LinearLayout toolbar = new LinearLayout(activity);

		ImageTextButton itbcomment = new ImageTextButton(activity,
				R.drawable.article_comment, "评论");
		itbcomment.setGravity(Gravity.CENTER_HORIZONTAL);

		itbcomment.setPadding(10, 5, 10, 5);
		itbcomment.setOnClickListener(new ToolBarClick("评论"));

		ImageTextButton itbfavorate = new ImageTextButton(activity,
				R.drawable.article_favorate, "收藏");
		itbfavorate.setGravity(Gravity.CENTER_HORIZONTAL);
		itbfavorate.setPadding(10, 5, 10, 5);
		itbfavorate.setOnClickListener(new ToolBarClick("收藏"));

		// Weighted spacer that pushes the two buttons to the right; endview then keeps a 10 px gap
		// from the edge.
		View barview = new View(activity);
		LayoutParams params5 = new LinearLayout.LayoutParams(1,
				LayoutParams.FILL_PARENT, 1);
		toolbar.addView(barview, params5);

		toolbar.addView(itbcomment);
		toolbar.addView(itbfavorate);

		View endview = new View(activity);
		LayoutParams params6 = new LinearLayout.LayoutParams(10,
				LayoutParams.FILL_PARENT);
		toolbar.addView(endview, params6);

		LayoutParams params7 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scContainView.addView(toolbar, params7);

		View view3 = new View(activity);
		LayoutParams params8 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		view3.setBackgroundColor(Color.argb(255, 155, 155, 155));
		scContainView.addView(view3, params8);

		commentView = new LinearLayout(activity);
		commentView.setOrientation(LinearLayout.VERTICAL);

		LayoutParams params9 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scContainView.addView(commentView, params9);

		// Keeps commentView from being completely empty before the first page arrives;
		// buildCommentList removes it together with the other children.
		View viewfix = new View(activity);
		LayoutParams params10 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		commentView.addView(viewfix, params10);

		viewfix.setBackgroundColor(Color.argb(0, 0, 0, 0));

		ViewGroup.LayoutParams params11 = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scView.addView(scContainView, params11);

		LayoutParams params12 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		midView.addView(scView, params12);

		// Weight 1.0 gives the scrolling area all height left between the top bar and the bottom
		// bar.
		LayoutParams params13 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		wholeView.addView(midView, params13);

		LinearLayout bottomView = new LinearLayout(activity);

		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		// Normal and highlighted text colours are the same value.
		int htextcolor = Color.argb(255, 200, 200, 200);

		// These flags pick which bottom item starts highlighted; a value of from that matches none
		// of the three labels leaves all three off.
		boolean sw1 = false;
		boolean sw2 = false;
		boolean sw3 = false;

		// from must not be null here, because equals is called on it directly.
		if (from.equals("首页")) {
			sw1 = true;
			sw2 = false;
			sw3 = false;

		}
		if (from.equals("热榜")) {
			sw1 = false;
			sw2 = true;
			sw3 = false;

		}
		if (from.equals("收藏")) {
			sw1 = false;
			sw2 = false;
			sw3 = true;

		}

		bottomBar.addItem("首页", R.drawable.article_home,
				R.drawable.article_home_high, textcolor, htextcolor, sw1,
				new BottomItemClick("首页"));
		bottomBar.addItem("热榜", R.drawable.article_hot,
				R.drawable.article_hot_high, textcolor, htextcolor, sw2,
				new BottomItemClick("热榜"));
		bottomBar.addItem("收藏", R.drawable.article_favorite,
				R.drawable.article_favorite_high, textcolor, htextcolor, sw3,
				new BottomItemClick("收藏"));

		LayoutParams params14 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bottomView.addView(bottomBar, params14);

		LayoutParams params15 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView, params15);

		// The same parameters serve both the inner and outer add: full width and height at offset
		// 0, 0.
		XYLayout.LayoutParams xyParams = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		progressContainer.addView(wholeView, xyParams);

		addView(progressContainer, xyParams);

		// Queues the first page fetch as soon as the layout exists; ArticleDetailsListener fetches
		// in the background and builds the list when done.
		ManagedTask task = new ManagedTask(activity, opm);

		task.setTaskListener(new ArticleDetailsListener());

		task.setProgressContainer(progressContainer);
		opm.addOperationTask("getAllComments", task);

	}

	public LinearLayout getView() {
		return this;
	}

	/**
	 * Reloads page 1 of the comments; the task is registered under a different key name but uses
	 * the same ArticleDetailsListener, so it runs the same fetch.
	 */
	private class RefreshClick implements android.view.View.OnClickListener {

		public void onClick(View v) {

			// Any unfinished task is cancelled before the new one is queued, so an older fetch is
			// not left running alongside it.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			PageCurrent = 1;
			ManagedTask task = new ManagedTask(activity, opm);
			task.setTaskListener(new ArticleDetailsListener());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);
		}

	}

	/**
	 * Loads the next page; the new page replaces the shown comments instead of being appended
	 * below them.
	 */
	private class MoreClick implements android.view.View.OnClickListener {

		public void onClick(View v) {

			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			// Incremented before the request; if the request fails, getCommentAllComments steps it
			// back so the next press asks for the same page again.
			PageCurrent = PageCurrent + 1;
			ManagedTask task = new ManagedTask(activity, opm);
			task.setTaskListener(new ArticleDetailsView.ArticleDetailsListener());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllComments", task);
		}

	}

	/**
	 * 获取评论
	 */
	private void getCommentAllComments() {

		// Runs on the background side of a task; it only fills commentarray and touches no views.
		Command command = new Command();

		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");

		command.setAction("GetAllComments");

		command.addParameter("ArticleID", ArticleID);
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", PageCurrent);

		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
		// A successful response without a GetAllCommentsResult element changes neither
		// commentarray nor PageCurrent.
		if (resp.isSuccess()) {
			DomHelper[] GetAllCommentsResult = resp.getDomHelper()
					.getStructValue("GetAllCommentsResult");
			if (GetAllCommentsResult != null) {
				DomHelper[] Jc_Comments = GetAllCommentsResult[0]
						.getStructValue("Jc_Comments");

				// A result with no Jc_Comments element gives an empty array, which
				// buildCommentList treats as nothing to show.
				if (Jc_Comments == null) {
					commentarray = new CommentInfo[0];
				}

				if (Jc_Comments != null) {
					length = Jc_Comments.length;
					commentarray = new CommentInfo[length];

					for (int count = 0; count < length; count++) {
						commentarray[count] = new CommentInfo();
						commentarray[count].parse(Jc_Comments[count]);

					}
				}
			}
		} else if (PageCurrent > 1) {
			// Steps the page back so the page number matches the last page that loaded; for
			// example, a failure while fetching page 3 leaves PageCurrent at 2.
			PageCurrent = PageCurrent - 1;
		}

	}

	/**
	 * 构造评论列表
	 * 
	 */
	private void buildCommentList() {

		// An empty or missing page leaves the screen as it was, so the previously shown comments,
		// or the placeholder, stay visible.
		if (commentarray != null && commentarray.length > 0) {
			if (commentView != null) {
				commentView.removeAllViews();
			}

			LinearLayout refreshView = new LinearLayout(activity);
			refreshView.setGravity(Gravity.CENTER);
			refreshView.setOnClickListener(new RefreshClick());

			TextView tvRefresh = new TextView(activity);
			tvRefresh.setText("刷新评论");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			refreshView.addView(tvRefresh);

			LayoutParams params5 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			commentView.addView(refreshView, params5);

			if (commentarray != null) {
				for (int count = 0; count < commentarray.length; count++) {

					CommentItem item = new CommentItem(activity);
					item.setUserName(commentarray[count].getUserName());
					// Relies on drawablearray having been rebuilt for this same commentarray in
					// doInBackground, so both arrays have the same length.
					Drawable userimage = drawablearray[count];
					item.setUserImage(userimage);
					item.setContent(commentarray[count].getContent());
					item.setsupportCount(commentarray[count].getsupportCount());
					item.setoppostioncount(commentarray[count]
							.getoppostioncount());

					LinearLayout itemView = item.buildView();

					// Each item's click carries its own CommentInfo, so the handler knows which
					// comment was tapped.
					itemView.setOnClickListener(new CommentItemClick(
							commentarray[count]));
					LayoutParams params6 = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

					commentView.addView(itemView, params6);

				}
			}

			LinearLayout moreView = new LinearLayout(activity);
			moreView.setGravity(Gravity.CENTER);
			moreView.setOnClickListener(new MoreClick());

			TextView tvMore = new TextView(activity);
			tvMore.setGravity(Gravity.CENTER);
			tvMore.setText("获取更多消息");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setPadding(0, 5, 0, 5);
			moreView.addView(tvMore);

			// A short page is taken as the last one: with PageSize 5, a page of 3 hides the "more"
			// row, while exactly 5 keeps it even if no sixth comment exists.
			if (commentarray.length < PageSize) {
				moreView.setVisibility(View.GONE);
			}
			LayoutParams params7 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			commentView.addView(moreView, params7);

		}
	}

	/**
	 * Opens the detail view for the tapped comment using its getTisinaid value, with this view set
	 * as its back target.
	 */
	private class CommentItemClick implements OnClickListener {

		private CommentInfo info;

		CommentItemClick(CommentInfo info) {
			this.info = info;
		}

		public void onClick(View v) {

			// While any task is running, a tap only cancels it; the user must tap again to open
			// the detail view.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			} else {

				BlogDetailView blogDetailView = new BlogDetailView(activity,
						info.getTisinaid());

				blogDetailView.setPreviousView(ArticleDetailsView.this);
				// Util.checkSinaBlogBind receives the new view, this view and the task manager,
				// and decides how the new view is reached from here.
				Util.checkSinaBlogBind(activity, opm, progressContainer,
						ArticleDetailsView.this, blogDetailView);

			}

		}
	}

	/**
	 * The label passed in decides the action: "评论" opens SendBlogView with the article title, "收藏"
	 * adds the article as a favorite.
	 */
	private class ToolBarClick implements OnClickListener {

		private String item;

		ToolBarClick(String item) {
			this.item = item;
		}

		public void onClick(View v) {

			if (item.equals("评论")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				SendBlogView sendBlogView = new SendBlogView(activity, Title);
				sendBlogView.setPreviousView(ArticleDetailsView.this);
				Util.checkSinaBlogBind(activity, opm, progressContainer,
						ArticleDetailsView.this, sendBlogView);
			}

			if (item.equals("收藏")) {

				// The favorite request is queued only when Util.checkJoyCitizenLogin returns true;
				// otherwise nothing is queued here.
				if (Util.checkJoyCitizenLogin(activity, ArticleDetailsView.this,
						null)) {
					if (!opm.isAllTasksFinished()) {
						opm.cancelAllTasks();
					}

					ManagedTask task = new ManagedTask(activity, opm);
					task.setTaskListener(new AddFavoriteListener());
					task.setProgressContainer(progressContainer);
					opm.addOperationTask("addFavorite", task);
				}

			}

		}
	}

	/**
	 * Runs addFavorite in the background and reports the outcome in a Toast when done.
	 */
	private class AddFavoriteListener implements TaskListener {

		public void doInBackground() {
			// Reset before every request so the result of an earlier press cannot carry over.
			isFavorited = false;
			addFavorite();

		}

		public void onCanceled() {

		}

		public void onPostExecute() {

			// isFavorited is reset to false before each request and becomes true only when the
			// server answers "true".
			if (isFavorited == true) {
				Toast.makeText(activity, "收藏成功！", Toast.LENGTH_SHORT).show();
			}
			if (isFavorited == false) {
				Toast.makeText(activity, "收藏失败！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Runs off the UI thread inside AddFavoriteListener; it touches only the isFavorited flag.
	 */
	private void addFavorite() {

		Command command = new Command();

		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");

		command.setAction("AddFavorite_Article");

		command.addParameter("ArticleID", ArticleID);
		command.addParameter("UserID", GlobalData.getInstance().getJoycitizenUserId());

		SoapRequest request = new SoapRequest();
		Response response = request.sendCommand(command);

		// A failed response, or a result other than "true", leaves isFavorited false and so leads
		// to the failure Toast.
		if (response.isSuccess()) {
			DomHelper dom = response.getDomHelper();
			String[] isSuccess = dom.getSimpleValue("AddFavorite_ArticleResult");
			if (isSuccess[0].equals("false")) {
				isFavorited = false;
			}
			if (isSuccess[0].equals("true")) {
				isFavorited = true;
			}
		}

	}

	/**
	 * Each bottom item cancels running tasks and shows its list view through the activity's main
	 * frame.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {

		private String item;

		public BottomItemClick(String item) {

			this.item = item;

		}

		public void onClick(View v) {
			if (item.equals("首页")) {

				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				OfficeNewsView articleHomeView = new OfficeNewsView(activity);
				// The new list view gets this view's previousView as its back target, so returning
				// from it skips this details view.
				articleHomeView.setPreviousView(previousView);

				FrameContainer frameContainer = ((FrameContainer) (activity));
				frameContainer.getMainFrame().showViewFromUI(articleHomeView);

			}
			if (item.equals("热榜")) {

				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				ArticleHotView articleHotView = new ArticleHotView(activity);
				articleHotView.setPreviousView(previousView);

				FrameContainer frameContainer = ((FrameContainer) (activity));
				frameContainer.getMainFrame().showViewFromUI(articleHotView);
			}
			if (item.equals("收藏")) {

				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				ArticleFavoriteView articleFavoriteView = new ArticleFavoriteView(
						activity);
				articleFavoriteView.setPreviousView(previousView);

				FrameContainer frameContainer = ((FrameContainer) (activity));
				frameContainer.getMainFrame()
						.showViewFromUI(articleFavoriteView);

			}

		}
	}

	/**
	 * Links the comment fetch to the screen: doInBackground fills commentarray and drawablearray,
	 * then onPostExecute builds the views from them.
	 */
	private class ArticleDetailsListener implements TaskListener {

		public void doInBackground() {

			getCommentAllComments();
			// commentarray is null only when no fetch has ever succeeded; then no images are
			// loaded and buildCommentList shows nothing.
			if (commentarray == null) {
				return;
			}

			// Loads one image per comment, one request at a time, so a page of 5 makes 5 image
			// downloads before the list is shown.
			drawablearray = new Drawable[commentarray.length];
			for (int count = 0; count < commentarray.length; count++) {
				drawablearray[count] = Util
						.getDrawableFromUrl(commentarray[count].getUserImage());
			}

		}

		public void onCanceled() {

		}

		public void onPostExecute() {
			buildCommentList();

		}

	}

	/**
	 * A first press while tasks are running only cancels them; once every task is finished, a
	 * press shows previousView.
	 */
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			FrameContainer frameContainer = ((FrameContainer) (activity));
			frameContainer.getMainFrame().showViewFromUI(previousView);

		}
	}

	/**
	 * Must be set before the return button or a bottom bar item is used, since both hand this
	 * value on.
	 */
	public void setPreviousView(View view) {
		previousView = view;

	}
}
