/*
 * Shows hot articles one page at a time, in the same frame, title bar and bottom bar layout as the
 * home screen but with the second bar item marked. A task in opm runs ArticleHotListener, which
 * calls GetNewlistArticle with PageSize and PageCurrent and then loads a drawable for each article
 * that has an image ID. buildList then replaces the list with a refresh row, one row per article
 * and a "more" row. Refresh restarts at page 1 with a page size of 10, while more moves
 * PageCurrent forward, and buildList moves it back when the page returns nothing. Row clicks open
 * ArticleDetailsView with that article's fields, and the bottom bar and return action cancel
 * running tasks as the home view does.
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

public class ArticleHotView extends XYLayout implements Returnable {
	/**
	 * Holds only the latest page; each fetch sets it to null first, so buildList sees a failed
	 * request as null.
	 */
	private ArticleListInfo[] articlearray;
	private Activity activity;
	private View previousView;
	private XYLayout progressContainer;
	private LinearLayout ll;
	/**
	 * Kept so that buildList can remove the previous page's list before it adds the new one.
	 */
	private ListView lv;
	/**
	 * Paging for the request: five items from page 1 at first. RefreshClick sets size 10 and page
	 * 1, and MoreClick adds one to the page, so after a refresh and two more taps the request is
	 * page 3 of size 10.
	 */
	private int PageSize=5,PageCurrent=1;
    private TaskManager opm=new TaskManager();
    
	public ArticleHotView(Activity activity){
    	super(activity);
    	this.activity=activity;
    	buildView();
	}
    private void buildView(){
    	progressContainer=new XYLayout(activity);
    	FrameLayout frame=new FrameLayout(activity);
		LinearLayout wholeView=new LinearLayout(activity);
		wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		
		wholeView.setOrientation(LinearLayout.VERTICAL);
		
		ArticleTopView topView=new ArticleTopView(activity,"时尚博文",20);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);
		wholeView.addView(topView,lp);
		
		ll=new LinearLayout(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1,-2, 1);
		wholeView.addView(ll,lp1);
		
	    LinearLayout bottomView=new LinearLayout(activity);
	    bottomView.setGravity(Gravity.BOTTOM);
		BottomBar bottomBar=new BottomBar(activity,15,25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor= Color.argb(255, 200, 200, 200);
		
		bottomBar.addItem("首页", R.drawable.article_home,
				R.drawable.article_home_high, textcolor,htextcolor ,false, new BottomItemClick("首页"));
		bottomBar.addItem("热榜", R.drawable.article_hot,
				R.drawable.article_hot_high, textcolor, htextcolor ,true, new BottomItemClick("热榜"));
		bottomBar.addItem("收藏", R.drawable.article_favorite,
				R.drawable.article_favorite_high, textcolor,htextcolor , false, new BottomItemClick("收藏"));
		
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(-1,-2);
		bottomView.addView(bottomBar,lp2);
		LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(-1,-2);
		wholeView.addView(bottomView,lp3);
		LinearLayout.LayoutParams lp4=new LinearLayout.LayoutParams(-1,-1);
		frame.addView(wholeView,lp4);
		
		LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(-1,-1);
		frame.addView(progressContainer, lp5);
	
		addView(frame, new XYLayout.LayoutParams(-1, -1, 0, 0));
		
		opm=new TaskManager();
		ManagedTask task =new ManagedTask(activity,opm);
	   	task.setTaskListener(new ArticleHotListener());
	   	task.setProgressContainer(progressContainer);
	   	// Initial load of page 1 with PageSize 5 through ArticleHotListener.
	   	opm.addOperationTask("getAllArticleByTypeID",task);
    	
	
    }
    /**
     * Fills articlearray with one page. A failed response leaves articlearray null, and a missing
     * "Jc_Article" struct gives an empty array. In both cases buildList keeps the current list on
     * screen and takes PageCurrent back.
     */
    private void getAllArticleByTypeID(){
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase()
				+ "JoyArticleAPI.asmx");
		command.setAction("GetNewlistArticle");
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", PageCurrent);
		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
		articlearray = null;
		if (resp.isSuccess()) {
			DomHelper[] GetNewlistArticleResult = resp.getDomHelper().getStructValue("GetNewlistArticleResult");
			DomHelper[] jc_article =GetNewlistArticleResult[0].getStructValue("Jc_Article");
			if(jc_article == null){
				articlearray = new ArticleListInfo[0];
			}
			if (jc_article != null){
				articlearray = new ArticleListInfo[jc_article.length];
				for(int count = 0; count < (jc_article.length); count++) {
					articlearray[count] = new ArticleListInfo();
					articlearray[count].parse(jc_article[count]);
    	}
	}
}
	}
    /**
     * Each successful call shows only the page just fetched, because the old ListView is removed.
     * A more tap therefore replaces the rows rather than appending to them.
     */
    private void buildList(){
    	if (articlearray != null && articlearray.length > 0){
    		if(lv!=null){
    	        ll.removeView(lv);
			}
    		lv=new ListView(activity);
    		lv.setFadingEdgeLength(0);
    		lv.setDividerHeight(0);
    		lv.setCacheColorHint(Color.argb(0,0,0,0));
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2, 1);
    		ListItemAdapter adapter = new ListItemAdapter(activity);
    		
    		LinearLayout refreshView= new LinearLayout(activity);
			refreshView.setGravity(Gravity.CENTER);
			TextView tvRefresh=new TextView(activity);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			refreshView.addView(tvRefresh);
			// The refresh row is always the first adapter entry, ahead of the articles.
			adapter.addView(refreshView, new RefreshClick());
			
	     	for (int count = 0; count < articlearray.length; count++) {
	     	 ArticleItem item=new ArticleItem(activity);
	         item.setTitle( articlearray[count].getTitle());
	         item.setTime(articlearray[count].getCreateTime());
	         item.setDescription( articlearray[count].getActiveSummary());
	         item.setWriter(articlearray[count].getCreateBY());
	         // A drawable is set only when doInBackground stored a non-null one for this article's
	         // image ID.
	         if(articlearray[count].getImageDrawable()!=null){
	        	   item.setDrawable(articlearray[count].getImageDrawable());
			}
	         LinearLayout itemView=new LinearLayout(activity);
	        
			itemView =item.buildView();
            // Each row's click keeps its ArticleListInfo so that ListItemClick can pass that
            // article's fields on.
            adapter.addView(itemView, new ListItemClick(articlearray[count]));
			
         }
			LinearLayout moreView= new LinearLayout(activity);
			moreView.setGravity(Gravity.CENTER);
			TextView txtView=new TextView(activity);
			txtView.setGravity(Gravity.CENTER);
			txtView.setText("获取更多消息");
			txtView.setTextColor(Color.argb(255, 40, 10, 20));
			txtView.setPadding(0, 5, 0, 5);
			moreView.addView(txtView);
			// a short page means there is nothing more to load
			if(articlearray.length<PageSize){
				moreView.setVisibility(View.GONE);
			}
			// The more row is added even when hidden, so it stays the last adapter entry. Example:
			// with PageSize 5, three articles hide it and five keep it visible.
			adapter.addView(moreView, new MoreClick());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListViewItemClickListener());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1,-1);
		ll.addView(lv,lp1);
    	} else if (PageCurrent > 1) {
    		PageCurrent--;
    	}
    }
	/**
	 * As in the home view, a press while loading only cancels; a later press goes to previousView.
	 */
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}
		else{
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	public void setPreviousView(View view) {
		previousView = view;
	}
	private class ArticleHotListener implements TaskListener{
		public void doInBackground() {
			getAllArticleByTypeID();
			// Images are loaded in the same background step, after the page fetch, so they are
			// ready before onPostExecute builds the rows. The null check covers a failed response.
			for(int count=0; articlearray!=null && count<articlearray.length; count++) {  
				if(articlearray[count].getImageID()!=null){
					 articlearray[count].setImageDrawable(Util.getDrawableFromUrl(articlearray[count].getImageID()));
				}
			}
		}
		public void onCanceled() {}
		public void onPostExecute() {
			buildList();
		}
	}
	private class BottomItemClick implements OnBottomBarItemClickListener{
		private String item;
		BottomItemClick(String item){
			this.item=item;
		}
		/**
		 * Only 首页 and 收藏 navigate; 热榜 is the current screen and falls through. Targets receive
		 * this view's previousView, so their return skips this screen.
		 */
		public void onClick(View v) {
			if(item.equals("首页")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				ArticleHomeView articleHomeView = new ArticleHomeView(activity);
				articleHomeView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHomeView);
			}
			boolean isHot=item.equals("热榜");
			 if(item.equals("收藏")){
				 if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				ArticleFavoriteView articleFavoriteView = new ArticleFavoriteView(activity);
				articleFavoriteView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleFavoriteView);
			}
		}
	}
	private class ListItemClick implements View.OnClickListener {
		 private ArticleListInfo info;
		 ListItemClick(ArticleListInfo info){
		 this.info=info;
			}

		public void onClick(View v) {
			ArticleDetailsView articleDetailsView= new ArticleDetailsView(activity);
			// Return from the details view comes back to this hot view. All the setters run before
			// buildView, and buildView runs before getView is shown.
			articleDetailsView.setPreviousView(ArticleHotView.this);
			articleDetailsView.setCreateBY(info.getCreateBY());
			articleDetailsView.setCreateTime(info.getCreateTime());
			articleDetailsView.setTitle(info.getTitle());
			articleDetailsView.setContent(info.getContent());
			articleDetailsView.setArticleID(Integer.toString(info.getArticleID()));
			articleDetailsView.setFrom("热榜");
			articleDetailsView.buildView();
			FrameContainer frameContainer = (FrameContainer) activity;
		   frameContainer.getMainFrame().showViewFromUI(articleDetailsView.getView());
			}
		}
	private class MoreClick implements View.OnClickListener{
		public void onClick(View v) {
			// Taps are ignored while a load is running, so PageCurrent only moves forward once per
			// finished load and two fetches never run at once.
			if(!opm.isAllTasksFinished()){
				return;
			}
				PageCurrent+=1;
				ManagedTask task =new ManagedTask(activity,opm);
			   	task.setTaskListener(new ArticleHotListener());
			   	task.setProgressContainer(progressContainer);
			   	opm.addOperationTask("getAllArticleByTypeID",task);
		}
	}
	private class RefreshClick implements View.OnClickListener{
		public void onClick(View v) {
			// Refresh also switches to the larger page size of 10, so later more loads use 10 as
			// well; a tap during a load does nothing.
			if(opm.isAllTasksFinished()){
				PageSize=10;
				PageCurrent=1;
				ManagedTask task =new ManagedTask(activity,opm);
			   	task.setTaskListener(new ArticleHotListener());
			   	task.setProgressContainer(progressContainer);
			   	opm.addOperationTask("getAllArticleByTypeID",task);
		}
	}
}
}
