/*
 * Builds a screen that shows one idea, a header with its up and down counts, title, time,
 * publisher and description, followed by a paged list of member comments fetched from a SOAP
 * service. The constructor stacks four regions into a vertical container, and the comment list is
 * filled only when onShow runs and no load is in progress. Loads run as named tasks in a shared
 * TaskManager: "getcomments" on first show, "refresh" and "more" from the list's first and last
 * rows, each driven by a GetCommentsProcessor that reads the shared PageSize and PageCurrent
 * fields. Every successful non-empty load discards the previous ListView and builds a new one
 * holding just that page. Leaving the screen, or opening the blog composer from a comment, first
 * cancels any running tasks.
 */
package com.priromex.joycitizen.view.joyidea;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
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
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.CommentInfo;
import com.priromex.joycitizen.data.IdeaInfo;
import com.priromex.joycitizen.view.blog.SendBlogView;

/**
 * Acts as both a returnable view, remembering the view to go back to, and an async view whose
 * loading starts in onShow rather than in the constructor.
 */
public class PinglunIdea extends XYLayout implements Returnable, AsyncLoadView {

	/**
	 * View shown again on back or return; when null, a return finishes the activity instead.
	 */
	private View previousView;
	private LinearLayout pageContainer;
	private XYLayout listContainer;
	/**
	 * Points first at the intro column inside the scroll view, then at whichever comment row
	 * buildLinklistView built last.
	 */
	private LinearLayout listItem;
	private TextView title;
	private TextView sectitle;
	private ListView mList;
	/**
	 * Holds this screen's tasks under the keys "getcomments", "refresh" and "more", so a click can
	 * check whether a task with the same key is still running.
	 */
	private TaskManager opm = new TaskManager();
	private IdeaInfo idea;

	/**
	 * Number of comments asked for per request.
	 */
	private int PageSize = 10;
	/**
	 * One-based page sent as PageCurrent; onShow resets it to 1 and "more" raises it by one before
	 * queuing.
	 */
	private int PageCurrent = 1;
	/**
	 * True once a comment ListView is attached to listContainer; onShow loads only while it is
	 * false.
	 */
	private boolean isLoaded = false;

	private AppInstance appInstance;

	private int scx, scy;

	/**
	 * Order matters: each build method appends to pageContainer, so the regions appear top to
	 * bottom as header, intro, section title, then the comment area.
	 */
	public PinglunIdea(AppInstance appInstance, IdeaInfo idea) {
		super(appInstance);
		this.appInstance = appInstance;
		this.idea = idea;
		scx = appInstance.getClientWidth();
		scy = appInstance.getClientHeight();

		// Fills the whole XYLayout from its origin, the 0, 0 being the position arguments of
		// XYLayout.LayoutParams.
		pageContainer = new LinearLayout(appInstance);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		this.addView(pageContainer, lp);
		pageContainer.setOrientation(LinearLayout.VERTICAL);
		buildTopView();
		buildIntroView();
		buildsecTitleView();
		buildView();
	}

	private void buildTopView() {
		LinearLayout topview = new LinearLayout(appInstance);
		// Fixed 50-pixel bar holding the back button and a centred title.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
		pageContainer.addView(topview, lllp);
		topview.setBackgroundDrawable(appInstance.getResources()
				.getDrawable(R.drawable.idea_titlebg));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 0, 0);
		PropertyImageButton back = new PropertyImageButton(appInstance,
				R.drawable.idea_btn_back_high, R.drawable.idea_btn_back);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		topview.addView(back, lllp1);
		// A fully transparent background lets the bar's own background show behind the button.
		back.setBackgroundColor(Color.argb(0, 0, 0, 0));
		back.setOnClickListener(new BackClick());

