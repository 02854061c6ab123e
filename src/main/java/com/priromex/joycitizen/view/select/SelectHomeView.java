/*
 * Shows a paged list of entries between a top bar and a three-item bottom bar. Paging is driven by
 * ManagedTask objects registered with the TaskManager opm. Each task's doInBackground hook calls
 * getList, which posts a SOAP GetList request for PageSize entries of CurrentPage and parses the
 * reply into selectinfoarray. Its onPostExecute hook then calls buildList to rebuild the ListView
 * from that array. Refresh and load-more rows change CurrentPage and register a new task. Every
 * navigation or refetch cancels unfinished tasks first.
 */
package com.priromex.joycitizen.view.select;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.priromex.joycitizen.data.SelectInfo;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;
import com.priromex.joycitizen.widget.article.SelectItem;

public class SelectHomeView extends XYLayout implements Returnable{

	/**
	 * The view restored on return; it is also handed to the upload and more views, so their return
	 * skips this list and goes to the same place.
	 */
	private View previousView;
	private Activity activity;
	private ListView lv;
	private LinearLayout ll;
	/**
	 * Entries of the most recently fetched page only: null before any successful fetch, empty when
	 * a reply carries no Jc_Select.
	 */
	private SelectInfo[] selectinfoarray;

	/**
	 * Raw entry nodes of the last reply; buildList compares their count with PageSize to decide
	 * whether to offer more.
	 */
	private DomHelper[] Jc_Select;
	private int PageSize=4;
	/**
	 * One-based page number sent to the service; set to 1 by refresh and incremented by load-more.
	 */
	private int CurrentPage=1;

	private TaskManager opm = new TaskManager();
	/**
	 * Overlay stacked above the content in the same frame and given to every task as its progress
	 * area.
	 */
	private XYLayout progressContainer;
	public SelectHomeView(Activity activity) {
		super(activity);
		this.activity = activity;
		buildView();

	}

	private void buildView() {
		FrameLayout frame = new FrameLayout(activity);
		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		wholeView.setOrientation(LinearLayout.VERTICAL);

		ArticleTopView topView = new ArticleTopView(activity, "帮我挑", 20);
		topView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView, lp);

