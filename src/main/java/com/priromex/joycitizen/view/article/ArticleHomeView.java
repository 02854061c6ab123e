/*
 * Builds the article home screen: a white column with a title bar, a flexible middle area and a
 * three-item bottom bar, and an overlay layer for progress drawn on top. A task registered with
 * opm has a listener that fetches all article types from the GetAllType service call. That
 * listener then fills the middle area with one row per type, and a row click opens an
 * ArticleListView for that type's ID. The bottom bar switches to ArticleHotView or
 * ArticleFavoriteView and passes previousView on to them. The return action first cancels
 * unfinished tasks and only shows previousView once every task has finished, so setPreviousView
 * has to be called before the user can go back.
 */
package com.priromex.joycitizen.view.article;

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

public class ArticleHomeView extends XYLayout implements Returnable{
	private Activity activity;
	/**
	 * Set by getAllType and null until that has run; buildList treats null and empty alike and
	 * adds nothing.
	 */
	private ArticleType[] articletypearray;
	/**
	 * Holds this view's tasks; OnReturnClicked and the bottom bar check it and cancel a running
	 * load before leaving.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * Shown on return, and also handed to the hot and favorite views so their return goes to the
	 * same screen rather than back here.
	 */
	private View previousView;
	private XYLayout progressContainer;
	/**
	 * Middle container that buildList adds the ListView to.
	 */
	private LinearLayout ll;
	public ArticleHomeView(Activity activity){
    	super(activity);
    	this.activity=activity;
    	buildView();
	}
    private void buildView(){
    	FrameLayout frame=new FrameLayout(activity);
		LinearLayout wholeView=new LinearLayout(activity);
		wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		wholeView.setOrientation(LinearLayout.VERTICAL);
		
		ArticleTopView topView=new ArticleTopView(activity,"时尚博文",20);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);
		wholeView.addView(topView,lp);
		
		ll=new LinearLayout(activity);
		// Weight 1 with wrap height lets this area take the height left between the top bar and
		// the bottom bar.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1,-2, 1);
		wholeView.addView(ll,lp1);

		LinearLayout bottomView=new LinearLayout(activity);
		BottomBar bottomBar=new BottomBar(activity,15,25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);
		
		// Only this first item gets the true flag here, while ArticleHotView gives true only to
		// its second item, matching the screen each bar sits on.
		bottomBar.addItem("首页", R.drawable.article_home,
				R.drawable.article_home_high, textcolor,htextcolor ,true, new BottomItemClick("首页"));
		bottomBar.addItem("热榜", R.drawable.article_hot,
				R.drawable.article_hot_high, textcolor, htextcolor ,false, new BottomItemClick("热榜"));
		bottomBar.addItem("收藏", R.drawable.favorite,
				R.drawable.favorite_high, textcolor,htextcolor , false, new BottomItemClick("收藏"));
		
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(-1,-2);
		bottomView.addView(bottomBar,lp2);
		LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(-1,-2);
		wholeView.addView(bottomView,lp3);
		
		LinearLayout.LayoutParams lp4=new LinearLayout.LayoutParams(-1,-1);
		frame.addView(wholeView,lp4);
		// Added after wholeView, so it lies above it in the FrameLayout; the load task is given it
		// as its progress container.
		progressContainer = new XYLayout(activity);
		LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(-1,-1);
		frame.addView(progressContainer, lp5);
	
		addView(frame, new XYLayout.LayoutParams(-1, -1, 0, 0));
		
