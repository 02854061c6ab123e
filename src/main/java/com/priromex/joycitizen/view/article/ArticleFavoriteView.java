/*
 * Shows a paged list of the current user's favorite articles, fetched by a SOAP call, in a screen
 * with a title bar, a list area and a bottom bar that switches to the home and hot views. Loading
 * runs as a ManagedTask registered with the TaskManager: the listener's background step fills
 * articlearray and downloads images, and its post step rebuilds the ListView from that array.
 * Tapping an article opens a dialog that can delete the favorite through a second task or open the
 * details view. PageCurrent, articlearray, dialog and isDeleted are shared between the view and
 * its inner listeners, and the back action cancels running tasks before it will return to
 * previousView.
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

/**
 * Implements Returnable so the container can route the back action to OnReturnClicked and hand in
 * the view to return to.
 */
public class ArticleFavoriteView extends  XYLayout implements Returnable{
	private XYLayout ll;
	private View previousView;
	private XYLayout progressContainer;
	private Activity activity;
	private ListView lv;
	private Dialog dialog;
	/**
	 * Rows requested per page; buildList also compares the returned count with it to decide
	 * whether the more row is shown.
	 */
	private int PageSize=5;
	/**
	 * Page number sent with each list request; refresh resets it to 1, the more row raises it, and
	 * onPostExecute lowers it again when a later page fails to load.
	 */
	private int PageCurrent=1;
	/**
	 * Runs the list and delete tasks; whether all its tasks are finished decides if back, refresh
	 * and more cancel work or act.
	 */
	private TaskManager opm;
	private String userID;
	/**
	 * Written by DeleteListener's background step and read by its post step to pick the toast
	 * text.
	 */
	private boolean isDeleted;
	/**
	 * Result of the last list request: null after a failed call, otherwise one entry per returned
	 * article, possibly none.
	 */
	private ArticleListInfo[] articlearray;
	/**
	 * userID is read once here, so every later list and delete request from this view uses the
	 * user known when it was built.
	 */
	public ArticleFavoriteView(Activity activity){
		super(activity);
		userID=GlobalData.getInstance().getJoycitizenUserId();
		opm=new TaskManager();
		this.activity=activity;
		this.isDeleted=false;
		this.buildView();
	}

