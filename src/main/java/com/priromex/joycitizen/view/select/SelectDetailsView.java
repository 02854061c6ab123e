/*
 * Shows one pick entry with its title, support percentage, poster, picture and description, plus a
 * paged comment list, a vote dialog, an image-rotate button and a bottom navigation bar. Callers
 * fill the fields through the setters and then call buildView, which lays out the screen and
 * queues the first comment fetch; onShow later queues a picture download until one completes. All
 * network work runs as ManagedTask jobs in the shared TaskManager opm, whose listeners fetch in
 * doInBackground and update views in onPostExecute, and several user actions cancel whatever opm
 * is running before queuing their own task. Voting hands the chosen type to selectVote through a
 * field, and paging hands the page number through the listener, committing it to PageCurrent only
 * when that page holds comments.
 */
package com.priromex.joycitizen.view.select;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;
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
import com.priromex.joycitizen.widget.article.Dialog;

public class SelectDetailsView extends XYLayout implements Returnable,
		AsyncLoadView {

	private Activity activity;

	private String title = null, username = null, description = null,
			bigimage = null;

	/**
	 * SelectID is sent with both SOAP calls; support and oppose only feed the percentage that
	 * buildView stores in rate.
	 */
	private int SelectID, support, oppose, rate;

	/**
	 * Avatars index-aligned with commentarray, rebuilt by each comment fetch before buildList
	 * reads them.
	 */
	private Drawable[] drawablearray;

	/**
	 * Latest fetched page; getAllComments leaves the reference unchanged when a request fails,
	 * which is how SelectDetailsListener tells a failed fetch from a fresh one.
	 */
	private CommentInfo[] commentarray;

	/**
	 * PageSize is sent to the server and also decides whether the "more" link is shown;
	 * PageCurrent is the last page that returned comments.
	 */
	private int PageSize = 8, PageCurrent = 1;

	/**
	 * One manager for every task here, so a single cancelAllTasks stops comment, vote and picture
	 * work alike.
	 */
	private TaskManager opm = new TaskManager();

	private int length = 0;

	private ImageView imageView;

	private LinearLayout wholeView, ll, commentView, midView;

	private View previousView;

	/**
	 * Three-choice vote dialog, created in buildView and opened by VoteClick.
	 */
	private Dialog dialog;

	/**
	 * 0 for like, 1 for hate; set on the UI thread before the vote task is queued and read by
	 * selectVote in the background.
	 */
	private int type;

	/**
	 * Downloaded picture, null until CommandProcessor succeeds; RotateClick falls back to the
	 * default resource while it is null.
	 */
	private Bitmap bitmap = null;

	/**
	 * isLoaded turns true only after a picture task reaches onPostExecute, so a cancelled download
	 * is retried on the next onShow; isVoted holds the outcome of the last vote request.
	 */
	private boolean isLoaded = false, isVoted;

	/**
	 * Progress overlay shared by the comment, vote and comment-click tasks; it is the last child
	 * of the frame so it draws above everything else.
	 */
	private XYLayout progressContainer;

	/**
	 * Builds no views; buildView must be called separately, after the setters.
	 */
	public SelectDetailsView(Activity activity) {
		super(activity);

		this.activity = activity;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSelectID() {
		return SelectID;
	}

	public void setSelectID(int SelectID) {
		this.SelectID = SelectID;
	}

	public String getBigimage() {
		return bigimage;
	}

	public void setBigimage(String bigimage) {
		this.bigimage = bigimage;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getOppose() {
		return oppose;
	}

	public void setOppose(int oppose) {
		this.oppose = oppose;
	}

	/**
	 * Reads title, username, description, support and oppose once, so setters called afterwards do
	 * not change the shown screen.
	 */
	public void buildView() {
		// With support 3 and oppose 1, frate is 0.75 and rate is 75; with both zero the float
		// division gives NaN and Math.round(NaN) returns 0, so the screen shows 0%.
		float fsupport = support, frate = fsupport / (support + oppose);

		// 支持率，以百分比显示
		rate = Math.round(frate * 100);

		// Queues the fetch of page PageCurrent, which is 1 unless it was changed before this call.
		ManagedTask task = new ManagedTask(activity, opm);
		task.setTaskListener(new SelectDetailsListener());

		progressContainer = new XYLayout(activity);
		task.setProgressContainer(progressContainer);
		opm.addOperationTask("getAllComment", task);

		FrameLayout frame = new FrameLayout(activity);

		wholeView = new LinearLayout(activity);
		wholeView.setOrientation(LinearLayout.VERTICAL);
		wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));

		ArticleTopView topView = new ArticleTopView(activity, "帮我挑", 20);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView, lp);

		ScrollView sv = new ScrollView(activity);
		sv.setPadding(10, 10, 10, 0);
		sv.setVerticalScrollBarEnabled(false);
		sv.setVerticalFadingEdgeEnabled(false);

		ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout upView = new LinearLayout(activity);
		upView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout upUpView = new LinearLayout(activity);
		upUpView.setOrientation(LinearLayout.HORIZONTAL);

		TextView tvtitle = new TextView(activity);
		tvtitle.setText(title);
		tvtitle.setTextColor(Color.argb(255, 0, 0, 0));
		tvtitle.setSingleLine(true);
		upUpView.addView(tvtitle);

		// The weight-1 blank view takes the spare width, pushing the rate text to the right edge
		// of the title row.
		View blank = new View(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams (1, 1, 1);
		upUpView.addView(blank, lp1);

		TextView tvrate = new TextView(activity);
		tvrate.setText(rate + "%");
		tvrate.setTextColor(Color.argb(255, 0, 0, 0));
		upUpView.addView(tvrate);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		upView.addView(upUpView, lp2);

		TextView tvusername = new TextView(activity);
		tvusername.setText(username);
		tvusername.setTextColor(Color.argb(255, 0, 0, 0));
		tvusername.setSingleLine(true);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		upView.addView(tvusername, lp3);

		ll.addView(upView);

		midView = new LinearLayout(activity);

		imageView = new ImageView(activity);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		midView.addView(imageView, lp4);

		ll.addView(midView);

		LinearLayout downView = new LinearLayout(activity);

		TextView tvdscrp = new TextView(activity);
		tvdscrp.setText(description);
		tvdscrp.setTextColor(Color.argb(255, 0, 0, 0));
		downView.addView(tvdscrp);

		ll.addView(downView);

		commentView = new LinearLayout(activity);
		commentView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ll.addView(commentView, lp5);

		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		sv.addView(ll, lp6);
		// Weight 1 lets the scroll area take all height left between the top bar and the two bars
		// below it.
		LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				1);
		wholeView.addView(sv, lp7);

		LinearLayout toolbarView = new LinearLayout(activity);
		toolbarView = buildToolBar();
		LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(toolbarView, lp8);

		LinearLayout bottomView = new LinearLayout(activity);
		bottomView = buildBottomBar();
		LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView, lp9);

		// FrameLayout draws later children over earlier ones, so the dialog lies above the content
		// and the progress overlay above both.
		frame.addView(wholeView);
		dialog = new Dialog(activity);
		dialog.addItem("我喜欢", new LikeClick());
		dialog.addItem("我讨厌", new HateClick());
		dialog.addItem("取消", new CancelClick());
		frame.addView(dialog);

		frame.addView(progressContainer);

		XYLayout.LayoutParams xylp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		this.addView(frame, xylp);
	}

	public XYLayout getView() {
		return this;
	}

	/**
	 * Runs on the background thread; the result is passed to SelectVoteListener only through
	 * isVoted.
	 */
	private void selectVote() {
		Command command = new Command();

		command.setCommandUrl(Util.getUrlBase() + "JoySelectAPI.asmx");
		command.setAction("SelectVote");
		command.addParameter("selectID", SelectID);
		command.addParameter("type", type);
		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);

		String result = null;
		if (resp.isSuccess()) {
			DomHelper domHelper = resp.getDomHelper();
			if (domHelper != null) {
				if (domHelper.getSimpleValue("SelectVoteResult") != null) {
					result = domHelper.getSimpleValue("SelectVoteResult")[0];
				}
			}
		}
		// A missing result or "false" means failure and "true" means success; any other text
		// leaves isVoted at its value from the previous vote.
		if (result == null || result.equals("false")) {
			isVoted = false;
		}
		if ("true".equals(result)) {
			isVoted = true;
		}
	}

	/**
	 * Replaces commentarray with the requested page of PageSize comments; on a failed response or
	 * missing result struct the array is left untouched.
	 */
	private void getAllComments(int page) {
		Command command = new Command();

		command.setCommandUrl(Util.getUrlBase() + "JoySelectAPI.asmx");
		command.setAction("GetAllComments");
		command.addParameter("SelectID", SelectID);
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", page);

		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);

		if (resp.isSuccess()) {
			DomHelper StructValue[] = resp.getDomHelper().getStructValue(
					"GetAllCommentsResult");

			if (StructValue != null) {
				DomHelper Jc_CommentsStructValue[] = StructValue[0]
						.getStructValue("Jc_Comments");
				// A page with no comment list still yields a new, empty array, so the caller sees
				// a changed reference but a length of 0.
				if (Jc_CommentsStructValue == null)
					commentarray = new CommentInfo[0];
				if (Jc_CommentsStructValue != null) {
					length = Jc_CommentsStructValue.length;
					commentarray = new CommentInfo[length];
					for (int count = 0; count < length; count++) {
						commentarray[count] = new CommentInfo();
						commentarray[count]
								.parse(Jc_CommentsStructValue[count]);
					}
				}
				;
			}
			;
		}
		;
	}

	/**
	 * Captures PageCurrent when constructed; MoreClick overwrites page to ask for the next one.
	 */
	private class SelectDetailsListener implements TaskListener {
		private int page = PageCurrent;
		private boolean fetched;

		@Override
		public void doInBackground() {
			CommentInfo[] previous = commentarray;
			getAllComments(page);
			// True only for a new, non-empty page; a failed request keeps the old reference and an
			// empty page has length 0, so both leave PageCurrent unchanged.
			fetched = commentarray != previous && commentarray.length > 0;

			// Downloads one avatar per comment even when the fetch failed, so the previous page's
			// avatars are fetched again.
			if (commentarray != null) {
				drawablearray = new Drawable[commentarray.length];
				for (int count = 0; count < commentarray.length; count++) {
					drawablearray[count] = Util.getDrawableFromUrl(commentarray[count].getUserImage());
				}
			}
		}

		@Override
		public void onPostExecute() {
			// Commits the page number only after success; for example a failed request for page 3
			// leaves PageCurrent at 2 so the next "more" asks for 3 again.
			if (fetched) {
				PageCurrent = page;
			}
			buildList();
		}

		@Override
		public void onCanceled() {

		}
	}

	/**
	 * Replaces the list rather than appending, so each page shows alone; an empty array skips
	 * everything and leaves the earlier page on screen.
	 */
	private void buildList() {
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
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			commentView.addView(refreshView, lp);

			if (commentarray != null) {
				for (int count = 0; count < commentarray.length; count++) {
					CommentItem item = new CommentItem(activity);
					item.setUserName(commentarray[count].getUserName());
					item.setUserImage(drawablearray[count]);
					item.setContent(commentarray[count].getContent());
					item.setsupportCount(commentarray[count].getsupportCount());
					item.setoppostioncount(commentarray[count]
							.getoppostioncount());
					LinearLayout itemView = item.buildView();
					itemView.setOnClickListener(new CommentItemClick(
							commentarray[count]));
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					commentView.addView(itemView, lp1);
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

			// A short page hides the link, e.g. 5 comments against a PageSize of 8; a page of
			// exactly 8 keeps it visible even if no further page exists.
			if (commentarray.length < PageSize) {
				moreView.setVisibility(GONE);
			}

			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			commentView.addView(moreView, lp1);
		}
		;
	}

	/**
	 * Builds the vote, rotate and comment buttons; each gets its own ItemTouch so the pressed look
	 * follows only that button.
	 */
	private LinearLayout buildToolBar() {
		LinearLayout toolbarView = new LinearLayout(activity);

		toolbarView.setOrientation(LinearLayout.HORIZONTAL);
		toolbarView.setPadding(10,8,10,8);
		toolbarView
				.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(255,
						150, 150, 150), Color.argb(255, 120, 120, 120), Color
						.argb(255, 90, 90, 90), Color.argb(255, 90, 90, 90),
						0.5f));

		LinearLayout tbleft = new LinearLayout(activity);
		LinearLayout tbmid = new LinearLayout(activity);
		LinearLayout tbright = new LinearLayout(activity);

		Button vote = new Button(activity);
		vote.setText("投票");
		vote.setPadding(20, 5, 20, 5);
		vote.setTextColor(Color.argb(255, 255, 255, 255));
		vote.setBackgroundDrawable(new FourColorRoundRectDrawable(Color.argb(
				255, 100, 100, 100), Color.argb(255, 59, 59, 59), Color.argb(
				255, 0, 0, 0), Color.argb(255, 0, 0, 0), 0.5f));
		vote.setOnClickListener(new VoteClick());
		vote.setOnTouchListener(new ItemTouch());

		Button rotate = new Button(activity);
		rotate.setText("旋转图像");
		rotate.setPadding(20, 5, 20, 5);
		rotate.setTextColor(Color.argb(255, 255, 255, 255));
		rotate.setBackgroundDrawable(new FourColorRoundRectDrawable(Color.argb(
				255, 100, 100, 100), Color.argb(255, 59, 59, 59), Color.argb(
				255, 0, 0, 0), Color.argb(255, 0, 0, 0), 0.5f));
		rotate.setOnTouchListener(new ItemTouch());
		rotate.setOnClickListener(new RotateClick());

		Button comment = new Button(activity);
		comment.setText("评论");
		comment.setPadding(20, 5, 20, 5);
		comment.setTextColor(Color.argb(255, 255, 255, 255));
		comment.setBackgroundDrawable(new FourColorRoundRectDrawable(Color
				.argb(255, 100, 100, 100), Color.argb(255, 59, 59, 59), Color
				.argb(255, 0, 0, 0), Color.argb(255, 0, 0, 0), 0.5f));
		comment.setOnTouchListener(new ItemTouch());
		comment.setOnClickListener(new CommentClick());

		tbleft.addView(vote);
		tbmid.setGravity(Gravity.CENTER_HORIZONTAL);
		tbmid.addView(rotate);
		tbright.setGravity(Gravity.RIGHT);
		tbright.addView(comment);

		// The same weight-1 params on all three cells split the toolbar into equal thirds, with
		// the buttons aligned left, center and right.
		LinearLayout.LayoutParams LLLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);

		toolbarView.addView(tbleft, LLLP);
		toolbarView.addView(tbmid, LLLP);
		toolbarView.addView(tbright, LLLP);

		return toolbarView;
	}

	/**
	 * The labels passed here double as the keys BottomItemClick compares, so renaming one means
	 * changing both.
	 */
	private LinearLayout buildBottomBar() {
		LinearLayout rt = new LinearLayout(activity);
		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);

		bottomBar.addItem("最新的外观",
				R.drawable.select_eye,
				R.drawable.select_eye_high,
				textcolor, htextcolor, true, new BottomItemClick("最新的外观"));
		bottomBar.addItem("上传看",
				R.drawable.select_upload,
				R.drawable.select_upload_high,
				textcolor, htextcolor, false, new BottomItemClick("上传看"));
		bottomBar.addItem("更多",
				R.drawable.select_more,
				R.drawable.select_more_high,
				textcolor, htextcolor, false, new BottomItemClick("更多"));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rt.addView(bottomBar, lp);
		return rt;
	}

	@Override
	public void OnReturnClicked() {
		// While any task runs, back only cancels it; a second press after the tasks end returns to
		// previousView.
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	/**
	 * Dispatches on the label string given at construction; each branch cancels running tasks
	 * before leaving this view.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {

		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item.equals("最新的外观")) {
				// 回到外观列表
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				((FrameContainer) activity).getMainFrame().showViewFromUI(previousView);
			}
			if (item.equals("上传看")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				SelectUploadView selectUploadView = new SelectUploadView(
						activity);
				// Hands over this view's own previousView rather than this view, so going back
				// from the new screen skips the details screen.
				selectUploadView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(selectUploadView);
			}
			if (item.equals("更多")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				SelectMoreView selectMoreView = new SelectMoreView(activity);
				selectMoreView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(selectMoreView);
			}
		}
	}

	/**
	 * Resets to the first page; PageCurrent must be set before the listener is created because the
	 * listener copies it in its field initializer.
	 */
	private class RefreshClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			PageCurrent = 1;
			
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

			ManagedTask task = new ManagedTask(activity, opm);
			task.setTaskListener(new SelectDetailsListener());

			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);
		}
	}

	/**
	 * Holds the comment whose item was tapped; the first tap while tasks run only cancels them,
	 * and a later tap opens the linked blog entry through Util.checkSinaBlogBind with this view as
	 * the way back.
	 */
	private class CommentItemClick implements OnClickListener {

		private CommentInfo info;

		CommentItemClick(CommentInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			} else {

				BlogDetailView blogDetailView = new BlogDetailView(
						activity, info.getTisinaid());				
				blogDetailView.setPreviousView(SelectDetailsView.this);				
				Util.checkSinaBlogBind(activity, opm, progressContainer,
						SelectDetailsView.this, blogDetailView);
			}
			;
		}
	}

	private class MoreClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

			// The background request asks for the next page; PageCurrent is raised only when
			// that page shows comments.
			ManagedTask task = new ManagedTask(activity, opm);
			SelectDetailsListener listener = new SelectDetailsListener();
			// With PageCurrent at 2 this asks for page 3.
			listener.page = PageCurrent + 1;
			task.setTaskListener(listener);

			task.setProgressContainer(progressContainer);

			opm.addOperationTask("getAllArticleByTypeID", task);
		}
	}

	/**
	 * Swaps the button background on press and release; returning false leaves the event
	 * unconsumed so the click listener still fires.
	 */
	private class ItemTouch implements OnTouchListener {
		private Drawable up = new FourColorRoundRectDrawable(Color.argb(255,
				100, 100, 100), Color.argb(255, 59, 59, 59), Color.argb(255, 0,
				0, 0), Color.argb(255, 0, 0, 0), 0.5f),
				down = new FourColorRoundRectDrawable(
						Color.argb(255, 255, 200, 50), Color.argb(255, 240, 160,
								0), Color.argb(255, 220, 140, 0), Color.argb(
								255, 220, 140, 0), 0.5f);

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(down);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(up);
			}
			return false;
		}
	}

	private class CancelClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.close();
		}
	}

	/**
	 * Closes the dialog first, then votes with type 1 only if the login check passes; otherwise
	 * nothing is queued.
	 */
	private class HateClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.close();

			if (Util.checkJoyCitizenLogin(activity, SelectDetailsView.this, null)) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				type = 1;

				ManagedTask task = new ManagedTask(activity, opm);
				task.setTaskListener(new SelectVoteListener());
				task.setProgressContainer(progressContainer);
				opm.addOperationTask("SelectVote", task);
			}
		}
	}

	/**
	 * Runs selectVote in the background and reports its outcome with a short toast.
	 */
	private class SelectVoteListener implements TaskListener {
		@Override
		public void doInBackground() {
			selectVote();
		}

		@Override
		public void onPostExecute() {
			if (isVoted) {
				Toast.makeText(activity, "投票成功！", Toast.LENGTH_SHORT).show();
			}
			if (!isVoted)  {
				Toast.makeText(activity, "投票失败！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCanceled() {

		}
	}

	/**
	 * Same flow as HateClick but votes with type 0.
	 */
	private class LikeClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.close();

			if (Util.checkJoyCitizenLogin(activity, SelectDetailsView.this, null)) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				type = 0;

				ManagedTask task = new ManagedTask(activity, opm);
				task.setTaskListener(new SelectVoteListener());
				task.setProgressContainer(progressContainer);
				opm.addOperationTask("SelectVote", task);
			}
		}
	}

	private class VoteClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.show();
		}
	}

	/**
	 * counter toggles between 0 (showing the unrotated image) and 1 (showing the image turned 90
	 * degrees), so clicks alternate between the two.
	 */
	private class RotateClick implements OnClickListener {
		private int counter = 0;

		public RotateClick() {
		}

		@Override
		public void onClick(View v) {
			if (counter == 0) {

				Bitmap rotatebitmap;
				// Uses the downloaded picture when present, otherwise decodes the bundled default
				// image.
				if (bitmap != null) {
					rotatebitmap = bitmap;
				} else {
					rotatebitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.select_default);
				}

				int height = rotatebitmap.getHeight();
				int width = rotatebitmap.getWidth();

				// 设置一个角度
				float degrees = 90f;

				// 产生旋转后的Bitmap对象
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				// The matrix swaps the output dimensions, so a 400 by 300 bitmap becomes 300 by
				// 400; the source is left unrotated for the later restore.
				Bitmap rotatedBitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
						width, height, matrix, true);

				midView.removeView(imageView);
				imageView.setImageBitmap(rotatedBitmap);
				midView.addView(imageView);
				counter++;
			} else if (counter == 1) {
				// Restores whichever image is current now, so a picture that finished loading
				// while rotated replaces the default on the way back.
				if (bitmap != null) {
					midView.removeView(imageView);
					imageView.setImageBitmap(bitmap);
					midView.addView(imageView);
					counter--;
				}
				if (bitmap == null) {
					midView.removeView(imageView);
					imageView.setImageResource(R.drawable.select_default);
					midView.addView(imageView);
					counter--;
				}
			}
		}
	}

	private class CommentClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

			SendBlogView sendBlogView = new SendBlogView(activity, title);
			sendBlogView.setPreviousView(SelectDetailsView.this);
			Util.checkSinaBlogBind(activity, opm, progressContainer,
					SelectDetailsView.this, sendBlogView);
		}
	}

	/**
	 * Queues the picture download only while no load has completed and a URL was set; with a null
	 * bigimage the image view stays empty until rotate is used.
	 */
	@Override
	public void onShow() {
		if (!isLoaded) {
			if(bigimage != null){
				ManagedTask oldtask = opm.getTask("loadbigimg");
				// Skips queuing while an earlier "loadbigimg" task is still live, so repeated
				// onShow calls start at most one download.
				if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
					ManagedTask task = new ManagedTask(activity, opm);
					task.setProgressContainer(this);
					task.setTaskListener(new CommandProcessor());

					opm.addOperationTask("loadbigimg", task);
				}
			}
		}
	}

	/**
	 * Downloads the picture in the background and puts it, or the default image on failure, into
	 * imageView on the UI thread.
	 */
	private class CommandProcessor implements TaskListener {
		@Override
		public void doInBackground() {
			bitmap = Util.getBitmapFromUrl(bigimage);
		}

		@Override
		public void onPostExecute() {
			if (bitmap == null) {
				imageView.setImageResource(R.drawable.select_default);
			} else {
				imageView.setImageBitmap(bitmap);
			}
			// Set after either branch, so a failed download also stops further attempts from
			// onShow.
			isLoaded = true;
		}

		@Override
		public void onCanceled() {

		}
	};
}
