/*
 * Shows a paged list of IdeaInfo entries fetched from a SOAP service inside a vertical page made
 * of a title strip, a banner, a section heading, a list area and a bottom bar. The constructor
 * builds the fixed layout once. onShow and the refresh and more rows each queue a ManagedTask in
 * the shared TaskManager. Its CommandProcessor requests one page and then rebuilds the ListView
 * through setLoadedView. PageCurrent advances only after a non-empty page arrives, while
 * comment-button and bottom-bar clicks swap the main frame to other views and pass previousView
 * along.
 */
package com.priromex.joycitizen.view.joyidea;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.data.IdeaInfo;

public class Productions extends XYLayout implements Returnable, AsyncLoadView {

	/**
	 * Holds every load task of this view under a string key; refresh, more and bottom-bar clicks
	 * cancel all unfinished tasks in it before going on.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Sent as the pageSize parameter of every command, so each reply covers at most one page of
	 * this size as the server counts it.
	 */
	private int PageSize = 10;
	/**
	 * One-based page currently shown. onShow resets it to 1, and a CommandProcessor writes its own
	 * page back here only after a non-empty reply.
	 */
	private int PageCurrent = 1;

	private int scx;
	private int scy;
	private AppInstance appInstance;
	private XYLayout listContainer;
	private LinearLayout listItem;
	private TextView sectitle;
	/**
	 * View to return to; when null, the return action finishes the activity instead.
	 */
	private View previousView;
	private ListView mList;

	private TextView title;
	private LinearLayout pageContainer;
	/**
	 * True while a ListView built by setLoadedView is attached. onShow loads only while this is
	 * false, and setLoadedView uses it to detach the old list.
	 */
	private boolean isLoaded = false;

	/**
	 * Each build call appends to pageContainer, so their order is the top-to-bottom order on
	 * screen. buildView must run before any task is queued, because tasks use listContainer as
	 * their progress container.
	 */
	public Productions(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		scx = appInstance.getClientWidth();
		scy = appInstance.getClientHeight();

		pageContainer = new LinearLayout(appInstance);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
		addView(pageContainer, lp);
		pageContainer.setOrientation(LinearLayout.VERTICAL);

		buildTopView();
		buildIntroView();
		buildsecTitleView();
		buildView();
		buildBottomBar();
	}

	/**
	 * Starts the first load only if no list is shown yet, and only if no unfinished task is
	 * already stored under the same key, so repeated shows do not queue duplicates.
	 */
	public void onShow() {
		if (!isLoaded) {
			ManagedTask oldtask = opm.getTask("login");
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				// Reset before the processor is created, because CommandProcessor copies
				// PageCurrent into its page field when it is constructed.
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(listContainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("login", task);
			}
		}

	}

	private void buildTopView() {
		TextView topview = new TextView(appInstance);
		topview.setText("悦分享");
		topview.setTextSize(24f);
		topview.setTextColor(Color.argb(255, 0, 0, 0));
		topview.setGravity(Gravity.CENTER);

		topview.setBackgroundResource(R.drawable.idea_titlebg);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 50);