		ll = new LinearLayout(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// Weight 1 lets the list area take all height left between the top and bottom bars.
		wholeView.addView(ll, lp1);

		LinearLayout bottomView = new LinearLayout(activity);
		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 200, 200, 200);
		bottomBar.addItem("最新的外观", R.drawable.select_eye,
				R.drawable.select_eye_high, textcolor, htextcolor, true, new BottomItemClick("最新的外观"));
		bottomBar.addItem("上传看", R.drawable.select_upload, 
				R.drawable.select_upload_high, textcolor, htextcolor, false, new BottomItemClick("上传看"));
		bottomBar.addItem("更多", R.drawable.select_more,
				R.drawable.select_more_high, textcolor, htextcolor, false, new BottomItemClick("更多"));

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomView.addView(bottomBar, lp2);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(bottomView, lp3);
		progressContainer = new XYLayout(activity);
		frame.addView(wholeView);
		frame.addView(progressContainer);
		XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT, XYLayout.LayoutParams.FILL_PARENT, 0, 0);
		addView(frame, xylp);
		// The first page is requested by registering the same kind of task that RefreshClick and
		// MoreClick build.
		ManagedTask task = new ManagedTask(activity,opm);
		task.setTaskListener(new SelectHomeListener());
		task.setProgressContainer(progressContainer);
		opm.addOperationTask("getList", task);
	}

	/**
	 * Changes results only when the call succeeds, the reply has a DOM and GetListResult is
	 * present; otherwise selectinfoarray keeps its previous page. Only the first GetListResult
	 * element is read.
	 */
	private void getList() {
		Command command = new Command();
		command.setCommandUrl(Util.getUrlBase() + "JoySelectAPI.asmx");
		command.setAction("GetList");
		command.addParameter("PageSize", PageSize);
		command.addParameter("CurrentPage", CurrentPage);
		SoapRequest request = new SoapRequest();
		Response resp = request.sendCommand(command);
		if(resp.isSuccess()){
			DomHelper domHelper = resp.getDomHelper();
			if(domHelper!=null){
				DomHelper[] GetListResult=domHelper.getStructValue("GetListResult");
				
				if(GetListResult!=null){
				Jc_Select=null;
				Jc_Select = GetListResult[0].getStructValue("Jc_Select");

				// An empty reply gives a zero-length array, so buildList returns early and the
				// previous list stays on screen.
				if(Jc_Select==null) 
					selectinfoarray=new SelectInfo[0];
				
				if (Jc_Select != null) {
					selectinfoarray = new SelectInfo[Jc_Select.length];
					for (int count = 0; count < selectinfoarray.length; count++) {
						selectinfoarray[count] = new SelectInfo();
						selectinfoarray[count].parse(Jc_Select[count]);
						if (selectinfoarray[count].getSmallImage() != null) {
							// The thumbnail is fetched here, inside the task, so every drawable is
							// in place before buildList reads it.
							selectinfoarray[count].setSmallImageDrawable(Util.getDrawableFromUrl(selectinfoarray[count].getSmallImage()));
						}
					}
				}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from scratch, in this order: a refresh row, one row per entry, then a
	 * load-more row. It returns without touching the old list when there are no entries.
	 */
	private void buildList() {

		if (selectinfoarray == null || selectinfoarray.length <=0) {
			return;
		}
		if (lv != null) {
			ll.removeView(lv);
		}
		lv = new ListView(activity);
		lv.setFadingEdgeLength(0);
		lv.setDividerHeight(0);
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		ListItemAdapter adapter = new ListItemAdapter(activity);
		LinearLayout refreshView=new LinearLayout(activity);
		refreshView.setGravity(Gravity.CENTER);
		TextView tvRefresh=new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		refreshView.addView(tvRefresh);
		adapter.addView(refreshView,new RefreshClick());
		

		for (int count = 0; count < selectinfoarray.length; count++) {
			SelectItem item = new SelectItem(activity);
			item.setTitle(selectinfoarray[count].getSelectTitle());
			item.setUserName(selectinfoarray[count].getUserName());
			item.setDescription(selectinfoarray[count].getDescription());
			item.setSupport(selectinfoarray[count].getSupport());
			item.setOppose(selectinfoarray[count].getOppose());
			item.setDrawable(selectinfoarray[count].getSmallImageDrawable());
			LinearLayout ll=new LinearLayout(activity);
			// The loop-local ll shadows the field only inside this loop; the ll used after the
			// loop is the field again.
			ll=item.buildView();
			adapter.addView(ll, new ItemClick(selectinfoarray[count]));		
		}
		LinearLayout moreView=new LinearLayout(activity);
		moreView.setGravity(Gravity.CENTER);
		TextView tvMore=new TextView(activity);
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setText("获取更多消息");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setPadding(0, 5, 0, 5);
		moreView.addView(tvMore);
		// a short page means there is nothing more to fetch
		if(Jc_Select.length<PageSize)
			moreView.setVisibility(View.GONE);
		adapter.addView(moreView, new MoreClick());
		
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListViewItemClickListener());
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll.addView(lv, lp1);
	}

	/**
	 * Copies one entry's fields into a detail view, builds it, and makes this list its previous
	 * view. Returning from the details therefore shows this list with its current page intact.
	 */
	private class ItemClick implements OnClickListener {
		private SelectInfo info;

		protected ItemClick(SelectInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			SelectDetailsView selectDetailsView=new SelectDetailsView(activity);
			selectDetailsView.setSelectID(info.getSelectID());
			selectDetailsView.setSupport(info.getSupport());
			selectDetailsView.setOppose(info.getOppose());
			selectDetailsView.setTitle(info.getSelectTitle());
			selectDetailsView.setUserName(info.getUserName());
			selectDetailsView.setDescription(info.getDescription());
			selectDetailsView.setBigimage(info.getBigImage());
			selectDetailsView.buildView();
			selectDetailsView.setPreviousView(SelectHomeView.this);
			FrameContainer sc = (FrameContainer) activity;
			sc.getMainFrame().showViewFromUI(selectDetailsView.getView());		

		}

	}

	/**
	 * While a fetch is running, the first press only cancels it; navigation back happens on a
	 * press after all tasks have finished.
	 */
	public void OnReturnClicked() {
		
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {

			FrameContainer sc = (FrameContainer) activity;
			sc.getMainFrame().showViewFromUI(previousView);
		}
		
	}

	public void setPreviousView(View view) {
		previousView = view;
	}
	
	private class SelectHomeListener implements TaskListener{

		public void doInBackground() {
			getList();
		}

		/**
		 * Nothing is done on cancel, so a cancelled fetch leaves the current list and page number
		 * as they were.
		 */
		public void onCanceled() {
			
		}

		public void onPostExecute() {
			buildList();
		}		
	}
	
	private class BottomItemClick implements OnBottomBarItemClickListener {

		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		/**
		 * Items are told apart by their label string. The first label belongs to this screen and
		 * does nothing. The other two cancel running fetches and open a new view, passing on
		 * previousView rather than this.
		 */
		public void onClick(View v) {
			if (item.equals("最新的外观")) {
			}
			if (item.equals("上传看")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				SelectUploadView selectUploadView=new SelectUploadView(activity);
				selectUploadView.setPreviousView(previousView);
				FrameContainer sc=(FrameContainer)activity;
				sc.getMainFrame().showViewFromUI(selectUploadView);
			}
			if (item.equals("更多")) {
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				SelectMoreView selectMoreView=new SelectMoreView(activity);
				selectMoreView.setPreviousView(previousView);
				FrameContainer sc=(FrameContainer)activity;
				sc.getMainFrame().showViewFromUI(selectMoreView);
			}
		}
	}
	
	private class RefreshClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			// Refresh always restarts from the first page.
			CurrentPage=1;
			ManagedTask task = new ManagedTask(activity,opm);
			task.setTaskListener(new SelectHomeListener());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getList", task);
		}	
	}
	
	private class MoreClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			// getList replaces selectinfoarray rather than appending, so the list then shows only
			// the new page, followed by a refresh row at its top.
			CurrentPage++;
			ManagedTask task = new ManagedTask(activity, opm);
			task.setTaskListener(new SelectHomeListener());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);
		}	
	}

}
