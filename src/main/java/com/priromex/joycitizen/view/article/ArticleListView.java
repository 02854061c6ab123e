/*
 * Shows one page of articles of a given type, fetched from a SOAP service, with a refresh row on
 * top, a load-more row at the bottom and a bottom bar that leads to other views. A caller sets the
 * type and the previous view, calls builView to lay out the screen, then calls onShow. onShow,
 * refresh and more each queue a ManagedTask on opm. That task's ArticleListListner fetches in the
 * background, then rebuilds the list. The fetch writes articlearray and the listener reads it,
 * with PageCurrent naming the page to ask for and PageShown the page that last returned articles.
 */
package com.priromex.joycitizen.view.article;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.FrameContainer;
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
import com.priromex.joycitizen.data.ArticleListInfo;
import com.priromex.joycitizen.widget.article.ArticleItem;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;

/**
 * Acts as its own view: getView returns this, and the back press arrives through OnReturnClicked.
 */
public class ArticleListView extends XYLayout implements Returnable,
		AsyncLoadView {
	/**
	 * Overlay stacked above the content in the frame; each ManagedTask is given it as its progress
	 * container.
	 */
	private XYLayout progressContainer;
	private ListView lv;
	private Activity activity;
	private View previousView;

	/**
	 * Articles of the last fetched page; null until a request succeeds, and empty when a
	 * successful reply has no article entries.
	 */
	private ArticleListInfo[] articlearray;

	private TaskManager opm = new TaskManager();
	/**
	 * Container that buildList swaps the ListView in and out of.
	 */
	private XYLayout ll;
	/**
	 * Sent as the page size, and compared against the reply size to decide whether the load-more
	 * row shows.
	 */
	private int PageSize = 5;
	private int PageCurrent = 1;
	/**
	 * Page currently on screen; MoreClick asks for the page after it, and it only moves when a
	 * fetch returns at least one article.
	 */
	private int PageShown = 1;
	private int typeid;
	/**
	 * Set by buildList once a list is shown, so onShow fetches only until then.
	 */
	private boolean isLoaded = false;


	public ArticleListView(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public void setTypeID(int typeid){
		this.typeid = typeid;
	}

	/**
	 * Must run before onShow, since it creates progressContainer and ll, which the task and
	 * buildList use.
	 */
	public void builView() {
		progressContainer = new XYLayout(activity);

		FrameLayout frame = new FrameLayout(activity);


		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		wholeView.setOrientation(LinearLayout.VERTICAL);

		// 添加首行
		ArticleTopView topView = new ArticleTopView(activity, "时尚博文", 20);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		wholeView.addView(topView, lp);

		// 添加文章列表
		ll = new XYLayout(activity);

		// Weight 1 lets the list area take the height left between the top view and the bottom
		// bar.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, -2,1.0f);
		wholeView.addView(ll, lp1);

		// 添加底部导航栏
		LinearLayout bottomView = new LinearLayout(activity);
		bottomView.setGravity(Gravity.BOTTOM);
		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);
		// Only the first item is passed true; each item gets a BottomItemClick keyed by its own
		// label.
		bottomBar.addItem("首页", R.drawable.article_home,R.drawable.article_home_high, textcolor, htextcolor, true,
				new BottomItemClick("首页"));
		bottomBar.addItem("热榜", R.drawable.article_hot,R.drawable.article_hot_high, textcolor, htextcolor, false,
				new BottomItemClick("热榜"));
		bottomBar.addItem("收藏", R.drawable.article_favorite,R.drawable.article_favorite_high, textcolor,htextcolor, false,
				new BottomItemClick("收藏"));


		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
		bottomView.addView(bottomBar, lp2);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, -2);
		wholeView.addView(bottomView, lp3);
		
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, -1);
		frame.addView(wholeView, lp4);

		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(-1, -1);
		// Added after wholeView so the progress overlay is drawn above the content.
		frame.addView(progressContainer, lp5);

		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(-1, -1, 0, 0);
		this.addView(frame, xylp);
	}

	/**
	 * A failed or empty first fetch leaves isLoaded false, so a later onShow tries again.
	 */
	public void onShow() {
		if (!isLoaded) {

			ManagedTask task = new ManagedTask(activity, opm);
	        task.setTaskListener(new ArticleListListner());
	        task.setProgressContainer(progressContainer);
	        opm.addOperationTask("getAllArticleByTypeID", task);

		}

	}

	public XYLayout getView() {
		return this;
	}

	/**
	 * Blocks on the SOAP call, so it is only run from the listener's background step. On failure
	 * articlearray is left as it was, so the listener sees the same array reference.
	 */
	private void getAllArticleByTypeID() {
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
		command.setAction("GetAllArticleByTypeID");
		command.addParameter("typeid", typeid);
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", PageCurrent);
		
		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);

		if (resp.isSuccess()) {
			DomHelper[] GetAllArticleByTypeIDResult = resp.getDomHelper().getStructValue(
					"GetAllArticleByTypeIDResult");
			
			// Reads the Jc_Article entries of the first result struct; a missing list yields an
			// empty array rather than null.
			DomHelper[] jc_article  = GetAllArticleByTypeIDResult[0].getStructValue("Jc_Article");
			if(jc_article == null){
				articlearray = new ArticleListInfo[0];
			}
	
			if(jc_article != null) {
				articlearray = new ArticleListInfo[jc_article.length];

				for (int count = 0; count < jc_article.length; count++) {
					articlearray[count] = new ArticleListInfo();
					articlearray[count].parse(jc_article[count]);
				}
			}
		}
	}
	/**
	 * Returns early when there is nothing to show, which leaves the current list on screen.
	 */
	private void buildList(){
		if(articlearray == null || articlearray.length <=0)
			return;
		
		// Removing the old ListView keeps ll holding a single list.
		if (lv != null) {
			ll.removeView(lv);
		}
		lv = new ListView(activity);
		lv.setFadingEdgeLength(0);
		lv.setDividerHeight(0);
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));

		ListItemAdapter adapter = new ListItemAdapter(activity);
		
		LinearLayout refreshView = new LinearLayout(activity);
		refreshView.setGravity(Gravity.CENTER);
		TextView tvRefresh = new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		refreshView.addView(tvRefresh);
		// The refresh row is the adapter's first entry, ahead of the articles.
		adapter.addView(refreshView,new RefreshClick());

		for (int count = 0; count < articlearray.length; count++) {

			ArticleItem item = new ArticleItem(activity);
			item.setTitle(articlearray[count].getTitle());
			item.setTime(articlearray[count].getCreateTime());
			item.setDescription(articlearray[count].getActiveSummary());
			item.setWriter(articlearray[count].getCreateBY());
			
			// The image is set only if the background step downloaded one.
			if (articlearray[count].getImageDrawable() != null) {
				item.setDrawable(articlearray[count].getImageDrawable());
			}

			LinearLayout itemView = new LinearLayout(activity);
			itemView = item.buildView();
			adapter.addView(itemView,new ListItemClick(articlearray[count]));
		}
		
		LinearLayout temp = new LinearLayout(activity);
		temp.setGravity(Gravity.CENTER);
		TextView tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER);
		tv.setText("获取更多消息");
		tv.setTextColor(Color.argb(255, 40, 10, 20));
		tv.setPadding(0, 5, 0, 5);
		temp.addView(tv);
		// A short page means there is no later page: with PageSize 5, a reply of 3 articles hides
		// this row.
		if(articlearray.length<PageSize){
			temp.setVisibility(View.GONE);
		}
		adapter.addView(temp,new MoreClick());
		
		

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new ListViewItemClickListener());

		LayoutParams xlp = new LayoutParams(-1, -1, 0, 0);
		ll.addView(lv, xlp);
		
		isLoaded = true;
	}

	/**
	 * Opens the details of one article, with this list as the view to return to.
	 */
	private class ListItemClick implements View.OnClickListener {
		private ArticleListInfo info;

		ListItemClick(ArticleListInfo info) {
			this.info = info;
		}

		public void onClick(View v) {
			ArticleDetailsView articleDetailsView = new ArticleDetailsView(
					activity);
			articleDetailsView.setPreviousView(ArticleListView.this);

			articleDetailsView.setCreateBY(info.getCreateBY());
			articleDetailsView.setCreateTime(info.getCreateTime());
			articleDetailsView.setTitle(info.getTitle());
			articleDetailsView.setContent(info.getContent());
			articleDetailsView.setArticleID(Integer.toString(info
					.getArticleID()));
			articleDetailsView.setFrom("首页");
			articleDetailsView.setTempTypeID(typeid);
			articleDetailsView.buildView();

			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(
					articleDetailsView.getView());
		}
	}
	
	private class RefreshClick implements View.OnClickListener {
		public RefreshClick(){
			
		}

		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			
			// Refresh always goes back to page 1, dropping any page reached with MoreClick;
			// PageShown becomes 1 only once that fetch returns articles.
			PageCurrent = 1;

			ManagedTask task = new ManagedTask(activity, opm);
	        task.setTaskListener(new ArticleListListner());
	        task.setProgressContainer(progressContainer);
	        opm.addOperationTask("getAllArticleByTypeID", task);
		}
	}

	private class MoreClick implements View.OnClickListener {
		public MoreClick(){
			
		}

		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			
			// Asks for the page after the one shown. The rebuilt list shows only the articles of
			// that page, not those of earlier pages.
			PageCurrent = PageShown + 1;

			ManagedTask task = new ManagedTask(activity, opm);
	        task.setTaskListener(new ArticleListListner());
	        task.setProgressContainer(progressContainer);
	        opm.addOperationTask("getAllArticleByTypeID", task);
		}
	}

	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		BottomItemClick(String item) {
			this.item = item;
		}

		/**
		 * The three labels are checked in turn, and each branch first cancels unfinished tasks.
		 * The hot and favorite views are handed previousView, not this list, as the view to go
		 * back to.
		 */
		public void onClick(View v) {
			if (item.equals("首页")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}

			if (item.equals("热榜")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				ArticleHotView articleHotView = new ArticleHotView(activity);
				articleHotView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHotView);
			}

			if (item.equals("收藏")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				ArticleFavoriteView articleFavoriteView = new ArticleFavoriteView(
						activity);
				articleFavoriteView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(
						articleFavoriteView);
			}

		}
	}
	
	private class ArticleListListner implements TaskListener{
		/**
		 * Captured when the listener is created, which each caller does after setting PageCurrent,
		 * so it records the page this task asked for. Example: with PageShown 2, MoreClick sets
		 * PageCurrent to 3, so page is 3.
		 */
		private final int page = PageCurrent;
		private boolean fetched;

		public void doInBackground() {
			ArticleListInfo[] previous = articlearray;
			getAllArticleByTypeID();
			// True only when the request produced a new, non-empty array: a failed request keeps
			// the old reference, and an empty reply has length 0.
			fetched = articlearray != previous && articlearray.length > 0;
			// articlearray stays null when the first request fails
			for (int count = 0; articlearray != null && count < articlearray.length; count++) {
				// Images are downloaded here in the background step, so buildList only has to set
				// them.
				if (articlearray[count].getImageID() != null) {
					articlearray[count].setImageDrawable(Util
							.getDrawableFromUrl(articlearray[count].getImageID()));
				}
			}
		}

		public void onCanceled() {
			
		}

		public void onPostExecute() {
			// Continuing the example: 5 articles for page 3 make PageShown 3. An empty page 3
			// keeps it at 2 and buildList returns early, so the page 2 list stays and the next
			// MoreClick asks for page 3 again.
			if (fetched)
				PageShown = page;
			buildList();
		}
	}
			

	/**
	 * While tasks are unfinished, a press only cancels them; going back to previousView needs a
	 * press when all tasks are finished.
	 */
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	/**
	 * The view this list returns to; it is also passed on to the hot and favorite views.
	 */
	public void setPreviousView(View view) {
		previousView = view;
	}

}
