/*
 * Builds a screen that shows a paged list of hot articles fetched with a SOAP call, with a title
 * bar, a list area and a bottom bar that switches to the other article screens. Construction lays
 * out the views and queues a managed task. The task's listener fetches one page into articlearray,
 * downloads each article's image, and then rebuilds the ListView from that array. PageSize and
 * PageCurrent are shared state: refresh resets them to page 1 with size 10, the "more" row
 * advances a page, and buildList rolls the page back when nothing arrives.
 */
package com.priromex.joycitizen.view.officenews;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.Util;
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
import com.priromex.joycitizen.data.ArticleListInfo;
import com.priromex.joycitizen.widget.article.ArticleItem;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;

/**
 * Through the Returnable methods, the recorded previousView is what this screen returns to.
 */
public class ArticleHotView extends XYLayout implements Returnable {

	/**
	 * Sits above the content in the same FrameLayout and is handed to each ManagedTask as its
	 * progress area.
	 */
	private XYLayout progressContainer;

	/**
	 * Passed on to the home and favorite screens as well, so those screens return to the same
	 * place rather than to this one.
	 */
	private View previousView;
	private Activity activity;
	private LinearLayout ll;
	private ListView lv;
	/**
	 * Holds the latest fetch result. It is null after a failed request and empty when the reply
	 * has no Jc_Article entries.
	 */
	private ArticleListInfo[] articlearray;
	/**
	 * Starts at 5 and becomes 10 after a refresh. A page with fewer articles than this hides the
	 * "more" row.
	 */
	private int PageSize = 5;
	/**
	 * One-based page number sent to the service.
	 */
	private int PageCurrent = 1;

	/**
	 * 任务管理器
	 */
	private TaskManager opm = new TaskManager();

	public ArticleHotView(Activity activity) {
		super(activity);
		this.activity = activity;
		// Building the view also queues the first fetch.
		buildView();
	}

	private void buildView() {

		progressContainer = new XYLayout(activity);

		// The frame stacks wholeView and progressContainer, so progress is drawn over the content.
		FrameLayout frame = new FrameLayout(activity);
		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		wholeView.setOrientation(LinearLayout.VERTICAL);

		ArticleTopView topView = new ArticleTopView(activity, "官方消息", 20);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView, lp);

		// Its weight of 1.0 makes it take the space between the top and bottom bars. buildList
		// swaps the ListView in and out of it.
		ll = new LinearLayout(activity);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		wholeView.addView(ll, lp1);

