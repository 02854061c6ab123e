/*
 * Builds a shop detail screen in code: a top bar with a back button and a fixed title, a middle
 * area with the shop's picture, name and floor, and a bottom bar with back and surprise buttons.
 * The picture is fetched in the background through a TaskManager under the key getpic and cached
 * on the ShopInfo, so showing that shop again needs no download. The surprise button picks a
 * random shop from the list passed in and shows it in the same views. The back button cancels
 * running tasks and then returns to the view set through setPreviousView, or finishes the activity
 * when none was set.
 */
package com.priromex.joycitizen.view.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.ShopInfo;

import java.util.LinkedList;
import java.util.Random;

/**
 * Returnable supplies OnReturnClicked and setPreviousView; AsyncLoadView supplies onShow, where
 * the picture load starts.
 */
public class ShopDetails extends LinearLayout implements Returnable,AsyncLoadView{
	
	/**
	 * One generator shared by every instance; SupriseClick draws shop indexes from it.
	 */
	private   static  Random RAND = new Random();
		
	private Activity activity;
	
    /**
     * Pool the surprise button draws from; an empty list makes that button do nothing.
     */
    private LinkedList<ShopInfo> shops;
    
    /**
     * Shop shown first; its name and floor are set while building the view, and its picture in
     * onShow.
     */
    private ShopInfo shop;
    
    private TextView tvName;
    
    private TextView tvFloor;
    
    private ListView conditionList;
    
    private String cityName;
    
    private String time;
    
    private String location;
    
    private int Eventid;
    
    private int conditionid;
    
    private ImageView ivShop;
    
    private TextView title;
    
    private String week;
    
    private int scx,scy;
    
    /**
     * Holds the background fetch under the key getpic; onShow, SupriseClick, BackClick and
     * OnReturnClicked all cancel through it.
     */
    private TaskManager opm=new TaskManager();
    
    /**
     * Null means back finishes the activity instead of switching views.
     */
    private View previousView;
    
    private int PageSize=100;
    
    private int PageCurrent=1;
    
    private ListItemAdapter adapter;
    
    /**
     * Middle area holding the detail views; each fetch task gets it as its progress container.
     */
    private XYLayout pgcontainer;
    
    private boolean isLoaded;
    
	/**
	 * Builds the whole layout at once, so shop must be non-null because buildView reads its name
	 * and floor. Rows are added top to bottom (top bar, middle area, bottom bar), so the order of
	 * the two build calls sets their order on screen.
	 */
	public ShopDetails(Activity activity,LinkedList<ShopInfo> shops,ShopInfo shop) {
		super(activity);
		this.activity=activity;
		this.shops=shops;
		this.shop=shop;
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		
		buildTopView();
		buildView();
		}
	
	private void buildTopView() {
		LinearLayout topview = new LinearLayout(activity);
		
		// Fixed 50 pixel high bar across the full width.
		android.widget.LinearLayout.LayoutParams lllp = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,50);
		
		addView(topview,lllp);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		topview.setPadding(10, 0, 10, 0);
				
		PropertyImageButton back = new PropertyImageButton(activity,R.drawable.btn_return,R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		
		android.widget.LinearLayout.LayoutParams lllp1 = 
			new LinearLayout.LayoutParams(47,29);
		
		topview.addView(back,lllp1);
		
		title = new TextView(activity);
		android.widget.LinearLayout.LayoutParams lllp2 = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.FILL_PARENT,1);
		
		topview.addView(title,lllp2);
		title.setText("懒人指南");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
		
		// A transparent 50 pixel spacer on the right roughly balances the 47 pixel back button, so
		// the weighted title's centered text sits near the middle of the bar.
		View padding = new View(activity);
		android.widget.LinearLayout.LayoutParams lllp3 = 
			new LinearLayout.LayoutParams(50,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		padding.setBackgroundColor(Color.argb(0, 0, 0, 0));
		topview.addView(padding,lllp3);		

	}
	
	private void buildView() {
		pgcontainer=new XYLayout(activity);
		// Weight 1 lets this area take all the height left after the two 50 pixel bars.
		android.widget.LinearLayout.LayoutParams lllp = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1);
		