		title = new TextView(appInstance);
		// Weight 1 makes the title take all width left after the back button, so its centred text
		// sits in the remaining space.
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		topview.addView(title, lllp2);
		title.setText("流行点子");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
	}

	/**
	 * Builds a fixed 200-pixel scrolling block, so a long description scrolls inside it and never
	 * pushes the comment list off screen.
	 */
	private void buildIntroView() {
		
		ScrollView scv = new ScrollView(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 200);
		pageContainer.addView(scv, lllp);

		listItem = new LinearLayout(appInstance);
		android.widget.FrameLayout.LayoutParams slp = new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scv.addView(listItem, slp);
		listItem.setVisibility(View.VISIBLE);
		listItem.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout toplist = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listItem.addView(toplist, lllp1);
		toplist.setVisibility(View.VISIBLE);
		toplist.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_main_bg));
		toplist.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout llleft = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toplist.addView(llleft, lllp2);
		llleft.setVisibility(View.VISIBLE);
		llleft.setOrientation(LinearLayout.VERTICAL);
		// The column's background image carries the agree and disagree markers; the 43-pixel left
		// padding on both counts pushes the numbers past them.
		llleft.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_agree));
		
		TextView tvagree = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llleft.addView(tvagree, lllp3);
		tvagree.setTextSize(8);
		tvagree.setText(Integer.toString(idea.getCount_ding()));
		tvagree.setPadding(43, 5, 5, 5);
		tvagree.setTextColor(Color.argb(255, 0, 0, 0));
		
		// 48-pixel gap that places the disagree count below the agree count, in line with the
		// background.
		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 48);
		llleft.addView(padding, lllp4);
		
		TextView tvdisapprove = new TextView(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llleft.addView(tvdisapprove, lllp5);
		tvdisapprove.setTextSize(8);
		tvdisapprove.setText(Integer.toString(idea.getCount_cai()));
		tvdisapprove.setPadding(43, 5, 5, 5);
		tvdisapprove.setTextColor(Color.argb(255, 0, 0, 0));
		
		LinearLayout llright = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		toplist.addView(llright, lllp6);
		llright.setVisibility(View.VISIBLE);
		llright.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		llright.addView(tvTitle, lllp7);
		tvTitle.setText(idea.getTitle());
		tvTitle.setTextSize(20);
		tvTitle.setPadding(15, 5, 5, 5);
		tvTitle.setTextColor(Color.argb(255, 241, 47, 121));
		
		TextView tvTime = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		llright.addView(tvTime, lllp8);
		tvTime.setTextSize(18);
		tvTime.setText("");
		// Keeps only the part before the first T after upper-casing; for example "aaaTbbb" shows
		// as "AAA". A null time or one with no T leaves the label empty.
		if (idea.getCreatetime() != null) {
			String timestr = idea.getCreatetime().toUpperCase();
			if (timestr.indexOf("T") >= 0)
				tvTime.setText("时间：" + timestr.substring(0, timestr.indexOf("T")));
		}
		tvTime.setPadding(15, 5, 5, 5);
		tvTime.setTextColor(Color.argb(255, 89, 89, 89));
		
		TextView tvPublisher = new TextView(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		llright.addView(tvPublisher, lllp9);
		tvPublisher.setTextSize(18);
		tvPublisher.setText("发布人：" + idea.getDisplayname());
		tvPublisher.setPadding(15, 5, 5, 5);
		tvPublisher.setTextColor(Color.argb(255, 89, 89, 89));
		
		LinearLayout bottomlist = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listItem.addView(bottomlist, lllp10);
		bottomlist.setVisibility(View.VISIBLE);
		bottomlist.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_list_bg100));
		bottomlist.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvContents = new TextView(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		bottomlist.addView(tvContents, lllp11);
		tvContents.setTextSize(16);
		// Renders the description as HTML; if that throws, the raw text is shown instead.
		try {
			tvContents.setText(Html.fromHtml(idea.getDescription()));
		}catch(Exception e){
			tvContents.setText(idea.getDescription());
		}
		tvContents.setPadding(15, 5, 5, 5);
		tvContents.setTextColor(Color.argb(255, 89, 89, 89));
	}

	/**
	 * Adds a 34-pixel bar between the intro block and the comment list.
	 */
	private void buildsecTitleView()
	{
		sectitle = new TextView(appInstance);
		sectitle.setText("会员评论");
		sectitle.setTextSize(15);
		sectitle.setTextColor(Color.argb(255, 255, 255, 255));
		sectitle.setGravity(Gravity.CENTER_VERTICAL);
		sectitle.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_sectitlebg));
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 34);
		pageContainer.addView(sectitle, lllp);
		
	}
	private void buildView() {
		listContainer = new XYLayout(appInstance);

		// Weight 1 with the fixed-height regions above lets the comment area take all remaining
		// height; it also serves as the progress container for every load task.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		pageContainer.addView(listContainer, lp);
		listContainer.setBackgroundColor(Color.argb(255, 210, 240, 240));
	}

	/**
	 * Builds one comment row: avatar and the comment's check type stacked on the left, the comment
	 * text to the right, then a right-aligned button row and a 1-pixel separator.
	 */
	private LinearLayout buildLinklistView(CommentInfo comment) {
		// Overwrites the listItem field with the new row each time this is called.
		listItem = new LinearLayout(appInstance);
		listItem.setVisibility(View.VISIBLE);
		listItem.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_list_bg100));
		listItem.setOrientation(LinearLayout.VERTICAL);

		// 头部布局
		LinearLayout topView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		topView.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(topView, lllp);
		topView.setPadding(0, 10, 0, 0);
		{ // 表头
			LinearLayout headView = new LinearLayout(appInstance);
			LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			headView.setOrientation(LinearLayout.VERTICAL);
			topView.addView(headView, lllp1);

			ImageView ivHead = new ImageView(appInstance);
			LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			headView.addView(ivHead, lllp2);
			// The avatar drawable was already downloaded inside doInBackground, so building the
			// row does no network work.
			ivHead.setImageDrawable(comment.getUserImageDrawable());
			ivHead.setVisibility(View.VISIBLE);

			TextView isLogin = new TextView(appInstance);
			LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			headView.addView(isLogin, lllp3);
			isLogin.setText(comment.getCheckType());

			isLogin.setPadding(5, 5, 5, 5);
			isLogin.setTextColor(Color.argb(255, 0, 0, 0));
		}

		// Weight 1 lets the comment text take the width left of the avatar column.
		TextView pinglun = new TextView(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		topView.addView(pinglun, lllp4);
		pinglun.setText(comment.getContent());
		pinglun.setPadding(25, 5, 5, 5);
		pinglun.setTextColor(Color.argb(255, 0, 0, 0));
		pinglun.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_bigbox));



		// Right gravity pushes the buttons and the 10-pixel spacers to the row's right edge.
		LinearLayout bottomView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bottomView.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(bottomView, lllp5);
		bottomView.setGravity(Gravity.RIGHT);
		bottomView.setPadding(0, 0, 0, 10);

		TextView fish = new TextView(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomView.addView(fish, lllp6);
		fish.setPadding(5, 5, 5, 5);
		fish.setTextColor(Color.argb(255, 0, 0, 0));
		fish.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_fish));
		
		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				10, LayoutParams.FILL_PARENT);
		bottomView.addView(padding, lllp7);				
		
		TextView publish = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomView.addView(publish, lllp8);
		publish.setText("发布");
		publish.setPadding(5, 5, 5, 5);
		publish.setTextColor(Color.argb(255, 255, 255, 255));
		publish.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_brn_publish));
		publish.setGravity(Gravity.CENTER);
		// Each publish button carries its own comment text, so a click opens the composer with
		// that comment's content.
		publish.setOnClickListener(new SendBlog(comment.getContent()));	
		
		padding = new View(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				10, LayoutParams.FILL_PARENT);
		bottomView.addView(padding, lllp9);				
		
		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		listItem.addView(line, lllp10);
		line.setBackgroundColor(Color.argb(230, 171, 171, 171));

		return listItem;
	}

	/**
	 * An empty or null page returns early, so whatever list was shown before stays on screen.
	 */
	private void setLoadedView(CommentInfo[] comments) {
		if (comments == null || comments.length <= 0)
			return;

		// Only one ListView lives in listContainer at a time; the old one is removed before the
		// new page is shown, so "more" replaces the rows rather than appending them.
		if (mList != null && isLoaded == true) {
			listContainer.removeView(mList);
			isLoaded = false;
		}
		mList = new ListView(appInstance);
		// Lets focus reach views inside rows, such as the publish button in each comment row.
		mList.setItemsCanFocus(true);
		mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// A transparent cache hint keeps the list's background from flashing a solid colour while
		// scrolling.
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mList.setVerticalScrollBarEnabled(false);
		mList.setDividerHeight(10);
		mList.setDivider(appInstance.getResources().getDrawable(R.drawable.line));
		ListItemAdapter adapter = new ListItemAdapter(appInstance);

		TextView tvRefresh = new TextView(appInstance);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		// The refresh and more rows are made non-clickable and non-focusable so touches fall
		// through to the list item and reach the listener registered with the adapter.
		tvRefresh.setClickable(false);
		tvRefresh.setFocusable(false);
		tvRefresh.setFocusableInTouchMode(false);
		// Adapter order is the refresh row first, one row per comment, then the more row last;
		// with PageSize 10 a full page gives 12 rows.
		adapter.addView(tvRefresh, new RefreshClick());
		for (int i = 0; i < comments.length; i++) {
			LinearLayout item = buildLinklistView(comments[i]);
			adapter.addView(item);
		}

		TextView tvMore = new TextView(appInstance);
		tvMore.setText("更多");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setPadding(0, 5, 0, 5);
		tvMore.setClickable(false);
		tvMore.setFocusable(false);
		tvMore.setFocusableInTouchMode(false);
		adapter.addView(tvMore, new MoreClick());

		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		listContainer.addView(mList, lp);
		// Marks the screen loaded so later onShow calls do not start another first-page load.
		isLoaded = true;
		mList.requestFocus();
	}

	@Override
	public void OnReturnClicked() {
		if (previousView == null)
			appInstance.finish();
		else
			appInstance.getMainFrame().showViewFromUI(previousView);
	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	/**
	 * Starts the first-page load only when no list is shown yet and no "getcomments" task is still
	 * running, so showing the screen again does not duplicate the request.
	 */
	@Override
	public void onShow() {
		if (isLoaded == false) {
			ManagedTask oldtask = opm.getTask("getcomments");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				// Resetting to page 1 here means a first load always asks for the newest page,
				// whatever "more" clicks happened before.
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(listContainer);
				task.setTaskListener(new GetCommentsProcessor());
				opm.addOperationTask("getcomments", task);
			}
		}
	}

	/**
	 * Runs one comment request in doInBackground and updates the screen in onPostExecute, reading
	 * PageSize and PageCurrent from the outer view at the moment it runs.
	 */
	private class GetCommentsProcessor implements TaskListener {
		/**
		 * Set by onCanceled; both callbacks stop early once it is true.
		 */
		private boolean isCanceled;
		private Response resp;
		private SoapRequest request;
		/**
		 * Stays null when the request fails and becomes an empty array when the reply has no
		 * comments; onPostExecute tells these cases apart.
		 */
		private CommentInfo[] comments;
		/**
		 * Set for tasks started by "more", whose page step is undone when they load nothing.
		 */
		private boolean isMore;

		@Override
		public void doInBackground() {
			// The flag is checked only here before the request starts; a cancel during the request
			// is handled by request.cancel in onCanceled.
			if (isCanceled)
				return;
			// The request asks for page PageCurrent of PageSize comments for this idea, for
			// example page 2 of 10 when "more" was clicked once.
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase() + "JoyIdeas.asmx");
			command.setAction("GetSlogan_comments_Info");
			command.addParameter("ObjectId", idea.getIdeasid());
			command.addParameter("pageSize", PageSize);
			command.addParameter("PageCurrent", PageCurrent);
			request = new SoapRequest();
			resp = request.sendCommand(command);
			if (resp.isSuccess()) {
				DomHelper[] Jc_Comments = null;
				// Unwraps the reply in two levels, the result struct and then the Jc_Comments
				// entries inside its first element, each entry parsed into one CommentInfo.
				DomHelper[] GetAllCommentsResult = resp.getDomHelper()
						.getStructValue("GetSlogan_comments_InfoResult");
				if (GetAllCommentsResult != null)
					Jc_Comments = GetAllCommentsResult[0]
							.getStructValue("Jc_Comments");
				if (Jc_Comments == null)
					comments = new CommentInfo[0];
				else {
					comments = new CommentInfo[Jc_Comments.length];
					for (int count = 0; count < Jc_Comments.length; count++) {
						comments[count] = new CommentInfo();
						comments[count].parse(Jc_Comments[count]);
						// Fetches each commenter's image here, one fetch per comment, so rows can
						// be built later without further downloads.
						comments[count].setUserImageDrawable(Util.getDrawableFromUrl(comments[count].getUserImage()));
					}
				}
			}
		}

		@Override
		public void onPostExecute() {
			if (isCanceled)
				return;
			// Undoes the page step of a "more" load that failed or came back empty; for example
			// page 2 with no comments drops PageCurrent back to 1, so the next click asks for page
			// 2 again.
			if (isMore && (resp == null || !resp.isSuccess() || comments == null || comments.length <= 0))
				PageCurrent--;
			// A failed request changes nothing on screen; only a successful one either shows the
			// page or toasts that there are no comments.
			if (resp != null && resp.isSuccess()) {
				if ((comments != null) && (comments.length > 0))
					setLoadedView(comments);
				else
					Toast.makeText(appInstance, "暂无评论", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Flags the processor and aborts the request if it has already been created.
		 */
		@Override
		public void onCanceled() {
			isCanceled = true;
			if (request != null)
				request.cancel();
		}
	}

	/**
	 * Stops any running load, then queues a reload of the current page under "refresh" unless one
	 * is already running.
	 */
	private class RefreshClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}

			// A fresh task is created only when the last "refresh" task is missing, cancelled or
			// finished, so repeated taps do not stack requests.
			ManagedTask oldtask = opm.getTask("refresh");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(listContainer);
				task.setTaskListener(new GetCommentsProcessor());
				opm.addOperationTask("refresh", task);
			}
		}
	}

	/**
	 * Loads the next page, replacing the rows currently shown.
	 */
	private class MoreClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A "more" load already in progress makes the click do nothing, so the page number is
			// not raised twice.
			ManagedTask oldtask = opm.getTask("more");
			if (oldtask != null && !oldtask.isCancelled() && !oldtask.isFinished())
				return;
			// Other running loads, such as a first load or refresh, are cancelled so their results
			// cannot overwrite the page being fetched.
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}

			oldtask = opm.getTask("more");
			if (oldtask == null || oldtask.isCancelled()
					|| oldtask.isFinished()) {
				// The page number is raised before the task is queued because the processor reads
				// it when it runs. It is rolled back if that page fails or turns out to be empty.
				PageCurrent++;
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(listContainer);
				GetCommentsProcessor processor = new GetCommentsProcessor();
				processor.isMore = true;
				task.setTaskListener(processor);
				opm.addOperationTask("more", task);
			}
		}
	}

	/**
	 * Cancels running loads before switching, so no callback updates this view once it is hidden.
	 */
	private class BackClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (opm.isAllTasksFinished() == false) {
				opm.cancelAllTasks();
			}
			if (item.equals("作品")) {
				Productions productions = new Productions(appInstance);
				productions.setPreviousView(appInstance.getHomePage());
				appInstance.getMainFrame().showViewFromUI(productions);
			}

			if (item.equals("标语")) {
				Watchword watchword = new Watchword(appInstance);
				watchword.setPreviousView(appInstance.getHomePage());
				appInstance.getMainFrame().showViewFromUI(watchword);
			}

			if (item.equals("点子"))
				appInstance.getMainFrame().showViewFromUI(previousView);

		}
	}
	/**
	 * Opens the blog composer pre-filled with one comment's text.
	 */
	private  class  SendBlog implements View.OnClickListener
	{
		private String content;
		public SendBlog(String content)
		{
			this.content = content;
		}
		/**
		 * Cancels this screen's running loads before leaving it.
		 */
		public void onClick(View view) {
			if(opm.isAllTasksFinished() == false)
				opm.cancelAllTasks();
			
			SendBlogView sendBlogView = new SendBlogView(appInstance, content);
			// Going back from the composer returns to this comment screen.
			sendBlogView.setPreviousView(PinglunIdea.this);
			
			// Hands the composer, the task manager and listContainer to Util.checkSinaBlogBind,
			// which decides what happens next; the composer is not shown directly here.
			Util.checkSinaBlogBind(appInstance, opm, listContainer, PinglunIdea.this,sendBlogView);
		}

	}
}