		LinearLayout bottomView = new LinearLayout(activity);
		bottomView.setGravity(Gravity.BOTTOM);
		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);

		bottomBar.addItem("首页", R.drawable.article_home,
				R.drawable.article_home_high, textcolor, htextcolor, false,
				new BottomItemClick("首页"));

		bottomBar.addItem("热榜", R.drawable.article_hot,
				R.drawable.article_hot_high, textcolor, htextcolor, true,
				new BottomItemClick("热榜"));

		bottomBar.addItem("收藏", R.drawable.article_favorite,
				R.drawable.article_favorite_high, textcolor, htextcolor, false,
				new BottomItemClick("收藏"));

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomView.addView(bottomBar, lp2);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView, lp3);

		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		frame.addView(wholeView, lp4);

		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		frame.addView(progressContainer, lp5);

		LayoutParams xylp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		this.addView(frame, xylp);

		// Replaces the instance created by the field initializer. Refresh and "more" clicks reuse
		// the same task key and add a task only when isAllTasksFinished is true.
		opm = new TaskManager();
		ManagedTask task = new ManagedTask(activity, opm);
		task.setTaskListener(new ArticleHotListener());
		task.setProgressContainer(progressContainer);
		opm.addOperationTask("getAllArticleByTypeID", task);
	}

	/**
	 * onCanceled does nothing, so a cancelled fetch leaves the displayed list as it is.
	 */
	private class ArticleHotListener implements TaskListener {

		@Override
		public void doInBackground() {
			getAllArticleByTypeID();
			// the request may fail and leave the list unset
			for (int count = 0; articlearray != null && count < articlearray.length; count++) {
				// Articles without an image ID keep a null drawable, and buildList skips
				// setDrawable for them.
				if (articlearray[count].getImageID() != null) {
					articlearray[count].setImageDrawable(Util
							.getDrawableFromUrl(articlearray[count]
									.getImageID()));
				}
			}
		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onPostExecute() {
			buildList();
		}

	}

	/**
	 * Sends GetNewlistArticle to JoyArticleAPI.asmx under the base URL, with the current paging
	 * values, and fills articlearray from the reply.
	 */
	private void getAllArticleByTypeID() {

		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
		command.setAction("GetNewlistArticle");
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", PageCurrent);

		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
		// Cleared before the success check, so a failed request cannot leave the previous page's
		// array to be displayed again.
		articlearray = null;

		// On failure articlearray stays null, so buildList keeps the current list on screen and
		// reports the error.
		if (resp.isSuccess()) {

			DomHelper[] GetNewlistArticleResult = resp.getDomHelper()
					.getStructValue("GetNewlistArticleResult");
			// Only the first GetNewlistArticleResult element is read. A missing Jc_Article gives
			// an empty array rather than null, so buildList skips the error toast.
			DomHelper[] jc_article = GetNewlistArticleResult[0]
					.getStructValue("Jc_Article");
			if (jc_article == null) {
				articlearray = new ArticleListInfo[0];
			}
			if (jc_article != null) {
				articlearray = new ArticleListInfo[jc_article.length];
				for (int count = 0; count < jc_article.length; count++) {
					articlearray[count] = new ArticleListInfo();
					// Each entry parses one Jc_Article node and keeps the reply's order.
					articlearray[count].parse(jc_article[count]);
				}
			}
		}
	}

	/**
	 * 显示热榜信息列表
	 */
	private void buildList() {

		// Null or empty results keep whatever list is already displayed and roll PageCurrent
		// back.
		if (articlearray == null || articlearray.length <= 0) {
			// Example: if page 2 comes back empty, PageCurrent drops back to 1, and the next
			// "more" click requests page 2 again. On page 1 it stays at 1.
			if (PageCurrent > 1) {
				PageCurrent--;
			}
			if (articlearray == null) {
				Toast.makeText(activity, "获取消息失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Removing the old list first keeps exactly one ListView in ll.
		if (lv != null) {
			ll.removeView(lv);
		}

		lv = new ListView(activity);
		lv.setFadingEdgeLength(0);
		lv.setDividerHeight(0);
		// A transparent cache color hint keeps the white background from being filled in while
		// scrolling.
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));

		LinearLayout.LayoutParams Listlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		// Rows are added in this order: the refresh row, one row per article, then the "more" row.
		// Each row is registered with its own click listener.
		ListItemAdapter adapter = new ListItemAdapter(activity);

		LinearLayout refreshView = new LinearLayout(activity);
		refreshView.setGravity(Gravity.CENTER);
		TextView tvRefresh = new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		refreshView.addView(tvRefresh);
		adapter.addView(refreshView, new RefreshClick());

		for (int count = 0; count < articlearray.length; count++) {

			ArticleItem item = new ArticleItem(activity);
			item.setTitle(articlearray[count].getTitle());
			item.setTime(articlearray[count].getCreateTime());
			item.setDescription(articlearray[count].getActiveSummary());
			item.setWriter(articlearray[count].getCreateBY());
			if (articlearray[count].getImageDrawable() != null) {
				item.setDrawable(articlearray[count].getImageDrawable());
			}

			LinearLayout itemView = new LinearLayout(activity);
			// The LinearLayout created on the line above is replaced by the view that buildView
			// returns.
			itemView = item.buildView();

			adapter.addView(itemView, new ListItemClick(articlearray[count]));
		}

		LinearLayout moreView = new LinearLayout(activity);
		moreView.setGravity(Gravity.CENTER);
		TextView tvMore = new TextView(activity);
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setText("获取更多消息");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setPadding(0, 5, 0, 5);
		moreView.addView(tvMore);

		// Example: with PageSize 5, a reply of 3 articles hides the "more" row, while a reply of 5
		// keeps it. The hidden row is still added to the adapter.
		if (articlearray.length < PageSize) {
			moreView.setVisibility(View.GONE);
		}

		adapter.addView(moreView, new MoreClick());

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListViewItemClickListener());

		LinearLayout.LayoutParams Listlp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll.addView(lv, Listlp2);
	}

	@Override
	public void OnReturnClicked() {

		// While a fetch is running, a return press only cancels it. Going back takes another press
		// once all tasks have finished.
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}

	private class ListItemClick implements View.OnClickListener {

		private ArticleListInfo info;

		ListItemClick(ArticleListInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {

			// Copies the article's fields into a details view that returns to this screen and is
			// marked as coming from "热榜".
			ArticleDetailsView articleDetailsView = new ArticleDetailsView(
					activity);
			articleDetailsView.setPreviousView(ArticleHotView.this);
			articleDetailsView.setCreateBY(info.getCreateBY());
			articleDetailsView.setCreateTime(info.getCreateTime());
			articleDetailsView.setTitle(info.getTitle());
			articleDetailsView.setContent(info.getContent());
			articleDetailsView.setArticleID(Integer.toString(info
					.getArticleID()));
			articleDetailsView.setFrom("热榜");
			articleDetailsView.buildView();

			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(
					articleDetailsView.getView());
		}
	}

	private class BottomItemClick implements OnBottomBarItemClickListener {

		private String item;

		BottomItemClick(String item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Switching to 首页 or 收藏 first cancels any unfinished fetch, then hands the new screen
			// this screen's previousView.
			if (item.equals("首页")) {

				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				OfficeNewsView articleHomeView = new OfficeNewsView(activity);
				articleHomeView.setPreviousView(ArticleHotView.this.previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHomeView);
			}

			// Selecting 热榜 does nothing on this screen.
			if (item.equals("热榜")) {

			}

			if (item.equals("收藏")) {

				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				ArticleFavoriteView articleFavoriteView = new ArticleFavoriteView(
						activity);
				articleFavoriteView
						.setPreviousView(ArticleHotView.this.previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(
						articleFavoriteView);
			}
		}
	}

	private class RefreshClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Ignored while a task is running. Otherwise it restarts at page 1 with size 10, so
			// from then on the "more" row shows only after a full page of 10.
			if (opm.isAllTasksFinished()) {
				PageSize = 10;
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(activity, opm);
				task.setTaskListener(new ArticleHotListener());
				task.setProgressContainer(progressContainer);
				opm.addOperationTask("getAllArticleByTypeID", task);
			}
		}

	}

	private class MoreClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (!opm.isAllTasksFinished()) {
				return;
			}

			// Advanced before the task runs. On success, buildList replaces the shown list with
			// only this page's articles; on an empty or failed reply it decrements the page again.
			PageCurrent++;

			ManagedTask task = new ManagedTask(activity, opm);
			task.setTaskListener(new ArticleHotListener());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);

		}

	}

}