		addView(pgcontainer,lllp);
		pgcontainer.setBackgroundResource(R.drawable.nav_bg);
		
		pgcontainer.setPadding(10, 10, 10, 0);
		
		LinearLayout detailWraper = new LinearLayout(activity);
		
		XYLayout.LayoutParams lp =
			new XYLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
		
		pgcontainer.addView(detailWraper,lp);
		
		detailWraper.setBackgroundResource(R.drawable.nav_bg);
		detailWraper.setOrientation(LinearLayout.VERTICAL);
		
		ivShop = new ImageView(activity);
		
		// The picture slot is a fixed 200 pixels high; FIT_CENTER scales any image to fit it while
		// keeping its proportions.
		android.widget.LinearLayout.LayoutParams  lllp1 = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,200);
		
		ivShop.setScaleType(ScaleType.FIT_CENTER);
		
		detailWraper.addView(ivShop,lllp1);
		
		ivShop.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		tvName = new TextView(activity);
		
		android.widget.LinearLayout.LayoutParams  lllp2 = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ivShop.setScaleType(ScaleType.FIT_CENTER);
		
		detailWraper.addView(tvName,lllp2);
		
		tvName.setTextSize(19);
		tvName.setTextColor(Color.argb(255, 255, 255, 255));
		tvName.setPadding(0, 8, 0, 8);
		tvName.setBackgroundColor(Color.argb(0, 0, 0, 0));
		tvName.setGravity(Gravity.CENTER);
		tvName.setText(shop.getShopName());
		
		tvFloor = new TextView(activity);
		
		android.widget.LinearLayout.LayoutParams  lllp3 = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ivShop.setScaleType(ScaleType.FIT_CENTER);
		
		detailWraper.addView(tvFloor,lllp3);
		
		tvFloor.setTextSize(19);
		tvFloor.setTextColor(Color.argb(255, 255, 255, 255));
		tvFloor.setPadding(0, 8, 0, 8);
		tvFloor.setBackgroundColor(Color.argb(0, 0, 0, 0));
		tvFloor.setGravity(Gravity.CENTER);
		tvFloor.setText(shop.getFloorName());
		
		// Added to this view, not to detailWraper, so it lands below the middle area as the last
		// row.
		LinearLayout bottomView = new LinearLayout(activity);
		bottomView.setBackgroundResource(R.drawable.nav_conditionbar);
		android.widget.LinearLayout.LayoutParams lllp4 = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,50);
		
		addView(bottomView,lllp4);
		bottomView.setGravity(Gravity.CENTER_VERTICAL);
		bottomView.setPadding(10, 0, 10, 0);
		
		ImageView retunbtn = new ImageView(activity);
		android.widget.LinearLayout.LayoutParams lllp5 = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		bottomView.addView(retunbtn,lllp5);
		retunbtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		retunbtn.setOnClickListener(new BackClick());
		retunbtn.setImageResource(R.drawable.nav_back);
		
		// A weighted 1 pixel spacer pushes the back icon to the left edge and the surprise icon to
		// the right.
		View padding = new View(activity);
		android.widget.LinearLayout.LayoutParams lllp6 = 
			new LinearLayout.LayoutParams(1,android.view.ViewGroup.LayoutParams.FILL_PARENT,1);
		
		bottomView.addView(padding,lllp6);
		padding.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		ImageView suprisebtn = new ImageView(activity);
		android.widget.LinearLayout.LayoutParams lllp7 = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		bottomView.addView(suprisebtn,lllp7);
		suprisebtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		suprisebtn.setOnClickListener(new SupriseClick());
		suprisebtn.setImageResource(R.drawable.nav_surprise);
		
	}
    
    @Override
	public void OnReturnClicked() {
    	// a running task is only cancelled; the view stays
    	if(!opm.isAllTasksFinished())
    		opm.cancelAllTasks();
		else if(previousView==null)
			activity.finish();
		else{
		// The hosting activity must be a FrameContainer; any other activity makes this cast throw
		// ClassCastException.
		FrameContainer frameContainer = (FrameContainer)activity;
		frameContainer.getMainFrame().showViewFromUI(previousView);		
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}

	@Override
	public void onShow() {
		// The picture is fetched only when the shop has none cached; a cached one is shown at
		// once. The name and floor are already set in buildView.
		if (shop.getShopDrawable()!=null)
			ivShop.setImageDrawable(shop.getShopDrawable());
		else{
			// Stops whatever is still running before a new fetch is considered.
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			ManagedTask oldtask=opm.getTask("getpic");
			// A new fetch is queued only when no getpic task exists or the last one was cancelled
			// or finished, so a live fetch under that key is never replaced.
			if (oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
			ManagedTask task=new ManagedTask(activity,opm);
			task.setProgressContainer(pgcontainer);
			task.setTaskListener(new GetPicture(shop));
			opm.addOperationTask("getpic", task);
			}
		}

	}
	
	/**
	 * The background step downloads into the ShopInfo it was given, and the UI step then shows
	 * that same shop, whatever was shown in between.
	 */
	private class GetPicture implements TaskListener{
		private boolean isCanceled;

		/**
		 * Set only when the shop had an attachment URL to fetch; otherwise onPostExecute shows the
		 * failure toast.
		 */
		private boolean hasget=false;
		
		private ShopInfo shop;
		
		public GetPicture(ShopInfo shop){
			this.shop=shop;
		}

		@Override
		public void doInBackground() {
			// Checked once before the download; a cancel that arrives during the download is
			// caught only by the check in onPostExecute.
			if (!isCanceled)
			{
				if (shop != null){
				if (shop.getAttachmentPic()!=null)
				{
				Drawable dpic =Util.getDrawableFromUrl(shop.getAttachmentPic()); 	
				// Caching the drawable on the shop lets onShow and SupriseClick show it later
				// without another download.
				shop.setShopDrawable(dpic);
				hasget=true;
				}
				
				}
			}
		}

		@Override
		public void onPostExecute() {
			if (!isCanceled){
				if (hasget){
					ivShop.setImageDrawable(shop.getShopDrawable());
					tvName.setText(shop.getShopName());
					tvFloor.setText(shop.getFloorName());
				}else{
					Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onCanceled() {
			// Only sets the flag; both task steps read it and skip their work.
			isCanceled=true;
			
		}
	}
	
	private class BackClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Unlike OnReturnClicked, this goes back even when a task was running, after
			// cancelling it.
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			
			if(previousView==null)
				activity.finish();
			else{
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);		
			}
			
		}
		
	}

	private class SupriseClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (shops.isEmpty())
				return;
			// nextInt(size) gives 0 to size-1. With three shops it yields 0, 1 or 2, and the same
			// shop may be drawn twice in a row.
			int i=ShopDetails.RAND.nextInt(shops.size());
			if (i>=0&&i<shops.size()){
					
				tvName.setText(shops.get(i).getShopName());
				tvFloor.setText(shops.get(i).getFloorName());
				// Clears the old picture first so a stale image is not left beside the new name
				// while the fetch runs.
				if (shops.get(i).getShopDrawable()==null){
					ivShop.setImageDrawable(null);
					if(!opm.isAllTasksFinished())
						opm.cancelAllTasks();
					ManagedTask oldtask=opm.getTask("getpic");
					if (oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
					ManagedTask task=new ManagedTask(activity,opm);
					task.setProgressContainer(pgcontainer);
					task.setTaskListener(new GetPicture(shops.get(i)));
					opm.addOperationTask("getpic", task);
					}
				}else{
					ivShop.setImageDrawable(shops.get(i).getShopDrawable());
				}
			}
		}
		
	}
	
    /**
     * Stored as given, with no checks; nothing built in the constructor reads these, so they may
     * be set at any time.
     */
    public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWeek() {
		return week;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
	
	public void setEventid(int eventid) {
		Eventid = eventid;
	}

	public int getEventid() {
		return Eventid;
	}
	
	public void setConditionid(int conditionid) {
		this.conditionid = conditionid;
	}

	public int getConditionid() {
		return conditionid;
	}
}