	/**
	 * Stacks progressContainer over the whole content in a FrameLayout so task progress shown
	 * there covers the list, then registers the first list load.
	 */
	private void buildView(){
		progressContainer=new XYLayout(activity);
		FrameLayout frame=new FrameLayout(activity);
		LinearLayout wholeView=new LinearLayout(activity);
		wholeView.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		wholeView.setOrientation(LinearLayout.VERTICAL);
		ArticleTopView topView=new ArticleTopView(activity,"时尚博文",20);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView,lp);
		ll=new XYLayout(activity);
		// Weight 1 lets the list area take the height left between the top view and the bottom
		// bar.
		lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
		wholeView.addView(ll,lp);
		LinearLayout bottomView=new LinearLayout(activity);
		bottomView.setGravity(Gravity.BOTTOM);
		BottomBar bottomBar=new BottomBar(activity,15,25);
		bottomBar.setStatusSwitch(false);
		int textcolor=Color.argb(255, 200, 200, 200);
		int htextcolor=Color.argb(255, 200, 200, 200);
		bottomBar.addItem("首页" ,R.drawable.article_home,R.drawable.article_home_high,textcolor,htextcolor,false,new BottomItemClick("首页"));
		bottomBar.addItem("热榜", R.drawable.article_hot,R.drawable.article_hot_high,textcolor,htextcolor,false,new BottomItemClick("热榜"));
		bottomBar.addItem("收藏", R.drawable.article_favorite,R.drawable.article_favorite_high,textcolor,htextcolor,true,new BottomItemClick("收藏"));
		lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		bottomView.addView(bottomBar,lp);
		lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView,lp);
		lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		frame.addView(wholeView,lp);
		lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		frame.addView(progressContainer,lp);
		XYLayout.LayoutParams xylp=new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT, XYLayout.LayoutParams.FILL_PARENT,0,0);
		this.addView(frame,xylp);

		// The first load uses the same task key and listener as refresh and more, so every list
		// load ends in ArticleFavoriteListner.
		ManagedTask task1=new ManagedTask(activity,opm);
		task1.setTaskListener(new ArticleFavoriteListner());
		task1.setProgressContainer(progressContainer);
		opm.addOperationTask("getAllArticleByTypeID", task1);
	}

	/**
	 * Called from the task's background step; sends UserID, PageSize and PageCurrent to
	 * GetAllArticleByUserIDandFavoriteType and parses each returned Jc_Article into articlearray.
	 */
	private void getAllArticleByUserIDandFavoriteType(){

		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase()+"JoyArticleAPI.asmx");
		command.setAction("GetAllArticleByUserIDandFavoriteType");
		command.addParameter("UserID", this.userID);
		command.addParameter("PageSize", this.PageSize);
		command.addParameter("PageCurrent", this.PageCurrent);

		SoapRequest request = new SoapRequest();
		// On failure articlearray stays unset, so buildList leaves the current list as it is.
		articlearray=null;
		Response resp = request.sendCommand(command);		

		if (resp.isSuccess()){    
			DomHelper []GetAllArticleByUserIDandFavoriteTypeResult=resp.getDomHelper().getStructValue("GetAllArticleByUserIDandFavoriteTypeResult");
			// Only the first result element is read. No Jc_Article entries gives an empty array,
			// which buildList then shows as a list with no articles.
			DomHelper []jc_article=GetAllArticleByUserIDandFavoriteTypeResult[0].getStructValue("Jc_Article");
			if(jc_article==null)
				articlearray=new ArticleListInfo[0];
			if(jc_article!=null){
				// One ArticleListInfo per Jc_Article element, in the order the response lists
				// them.
				articlearray=new ArticleListInfo[jc_article.length];
				for(int count=0;count<jc_article.length;count++){
					articlearray[count]=new ArticleListInfo();
					articlearray[count].parse(jc_article[count]);
				}
			}
		}
	}
	/**
	 * Runs from onPostExecute and builds adapter rows in a fixed order: a refresh row, one row per
	 * article, then a more row, so three articles give five rows.
	 */
	private void buildList(){
		// An unset array leaves the current list on screen. Otherwise the old ListView is
		// replaced, not added to, so each page shows only its own rows.
		if(articlearray!=null){
			if(lv!=null)
				ll.removeView(lv);
			lv=new ListView(activity);
			lv.setFadingEdgeLength(0);
			lv.setDividerHeight(0);
			lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
			ListItemAdapter adapter=new ListItemAdapter(activity);
			ArticleItem item;
			//****刷新*************************************************************
			LinearLayout refreshView=new LinearLayout(activity);
			refreshView.setGravity(Gravity.CENTER);
			TextView tvRefresh=new TextView(activity);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			refreshView.addView(tvRefresh);
			adapter.addView(refreshView,new RefreshClick());
			for(int count=0;count<articlearray.length;count++){
				item=new ArticleItem(activity);
				item.setTitle(articlearray[count].getTitle());
				item.setTime(articlearray[count].getCreateTime());
				item.setDescription(articlearray[count].getActiveSummary());
				item.setWriter(articlearray[count].getCreateBY());
				// The drawable is set only when doInBackground downloaded one for this entry;
				// otherwise setDrawable is not called.
				if(articlearray[count].getImageDrawable()!=null)
					item.setDrawable(articlearray[count].getImageDrawable());
				LinearLayout itemView=new LinearLayout(activity);
				itemView=item.buildView();
				// Each row's click handler keeps its own ArticleListInfo, so the dialog acts on
				// the tapped article.
				adapter.addView(itemView,new ItemClick(articlearray[count]));
			}
			//****更多********************************************
			LinearLayout moreView=new LinearLayout(activity);
			moreView.setGravity(Gravity.CENTER);
			TextView tvMore=new TextView(activity);
			tvMore.setGravity(Gravity.CENTER);
			tvMore.setText("获取更多消息");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setPadding(0, 5, 0, 5);
			moreView.addView(tvMore);
			// A short page hides the more row: with PageSize 5, a page of 3 hides it, while a full
			// page of 5 keeps it shown.
			if(this.articlearray.length<this.PageSize)
				moreView.setVisibility(View.GONE);
			adapter.addView(moreView,new MoreClick());
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new ListViewItemClickListener());
			XYLayout.LayoutParams xlp=new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT, XYLayout.LayoutParams.FILL_PARENT,0,0);
			ll.addView(lv,xlp);
		}
	}
	/**
	 * Returns true only when the call succeeds and the first DeleteFavoriteResult value is "true"
	 * in any letter case; a failed call, a missing value or any other text gives false.
	 */
	private boolean deleteFavorite(int FavoriteID){
		boolean rt=false;
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase()+"JoyArticleAPI.asmx");
		command.setAction("DeleteFavorite");
		command.addParameter("FavoriteID", FavoriteID);
		command.addParameter("UserID", this.userID );

		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
		if (resp.isSuccess()){
			String deleteFavoriteResult=null;
			DomHelper dh=resp.getDomHelper();
			if((dh!=null) && (dh.getSimpleValue("DeleteFavoriteResult")!=null))
				deleteFavoriteResult=dh.getSimpleValue("DeleteFavoriteResult")[0];

			if("false".equalsIgnoreCase(deleteFavoriteResult))
				rt=false;
			if("true".equalsIgnoreCase(deleteFavoriteResult))
				rt=true;
		}
		return rt;
	}

	@Override
	public void OnReturnClicked() {
		if(dialog!=null && dialog.isVisuable())
			dialog.close();
		if(!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else{
			FrameContainer frameContainer =(FrameContainer )activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView=view;
	}


	/**
	 * Dispatches on the label it was built with; home and hot cancel running tasks, then open a
	 * new view handed this view's previousView rather than this view.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		BottomItemClick(String item) {
			this.item=item;
		}

		public void onClick(View v) {
			if(item.equals("首页")){
				if(!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				ArticleHomeView articleHomeView=new ArticleHomeView(activity);
				articleHomeView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(articleHomeView);
			}
			if(item.equals("热榜")){
				if(!opm.isAllTasksFinished())
					opm.cancelAllTasks();
				ArticleHotView articleHotView=new ArticleHotView(activity);
				articleHotView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(articleHotView);
			}
			// The favorites item stands for this screen, so tapping it does nothing.
			if(item.equals("收藏")){
			}

		}
	}

	/**
	 * A new Dialog replaces the dialog field on each tap; DeleteClick and DetailsClick close
	 * whatever that field holds when they run, while CancelClick closes the instance it was given.
	 */
	private class ItemClick implements View.OnClickListener {
		private ArticleListInfo info;

		ItemClick(ArticleListInfo info) {
			this.info=info;
		}

		public void onClick(View v) {
			dialog=new Dialog(activity,ArticleFavoriteView.this);
			dialog.addItem("删除收藏",new DeleteClick(info));
			dialog.addItem("查看详情", new DetailsClick(info));
			dialog.addItem("取消", new CancelClick(dialog));
			dialog.show();
		}

	}


	/**
	 * Ignored while any task is still running; otherwise it reloads from page 1.
	 */
	private class RefreshClick implements View.OnClickListener {

		public void onClick(View v) {
			if(opm.isAllTasksFinished()){
				PageCurrent=1;
				ManagedTask task=new ManagedTask(activity,opm);
				task.setTaskListener(new ArticleFavoriteListner());
				task.setProgressContainer(progressContainer);
				opm.addOperationTask("getAllArticleByTypeID", task);
			}
		}

	}

	private class MoreClick implements View.OnClickListener {

		public void onClick(View v) {
			// The page number advances only when no load was running, so a cancelled load's page
			// is requested again.
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			else
				PageCurrent++;
			ManagedTask task=new ManagedTask(activity,opm);
			task.setTaskListener(new ArticleFavoriteListner());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);
		}

	}


	private class ArticleFavoriteListner implements TaskListener {

		/**
		 * Images are fetched here, after the list call and off the post step, so buildList only
		 * reads drawables already stored on each entry.
		 */
		public void doInBackground() {
			getAllArticleByUserIDandFavoriteType();
			// the list stays unset when the request fails
			if(articlearray==null)
				return;
			for(int count=0;count<articlearray.length;count++){
				if(articlearray[count].getImageID()!=null){
					articlearray[count].setImageDrawable(Util.getDrawableFromUrl(articlearray[count].getImageID()));
				}
			}
		}

		public void onCanceled() {

		}

		public void onPostExecute() {
			// Undoes the page step of a failed load: if page 2 fails, PageCurrent goes back to 1
			// and buildList leaves the page-1 list on screen.
			if(articlearray==null && PageCurrent>1)
				PageCurrent--;
			buildList();
		}

	}
	/**
	 * After a delete only a toast is shown; the list on screen stays as it is until a refresh or
	 * another load.
	 */
	private class DeleteListener implements TaskListener {

		private ArticleListInfo info;

		DeleteListener(ArticleListInfo info) {
			this.info=info;
		}


		public void doInBackground() {
			// The result goes into the shared isDeleted field so onPostExecute can read it after
			// the background step ends.
			isDeleted=deleteFavorite(info.getFavoriteID());
		}

		public void onCanceled() {

		}

		public void onPostExecute() {
			if(isDeleted)
				Toast.makeText(activity, "删除成功！", Toast.LENGTH_LONG).show();
			if(!isDeleted)
				Toast.makeText(activity, "删除失败！", Toast.LENGTH_LONG).show();
		}

	}
	private class DeleteClick implements View.OnClickListener {

		private ArticleListInfo info;
		protected DeleteClick(ArticleListInfo info) {
			this.info=info;
		}

		/**
		 * The delete runs only when Util.checkJoyCitizenLogin returns true; then any running load
		 * is cancelled and the dialog closes, while on false the dialog stays open.
		 */
		public void onClick(View v) {
			if(Util.checkJoyCitizenLogin(activity,ArticleFavoriteView.this,null)){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				ManagedTask task=new ManagedTask(activity,opm);
				task.setTaskListener(new DeleteListener(info));
				task.setProgressContainer(progressContainer);
				// Registered under its own key, separate from the key the list loads use.
				opm.addOperationTask("deleteFavorite", task);
				dialog.close();
			}
		}

	}
	private class DetailsClick implements View.OnClickListener {
		private ArticleListInfo info;
		protected DetailsClick(ArticleListInfo info) {
			this.info=info;
		}

		/**
		 * Passes this view as the previous view, so back from the details can return here, and
		 * sets all fields before buildView is called and its view is shown.
		 */
		public void onClick(View v) {
			ArticleDetailsView articleDetailsView=new ArticleDetailsView(activity);
			articleDetailsView.setPreviousView(ArticleFavoriteView.this);
			articleDetailsView.setCreateBY(info.getCreateBY());
			articleDetailsView.setCreateTime(info.getCreateTime());
			articleDetailsView.setTitle(info.getTitle());
			articleDetailsView.setContent(info.getContent());
			articleDetailsView.setArticleID(Integer.toString(info.getArticleID()));
			// Marks the details view as opened from the favorites screen.
			articleDetailsView.setFrom("收藏");
			articleDetailsView.buildView();
			FrameContainer frameContainer=(FrameContainer )activity;
			frameContainer.getMainFrame().showViewFromUI(articleDetailsView.getView());
			dialog.close();
		}

	}
	private class CancelClick implements View.OnClickListener {
		private Dialog dialog;
		protected CancelClick(Dialog dialog) {
			this.dialog=dialog;
		}

		public void onClick(View v) {
			dialog.close();
		}

	}
}
