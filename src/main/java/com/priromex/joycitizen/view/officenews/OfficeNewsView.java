/*
 * Lists the article types whose names contain the same label as the title, fetched by a SOAP
 * GetAllType call, and opens an ArticleListView for the chosen type. The constructor builds the
 * layout at once and queues a ManagedTask. Its ArticleHomeListner fetches the types in
 * doInBackground and fills the list in onPostExecute. opm tracks that task so the return key and
 * the bottom bar can cancel it before navigating.
 */
package com.priromex.joycitizen.view.officenews;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.priromex.joycitizen.data.ArticleType;
import com.priromex.joycitizen.widget.article.ArticleHomeItem;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;

public class OfficeNewsView extends XYLayout implements Returnable
{

    private Activity activity;
    /**
     * Content area between the title and the bottom bar; buildList adds its ListView here.
     */
    private LinearLayout ll;
    private View previousView;
    /**
     * Created with the view, so the task queued in buildView already has a manager.
     */
    private TaskManager opm = new TaskManager();
    private XYLayout progressContainer;
    /**
     * Parsed types. It stays null if the call fails, which leaves the content area empty.
     */
    private ArticleType[] articletypearray;

    public OfficeNewsView(Activity activity)
    {
	super(activity);
	this.activity = activity;
	// Building here queues the fetch as soon as the view exists, so callers need no further setup
	// call.
	buildView();
    }

    private void buildView()
    {
	FrameLayout frame = new FrameLayout(activity);
	LinearLayout wholeView = new LinearLayout(activity);
	wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
	wholeView.setOrientation(LinearLayout.VERTICAL);

	ArticleTopView topView = new ArticleTopView(activity, "官方消息", 20);
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	wholeView.addView(topView, lp);

	ll = new LinearLayout(activity);
	// Weight 1 gives this area the height left between the title and the bottom bar.
	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
	wholeView.addView(ll, lp1);

	LinearLayout bottomView = new LinearLayout(activity);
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
	bottomBar.addItem("收藏", R.drawable.favorite, R.drawable.favorite_high,
		textcolor, htextcolor, false, new BottomItemClick("收藏"));
	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	bottomView.addView(bottomBar, lp2);

	LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	wholeView.addView(bottomView, lp3);

	LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	frame.addView(wholeView, lp4);
	
	// Added after the main layout, so the progress overlay handed to the task stacks above it.
	progressContainer = new XYLayout(activity);
	LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	frame.addView(progressContainer, lp5);
	
	XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
	addView(frame, xylp);
	
	ManagedTask task = new ManagedTask(activity, opm);
	task.setTaskListener(new ArticleHomeListner());
	task.setProgressContainer(progressContainer);
	opm.addOperationTask("getList", task);
    }

    /**
     * Runs in the task's doInBackground. On success it parses each jc_articletype struct under the
     * first GetAllTypeResult into an ArticleType. If there are no such structs it assigns an empty
     * array, and a failed call assigns nothing.
     */
    private void getAllType()
    {
	Command command = new Command();
	command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
	command.setAction("GetAllType");
	SoapRequest request = new SoapRequest();
	Response resp = request.sendCommand(command);
	if (resp.isSuccess())
	{
	    DomHelper[] GetAllTypeResult = resp.getDomHelper().getStructValue(
		    "GetAllTypeResult");

	    DomHelper[] jc_articletype = GetAllTypeResult[0]
		    .getStructValue("jc_articletype");
	    if (jc_articletype == null)
	    {
		articletypearray = new ArticleType[0];
	    }
	    if (jc_articletype != null)
	    {
		articletypearray = new ArticleType[jc_articletype.length];
		for (int count = 0; count < jc_articletype.length; count++)
		{
		    articletypearray[count] = new ArticleType();
		    articletypearray[count].parse(jc_articletype[count]);
		}
		
	    }
	}

    }

    /**
     * Adds one row for each type whose name contains the label and skips the others, so the list
     * can be empty even when types were returned. Returns early when there are no types at all.
     */
    private void buildList()
    {
	if (articletypearray == null || articletypearray.length <= 0)
	{
	    return;
	}
	ListView lv = new ListView(activity);
	lv.setFadingEdgeLength(0);
	lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
	lv.setVerticalScrollBarEnabled(false);
	new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
	ListItemAdapter adapter = new ListItemAdapter(activity);
	for (int count = 0; count < articletypearray.length; count++)
	{
	    String TypeName = articletypearray[count].getTypeName();
	    if (TypeName.contains("官方消息"))
	    {
		int articletypeID = articletypearray[count].getArticleTypeID();
		ArticleHomeItem item = new ArticleHomeItem(activity, TypeName);
		// The handler keeps this entry's type id for the list it opens.
		adapter.addView(item, new ItemClick(articletypeID));
	    }
	}
	lv.setAdapter(adapter);
	lv.setOnItemClickListener(new ListViewItemClickListener());
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	ll.addView(lv, lp);
    }

    private class ArticleHomeListner implements TaskListener
    {

	@Override
	public void doInBackground()
	{

	    getAllType();
	}

	@Override
	public void onCanceled()
	{
	}

	@Override
	public void onPostExecute()
	{
	    buildList();
	}

    }

    /**
     * While the fetch runs, a press only cancels it; going back needs another press after all
     * tasks finish.
     */
    @Override
    public void OnReturnClicked()
    {
	if (!opm.isAllTasksFinished())
	{
	    opm.cancelAllTasks();
	}else
	{
	    FrameContainer frameContainer = (FrameContainer) activity;
	    frameContainer.getMainFrame().showViewFromUI(previousView);
	}
	
    }

    @Override
    public void setPreviousView(View view)
    {
	this.previousView=view;
    }

    /**
     * Opens the article list for one type. setTypeID comes before builView because builView queues
     * the fetch that sends the id, and this view is passed as the place return leads to.
     */
    private class ItemClick implements OnClickListener
    {
	private int articletypeID;

	protected ItemClick(int articletypeID)
	{
	    this.articletypeID = articletypeID;
	}

	@Override
	public void onClick(View v)
	{
	    ArticleListView articleListView = new ArticleListView(activity);
	    articleListView.setTypeID(articletypeID);	    
	    articleListView.setPreviousView(OfficeNewsView.this);
	    articleListView.builView();	    	    
	    
	    FrameContainer frameContainer = (FrameContainer) activity;
	    frameContainer.getMainFrame().showViewFromUI(articleListView.getView());

	}

    }
    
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
		// Already on the home view
	    }

	    // The hot and favorite branches cancel the type fetch first. The view they open returns to
	    // this screen's previous view, not to this one.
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
