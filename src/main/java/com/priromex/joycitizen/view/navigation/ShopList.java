/*
 * A full-screen navigation view that loads a page of shops from a SOAP service, lists their names,
 * and opens a detail view for a tapped shop or for one picked at random. The constructor builds a
 * header, a content container holding an empty placeholder list, and a footer with back and
 * surprise buttons. onShow registers a "refresh" task in a TaskManager. Its listener builds the
 * request from the filter fields set through the setters and parses results into its own list. On
 * the UI thread it copies them into the shared shops list and rebuilds the list view. Back
 * navigation cancels unfinished tasks, then returns to previousView or finishes the activity.
 */
package com.priromex.joycitizen.view.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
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
import com.priromex.joycitizen.common.drawable.RadialLineDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.ShopInfo;

import java.util.LinkedList;
import java.util.Random;

public class ShopList extends LinearLayout implements Returnable, AsyncLoadView {
	
	private Activity activity;
	private View previousView;
	
	private XYLayout pgcontainer;
	private ListView conditionList;
	private ListItemAdapter adapter;

	/**
	 * Tracks this view's background tasks; whether they are finished decides if onShow may queue a
	 * new "refresh" and if back presses cancel instead of navigating.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * True once a populated list sits in pgcontainer; onShow skips loading while it is set, and
	 * setLoadedView uses it to remove the previous list first.
	 */
	private boolean isLoaded;
	private int scx, scy;
	private TextView title;
	

	private String cityName;//当前城市
	private int time;//时间
	private int week;//周几
	private String location;//地点
	private int Eventid;//事件id
	private String conditionid;//分类，为null时按"0"发送
	/**
	 * Sent as "pageSize" and "PageCurrent"; nothing here changes them, so every load asks for page
	 * 1 with 100 entries per page.
	 */
	private int PageSize=100;
	private int PageCurrent=1;
	
    /**
     * Shared with every ShopDetails opened from this view and with SupriseClick; onPostExecute
     * replaces its contents after each successful load.
     */
    private LinkedList<ShopInfo> shops=new LinkedList<ShopInfo>();
    /**
     * Static, so all ShopList instances draw from one generator.
     */
    private static Random RAND = new Random();
    
