/*
 * Shows the signed-in user's favorite articles one page at a time, loaded from the JoyArticleAPI
 * SOAP service. A bottom bar switches to the home and hot views, and each article opens a dialog
 * to delete the favorite or open its details. The constructor lays out the screen and queues a
 * ManagedTask on opm. Its ArticleFavoriteListner fetches the page and its images in
 * doInBackground, then calls buildList in onPostExecute to swap in a fresh ListView. The page
 * counters, articlearray, isDeleted and dialog are fields shared by the inner click and task
 * classes. setPreviousView must be called before the return key or bottom bar are used, since both
 * navigate to previousView.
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
import com.priromex.joycitizen.common.GlobalData;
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
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.data.ArticleListInfo;
import com.priromex.joycitizen.widget.article.ArticleItem;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;

public class ArticleFavoriteView extends XYLayout implements Returnable {

	private Activity activity;
	//originate a view
	private View   previousView;
	/**
	 * Laid over the whole screen in buildView and handed to every ManagedTask as its progress
	 * area.
	 */
	private XYLayout progressContainer;
	/**
	 * One manager serves both loading and deleting; click handlers check isAllTasksFinished and
	 * call cancelAllTasks on it before queueing, which is how loads and deletes are kept from
	 * overlapping.
	 */
	private TaskManager opm;
	
	
	
	/**
	 * Number of favorites asked for per request; buildList also uses it as the threshold below
	 * which a page hides the more row.
	 */
	private int  PageSize       = 5;
	/**
	 * Page number sent with the next request; refresh sets it to 1 and the more row adds 1.
	 */
	private int  PageCurrent    = 1;
	/**
	 * Last page that loaded successfully, used to roll PageCurrent back after a failed request.
	 * For example, at PageShown 2 a more click sets PageCurrent to 3, and if that request fails
	 * PageCurrent returns to 2.
	 */
	private int  PageShown      = 1;
	/**
	 * Read once when the view is created, so every later request uses the user id current at that
	 * moment.
	 */
	private String userID       = GlobalData.getInstance().getJoycitizenUserId();
	
	/**
	 * Holds only the articles of the page last loaded, not an accumulation of pages; null after a
	 * failed request.
	 */
	private ArticleListInfo[] articlearray;
	/**
	 * Container between the top view and the bottom bar that holds the current ListView.
	 */
	private XYLayout ll;
	private ListView lv;
	
	/**
	 * Written by DeleteListener.doInBackground and read back in its onPostExecute.
	 */
	private boolean isDeleted = false;
	
	/**
	 * Replaced by ItemClick on every tap and used by DeleteClick, DetailsClick and OnReturnClicked
	 * to close the dialog.
	 */
	private Dialog dialog;
	
	public ArticleFavoriteView(Activity activity) {
		super(activity);
		this.opm 		 = new TaskManager();
		this.activity    = activity;
		
		// Building the view also queues the first page load, so the list appears without any user
		// action.
		buildView();

	}

	private void buildView(){
		progressContainer = new XYLayout(activity);
		// The frame stacks progressContainer on top of the content, so the progress display covers
		// it.
		FrameLayout frame = new FrameLayout(activity);
		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		wholeView.setOrientation(LinearLayout.VERTICAL);
		
		ArticleTopView topView = new ArticleTopView(activity, "官方消息", 20);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		wholeView.addView(topView,lp);
		
		// Weight 1 lets this area take the height left between the top view and the bottom bar.
		ll = new XYLayout(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);		
		wholeView.addView(ll,lp1);
		
		LinearLayout bottomView = new LinearLayout(activity);
		bottomView.setGravity(Gravity.BOTTOM);
		
	    BottomBar bottomBar = new BottomBar(activity,15,25);
		bottomBar.setStatusSwitch(false);
		int textcolor  = Color.argb(255, 200, 200, 200);
	    int htextcolor = Color.argb(255, 200, 200, 200);    
	    
    	// Normal and highlighted text colors are the same value; only the third item, for this
    	// screen, passes true.
    	bottomBar.addItem("首页", R.drawable.article_home, R.drawable.article_home_high, textcolor, htextcolor, false, new BottomItemClick("首页"));
    	bottomBar.addItem("热榜", R.drawable.article_hot, R.drawable.article_hot_high, textcolor, htextcolor, false, new BottomItemClick("热榜"));
    	bottomBar.addItem("收藏", R.drawable.article_favorite, R.drawable.article_favorite_high, textcolor, htextcolor, true, new BottomItemClick("收藏"));
	    
	    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
	    bottomView.addView(bottomBar,lp2);
	    
	    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
	    wholeView.addView(bottomView,lp3);
	    
	    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		frame.addView(wholeView,lp4);
		
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(progressContainer, lp5);
		
		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0,0);
		addView(frame,xylp);
		
		// Queued under the same name the refresh and more handlers use.
		ManagedTask task = new ManagedTask(this.activity, opm);
        task.setTaskListener(new ArticleFavoriteListner());
        task.setProgressContainer(progressContainer);
        opm.addOperationTask("getAllArticleByTypeID", task);
	}
	
	/**
	 * Switches to the home or hot view, first cancelling any running task. It passes previousView
	 * on, so those views return to the same place this one would; tapping the favorites item does
	 * nothing.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{

		private String item;
		
		BottomItemClick(String item){
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			if(this.item.equals("首页")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				
				OfficeNewsView articleHomeView = new OfficeNewsView(activity);
				articleHomeView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHomeView);
			}
			
			if(this.item.equals("热榜")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				
				ArticleHotView articleHotView = new ArticleHotView(activity);
				articleHotView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHotView);
			}
			
			if(this.item.equals("收藏")){
				
			}
		}
		
	}
	/**
	 * Used for the first load, refresh and more alike; only PageCurrent decides which page it
	 * fetches.
	 */
	private class ArticleFavoriteListner implements TaskListener{

		@Override
		public void doInBackground() {
			getAllArticleByUserIDandFavoriteType();
			// the request may have failed before any list was loaded
			if(articlearray == null){
				return;
			}
            // Images are downloaded here, before onPostExecute, so buildList only reads the stored
            // drawables; an article with a null image id gets no drawable.
            for(int count = 0; count < articlearray.length; count++) {
            	if(articlearray[count].getImageID() != null){
            		articlearray[count].setImageDrawable(Util.getDrawableFromUrl(articlearray[count].getImageID()));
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
	 * Fills articlearray and updates the page counters for the page in PageCurrent.
	 */
	private void getAllArticleByUserIDandFavoriteType(){
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
		command.setAction("GetAllArticleByUserIDandFavoriteType");
		command.addParameter("UserID", userID);
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", PageCurrent);

		SoapRequest request = new SoapRequest();
        Response resp = request.sendCommand(command);
        // On a failed request articlearray is cleared and the page counter goes back to the page
        // last loaded.
        if(!resp.isSuccess()) {
            articlearray = null;
            PageCurrent = PageShown;
            return;
        }
        PageShown = PageCurrent;
        if(resp.isSuccess()) {
            // The result is read from the first struct of
            // GetAllArticleByUserIDandFavoriteTypeResult. A missing Jc_Article list yields an
            // empty array rather than null, so buildList still rebuilds and shows an empty page.
            DomHelper[] GetAllArticleByUserIDandFavoriteTypeResult = resp.getDomHelper().getStructValue("GetAllArticleByUserIDandFavoriteTypeResult");
            DomHelper[] jc_article = GetAllArticleByUserIDandFavoriteTypeResult[0].getStructValue("Jc_Article");
            if(jc_article==null){
            	articlearray = new ArticleListInfo[0];
            }
            if(jc_article!=null){
            	articlearray = new ArticleListInfo[jc_article.length];
            	for(int count = 0;count<jc_article.length;count++){
            		articlearray[count] = new ArticleListInfo();
            		articlearray[count].parse(jc_article[count]);
            	}
            }          
        }
	}
	
	/**
	 * Rows go in a fixed order: the refresh row first, one row per article, then the more row, so
	 * adapter position 0 is always refresh.
	 */
	private void buildList(){
		// A failed load returns before the old ListView is removed, so the previously
		// shown page stays on screen.
		if(articlearray == null){
			return;
		}
		
		if(lv!=null){
        	ll.removeView(lv);
        }
		// A new ListView and adapter are built on every call; the previous ListView is removed
		// from ll first so only one is ever shown.
		lv = new ListView(activity);
		lv.setFadingEdgeLength(0);
		lv.setDividerHeight(0);
        // A transparent cache color hint keeps the list from painting a solid background behind
        // rows while scrolling.
        lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);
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
		
        for(int count = 0;count<articlearray.length; count++){
        	ArticleItem item = new ArticleItem(activity);
        	item.setTitle(articlearray[count].getTitle());
        	item.setTime(articlearray[count].getCreateTime());
        	item.setDescription(articlearray[count].getActiveSummary());
        	item.setWriter(articlearray[count].getCreateBY());
        	if(articlearray[count].getImageDrawable()!=null){
        		item.setDrawable(articlearray[count].getImageDrawable());
        	}
        	
        	final LinearLayout tmp = new LinearLayout(activity);
        	LinearLayout itemView  = item.buildView();       	
            // Each click handler holds its own ArticleListInfo, so the dialog acts on that article
            // even after articlearray is replaced.
            adapter.addView(itemView, new ItemClick(articlearray[count]));
        }
        
        LinearLayout moreView = new LinearLayout(activity);
        moreView.setGravity(Gravity.CENTER);
        TextView tvMore = new TextView(activity);
        tvMore.setGravity(Gravity.CENTER);
        tvMore.setText("获取更多消息");
        tvMore.setTextColor(Color.argb(255, 40, 10, 20));
        tvMore.setPadding(0, 5, 0, 5);
        moreView.addView(tvMore);
        
        // A short page is taken as the last one. With PageSize 5, a page of 3 hides the more row,
        // while a page of exactly 5 keeps it even if the next page turns out empty.
        if(articlearray.length < PageSize){
        	moreView.setVisibility(View.GONE); 
        }        
        adapter.addView(moreView, new MoreClick());     
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListViewItemClickListener());
        XYLayout.LayoutParams xlp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);		
		ll.addView(lv, xlp);	
	}
	
	/**
	 * Opens a fresh dialog per tap, offering delete, details and cancel for the tapped article.
	 */
	private class ItemClick implements View.OnClickListener{

		private ArticleListInfo info;
		ItemClick(ArticleListInfo info){
			this.info = info;
		}
		
		@Override
		public void onClick(View v) {
			dialog = new Dialog(activity, ArticleFavoriteView.this);
			dialog.addItem("删除收藏", new DeleteClick(this.info));
			dialog.addItem("查看详情", new DetailsClick(this.info));
			dialog.addItem("取消", new CancelClick(dialog));
			dialog.show();
		}
		
	}
	
	
	/**
	 * When the login check returns false, nothing is queued and the dialog stays open. Otherwise
	 * any running load is cancelled before the delete task is queued.
	 */
	private class DeleteClick implements View.OnClickListener{

		private ArticleListInfo info;
		protected DeleteClick(ArticleListInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			if(Util.checkJoyCitizenLogin(activity, ArticleFavoriteView.this,null)){
				if(!opm.isAllTasksFinished()){
		        	opm.cancelAllTasks();
		        }
				ManagedTask task = new ManagedTask(activity, opm);
				task.setTaskListener(new DeleteListener(this.info));
	        	task.setProgressContainer(progressContainer);
	        	opm.addOperationTask("deleteFavorite", task);	
	        	dialog.close();
			}			
		}
	}
	
	private class DeleteListener implements TaskListener{

		private ArticleListInfo info;
		DeleteListener(ArticleListInfo info){	
			this.info = info;
		}
		@Override
		public void doInBackground() {
			isDeleted = deleteFavorite(info.getFavoriteID());
		}

		@Override
		public void onCanceled() {
			
		}

		@Override
		public void onPostExecute() {
			if(isDeleted){
				Toast.makeText(
                        activity, "删除成功！",
                        Toast.LENGTH_LONG).show();
			}
			if(!isDeleted){
				Toast.makeText(
                        activity, "删除失败！",
                        Toast.LENGTH_LONG).show();
			}
		}
		
		
	}
	
	/**
	 * Returns true only when the request succeeds and the first DeleteFavoriteResult value is the
	 * string "true"; a failed request, a missing value or any other string gives false.
	 */
	private boolean deleteFavorite(int FavoriteID){
		boolean rt = false;
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
		command.setAction("DeleteFavorite");
		command.addParameter("FavoriteID", FavoriteID);
		command.addParameter("UserID", userID);

		SoapRequest request = new SoapRequest();
        Response resp = request.sendCommand(command);
        if(resp.isSuccess()) {
        	String deleteFavoriteResult = null;
        	DomHelper domHelper = resp.getDomHelper();
        	if(domHelper!=null && domHelper.getSimpleValue("DeleteFavoriteResult")!=null){
        		deleteFavoriteResult = domHelper.getSimpleValue("DeleteFavoriteResult")[0];
        	}
        	
        	if("false".equals(deleteFavoriteResult)){
        		rt = false;
        	}
        	if("true".equals(deleteFavoriteResult)){
        		rt = true;
        	}
        }
        return rt;
	}
	
	/**
	 * Opens the article in a details view whose previous view is this one, so returning from
	 * details comes back to the favorites list. The article id is passed as a decimal string.
	 */
	private class DetailsClick implements View.OnClickListener{

		private ArticleListInfo info;
		protected DetailsClick(ArticleListInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			ArticleDetailsView articleDetailsView = new ArticleDetailsView(activity);
			articleDetailsView.setPreviousView(ArticleFavoriteView.this);
			articleDetailsView.setCreateBY(info.getCreateBY());
			articleDetailsView.setCreateTime(info.getCreateTime());
			articleDetailsView.setTitle(info.getTitle());
			articleDetailsView.setContent(info.getContent());
			articleDetailsView.setArticleID(Integer.toString(info.getArticleID()));
			articleDetailsView.setFrom("收藏");
			articleDetailsView.buildView();
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(articleDetailsView.getView());
			dialog.close();
		}
		
	}
	private class CancelClick implements View.OnClickListener{

		private Dialog dialog;
		protected CancelClick(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.close();			
		}
		
	}
	
	/**
	 * Ignored while any task is still running; otherwise the list starts again from page 1.
	 */
	private class RefreshClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(opm.isAllTasksFinished()){
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(activity, opm);
	            task.setTaskListener(new ArticleFavoriteListner());
	            task.setProgressContainer(progressContainer);
	            opm.addOperationTask("getAllArticleByTypeID", task);
			}			
		}
		
	}
	private class MoreClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Unlike refresh, this cancels a pending task. The page number advances only when no
			// load was running, so a cancelled load's page is requested again.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			} else{
				// For example, from page 2 with nothing running, the new request asks for page 3.
				PageCurrent +=1;
			}
			ManagedTask task = new ManagedTask(activity,opm);
			task.setTaskListener(new ArticleFavoriteListner());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);
		}
		
	}
	/**
	 * Closes an open dialog first. While a task is running, a press only cancels it and stays
	 * here, so a second press is needed to reach previousView.
	 */
	@Override
	public void OnReturnClicked() {
		if(dialog!=null&&dialog.isVisuable()){
			dialog.close();
		}
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		} else{
		FrameContainer frameContainer = (FrameContainer) activity;
		frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	/**
	 * Stores the view shown on return, which is also handed on to the home and hot views.
	 */
	@Override
	public void setPreviousView(View view) {
		this.previousView = view;	
	}
}