		// The type list is loaded through this task, whose listener calls getAllType and then
		// buildList.
		ManagedTask task =new ManagedTask(activity,opm);
	   	task.setTaskListener(new ArticleHomeListner());
	   	task.setProgressContainer(progressContainer);
	   	opm.addOperationTask("getList",task);
	
    }
    /**
     * Calls GetAllType on JoyArticleAPI.asmx under Util.getUrlBase() and parses each
     * jc_articletype struct into an ArticleType. A missing struct gives an empty array, and a
     * failed response leaves the array as it was, which is null on the first load.
     */
    private void getAllType(){
    		Command command = new Command();
    		command.setCommandUrl(Util.getUrlBase()
    				+ "JoyArticleAPI.asmx");
    		command.setAction("GetAllType");
    		SoapRequest request = new SoapRequest();
    		Response resp = request.sendCommand(command);
    		if (resp.isSuccess()) {
    			DomHelper[] GetAllTypeResult = resp.getDomHelper().getStructValue("GetAllTypeResult");
    			DomHelper[] jc_articletype =GetAllTypeResult[0].getStructValue("jc_articletype");
    			if(jc_articletype == null){
    				articletypearray = new ArticleType[0];
    			}
    			if (jc_articletype != null){
    				articletypearray = new ArticleType[jc_articletype.length];
    				for(int count = 0; count < (jc_articletype.length); count++) {
        			articletypearray[count] = new ArticleType();
        			articletypearray[count].parse(jc_articletype[count]);
        	}
    	}
    }
    }
    /**
     * With no types the middle area stays blank. Example: types A, 官方消息 and B give a two-row list
     * whose clicks carry the IDs of A and B.
     */
    private  void buildList(){
    	if (articletypearray != null && articletypearray.length > 0){
        	ListView lv=new ListView(activity);
    		lv.setFadingEdgeLength(0);
    		lv.setCacheColorHint(Color.argb(0,0,0,0));
    		lv.setVerticalScrollBarEnabled(false);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2, 1);
    		ListItemAdapter adapter = new ListItemAdapter(activity);
	     	for (int count = 0; count < articletypearray.length; count++) {
	     		String  TypeName=articletypearray[count].getTypeName();
	     		// official news types are not listed here
	     		if (!(TypeName.contains("官方消息"))){
	         	int articletypeID =articletypearray[count].getArticleTypeID();
	         	ArticleHomeItem item=new ArticleHomeItem(activity,TypeName);
	            adapter.addView(item, new ItemClick(articletypeID));
	     		}
         }
		lv.setAdapter(adapter);
		// Each row's action is the ItemClick given to the adapter together with that row.
		lv.setOnItemClickListener(new ListViewItemClickListener());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1,-1);
		ll.addView(lv,lp1);
    	}
    }
	/**
	 * A press while the load runs only cancels it; a later press, once all tasks have finished,
	 * shows previousView.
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
	private class BottomItemClick implements OnBottomBarItemClickListener{
		private String item;
		
		BottomItemClick(String item){
			this.item=item;
		}
		/**
		 * Only 热榜 and 收藏 navigate; 首页 falls through both checks, so tapping it on the home screen
		 * does nothing. Unfinished tasks are cancelled before the new view replaces this one.
		 */
		public void onClick(View v) {
			
			boolean isHome=item.equals("首页");
			if(item.equals("热榜")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				ArticleHotView articleHotView = new ArticleHotView(activity);
				articleHotView.setPreviousView(previousView);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(articleHotView);
			}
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
	/**
	 * Captures one type ID per row, so the opened ArticleListView is set to that type.
	 */
	private class ItemClick implements View.OnClickListener {
		private int articletypeID;

		protected ItemClick(int articletypeID) {
			this.articletypeID = articletypeID;
		}

		public void onClick(View v){
			ArticleListView articleListView=new ArticleListView(activity);
			articleListView.setTypeID(articletypeID);
			// Returning from the list comes back to this home view, unlike the bottom-bar targets,
			// which receive previousView instead.
			articleListView.setPreviousView(ArticleHomeView.this);
			// builView runs before getView hands the built view to the main frame.
			articleListView.builView();
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(articleListView.getView());
				}
			}
	/**
	 * Links the managed task to this view: the fetch in doInBackground and the list build in
	 * onPostExecute. Cancelling adds no extra step.
	 */
	private class ArticleHomeListner implements TaskListener{
		public void doInBackground() {
			getAllType();
		}

		public void onCanceled() {}

		public void onPostExecute() {
			buildList();
		}
	}
}
