/*
 * Shows one floor's sales goods as a paged list under a title bar with a back button. onShow
 * queues a SOAP load through the TaskManager. CommandProcessor fetches one page of goods with
 * their images and, when the page is not empty, rebuilds the ListView inside pgcontainer through
 * setLoadedView. Refresh and More rows at the ends of the list queue loads for the current or the
 * next page, and each loaded page replaces the shown rows rather than adding to them. PageCurrent
 * and isLoaded are shared by the click listeners and the processors, and running tasks are
 * cancelled before navigating away or starting another load.
 */
package com.priromex.joycitizen.view.salescampaign;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.SalesGoodsInfo;

//楼层商品列表
public class SalesCampaignFloorList extends LinearLayout implements Returnable,
		AsyncLoadView {

	private Activity activity;
	private ListView mList;

	private TextView title;

	/**
	 * View to show again when leaving this list; when it is null, leaving finishes the activity.
	 */
	private View previousView;

	private XYLayout pgcontainer;

	/**
	 * Runs the named load tasks "brandlist", "refresh" and "more", and every navigation or new
	 * load from a list row first cancels whatever it still runs.
	 */
	private TaskManager opm = new TaskManager();

	/**
	 * Items requested per page. PageCurrent is the 1-based page now shown and is raised only after
	 * a page loads with goods.
	 */
	private int PageSize = 10;
	private int PageCurrent = 1;

	private int scx;
	private int scy;

	private int floorId;
	private String floornum;

	/**
	 * True once a list is shown; onShow loads only while it is false.
	 */
	private boolean isLoaded;

	/**
	 * floornum becomes the title text, and floorId is sent with every request.
	 */
	public SalesCampaignFloorList(Activity activity, int floorId, String floornum) {
		super(activity);
		this.activity = activity;
		this.floorId = floorId;
		this.floornum = floornum;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.argb(255, 235, 245, 255));

		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();

		buildTopView();
		buildView();
	}

	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);

		this.addView(topview, llp);
		topview.setBackgroundDrawable(this.activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 20, 0);

		PropertyImageButton back = new PropertyImageButton(this.activity,
				R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		llp = new LinearLayout.LayoutParams(47, 29);
		topview.addView(back, llp);

		title = new TextView(this.activity);
		// Weight 1 gives the title the width left after the back button, so its text centres in
		// the bar.
		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		title.setText(this.floornum);
		topview.addView(title, llp);
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
	}
	
	//构造商品列表区视图
	private void buildView() {
		// Holds both the ListView and the task progress display, since every task gets it as its
		// progress container; weight 1 fills the height below the 50-pixel bar.
		pgcontainer = new XYLayout(activity);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		this.addView(pgcontainer, llp);
	}
	
	//显示已经加载的商品列表
	private void setLoadedView(SalesGoodsInfo[] goods) {
		// A null or empty page leaves the shown list untouched.
		if (goods != null && goods.length > 0) {
			// The old list is removed before a new one is added, so the container only ever holds
			// the latest page's rows.
			if (mList != null && isLoaded) {
				pgcontainer.removeView(mList);
				isLoaded = false;
			}
			mList = new ListView(activity);
			mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			mList.setVerticalScrollBarEnabled(false);
			mList.setDividerHeight(10);
			mList.setDivider(activity.getResources().getDrawable(R.drawable.line));

			ListItemAdapter adapter = new ListItemAdapter(activity);
			
			//刷新
			TextView tvRefresh = new TextView(activity);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			tvRefresh.setClickable(false);
			// Each row is registered with the adapter together with its own listener; the row
			// order is Refresh, then the goods in server order, then More.
			adapter.addView(tvRefresh, new RefreshClick());

			for (int i = 0; i < goods.length; i++) {
				SalesGoodsItem item = new SalesGoodsItem(activity);
				item.setData(goods[i]);

				adapter.addView(item, new ListItemClick(goods[i]));
			}
			
			//更多
			TextView tvMore = new TextView(activity);
			tvMore.setText("更多");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setGravity(Gravity.CENTER);
			tvMore.setPadding(0, 5, 0, 5);
			tvMore.setClickable(false);
			adapter.addView(tvMore, new MoreClick());

			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			XYLayout.LayoutParams xylp = new XYLayout.LayoutParams(
					XYLayout.LayoutParams.FILL_PARENT,
					XYLayout.LayoutParams.FILL_PARENT, 0, 0);
			pgcontainer.addView(mList, xylp);

			isLoaded = true;
		}
	}

	@Override
	public void OnReturnClicked() {
		// A return press while tasks run only cancels them and a later press navigates, whereas
		// the back button cancels and leaves in the same click.
		if (!(this.opm.isAllTasksFinished())) {
			this.opm.cancelAllTasks();
		} else if(this.previousView == null){
			this.activity.finish();
		} else {
			FrameContainer frameContainer = (FrameContainer) this.activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}

	@Override
	public void onShow() {
		if (!isLoaded) {
			ManagedTask oldtask = this.opm.getTask("brandlist");
			// A new task is queued only when no "brandlist" task is pending; PageCurrent is reset
			// before the processor is built, so that processor asks for page 1.
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(this.activity, this.opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				this.opm.addOperationTask("brandlist", task);
			}
		}
	}

	private class CommandProcessor implements TaskListener {

		private boolean isCanceled;
		private Response resp;
		private SoapRequest request;

		private SalesGoodsInfo[] goods;
		/**
		 * Read when the processor is built: page 1 from onShow, the shown page for Refresh, and it
		 * is overwritten with the next page by More.
		 */
		private int page = PageCurrent;

		@Override
		public void doInBackground() {
			// floorId and PageSize are read when the task runs; the page is the one this
			// processor was built for.
			if (!isCanceled) {
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "SalesGoods.asmx");
				command.setAction("GetFloorInfoByID");
				command.addParameter("FloorID", floorId);
				command.addParameter("PageSize", PageSize);
				command.addParameter("PageCurrent", page);
				request = new SoapRequest();
				resp = request.sendCommand(command);
				// On a failed response goods stays null, and onPostExecute then shows nothing at
				// all.
				if (resp.isSuccess()) {
					DomHelper[] floorInfoResult = resp.getDomHelper()
							.getStructValue("GetFloorInfoByIDResult");
					DomHelper[] goodsNodes = null;
					// Only the first result struct is read for its goods nodes.
					if (floorInfoResult != null) {
						goodsNodes = floorInfoResult[0]
								.getStructValue("Jc_SalesGoods");
					}
					if (goodsNodes != null) {
						goods = new SalesGoodsInfo[goodsNodes.length];
						for (int count = 0; count < goodsNodes.length; count++) {
							goods[count] = new SalesGoodsInfo();
							goods[count].parse(goodsNodes[count]);
						}

						// Images are downloaded here, before onPostExecute builds any rows; goods
						// with a null or empty image address keep no drawable.
						for (int i = 0; i < goods.length; i++) {
							if(goods[i].getGoodsimage() != null && goods[i].getGoodsimage().length() > 0){
								Drawable d = Util.getDrawableFromUrl(goods[i].getGoodsimage());
								goods[i].setGoodsImgDrawable(d);	
							}						}
					} else {
						// A successful reply without goods yields an empty array, which
						// onPostExecute reports with a toast.
						goods = new SalesGoodsInfo[0];
					}
				}
			}
		}

		@Override
		public void onPostExecute() {
			// The flag is checked again because onCanceled may run after doInBackground has passed
			// its own check.
			if (!isCanceled && resp != null && resp.isSuccess()) {
				if (goods != null && goods.length > 0) {
					// The counter moves only when the page had goods, so an empty More page leaves
					// both the shown rows and the counter as they were.
					PageCurrent = page;
					setLoadedView(goods);
				} else {
					Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onCanceled() {
			// doInBackground checks this flag only on entry, so a request that is already created
			// is cancelled as well.
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}

	private class BackClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!(opm.isAllTasksFinished())) {
				opm.cancelAllTasks();
			}

			if(previousView == null){
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	private class ListItemClick implements OnClickListener {
		private SalesGoodsInfo goods;

		public ListItemClick(SalesGoodsInfo goods) {
			this.goods = goods;
		}

		@Override
		public void onClick(View v) {
			if (!(opm.isAllTasksFinished())) {
				opm.cancelAllTasks();
			}
			
			SalesGoodsDetailsView detailsView = new SalesGoodsDetailsView(activity, goods);
			// The details view gets this list as its previous view; isLoaded stays true, so
			// showing this list again does not reload it.
			detailsView.setPreviousView(SalesCampaignFloorList.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(detailsView);
		}		
		
	}
	
	//重新刷新列表
	private class RefreshClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Running tasks are cancelled first, so a Refresh supersedes an initial load or a More
			// still in progress.
			if (!(opm.isAllTasksFinished())) {
				opm.cancelAllTasks();
			}

			ManagedTask oldtask = opm.getTask("refresh");
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				// The new processor keeps the shown page number, so with page 3 shown, Refresh
				// reloads page 3 rather than page 1.
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("refresh", task);
			}
		}
	}
	
	//加载更多
	private class MoreClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!(opm.isAllTasksFinished())) {
				// Any running load is cancelled so that only the next-page request can replace the
				// list.
				opm.cancelAllTasks();
			}

			ManagedTask oldtask = opm.getTask("more");
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				
				// The next page is requested, so "more" asks for page 3 when PageCurrent is 2;
				// PageCurrent is raised only once that page has loaded.
				
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				CommandProcessor processor = new CommandProcessor();
				processor.page = PageCurrent + 1;
				task.setTaskListener(processor);
				opm.addOperationTask("more", task);
			}
		}
	}

}
