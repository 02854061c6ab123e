/*
 * Shows one page of articles for a single article type, fetched by a SOAP call and rendered as a
 * list between a title bar and a three-item bottom bar. builView lays out the screen and queues a
 * ManagedTask whose ArticleListListner fetches the page and its images in doInBackground, then
 * rebuilds the list in onPostExecute. The refresh and "more" rows set PageCurrent and queue a
 * fresh task, and each listener captures that page number so PageShown moves only when a fetch
 * returns rows. The shared articlearray carries each page from the fetch to buildList, and opm
 * tracks the running task so navigation can cancel it first.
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

public class ArticleListView extends XYLayout implements Returnable
{

    /**
     * Latest parsed page. It is replaced only when the service answers successfully, so after a
     * failed call it still holds the previous page.
     */
    private ArticleListInfo[] articlearray;
    /**
     * Rows requested per call; a page with fewer rows than this is taken as the last one and hides
     * the "more" row.
     */
    private int PageSize = 5;
    /**
     * 1-based page number sent with each request. Refresh resets it to 1 and "more" asks for the
     * page after the one shown.
     */
    private int PageCurrent = 1;
    /**
     * Page whose rows the list currently shows; the "more" row asks for the page after it. Only
     * onPostExecute changes it, and only when a fetch yields at least one row.
     */
    private int PageShown = 1;
    private Activity activity;
    private int typeid;
    /**
     * Content area between the title and the bottom bar; buildList swaps its ListView in here.
     */
    private XYLayout ll;
    /**
     * Current list, kept so buildList can remove it before adding the rebuilt one.
     */
    private ListView lv;
    private TaskManager opm;
    /**
     * Overlay handed to each ManagedTask for its progress display. It is added to the frame after
     * the main layout, so it stacks above it.
     */
    private XYLayout progressContainer;
    private View previousView;

    public ArticleListView(Activity activity)
    {
	super(activity);
	this.activity = activity;

    }

    /**
     * Must be called before builView, because builView queues the fetch that sends typeid.
     */
    public void setTypeID(int typeid)
    {
	this.typeid = typeid;
    }

    public void builView()
    {
	progressContainer = new XYLayout(activity);

	FrameLayout frame = new FrameLayout(activity);

	LinearLayout wholeView = new LinearLayout(activity);
	wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
	wholeView.setOrientation(LinearLayout.VERTICAL);

	ArticleTopView topView = new ArticleTopView(activity, "官方消息", 20);
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	wholeView.addView(topView, lp);

	// Weight 1 lets this area take the height left over by the title and the bottom bar.
	ll = new XYLayout(activity);
	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
	wholeView.addView(ll, lp1);
	LinearLayout bottomView = new LinearLayout(activity);
	bottomView.setGravity(Gravity.BOTTOM);
	BottomBar bottomBar = new BottomBar(activity, 15, 25);
	bottomBar.setStatusSwitch(false);
	int textcolor = Color.argb(255, 200, 200, 200);
	int htextcolor = Color.argb(255, 200, 200, 200);
	bottomBar.addItem("首页", R.drawable.article_home,
		R.drawable.article_home_high, textcolor, htextcolor, true,
		new BottomItemClick("首页"));
	bottomBar.addItem("热榜", R.drawable.article_hot,
		R.drawable.article_hot_high, textcolor, htextcolor, false,
		new BottomItemClick("热榜"));
	bottomBar.addItem("收藏", R.drawable.article_favorite,
		R.drawable.article_favorite_high, textcolor, htextcolor,
		false, new BottomItemClick("收藏"));
	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	bottomView.addView(bottomBar, lp2);

	LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	wholeView.addView(bottomView, lp3);

	LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	frame.addView(wholeView, lp4);

	LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	frame.addView(progressContainer, lp5);
	
	XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
	
	addView(frame, xylp);
	opm = new TaskManager();
	ManagedTask task = new ManagedTask(activity, opm);
	// The listener is created while PageCurrent is still 1, so this first task records page 1.
	task.setTaskListener(new ArticleListListner());
	task.setProgressContainer(progressContainer);
	opm.addOperationTask("getAllArticleByTypeID", task);

    }

    public XYLayout getView()
    {
	return this;
    }

    /**
     * Runs inside the task's doInBackground. It sends typeid, PageSize and PageCurrent to
     * GetAllArticleByTypeID and, on success, parses each Jc_Article struct into a new
     * ArticleListInfo array. A failed call assigns nothing, which lets the listener tell a new
     * result from the old one by reference.
     */
    private void getAllArticleByTypeID()
    {
	Command command = new Command();
	command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
	command.setAction("GetAllArticleByTypeID");
	command.addParameter("typeid", typeid);
	command.addParameter("PageSize", PageSize);
	command.addParameter("PageCurrent", PageCurrent);
	SoapRequest request = new SoapRequest();
	Response resp = request.sendCommand(command);
	if (resp.isSuccess())
	{
	    DomHelper[] GetAllArticleByTypeIDResult = resp.getDomHelper()
		    .getStructValue("GetAllArticleByTypeIDResult");
	    DomHelper[] jc_article = GetAllArticleByTypeIDResult[0]
		    .getStructValue("Jc_Article");
	    // When there are no Jc_Article entries, as when paging past the end, this assigns a new
	    // empty array rather than null, so the listener sees a changed reference with zero rows.
	    if (jc_article == null)
	    {
		articlearray = new ArticleListInfo[0];
	    }
	    if (jc_article != null)
	    {
		articlearray = new ArticleListInfo[jc_article.length];
		for (int count = 0; count < jc_article.length; count++)
		{
		    articlearray[count] = new ArticleListInfo();
		    articlearray[count].parse(jc_article[count]);
		}

	    }
	}
    }

    /**
     * Rebuilds the list from articlearray in this order: the refresh row, one row per article,
     * then the "more" row. With null or zero rows it returns before removing anything, so an empty
     * page leaves the previous list on screen.
     */
    private void buildList()
    {
	if (articlearray == null || articlearray.length <= 0)
	{
	    return;
	}
	if (lv != null)
	{
	    ll.removeView(lv);
	}
	lv = new ListView(activity);
	lv.setFadingEdgeLength(0);
	lv.setDividerHeight(0);
	lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
	ListItemAdapter adapter = new ListItemAdapter(activity);
	
	// Refresh entry at the top of the list
	LinearLayout topView = new LinearLayout(activity);
	topView.setGravity(Gravity.CENTER);
	final TextView tvtop = new TextView(activity);
	tvtop.setText("刷新");
	
	tvtop.setTextColor(Color.argb(255, 40, 10, 20));
	tvtop.setGravity(Gravity.CENTER);
	tvtop.setPadding(0, 5, 0, 5);
	topView.addView(tvtop);
	adapter.addView(topView, new RefreshClick());

	for (int count = 0; count < articlearray.length; count++)
	{
	    ArticleItem item = new ArticleItem(activity);
	    item.setTitle(articlearray[count].getTitle());
	    item.setTime(articlearray[count].getCreateTime());
	    item.setDescription(articlearray[count].getActiveSummary());
	    item.setWriter(articlearray[count].getCreateBY());
	    if (articlearray[count].getImageDrawable() != null)
	    {
		item.setDrawable(articlearray[count].getImageDrawable());
	    }
	    LinearLayout itemView = new LinearLayout(activity);
	    itemView = item.buildView();
	    // The handler keeps this row's ArticleListInfo, so it stays usable after articlearray is
	    // replaced.
	    adapter.addView(itemView, new ListItemClick(articlearray[count]));
	}
	// "More" entry, hidden when the last page was not full
	LinearLayout moreView = new LinearLayout(activity);
	moreView.setGravity(Gravity.CENTER);
	final TextView tvMore = new TextView(activity);
	tvMore.setGravity(Gravity.CENTER);
	tvMore.setText("获取更多消息");
	tvMore.setTextColor(Color.argb(255, 40, 10, 20));
	tvMore.setPadding(0, 5, 0, 5);
	moreView.addView(tvMore);
	// With PageSize 5, a page of 3 rows is treated as the last and the row is hidden. A full page
	// of 5 keeps the row even if the next page turns out empty.
	if (articlearray.length < PageSize)
	{
	    moreView.setVisibility(View.GONE);
	}
	adapter.addView(moreView, new MoreClick());
	
	lv.setAdapter(adapter);
	lv.setOnItemClickListener(new ListViewItemClickListener());
	XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
	ll.addView(lv, xlp);
    }

    /**
     * Opens the detail view for one article, passing its fields and the type id, with this list as
     * the view to return to.
     */
    private class ListItemClick implements OnClickListener
    {
	private ArticleListInfo info;

	ListItemClick(ArticleListInfo info)
	{
	    this.info = info;
	}

	@Override
	public void onClick(View v)
	{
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

    private class ArticleListListner implements TaskListener
    {
	/**
	 * Captured when the listener is constructed. The click handlers construct it after setting
	 * PageCurrent, so it holds the page this task asked for.
	 */
	private final int page = PageCurrent;
	private boolean fetched;

	@Override
	public void doInBackground()
	{

	    ArticleListInfo[] previous = articlearray;
	    getAllArticleByTypeID();
	    // True only when the call assigned a new array that holds rows. If both references are
	    // null the first test is false, so length is never read on null. Example: PageShown is 2
	    // and "more" asks for page 3; the service returns no Jc_Article, so the array is new but
	    // empty, fetched is false and PageShown stays 2.
	    fetched = articlearray != previous && articlearray.length > 0;
	    if (articlearray == null)
	    {
		return;
	    }
	    
	    // Loads each image from its image id here, before onPostExecute builds rows that read
	    // getImageDrawable.
	    for (int count = 0; count < articlearray.length; count++)
	    {
		if (articlearray[count].getImageID() != null)
		{
		    articlearray[count]
			    .setImageDrawable(Util
				    .getDrawableFromUrl(articlearray[count]
					    .getImageID()));
		}
	    }
	    
	}

	@Override
	public void onCanceled()
	{
	}

	@Override
	public void onPostExecute()
	{
	    // Only a page with rows moves PageShown. buildList then shows that page alone; it does not
	    // append it to the earlier rows.
	    if (fetched)
	    {
		PageShown = page;
	    }
	    buildList();
	}

    }

    /**
     * While a task is running, a press only cancels it; going back needs another press once all
     * tasks have finished.
     */
    @Override
    public void OnReturnClicked()
    {
	if (!opm.isAllTasksFinished())
	{
	    opm.cancelAllTasks();
	} else
	{
	    FrameContainer frameContainer = (FrameContainer) activity;
	    frameContainer.getMainFrame().showViewFromUI(previousView);
	}

    }

    private class RefreshClick implements OnClickListener
    {
	@Override
	public void onClick(View v)
	{
	    if (!opm.isAllTasksFinished())
	    {
		opm.cancelAllTasks();
	    }
	    // Must come before the listener below is created, since its page field copies PageCurrent
	    // at construction.
	    PageCurrent = 1;
	    ManagedTask task = new ManagedTask(activity, opm);
	    task.setTaskListener(new ArticleListListner());
	    task.setProgressContainer(progressContainer);
	    opm.addOperationTask("getAllArticleByTypeID", task);
	}
    }

    private class MoreClick implements OnClickListener
    {
	@Override
	public void onClick(View v)
	{
	    if (!opm.isAllTasksFinished())
	    {
		opm.cancelAllTasks();
	    }
	    // Based on PageShown, not PageCurrent, so a request that returned nothing does not skip a
	    // page. Example: PageShown 2 asks for page 3; if page 3 comes back empty, the next press
	    // asks for page 3 again.
	    PageCurrent = PageShown + 1;
	    ManagedTask task = new ManagedTask(activity, opm);
	    task.setTaskListener(new ArticleListListner());
	    task.setProgressContainer(progressContainer);
	    opm.addOperationTask("getAllArticleByTypeID", task);
	}
    }

    @Override
    public void setPreviousView(View view)
    {
	this.previousView = view;
    }

    /**
     * Chooses its branch by the label it was created with. Each branch cancels running tasks
     * before leaving this screen. The hot and favorite views receive this screen's previous view,
     * so returning from them skips this list.
     */
    private class BottomItemClick implements OnBottomBarItemClickListener
    {

	private String item;

	BottomItemClick(String item)
	{
	    this.item = item;
	}

	@Override
	public void onClick(View v)
	{
	    if (item.equals("首页"))
	    {
		if (!opm.isAllTasksFinished())
		{
		    opm.cancelAllTasks();
		}
		FrameContainer frameContainer = (FrameContainer) activity;
		frameContainer.getMainFrame().showViewFromUI(previousView);

	    }

	    if (item.equals("热榜"))
	    {

		if (!opm.isAllTasksFinished())
		{
		    opm.cancelAllTasks();
		}
		ArticleHotView articleHotView = new ArticleHotView(activity);
		articleHotView.setPreviousView(previousView);
		FrameContainer frameContainer = (FrameContainer) activity;
		frameContainer.getMainFrame().showViewFromUI(articleHotView);
	    }
	    if (item.equals("收藏"))
	    {

		if (!opm.isAllTasksFinished())
		{
		    opm.cancelAllTasks();
		}
		ArticleFavoriteView articleFavoriteView = new ArticleFavoriteView(
			activity);
		articleFavoriteView.setPreviousView(previousView);
		FrameContainer frameContainer = (FrameContainer) activity;
		frameContainer.getMainFrame().showViewFromUI(articleFavoriteView);
	    }
	}

    }

}
