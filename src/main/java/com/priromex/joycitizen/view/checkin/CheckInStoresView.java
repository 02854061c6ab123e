/*
 * Shows one floor's shops, one page at a time, from a SOAP service, and lets the user tick shops
 * and send a request for them with the card number. The header buttons move curfloor through
 * indices 0..10. Each floor change, refresh row, "more" row or first onShow queues a
 * CommandProcessor on the shared TaskManager. The processor fetches a page in doInBackground, then
 * in onPostExecute puts its array into floors and rebuilds the ListView through setLoadedView. The
 * OK button reads the isFavor flags of the current floors array and queues an OKProcessor that
 * sends the joined shop ids.
 */
package com.priromex.joycitizen.view.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.TwoColorRoundRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.data.TouchFloorInfo;

/**
 * Acts as a returnable page inside the FrameContainer activity and loads its data when shown.
 */
public class CheckInStoresView extends LinearLayout implements Returnable,AsyncLoadView {
	private Activity activity;
	private int scx,scy;
	private TextView title;
	private ListView mList;
	/**
	 * Every load and send started here is registered with this manager under a name, so the return
	 * and badge buttons can check and cancel them all.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * True once a ListView sits in listcontainer; onShow loads only while it is false, and
	 * setLoadedView uses it to remove the old list.
	 */
	private boolean hasloaded;
	private XYLayout listcontainer;
	private ListItemAdapter adapter;
	/**
	 * Page number for the next "more" request. It is reset to 1 before any fresh load and
	 * incremented after each rebuild, so after page 1 is shown it is 2.
	 */
	private int curindex=1;
	private int listlen=15;
	/**
	 * Zero-based floor index; it is sent to the service as FloorId curfloor+1.
	 */
	private int curfloor=0;
	private View previousView;
	/**
	 * Rows of the last load that returned any; OKClick reads their isFavor flags. A load with no
	 * rows leaves this array as it was.
	 */
	private TouchFloorInfo[] floors;
	/**
	 * Number of floor indices (0..10) that the prev/next buttons cycle through.
	 */
	private static final int JoyCityTotalFloors=11;
	public CheckInStoresView(Activity activity) {
		super(activity);
		this.activity=activity;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xee));
		scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		createView();
	}

	private static int getNextFloorNum(int num){
		// Wraps from the last index back to 0, so index 10 goes to 0.
		return num==JoyCityTotalFloors-1?0:num+1;
	}
	
	private static int getPrevFloorNum(int num){
		// Wraps from 0 to the last index, 10.
		return num==0?JoyCityTotalFloors-1:num-1;
	}
	
	private static String getFloorName(int num){
		// Title label for indices 0..10; any other index gives null.
		return num==0?"第一层":num==1?"第二层":num==2?"第三层":num==3?"第四层":num==4?"第五层":num==5?"第六层":num==6?"第七层":num==7?"第八层":num==8?"第九层":num==9?"第十至十一层":num==10?"地下一层":null;
	}
	
	/**
	 * Builds a fixed 50 px header (prev, title, next), a list container that takes the remaining
	 * height through weight 1, and a 50 px footer (badges, cancel, OK). -1 and -2 are MATCH_PARENT
	 * and WRAP_CONTENT.
	 */
	private void createView(){
		LinearLayout topview=new LinearLayout(activity);
		android.widget.LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(-1, 50);
		this.addView(topview, llp);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 10, 0);
		topview.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(0xff, 0xff, 0xb4, 0x3c), Color.argb(0xff, 0xf5, 0x94, 0x12), Color.argb(0xff, 0xf3, 0x87, 0x00), Color.argb(0xff, 0xea, 0x77, 0x00), 0.5f));
		PropertyTextButton prefloor=new PropertyTextButton(activity);
		LinearLayout.LayoutParams llp1=new LinearLayout.LayoutParams(-2, -2);
		topview.addView(prefloor, llp1);
		prefloor.setText("上一层");
		prefloor.setBackground(new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)), new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)));
		prefloor.setOnClickListener(new PrevClick());
		title=new TextView(activity);
		LinearLayout.LayoutParams llp2=new LinearLayout.LayoutParams(-2, -1, 1.0f);
		topview.addView(title, llp2);
		// Same label as getFloorName(0), matching the initial curfloor.
		title.setText("第一层");
		title.setTextSize(24);
		title.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		title.setGravity(Gravity.CENTER);
		PropertyTextButton nextfloor=new PropertyTextButton(activity);
		LinearLayout.LayoutParams llp3=new LinearLayout.LayoutParams(-2, -2);
		topview.addView(nextfloor, llp3);
		nextfloor.setText("下一层");
		nextfloor.setBackground(new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)), new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)));
		nextfloor.setOnClickListener(new NextClick());
		listcontainer=new XYLayout(activity);
		LinearLayout.LayoutParams llp4=new LinearLayout.LayoutParams(-1,-2,1.0f);
		this.addView(listcontainer, llp4);
		LinearLayout bottomview=new LinearLayout(activity);
		LinearLayout.LayoutParams llp5=new LinearLayout.LayoutParams(-1, 50);
		this.addView(bottomview, llp5);
		bottomview.setGravity(Gravity.CENTER_VERTICAL);
		bottomview.setPadding(10, 0, 10, 0);
		bottomview.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(0xff, 0xff, 0xb4, 0x3c), Color.argb(0xff, 0xf5, 0x94, 0x12), Color.argb(0xff, 0xf3, 0x87, 0x00), Color.argb(0xff, 0xea, 0x77, 0x00), 0.5f));
		PropertyTextButton modalbtn=new PropertyTextButton(activity);
		LinearLayout.LayoutParams llp6=new LinearLayout.LayoutParams(-2, -2);
		bottomview.addView(modalbtn, llp6);
		modalbtn.setText("我的徽章");
		modalbtn.setBackground(new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)), new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)));
		modalbtn.setOnClickListener(new ModalClick());
		// This weighted spacer pushes cancel and OK to the right end of the footer.
		View padding=new View(activity);
		LinearLayout.LayoutParams llp7=new LinearLayout.LayoutParams(2,-1, 1.0f);
		bottomview.addView(padding, llp7);
		PropertyTextButton cancel=new PropertyTextButton(activity);
		LinearLayout.LayoutParams llp8=new LinearLayout.LayoutParams(-2, -2);
		bottomview.addView(cancel, llp8);
		cancel.setText("取消");
		cancel.setBackground(new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)), new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)));
		cancel.setOnClickListener(new CancelClick());
		View padding1=new View(activity);
		LinearLayout.LayoutParams llp9=new LinearLayout.LayoutParams(10,-1);
		bottomview.addView(padding1, llp9);
		PropertyTextButton okbtn=new PropertyTextButton(activity);
		LinearLayout.LayoutParams llp10=new LinearLayout.LayoutParams(-2, -2);
		bottomview.addView(okbtn, llp10);
		okbtn.setText("确定");
		okbtn.setBackground(new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)), new TwoColorRoundRectDrawable(Color.argb(0xff, 0xed, 0x85, 0x34), Color.argb(0xff, 0xe7, 0x51, 0x00)));
		okbtn.setOnClickListener(new OKClick());
	}

	private class ModalClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Pending loads or sends are cancelled before the page changes, so none completes
			// after it is left.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			CheckInModalsView nextView=new CheckInModalsView(activity);
			// Passing this view as previous lets return on the badge page come back here.
			nextView.setPreviousView(CheckInStoresView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(nextView);
		}
		
	}
	
	private class CancelClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Nothing to untick before the first list is built.
			if(adapter==null){
				return;
			}
			// Asks the adapter for the view at each position and unticks only FloorInfoItemView
			// rows, which skips the refresh and "more" rows.
			for(int i=0;i<adapter.getCount();i++){
				View view=adapter.getView(i, null, null);
				if(view instanceof FloorInfoItemView){
					FloorInfoItemView fview=(FloorInfoItemView)view;
					fview.setUnCheck();
				}
			}
		}
		
	}
	
	private class OKClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Builds a comma list of the shop ids of ticked rows, leaving out id 0. For example,
			// ticked ids 12, 0 and 7 give "12,7".
			String ids="";
			if(floors!=null){
				for(int i=0;i<floors.length;i++){
					if(floors[i].isFavor()&&floors[i].getShopid()!=0){
						if(ids.trim().length()>0){
							ids+=","+floors[i].getShopid();
						}else{
							ids+=floors[i].getShopid();
						}
					}
				}
			}
			// With no usable id, a toast is shown and no request is made.
			if(ids.trim().length()==0){
				Toast.makeText(activity, "请选择店铺", Toast.LENGTH_LONG).show();
			}else{
				ManagedTask oldtask=opm.getTask("okclick");
				// Allows one send at a time: a new task starts only when no "okclick" task exists
				// or the last one was cancelled or finished, so other clicks are ignored.
				if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(CheckInStoresView.this.getWindowToken(),  
					                    InputMethodManager.HIDE_NOT_ALWAYS); 
					ManagedTask task=new ManagedTask(activity,opm);
					task.setProgressContainer(listcontainer);
					task.setTaskListener(new OKProcessor(ids));
					opm.addOperationTask("okclick", task);
				}
			}
		}
		
	}
	
	/**
	 * Sends the chosen shop ids and card number, then reports the service's result code in a
	 * toast.
	 */
	private class OKProcessor implements TaskListener{

		private String ids;
		private SoapRequest request;
		private Response resp;
		private String sendresult;
		private boolean cmdcomplete=false;
		private boolean isCanceled;
		public OKProcessor(String ids){
			this.ids=ids;
		}
		@Override
		public void doInBackground() {
			// A cancel that arrives before this stage runs skips the request entirely.
			if(!isCanceled){
				Command command=new Command();
				command.setCommandUrl(new StringBuilder().append(Util.getUrlBase()).append("JoyToucher.asmx").toString());
				command.setAction("Get_PhoneMegage");
				command.addParameter("ShopId", ids);
				command.addParameter("Card", GlobalData.joycardno);
				request=new SoapRequest();
				resp=request.sendCommand(command);
				// cmdcomplete is set only for a successful response with at least one result
				// value; otherwise onPostExecute shows nothing.
				if(resp.isSuccess()){
					String[] result=resp.getDomHelper().getSimpleValue("Get_PhoneMegageResult");
					if(result!=null&&result.length>0){
						sendresult=result[0];
						// Trimmed so that surrounding whitespace does not stop the code from
						// matching.
						if(sendresult!=null){
							sendresult=sendresult.trim();
						}
						cmdcomplete=true;
					}
				}
			}
		}

		@Override
		public void onPostExecute() {
			if(!isCanceled&&cmdcomplete){
				// Codes "0" to "3" each pick their own toast, and any other value, null included,
				// gets the general failure toast.
				if("0".equals(sendresult)){
					Toast.makeText(activity, "短信发送失败", Toast.LENGTH_LONG).show();
				}else if("1".equals(sendresult)){
					Toast.makeText(activity, "短信发送成功", Toast.LENGTH_LONG).show();
				}else if("2".equals(sendresult)){
					Toast.makeText(activity, "卡号未绑定", Toast.LENGTH_LONG).show();
				}else if("3".equals(sendresult)){
					Toast.makeText(activity, "商家无促销短信", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(activity, "获取促销短信失败", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onCanceled() {
			// Both stages check this flag, and cancelling the request stops a send that is still
			// in flight.
			isCanceled=true;
			if(request!=null){
				request.cancel();
			}
		}
		
	}
	
	private class NextClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Moves to the next floor, sets the title at once and loads page 1. If that load
			// returns no rows, the previous floor's list stays under the new title.
			ManagedTask task=new ManagedTask(activity,opm);
			curfloor=getNextFloorNum(curfloor);
			title.setText(getFloorName(curfloor));
			CommandProcessor processor=new CommandProcessor(curfloor);
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(listcontainer);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask", task);
		}
		
	}
	
	private class PrevClick implements OnClickListener{
		@Override
		public void onClick(View v){
			// Same as NextClick, stepping to the previous floor with wraparound.
			ManagedTask task=new ManagedTask(activity,opm);
			curfloor=getPrevFloorNum(curfloor);
			title.setText(getFloorName(curfloor));
			CommandProcessor processor=new CommandProcessor(curfloor);
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(listcontainer);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask", task);
		}
	}
	
	/**
	 * Rebuilds the list from floors: a refresh row first, then one item per row, then a "more"
	 * row. Null or empty floors leave the screen unchanged.
	 */
	private void setLoadedView(){
		if(floors==null||floors.length<=0){
			return;
		}else{
			// Removes the old list only when one was actually added.
			if(mList!=null&&hasloaded){
				listcontainer.removeView(mList);
				hasloaded=false;
			}
			mList=new ListView(activity);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			adapter=new ListItemAdapter(activity);
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			//添加顶部刷新
			XYLayout refreshview=new XYLayout(activity);
			TextView tvrefresh=new TextView(activity);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp=new XYLayout.LayoutParams(-1, -1, 0, 0);
			refreshview.addView(tvrefresh,lp);
			adapter.addView(refreshview, new RefreshClick());
			// Alternates 2, 1, 2, ... starting with 2 for the first row; the value is handed to
			// each FloorInfoItemView.
			int toogle=1;
			for(int i=0;i<floors.length;i++){
				if(toogle==1){
					toogle=2;
				}else{
					toogle=1;
				}
				FloorInfoItemView item=new FloorInfoItemView(activity,floors[i],toogle);
				adapter.addView(item);
			}
			if(floors.length>0){
				//添加底部更多
				XYLayout moreview=new XYLayout(activity);
				TextView tvmore=new TextView(activity);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				XYLayout.LayoutParams lp1=new XYLayout.LayoutParams(-1, -1, 0, 0);
				moreview.addView(tvmore,lp1);
				adapter.addView(moreview, new MoreClick());
			}
			// Advances the page so the next "more" asks for the following one.
			curindex++;
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			XYLayout.LayoutParams lp1=new XYLayout.LayoutParams(-1,-1,0,0);
			// The new list replaces the old one instead of being added to it, so "more" shows only
			// the newest page.
			listcontainer.addView(mList,lp1);
			hasloaded=true;
		}
	}
	
	private class RefreshClick implements OnClickListener{
		@Override
		public void onClick(View v){
			// v is the refresh row built in setLoadedView, so the progress shows inside that row.
			XYLayout container=(XYLayout)v;
			ManagedTask task=new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor(curfloor);
			// Refresh asks for page 1, as the first load does. After it loads, curindex becomes 2.
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadFloorListTask", task);
		}
	}
	
	/**
	 * Requests page curindex of the current floor. After page 1, curindex is 2, so "more" loads
	 * page 2 and the rebuild sets curindex to 3.
	 */
	private class MoreClick implements OnClickListener{
		@Override
		public void onClick(View v){
			XYLayout container=(XYLayout)v;
			ManagedTask task=new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor(curfloor);
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadFloorListTask", task);
		}
	}

	/**
	 * Loads one page of a floor's shops: it parses the rows, fetches each shop picture, then hands
	 * the array to the view.
	 */
	private class CommandProcessor implements TaskListener{
		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;
		private int start,limit;
		private boolean cmdcomplete=false;
		private int floorindex;
		/**
		 * This load's own array, so a cancelled or empty load never touches the view's floors. It
		 * is published only in onPostExecute.
		 */
		private TouchFloorInfo[] floors;
		public CommandProcessor(int floorindex){
			this.floorindex=floorindex;
		}
		public void setStart(int start){
			this.start=start;
		}
		public void setLimit(int limit){
			this.limit=limit;
		}
		@Override
		public void doInBackground() {
			if(!isCanceled){
				Command command=new Command();
				command.setCommandUrl(new StringBuilder().append(Util.getUrlBase()).append("JoyToucher.asmx").toString());
				command.setAction("GetFloor_Info");
				// The service takes one-based floors, so index 0 is sent as 1.
				command.addParameter("FloorId", floorindex+1);
				command.addParameter("PageCurrent", start);
				command.addParameter("pageSize", limit);
				request=new SoapRequest();
				resp=request.sendCommand(command);
				if(resp.isSuccess()){
					DomHelper[] result=resp.getDomHelper().getStructValue("GetFloor_InfoResult");
					if(result!=null&&result.length>0){
						DomHelper[] jc_toucher=result[0].getStructValue("Jc_Toucher");
						if(jc_toucher!=null&&jc_toucher.length!=0){
							// The rows are parsed into this load's own array, before the shop
							// images are fetched.
							floors=new TouchFloorInfo[jc_toucher.length];
							int count=0;
							for(count=0;count<jc_toucher.length;count++){
								floors[count]=new TouchFloorInfo();
								floors[count].parse(jc_toucher[count]);
							}
							// A picture is fetched only for rows that have a shoppic URL, and this
							// runs in doInBackground.
							for(count=0;count<floors.length;count++){
								if(floors[count].getShoppic()!=null){
									Drawable img=Util.getDrawableFromUrl(floors[count].getShoppic());
									floors[count].setShopimg(img);
								}
							}
						}else{
							// No rows (past the last page): the list on screen and floors are
							// kept, so its ticks still count.
							return;
						}
						// Reached only after rows were parsed. A failed or empty response leaves
						// cmdcomplete false, so nothing is published.
						cmdcomplete=true;
					}
				}
			}
		}

		@Override
		public void onPostExecute() {
			if(!isCanceled){
				if(cmdcomplete){
					// Publishes the new rows before rebuilding, because setLoadedView reads the
					// view's floors field.
					CheckInStoresView.this.floors=floors;
					setLoadedView();
				}
			}
		}

		@Override
		public void onCanceled() {
			// The flag stops onPostExecute from publishing, and cancelling the request stops a
			// download that is still running.
			isCanceled=true;
			if(request!=null){
				request.cancel();
			}
		}
		
	}
	
	@Override
	public void onShow() {
		// Loads page 1 only the first time, or while no list has been built; later shows keep the
		// current list.
		if(!hasloaded){
			ManagedTask task=new ManagedTask(activity,opm);
			CommandProcessor processor=new CommandProcessor(curfloor);
			curindex=1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(listcontainer);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask", task);
		}
	}

	@Override
	public void OnReturnClicked() {
		// While any task is pending, return only cancels the tasks. A later press, once all tasks
		// are finished, leaves the page.
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			// With no previous view, the whole activity is closed; otherwise the previous view is
			// shown again.
			if(previousView==null){
				activity.finish();
			}else{
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView=view;
	}
}