		pageContainer.addView(topview, lp);
	}

	private void buildIntroView() {

		XYLayout introView = new XYLayout(appInstance);
		introView.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_intro));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 90);
		pageContainer.addView(introView, lp);

	}

	private void buildsecTitleView() {
		sectitle = new TextView(appInstance);
		sectitle.setText("最新作品");
		sectitle.setTextSize(15f);
		sectitle.setGravity(Gravity.LEFT);
		sectitle.setPadding(10, 5, 0, 5);
		sectitle.setTextColor(Color.argb(255, 255, 255, 255));

		sectitle.setGravity(Gravity.CENTER_VERTICAL);
		sectitle.setBackgroundResource(R.drawable.idea_sectitlebg);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		pageContainer.addView(sectitle, lp);

	}

	/**
	 * Weight 1 lets the list area take whatever height is left between the fixed 50- and 90-pixel
	 * strips, the heading and the 55-pixel bottom bar; the ListView is later added into it.
	 */
	private void buildView() {
		listContainer = new XYLayout(appInstance);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		pageContainer.addView(listContainer, lp);
		listContainer.setBackgroundColor(Color.argb(255, 210, 240, 240));

	}
 
	/**
	 * Builds one row: a header line with the time part and the title, then an icon beside a column
	 * holding the date, the publisher and a button that opens the comment view for this entry.
	 * Every call also overwrites the listItem field with the row it returns.
	 */
	private LinearLayout buildLinklistView(IdeaInfo idea) {
		listItem = new LinearLayout(appInstance);
		listItem.setVisibility(View.VISIBLE);
		listItem.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_main_bg));
		listItem.setOrientation(LinearLayout.VERTICAL);

		LinearLayout generalintro = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		generalintro.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(generalintro, lllp);

		TextView timeDistance = new TextView(appInstance);

		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		generalintro.addView(timeDistance, lllp1);
		timeDistance.setText("");
		// The creation time is split at its first T after uppercasing, which also uppercases what
		// is shown. For example, x1t09:30 becomes X1T09:30, so the header shows 09:30 and the date
		// line shows X1. A null time, or one with no T, leaves both texts empty.
		if (idea.getCreatetime() != null) {
			String timestr = idea.getCreatetime().toUpperCase();
			if (timestr.indexOf("T") >= 0) {
				timeDistance
						.setText(timestr.substring(timestr.indexOf("T") + 1));
			}
		}
		timeDistance.setPadding(5, 5, 5, 5);
		timeDistance.setTextColor(Color.argb(255, 0, 0, 0));

		TextView introduction = new TextView(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		generalintro.addView(introduction, lllp2);
		introduction.setText(idea.getTitle());
		introduction.setPadding(5, 5, 5, 5);
		introduction.setTextColor(Color.argb(255, 0, 0, 0));

		LinearLayout general = new LinearLayout(appInstance);
		general.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		listItem.addView(general, lllp3);

		ImageView ivintro = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		general.addView(ivintro, lllp4);
		ivintro.setImageResource(R.drawable.idea_ivintro);
		ivintro.setVisibility(View.VISIBLE);

		LinearLayout textintro = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textintro.setOrientation(LinearLayout.VERTICAL);

		general.addView(textintro, lllp5);

		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 10);

		textintro.addView(padding, lllp6);

		TextView tvTime = new TextView(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		textintro.addView(tvTime, lllp7);
		tvTime.setText("");
		if (idea.getCreatetime() != null) {

			String timestr = idea.getCreatetime().toUpperCase();
			if (timestr.indexOf("T") >= 0) {
				tvTime.setText("时间："
						+ timestr.substring(0, timestr.indexOf("T")));
			}
		}

		tvTime.setPadding(15, 5, 5, 5);
		tvTime.setTextColor(Color.argb(255, 0, 0, 0));

		TextView tvPublisher = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		textintro.addView(tvPublisher, lllp8);
		// Java string concatenation prints a null display name as the text null after the label.
		tvPublisher.setText("发布人：" + idea.getDisplayname());
		tvPublisher.setPadding(15, 5, 5, 5);
		tvPublisher.setTextColor(Color.argb(255, 0, 0, 0));

		ImageView pinglunbt = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textintro.addView(pinglunbt, lllp9);
		pinglunbt.setImageResource(R.drawable.idea_pinglunbt);
		pinglunbt.setVisibility(View.VISIBLE);
		pinglunbt.setPadding(15, 0, 0, 0);
		// Each button gets its own listener holding this row's IdeaInfo, so the comment view opens
		// for the entry that was tapped.
		pinglunbt.setOnClickListener(new pinglunClick(idea));
		return listItem;

	}

	/**
	 * Opens PinglunProductions for one entry and sets this view as its previous view, so returning
	 * from it comes back here with the current list still attached.
	 */
	private class pinglunClick implements OnClickListener {

		private IdeaInfo idea;

		public pinglunClick(IdeaInfo idea) {

			this.idea = idea;
		}

		@Override
		public void onClick(View v) {
			PinglunProductions pinglunProductions = new PinglunProductions(
					appInstance, idea);
			pinglunProductions.setPreviousView(Productions.this);
			appInstance.getMainFrame().showViewFromUI(pinglunProductions);
		}

	}

	/**
	 * BottomItemClick decides where to go by comparing its label with fixed strings, so a label
	 * changed here must also be changed there.
	 */
	private void buildBottomBar() {
		BottomBar bottomBar = new BottomBar(appInstance, 20, 35);
		bottomBar.setStatusSwitch(false);

		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);

		bottomBar.addItem("点子", R.drawable.idea_dianzi,
				R.drawable.idea_dianzi_highlight, textcolor, htextcolor, false,
				new BottomItemClick("点子"));
		bottomBar.addItem("标语", R.drawable.idea_biaoyu,
				R.drawable.idea_biaoyu_highlight, textcolor, htextcolor, false,
				new BottomItemClick("标语"));

		bottomBar.addItem("作品", R.drawable.idea_zuopin,
				R.drawable.idea_zuopin_highlight, textcolor, htextcolor, true,
				new BottomItemClick("作品"));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 55);

		pageContainer.addView(bottomBar, lp);

	}

	/**
	 * Builds a new ListView holding a refresh row, one row per entry and then a more row. Null or
	 * empty input returns at once and keeps the old list, so an empty reply never clears what is
	 * shown.
	 */
	private void setLoadedView(IdeaInfo[] ideas) {
		if (ideas == null || ideas.length <= 0)
			return;
		// The old list is removed before the new one is added, so each load shows only the latest
		// page; more replaces the rows rather than appending to them.
		if (mList != null && isLoaded) {
			listContainer.removeView(mList);
			isLoaded = false;
		}
		mList = new ListView(appInstance);
		mList.setItemsCanFocus(true);
		mList.setBackgroundColor(Color.argb(255, 255, 255, 255));

		// A transparent cache color hint keeps the list from painting a solid color behind the
		// rows while scrolling.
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
		// The refresh and more rows neither take clicks nor take focus themselves, so taps reach
		// the list's item click handling instead of being consumed by the TextView.
		tvRefresh.setClickable(false);
		tvRefresh.setFocusable(false);
		tvRefresh.setFocusableInTouchMode(false);

		adapter.addView(tvRefresh, new RefreshClick());
		for (int i = 0; i < ideas.length; i++) {
			LinearLayout item = buildLinklistView(ideas[i]);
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

		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0);

		listContainer.addView(mList, lp);
		// Set only after the list is attached; from then on onShow no longer starts a load.
		isLoaded = true;
		mList.requestFocus();

	}

	/**
	 * Loads one page. doInBackground sends the command and parses the reply into ideas,
	 * onPostExecute applies the result, and onCanceled stops both through a flag and by cancelling
	 * the request.
	 */
	private class CommandProcessor implements TaskListener {
		private SoapRequest request;
		private Response resp;

		private IdeaInfo[] ideas;
		private boolean isCanceled;
		/**
		 * Taken from PageCurrent when the processor is created. MoreClick overwrites it with the
		 * next page before queuing the task.
		 */
		private int page = PageCurrent;

		@Override
		public void doInBackground() {
			if (isCanceled)
				return;
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase() + "JoyIdeas.asmx");
			command.setAction("GetSlogan_Info_Works");
			command.addParameter("pageSize", PageSize);
			command.addParameter("PageCurrent", page);

			request = new SoapRequest();
			resp = request.sendCommand(command);
			// Only the first element of the result struct is read, and its Jc_Ideas children
			// become IdeaInfo objects in the same order. A missing result or list gives an empty
			// array, which onPostExecute reports with a toast instead of replacing the list.
			if (resp.isSuccess()) {
				DomHelper[] GetTodayGroupBuyListResult = resp.getDomHelper()
						.getStructValue("GetSlogan_Info_WorksResult");

				DomHelper[] Jc_Ideas = null;
				if (GetTodayGroupBuyListResult != null) {
					Jc_Ideas = GetTodayGroupBuyListResult[0]
							.getStructValue("Jc_Ideas");
				}

				if (Jc_Ideas == null) {
					ideas = new IdeaInfo[0];
				} else {
					ideas = new IdeaInfo[Jc_Ideas.length];
					for (int count = 0; count < Jc_Ideas.length; count++) {
						ideas[count] = new IdeaInfo();
						ideas[count].parse(Jc_Ideas[count]);

					}

				}

			}

		}

		@Override
		public void onPostExecute() {
			if (isCanceled)
				return;
			// A missing or failed response returns without a toast and without changing the page.
			if (resp == null || !resp.isSuccess())
				return;

			if (ideas != null && ideas.length >= 0) {

				if (ideas.length > 0) {
					// The page number is committed only here. A more request that gets no entries
					// leaves PageCurrent unchanged, so the next tap asks for the same page again.
					PageCurrent = page;
					setLoadedView(ideas);
				} else {
					Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_LONG)
							.show();

				}

			} else {
				Toast.makeText(appInstance, "获取数据失败", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onCanceled() {
			// The flag makes a doInBackground that has not yet sent anything return early, and it
			// makes onPostExecute ignore any result that still arrives.
			this.isCanceled = true;
			if (request != null) {
				request.cancel();
			}

		}
	}

	/**
	 * Reloads the page PageCurrent currently holds, not page 1. After more has reached page 3, a
	 * refresh fetches page 3 again.
	 */
	private class RefreshClick implements OnClickListener {
		@Override
		public void onClick(View v) {

			// Unfinished loads under any key are cancelled first, so an older request cannot
			// replace the list after this one does.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("refresh");
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(listContainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("refresh", task);
			}

		}
	}

	/**
	 * Fetches the page after the shown one; the rows of earlier pages are not kept, because
	 * setLoadedView rebuilds the list.
	 */
	private class MoreClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("more");
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				// The next page is requested when a new "more" task starts, and the counter only
				// advances once that page is shown. From page 1, 2 is sent as the PageCurrent parameter.
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(listContainer);
				CommandProcessor processor = new CommandProcessor();
				processor.page = PageCurrent + 1;
				task.setTaskListener(processor);
				opm.addOperationTask("more", task);
			}
		}
	}

	/**
	 * Goes back to previousView, or finishes the activity when this view was shown without one.
	 */
	@Override
	public void OnReturnClicked() {
		if (previousView == null) {
			appInstance.finish();
		} else {
			appInstance.getMainFrame().showViewFromUI(previousView);
		}

	}

	public void setPreviousView(View view) {
		this.previousView = view;
	}

	/**
	 * Switches to a sibling view chosen by the item's label; the label of this view leads nowhere.
	 * The other two labels first cancel this view's unfinished loads, then pass on this view's
	 * previousView, so returning from the new view goes where this view would have gone rather
	 * than back here.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {

			if (item.equals("作品")) {

			}
			if (item.equals("标语")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				Watchword watchword = new Watchword(appInstance);
				watchword.setPreviousView(previousView);
				appInstance.getMainFrame().showViewFromUI(watchword);
			}

			if (item.equals("点子")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				IdeaShareView idea = new IdeaShareView(appInstance);
				idea.setPreviousView(previousView);
				appInstance.getMainFrame().showViewFromUI(idea);
			}

		}
	}

}
