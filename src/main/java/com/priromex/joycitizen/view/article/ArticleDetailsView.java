/*
 * Builds an article detail screen that shows the title, author, date and body, a toolbar for
 * commenting and favoriting, a paged list of comments, and a bottom bar that switches to the home,
 * hot and favorite lists. The setters must run before buildView, which copies the article fields
 * into widgets once and queues a background task that loads comments. Every network call runs as a
 * ManagedTask on the shared TaskManager opm, wrapped by progressContainer. Most click handlers
 * first cancel any unfinished task on opm, so a new request never runs beside an old one.
 */
package com.priromex.joycitizen.view.article;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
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
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.data.CommentInfo;
import com.priromex.joycitizen.view.blog.BlogDetailView;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;
import com.priromex.joycitizen.widget.article.CommentItem;
import com.priromex.joycitizen.widget.article.ContentView;
import com.priromex.joycitizen.widget.article.ImageTextButton;

/**
 * Implements Returnable so the hosting frame can send back presses here and hand over the view to
 * return to.
 */
public class ArticleDetailsView extends LinearLayout implements Returnable{

	private Activity activity;
	private View previousView;
	
	// article data
	private String ArticleID = null;
	/**
	 * These article fields are read only inside buildView, so a setter called after buildView does
	 * not change what is displayed.
	 */
	private String CreateBY = null;
	private String CreateTime = null;
	private String Title = null;
	private String Content = null;
	/**
	 * Chooses the highlighted bottom-bar item in buildView and must be non-null there, since
	 * from.equals is called on it.
	 */
	private String from = null;
	/**
	 * Only stored and returned by its getter here; nothing in this view reads it.
	 */
	private int tempTypeID;

	private LinearLayout scContainView;
	private LinearLayout commentView;
	/**
	 * Parallel to commentarray: drawablearray[i] is the avatar for commentarray[i], and both are
	 * filled in the same background pass.
	 */
	private Drawable[] drawablearray;

	/**
	 * Holds only the most recently fetched page, and is rebuilt on each successful non-null
	 * result.
	 */
	private CommentInfo[] commentarray;
	private int length;

	/**
	 * The single task manager shared by the comment load, favorite, refresh and "more" requests,
	 * and by the bind checks passed to Util.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Root child of this view that wraps the whole screen and is given to each ManagedTask as its
	 * progress container.
	 */
	private XYLayout progressContainer;
	
	private boolean isFavorited = false;

	/**
	 * Comments are fetched five per page, with pages numbered from 1. Each new page replaces the
	 * shown list rather than adding to it.
	 */
	private int PageSize = 5;
	private int PageCurrent = 1;
	
	/**
	 * Read once when the view is created; addFavorite reads the user at click time instead, as the
	 * login step may come after the view was built.
	 */
	private String userID = GlobalData.getInstance().getJoycitizenUserId();
	
	/**
	 * Builds no widgets; the setters and then buildView must be called first.
	 */
	public ArticleDetailsView(Activity activity) {
		super(activity);

		this.activity = activity;

	}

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
	public void setTempTypeID(int tempTypeID){
		this.tempTypeID=tempTypeID;
		
	}
	
	public int getTempTypeID(){
		return tempTypeID;
	}
	
	/**
	 * Lays out the whole screen top to bottom: the top bar, a scroll area holding the article,
	 * toolbar and comment list, and then the bottom bar. The last step queues the first
	 * comment-loading task.
	 */
	public void buildView() {

		progressContainer = new XYLayout(activity);

		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setOrientation(LinearLayout.VERTICAL);

		// color of the base view
		wholeView.setBackgroundColor(Color.argb(255, 235, 245, 255));

		// TopView
		ArticleTopView topView = new ArticleTopView(activity, "时尚博文", 20);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView, lp);

		// Details
		LinearLayout midView = new LinearLayout(activity);
		ScrollView scView = new ScrollView(activity);
		scView.setVerticalFadingEdgeEnabled(false);
		scView.setVerticalScrollBarEnabled(false);

		scContainView = new LinearLayout(activity);
		scContainView.setPadding(5, 0, 5, 0);
		scContainView.setOrientation(LinearLayout.VERTICAL);

		// the title
		TextView tvtitle = new TextView(activity);
		tvtitle.setText(Title);
		tvtitle.setTextSize(20);
		tvtitle.setTextColor(Color.argb(255, 0, 0, 0));
		tvtitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scContainView.addView(tvtitle, lp1);