	public ShopList(Activity activity) {
		super(activity);

		this.activity = activity;

		setOrientation(LinearLayout.VERTICAL);

		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();

		// Header is added before the container and footer, so the vertical LinearLayout stacks
		// them top to bottom in that order.
		buildTopView();
		buildView();
	}

	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		addView(topview, lllp);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.top_back));
		topview.setPadding(10, 0, 10, 0);

		PropertyImageButton back = new PropertyImageButton(activity,
				R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(47, 29);
		topview.addView(back, lllp1);

		title = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1f);
		topview.addView(title, lllp2);
		title.setText("懒人指南");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);

		// A transparent 50-wide spacer on the right balances the 47-wide back button, so the
		// weighted title stays roughly centred.
		View padding = new View(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(50,
				LinearLayout.LayoutParams.FILL_PARENT);
		padding.setBackgroundColor(Color.argb(0, 0, 0, 0));
		topview.addView(padding, lllp3);
	}

	private void buildView() {
		pgcontainer = new XYLayout(activity);
		// Weight 1 lets the container take all height left between the two fixed 50-pixel bars.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1f);
		addView(pgcontainer, lllp);
		pgcontainer.setBackgroundResource(R.drawable.nav_bg);
		pgcontainer.setPadding(10, 10, 10, 0);

		// This placeholder has no adapter; because isLoaded is still false, the first loaded list
		// is added on top of it rather than replacing it.
		conditionList = new ListView(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT,
				XYLayout.LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(conditionList, lp);

		conditionList.setBackgroundColor(Color.argb(0, 0, 0, 0));
		conditionList.setVerticalScrollBarEnabled(false);
		conditionList.setDivider(null);
		conditionList.setDividerHeight(0);
		conditionList.setCacheColorHint(Color.argb(0, 0, 0, 0));

		adapter = new ListItemAdapter(activity);

		LinearLayout bottomView = new LinearLayout(activity);
		bottomView.setBackgroundResource(R.drawable.nav_conditionbar);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		addView(bottomView, lllp1);
		bottomView.setGravity(Gravity.CENTER_VERTICAL);
		bottomView.setPadding(10, 0, 10, 0);

		ImageView retunbtn = new ImageView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomView.addView(retunbtn, lllp2);
		retunbtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		retunbtn.setOnClickListener(new BackClick());
		retunbtn.setImageResource(R.drawable.nav_back);

		// A weight-1 spacer pushes the surprise button to the right edge of the footer.
		View padding = new View(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(1,
				LinearLayout.LayoutParams.FILL_PARENT, 1f);
		bottomView.addView(padding, lllp3);
		padding.setBackgroundColor(Color.argb(0, 0, 0, 0));

		ImageView suprisebtn = new ImageView(activity);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomView.addView(suprisebtn, lllp4);
		suprisebtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		suprisebtn.setOnClickListener(new SupriseClick());
		suprisebtn.setImageResource(R.drawable.nav_surprise);
	}
	
	/**
	 * Does nothing for a null or empty list, leaving the current list on screen. Otherwise it
	 * removes the previously loaded list and builds a fresh ListView with a 2-pixel divider. Each
	 * shop gets one row in list order, bound to an ItemClick for that shop.
	 */
	private void setLoadedView(LinkedList<ShopInfo> shops){

		if(shops!=null && shops.size()>0){
			if (conditionList != null) {
				if (isLoaded) {
					pgcontainer.removeView(conditionList);
					isLoaded = false;
				}
			}
			
			conditionList = new ListView(activity);
			conditionList.setBackgroundColor(Color.argb(0, 0, 0, 0));
			conditionList.setVerticalScrollBarEnabled(false);
			conditionList.setDivider(new RadialLineDrawable(Color.argb(255,
					255, 255, 255), Color.argb(255, 235, 235, 235)));
			conditionList.setDividerHeight(2);
			conditionList.setCacheColorHint(Color.argb(0, 0, 0, 0));

			adapter = new ListItemAdapter(activity);

			for(int count=0;count<shops.size();count++){
				ConditionItem item = new ConditionItem(activity);
				item.setBackgroundColor(Color.argb(0, 0, 0, 0));
				item.setText(shops.get(count).getShopName());

				adapter.addView(item, new ItemClick(shops.get(count)));
			}

			conditionList.setAdapter(adapter);
			conditionList.setOnItemClickListener(new ListViewItemClickListener());
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
					XYLayout.LayoutParams.FILL_PARENT,
					XYLayout.LayoutParams.FILL_PARENT, 0, 0);
			pgcontainer.addView(conditionList, lp);
			isLoaded = true;
		}
	}

	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			if (previousView == null) {
				activity.finish();
			} else {
				// The cast requires the hosting activity to be a FrameContainer, otherwise it
				// throws ClassCastException.
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}

	@Override
	public void onShow() {
		 // Loads only while no populated list is shown, so showing again after a successful load
		 // does not refetch; after an empty or failed load isLoaded stays false and each show
		 // retries.
		 if (!isLoaded) {

			 if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				// A new refresh task is registered only when none exists or the previous one is
				// cancelled or finished, keeping at most one live task under this key.
				ManagedTask oldtask = opm.getTask("refresh");
				if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
					ManagedTask task = new ManagedTask(activity, opm);
					task.setProgressContainer(pgcontainer);
					task.setTaskListener(new GetAllShopProcessor());
					opm.addOperationTask("refresh", task);
				}
			}
	}

	/**
	 * These filter values are read when the task's doInBackground runs; changing them after a
	 * successful load has no effect because onShow no longer reloads.
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setEventid(int eventid) {
		Eventid = eventid;
	}

	public void setConditionid(String conditionid) {
		this.conditionid = conditionid;
	}

	/**
	 * Shared by the header and footer back buttons.
	 */
	private class BackClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}

			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	private class ItemClick implements OnClickListener {
		
		private ShopInfo shop;
        public ItemClick(ShopInfo shop) {
        	this.shop=shop;
		}
		@Override
		public void onClick(View v) {
			// The detail view receives the whole shared list along with the chosen shop.
			ShopDetails details = new ShopDetails(activity,shops,shop);
			details.setPreviousView(ShopList.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(details);
		}
	}
	
	private class SupriseClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// nothing to pick from before the list is loaded
			if (shops.size() <= 0) {
				return;
			}
			// nextInt(n) returns 0 to n-1; with 5 shops the index is 0 to 4, and the size check
			// above keeps n positive so nextInt does not throw.
			int i = RAND.nextInt(shops.size());
			if (i>=0 && i<shops.size()) {
				ShopDetails details = new ShopDetails(activity,shops,shops.get(i));
				details.setPreviousView(ShopList.this);
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(details);
			}
		}
	}
	
    /**
     * One instance per task. isCanceled is checked before the request is sent and again before the
     * UI is touched, so a cancelled task changes nothing on screen.
     */
    private class GetAllShopProcessor implements TaskListener {

		private boolean isCanceled;
		private SoapRequest request;
		private Response resp;
		/**
		 * Filled on the background thread so the shared shops list is only modified in
		 * onPostExecute.
		 */
		private LinkedList<ShopInfo> loaded = new LinkedList<ShopInfo>();
		@Override
		public void doInBackground() {
			if(!isCanceled){
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "MyGuess.asmx");
				command.setAction("GetAllShop");
				command.addParameter("cityName", cityName);
				command.addParameter("time", time);
				command.addParameter("week", week);
				command.addParameter("location",location);
				command.addParameter("Eventid", Eventid);
				// Writes "0" back into the field, so later loads keep sending "0" until
				// setConditionid is called again.
				if (conditionid == null) {
					conditionid = "0";
				}
				command.addParameter("conditionid", conditionid);
				command.addParameter("pageSize", PageSize);
				command.addParameter("PageCurrent", PageCurrent);
				request = new SoapRequest();
				resp = request.sendCommand(command);
				
				// On a failed response loaded stays empty; resp is kept so onPostExecute can see
				// the failure.
				if (resp.isSuccess()) {
					DomHelper[] GetAllShopResult = null;
					// Only the first GetAllShopResult element is read; each of its Shop structs
					// becomes one ShopInfo, in response order.
					GetAllShopResult = resp.getDomHelper().getStructValue("GetAllShopResult");

					DomHelper[] Shop = null;
					if (GetAllShopResult!=null)
						Shop = GetAllShopResult[0].getStructValue("Shop");

					if (Shop != null) {
						for (int count = 0; count < Shop.length; count++) {
							ShopInfo shopInfo = new ShopInfo();
							shopInfo.parse(Shop[count]);
							// Collects into this task's own list; the shared list is replaced on the UI thread.
							loaded.addLast(shopInfo);
						}
					}
				}	
			}
			
		}

		@Override
		public void onPostExecute() {
			// Cancelled, null or failed responses change nothing and show no message. A successful
			// response with 3 shops leaves shops holding exactly those 3 and a rebuilt list of 3
			// rows. A successful response with none clears shops and shows a toast, while the old
			// list stays visible.
			if(!isCanceled){
				if (resp != null && resp.isSuccess()) {
					 shops.clear();
					 shops.addAll(loaded);
					 if(shops!=null && shops.size()>0){
						 setLoadedView(shops);
					 }else{
						 Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
					 }
				}
			 }
		}

		@Override
		public void onCanceled() {
			// request.cancel is reached only once doInBackground has created a request; before
			// that, the flag alone stops the send.
			this.isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}
}