		// author and date part
		LinearLayout scUpView = new LinearLayout(activity);
		scUpView.setPadding(10, 10, 10, 10);
		scUpView.setOrientation(LinearLayout.HORIZONTAL);

		TextView tvwriter = new TextView(activity);
		tvwriter.setText(CreateBY);
		tvwriter.setTextColor(Color.argb(255, 0, 0, 0));

		// A 1-pixel-wide spacer with weight 1 takes all spare width, which pushes the date to the
		// right edge opposite the author.
		View blank = new View(activity);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(1,
				LayoutParams.FILL_PARENT, 1);

		TextView tvdate = new TextView(activity);
		tvdate.setText(CreateTime);
		tvdate.setTextColor(Color.argb(255, 0, 0, 0));

		scUpView.addView(tvwriter);
		scUpView.addView(blank, lp2);
		scUpView.addView(tvdate);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		scContainView.addView(scUpView, lp3);

		// line
		View line = new View(activity);

		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		line.setBackgroundColor(Color.argb(255, 155, 155, 155));
		scContainView.addView(line, lp4);

		// content
		ContentView cvContent = new ContentView(activity);
		cvContent.setContent(Content);

		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		scContainView.addView(cvContent, lp5);

		// toolbar
		LinearLayout toolbar = new LinearLayout(activity);

		// Each toolbar button gets a ToolBarClick keyed by the same label, and that label string
		// picks its action.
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

		// The weighted spacer pushes both buttons to the right, and blank2 leaves a fixed 10-pixel
		// gap after them.
		View blank1 = new View(activity);
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(1,
				LayoutParams.FILL_PARENT, 1);
		toolbar.addView(blank1, lp6);

		toolbar.addView(itbcomment);
		toolbar.addView(itbfavorate);

		View blank2 = new View(activity);
		LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(10,
				LayoutParams.FILL_PARENT);
		toolbar.addView(blank2, lp7);

		LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scContainView.addView(toolbar, lp8);

		// line
		View line1 = new View(activity);

		LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		line1.setBackgroundColor(Color.argb(255, 155, 155, 155));
		scContainView.addView(line1, lp9);

		// comments
		commentView = new LinearLayout(activity);
		commentView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scContainView.addView(commentView, lp10);

		// A transparent 1-pixel child is the only content until the first non-empty comment page
		// replaces it.
		View fixView = new View(activity);
		LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		commentView.addView(fixView, lp11);
		fixView.setBackgroundColor(Color.argb(0, 0, 0, 0));

		android.view.ViewGroup.LayoutParams slp = new android.view.ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scView.addView(scContainView, slp);

		LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		midView.addView(scView, lp12);

		LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		wholeView.addView(midView, lp13);

		// bottom part
		LinearLayout bottomView = new LinearLayout(activity);
		// Status switching is turned off, and the highlight comes only from the sw flags passed to
		// each item.
		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);

		// Normal and highlighted text colors are the same value, so only the icon differs for the
		// chosen item.
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);
		boolean sw1 = false;
		boolean sw2 = false;
		boolean sw3 = false;
		
		// Exactly one flag is set when from matches one of the three labels; any other value
		// leaves all items unhighlighted.
		if(from.equals("首页")){
			sw1 = true;
			sw2 = false;
			sw3 = false;
		}
		if(from.equals("热榜")){
			sw1 = false;
			sw2 = true;
			sw3 = false;
		}
		if(from.equals("收藏")){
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

		LinearLayout.LayoutParams lp14 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		bottomView.addView(bottomBar, lp14);

		LinearLayout.LayoutParams lp15 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		wholeView.addView(bottomView, lp15);

		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);

		progressContainer.addView(wholeView, xylp);

		LinearLayout.LayoutParams lp20 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// The same XYLayout params are used for both the wrapper's child and the wrapper itself,
		// so both fill their parent.
		addView(progressContainer, xylp);

		// load the comments in the background
		ManagedTask task = new ManagedTask(activity, opm);
		task.setTaskListener(new ArticleDetailsListener());

		task.setProgressContainer(progressContainer);
		opm.addOperationTask("getAllComments", task);
	}

	public LinearLayout getView() {
		return this;
	}

	/**
	 * Click handler for one comment row that opens a blog detail view for that comment's tisinaid.
	 */
	private class CommentItemClick implements View.OnClickListener {

		private CommentInfo info;

		CommentItemClick(CommentInfo info) {
			this.info = info;

		}

		public void onClick(View v) {
			// While any task is unfinished, a click only cancels the tasks and does nothing else,
			// so the user must click again to open the comment.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
				return;
			}

			final BlogDetailView blogDetailView = new BlogDetailView(activity,info.getTisinaid());
			blogDetailView.setPreviousView(ArticleDetailsView.this);
			// The bind check in Util receives this view and the target view, and decides the
			// navigation; the target already has this view set as its previous view.
			Util.checkSinaBlogBind(activity, opm, progressContainer,
					ArticleDetailsView.this, blogDetailView);

		}

	}

	/**
	 * Back first cancels pending work; only when nothing is running does it show previousView
	 * through the activity's main frame.
	 */
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			// Requires the hosting activity to implement FrameContainer, or the cast throws
			// ClassCastException.
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view;

	}

	/**
	 * Switches to one of the three article lists, chosen by the label it was built with.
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
				final ArticleHomeView articleHomeView = new ArticleHomeView(
						activity);

				// The new list view gets this view's previousView, not this view, so back from
				// there skips this detail screen.
				articleHomeView.setPreviousView(previousView);

				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHomeView);
			}

			if (item.equals("热榜")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				final ArticleHotView articleHotView = new ArticleHotView(
						activity);

				articleHotView.setPreviousView(previousView);

				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHotView);
			}

			if (item.equals("收藏")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				final ArticleFavoriteView articleFavoriteView = new ArticleFavoriteView(
						activity);

				articleFavoriteView.setPreviousView(previousView);

				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(
						articleFavoriteView);

			}
		}
	}

	/**
	 * Shared by the first load, refresh and "more": doInBackground fetches the page and avatars,
	 * and onPostExecute redraws the list.
	 */
	private class ArticleDetailsListener implements TaskListener {

		@Override
		public void doInBackground() {
			getCommentAllComments();

			// commentarray stays null only if no fetch has yet returned a result, and then no
			// avatars are loaded.
			if (commentarray == null) {
				return;
			}

			// load the user images
			drawablearray = new Drawable[commentarray.length];

			for (int count = 0; count < commentarray.length; count++) {
				drawablearray[count] =
						Util.getDrawableFromUrl(commentarray[count].getUserImage());
			}

		}

		@Override
		public void onCanceled() {

		}

		@Override
		public void onPostExecute() {
			buildCommentList();

		}

	}

	private class AddFavoriteListener implements TaskListener {

		@Override
		public void doInBackground() {
			// The reset makes a failed or unparsed response report failure instead of a result
			// left over from an earlier click.
			isFavorited = false;
			addFavorite();
		}

		@Override
		public void onCanceled() {

		}

		@Override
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
	 * Handles the comment and favorite toolbar buttons, told apart by the label passed to the
	 * constructor.
	 */
	private class ToolBarClick implements View.OnClickListener {

		private String item;

		ToolBarClick(String item) {

			this.item = item;
		}

		public void onClick(View v) {

			if (item.equals("评论")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				// The comment composer is seeded with the article title.
				final SendBlogView sendBlogView = new SendBlogView(activity,
						Title);

				sendBlogView.setPreviousView(ArticleDetailsView.this);

				Util.checkSinaBlogBind(activity, opm, progressContainer,
						ArticleDetailsView.this, sendBlogView);
			}

			if (item.equals("收藏")) {
				// The favorite request is queued only when the login check returns true; otherwise
				// nothing is sent.
				if (Util.checkJoyCitizenLogin(activity,
						ArticleDetailsView.this, null)) {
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
	 * Reloads the first page of comments, using the same listener as the initial load.
	 */
	private class RefreshClick implements OnClickListener {

		public void onClick(View v) {

			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

			// Resets to page 1 before the task starts, because getCommentAllComments reads
			// PageCurrent when it builds the request.
			PageCurrent = 1;

			ManagedTask task = new ManagedTask(activity, opm);

			task.setTaskListener(new ArticleDetailsListener());

			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);

		}

	}

	/**
	 * Advances to the next comment page and replaces the list with it.
	 */
	private class MoreClick implements OnClickListener {

		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

			// Incremented before fetching. If the request fails, getCommentAllComments steps it
			// back, for example from 2 to 1.
			PageCurrent = PageCurrent + 1;

			ManagedTask task = new ManagedTask(activity, opm);

			task.setTaskListener(new ArticleDetailsListener());

			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllComments", task);

		}

	}

	/**
	 * Calls GetAllComments with the article ID and the current paging values, and stores the
	 * parsed comments in commentarray. If GetAllCommentsResult is absent, commentarray keeps its
	 * previous contents.
	 */
	private void getCommentAllComments() {

		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
		command.setAction("GetAllComments");
		command.addParameter("ArticleID", ArticleID);
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", PageCurrent);

		SoapRequest request = new SoapRequest();

		com.priromex.joycitizen.common.joycitizenapi.Response resp = request
				.sendCommand(command);

		// Only a successful response replaces commentarray. A failure leaves the old page in
		// place, and onPostExecute then redraws it.
		if (resp.isSuccess()) {
			DomHelper[] GetAllCommentsResult = resp.getDomHelper()
					.getStructValue("GetAllCommentsResult");

			if (GetAllCommentsResult != null) {

				// Only the first GetAllCommentsResult element is read.
				DomHelper[] Jc_Comments = GetAllCommentsResult[0]
						.getStructValue("Jc_Comments");

				// A result with no Jc_Comments becomes an empty array. buildCommentList ignores an
				// empty array, so the earlier list stays on screen.
				if (Jc_Comments == null) {
					commentarray = new CommentInfo[0];

				}

				if (Jc_Comments != null) {

					// The length field is also set here, and it matches commentarray.length after
					// a parse.
					length = Jc_Comments.length;

					commentarray = new CommentInfo[length];

					for (int count = 0; count < length; count++) {
						commentarray[count] = new CommentInfo();

						commentarray[count].parse(Jc_Comments[count]);
					}
				}
			}
		} else if (PageCurrent > 1) {
			PageCurrent = PageCurrent - 1;
		}

	}

	/**
	 * Redraws commentView as a refresh row, one row per comment, and then a "more" row. A null or
	 * empty commentarray leaves the current rows untouched.
	 */
	private void buildCommentList() {

		if (commentarray != null) {

			if (commentarray.length > 0) {
				if (commentView != null) {
					// Clearing first makes each page replace the previous one, and this also
					// removes the transparent placeholder.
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
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				commentView.addView(refreshView, lp);

				if (commentarray != null) {
					for (int count = 0; count < commentarray.length; count++) {
						CommentItem item = new CommentItem(activity);
						item.setUserName(commentarray[count].getUserName());
						// Uses the same index into drawablearray, which doInBackground sized to
						// this same commentarray.
						item.setUserImage(drawablearray[count]);
						item.setContent(commentarray[count].getContent());
						item.setsupportCount(commentarray[count]
								.getsupportCount());
						item.setoppostioncount(commentarray[count]
								.getoppostioncount());

						LinearLayout itemView = item.buildView();

						itemView.setOnClickListener(new CommentItemClick(
								commentarray[count]));

						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						commentView.addView(itemView, lp1);

					}

				}

				// The "more" row is built every time but hidden below for a short page. For
				// example, 3 comments with PageSize 5 hides it, while exactly 5 keeps it visible.
				LinearLayout moreView = new LinearLayout(activity);
				moreView.setGravity(Gravity.CENTER);
				moreView.setOnClickListener(new MoreClick());
				TextView tvMore = new TextView(activity);
				tvMore.setGravity(Gravity.CENTER);
				tvMore.setText("获取更多消息");
				tvMore.setTextColor(Color.argb(255, 40, 10, 20));
				tvMore.setPadding(0, 5, 0, 5);

				moreView.addView(tvMore);

				// a short page means there are no further comments
				if (commentarray.length < PageSize) {

					moreView.setVisibility(GONE);
				}

				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				commentView.addView(moreView, lp1);

			}

		}
	}

	/**
	 * Sends AddFavorite_Article and sets isFavorited to true only when the first
	 * AddFavorite_ArticleResult value equals "true". A failed request or any other answer leaves
	 * it false.
	 */
	private void addFavorite() {

		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
		command.setAction("AddFavorite_Article");
		command.addParameter("ArticleID", ArticleID);

		// The user ID is read from GlobalData when the task runs, not from the userID field set at
		// construction.
		command.addParameter("UserID", GlobalData.getInstance().getJoycitizenUserId());
		
		SoapRequest request = new SoapRequest();

		com.priromex.joycitizen.common.joycitizenapi.Response resp = request
				.sendCommand(command);

		if (resp.isSuccess()) {
			// Only element 0 of the simple value is read.
			String AddFavorite_ArticleResult = resp.getDomHelper()
					.getSimpleValue("AddFavorite_ArticleResult")[0];

			if (AddFavorite_ArticleResult.equals("false")) {

				isFavorited = false;
			}

			if (AddFavorite_ArticleResult.equals("true")) {
				isFavorited = true;

			}

		}

	}
}
