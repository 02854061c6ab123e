/*
 * Shows the user's check-in badges as a full-screen page with an orange title bar, a list area and
 * a bottom bar holding an exit button. onShow, the refresh row and the more row each queue a
 * CommandProcessor on the shared TaskManager. Its doInBackground requests one page over SOAP,
 * parses the entries into the modals field and downloads their images, and its onPostExecute calls
 * setLoadedView to rebuild the ListView from modals. The fields modals, curindex and hasloaded
 * carry state between these tasks and the UI. Exiting or returning cancels pending tasks before
 * going back to previousView or finishing the activity.
 */
package com.priromex.joycitizen.view.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.TwoColorRoundRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.data.CheckInModal;

public class CheckInModalsView extends LinearLayout implements Returnable, AsyncLoadView{

	private Activity activity;
	private TextView title;
	private XYLayout listcontainer;
	private ListView mList;
	
	/**
	 * Runs every load task for this view; the exit and return handlers ask it whether tasks are
	 * still pending and cancel them.
	 */
	private TaskManager opm = new TaskManager();
	private View previousView;
	/**
	 * True once setLoadedView has put a list into listcontainer; onShow skips fetching while it is
	 * set, and setLoadedView uses it to remove the old list first.
	 */
	private boolean hasloaded;
	/**
	 * Page number for the next "more" request: reset to 1 by onShow and refresh, then raised by
	 * one after each page is shown, so after the first page it is 2.
	 */
	private int curindex = 1;
	/**
	 * Page size sent as pageSize with every request.
	 */
	private int listlen = 15;
	
	private int scx, scy;
	
	/**
	 * Latest page of badges, written by a background task and read by setLoadedView; null when no
	 * page has loaded or the last reply held no entries.
	 */
	private CheckInModal[] modals;
	
	public CheckInModalsView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOrientation(VERTICAL);
		
		setBackgroundColor(Color.argb(255, 255, 255, 238));
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		createView();
	}

	private void createView(){
		title = new TextView(activity);
		LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, 50);
		addView(title, llp);
		title.setText("我的徽章");
		title.setTextSize(24);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
		title.setBackgroundDrawable(new FourColorRectDrawable(
				Color.argb(255, 255, 180, 60),
				Color.argb(255, 245, 148, 18),
				Color.argb(255, 243, 135, 0),
				Color.argb(255, 234, 119, 0),
				0.5f));
		
		listcontainer = new XYLayout(activity);
		// Weight 1 lets the list area take all the height left between the two 50-pixel bars.
		llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		addView(listcontainer, llp);
		
		LinearLayout bottomview = new LinearLayout(activity);
		llp = new LayoutParams(LayoutParams.FILL_PARENT, 50);
		addView(bottomview, llp);
		bottomview.setPadding(10, 0, 10, 0);
		bottomview.setGravity(Gravity.CENTER_VERTICAL);
		bottomview.setBackgroundDrawable(new FourColorRectDrawable(
				Color.argb(255, 255, 180, 60),
				Color.argb(255, 245, 148, 18),
				Color.argb(255, 243, 135, 0),
				Color.argb(255, 234, 119, 0),
				0.5f));
		
		// Weighted spacer that pushes the exit button to the right end of the bottom bar.
		View padding = new View(activity);
		llp = new LayoutParams(2, LayoutParams.FILL_PARENT,
				1.0f);
		bottomview.addView(padding, llp);
		
		PropertyTextButton cancel = new PropertyTextButton(activity);
		llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomview.addView(cancel, llp);
		cancel.setText("退出");
		cancel.setBackground(new TwoColorRoundRectDrawable(Color.argb(255, 237, 133, 52), Color.argb(255, 231, 81, 0)),
				new TwoColorRoundRectDrawable(Color.argb(255, 237, 133, 52), Color.argb(255, 231, 81, 0)));
		cancel.setOnClickListener(new CancelClick());
	}
	
	/**
	 * Builds a new ListView from modals alone: the previous list is removed, so a "more" page
	 * replaces the shown rows rather than adding to them. A null or empty modals leaves the
	 * current list in place.
	 */
	private void setLoadedView(){
		if(modals == null) return;
		if(modals.length > 0){
			if(mList != null && hasloaded){
				listcontainer.removeView(mList);
				hasloaded = false;
			}
			
			mList = new ListView(activity);
			mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
			ListItemAdapter adapter = new ListItemAdapter(activity);
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			
			XYLayout refreshview = new XYLayout(activity);
			TextView tvrefresh = new TextView(activity);
			tvrefresh.setText("刷新");
			tvrefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvrefresh.setGravity(Gravity.CENTER);
			tvrefresh.setPadding(0, 10, 0, 5);
			XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					0, 0);
			refreshview.addView(tvrefresh, lp);
			// Row order is the refresh row first, then one row per badge, then the more row; each
			// row gets its own click handler through the adapter.
			adapter.addView(refreshview, new RefreshClick());
			
			for(int i = 0; i < modals.length; i++){
				CheckInModalItemView item = new CheckInModalItemView(activity, modals[i]);
				adapter.addView(item, new ItemClick(modals[i]));
			}
			
			if(modals.length > 0){
				XYLayout moreview = new XYLayout(activity);
				TextView tvmore = new TextView(activity);
				tvmore.setText("更多");
				tvmore.setTextColor(Color.argb(255, 40, 10, 20));
				tvmore.setGravity(Gravity.CENTER);
				tvmore.setPadding(0, 10, 0, 5);
				XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
						0, 0);
				moreview.addView(tvmore, lp1);
				adapter.addView(moreview, new MoreClick());
			}
			
			// Advanced only here, after a page is displayed; a failed or empty reply leaves the
			// page number unchanged, so the next "more" asks for the same page again.
			curindex ++;
			
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			
			XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					0, 0);
			listcontainer.addView(mList, lp1);
			
			hasloaded = true;
		}
	}
	
	@Override
	public void onShow() {
		// Fetches page 1 only while no list is shown, so showing the view again keeps the loaded
		// rows.
		if(!hasloaded){
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();
			curindex = 1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			// During the first load the progress indicator appears inside the list area.
			task.setProgressContainer(listcontainer);
			task.setTaskListener(processor);
			opm.addOperationTask("LoadBlogListTask", task);
		}
	}

	private class CommandProcessor implements TaskListener{
		
		private SoapRequest request;
		private Response resp;
		private String checkinresult = null;
		private boolean isCanceled;
		private int start;
		private int limit;
		private boolean cmdcomplete = false;
		
		public void setStart(int start) {
			this.start = start;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		@Override
		public void doInBackground() {
			// A task cancelled before it starts sends no request.
			if(isCanceled) return;
			
			Command command = new Command();
			
			command.setCommandUrl(Util.getUrlBase() + "JoySigninia.asmx");
			command.setAction("GetUser_signinia");
			command.addParameter("UserId", GlobalData.getInstance().getJoycitizenUserId());
			command.addParameter("PageCurrent", start);
			command.addParameter("pageSize", limit);
			
			request = new SoapRequest();
			resp = request.sendCommand(command);
			
			// cmdcomplete is set only when the reply succeeded and holds a result element;
			// otherwise onPostExecute does nothing and the screen stays as it was.
			if(resp.isSuccess()){
				DomHelper[] result = resp.getDomHelper().getStructValue("GetUser_signiniaResult");
				if(result != null && result.length > 0){
					DomHelper[] Jc_Insigninia = result[0].getStructValue("Jc_Insigninia");
					// An empty page clears modals, and setLoadedView then returns without touching
					// the list.
					if(Jc_Insigninia == null || Jc_Insigninia.length == 0){
						modals = null;
					}else{
						modals = new CheckInModal[Jc_Insigninia.length];
						for(int count = 0; count < Jc_Insigninia.length; count ++){
							modals[count] = new CheckInModal();
							modals[count].parse(Jc_Insigninia[count]);
						}
						Drawable img;
						// Images are downloaded here, one request per badge that has a URL, before
						// onPostExecute runs, so the detail dialog needs no further network
						// access.
						for(int count = 0; count < modals.length; count++){
							if(modals[count].getImageurl() != null){
								img = Util.getDrawableFromUrl(modals[count].getImageurl());
								modals[count].setImage(img);
							}
						}
					}
					cmdcomplete = true;
				}	
			}
		}

		@Override
		public void onPostExecute() {
			if(isCanceled) return;
			if(cmdcomplete)
				setLoadedView();
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
			// request stays null until doInBackground creates it, so a task cancelled earlier only
			// sets the flag.
			if(request != null)
				request.cancel();
		}
	}
	
	private class RefreshClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// v is the refresh row itself, so its progress indicator shows inside that row.
			XYLayout container = (XYLayout)v;
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();
			// Refresh asks for page 1, as onShow does.
			curindex = 1;
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("RefreshLoadFloorListTask", task);
		}
		
	}
	
	private class MoreClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			XYLayout container = (XYLayout)v;
			ManagedTask task = new ManagedTask(activity, opm);
			CommandProcessor processor = new CommandProcessor();
			// curindex is not reset here, so this asks for the page it points to, e.g. page 2
			// right after the first load.
			processor.setStart(curindex);
			processor.setLimit(listlen);
			task.setProgressContainer(container);
			task.setTaskListener(processor);
			opm.addOperationTask("MoreLoadFloorListTask", task);
		}
		
	}
	
	/**
	 * Opens a dialog with the clicked badge's shop name, image and insignia name.
	 */
	private class ItemClick implements View.OnClickListener{
		
		private CheckInModal modalinfo;
		public ItemClick(CheckInModal modalinfo){
			this.modalinfo = modalinfo;
		}
		
		@Override
		public void onClick(View v) {
			final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
			LinearLayout view = new LinearLayout(activity);
			view.setOrientation(LinearLayout.VERTICAL);
			
			TextView tvshop = new TextView(activity);
			tvshop.setGravity(Gravity.CENTER);
			tvshop.setTextColor(Color.argb(255, 200, 200, 200));
			tvshop.setTextSize(18.0f);
			LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tvshop.setText(modalinfo.getShopname());
			view.addView(tvshop, llp);
			
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Badges without a downloaded image show the bundled default image.
			if(modalinfo.getImage() != null){
				iv.setImageDrawable(modalinfo.getImage());
			}else{
				iv.setImageResource(R.drawable.default_image);
			}
			llp = new LayoutParams(240, 240);
			view.addView(iv, llp);
			
			TextView tvmodal = new TextView(activity);
			llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tvmodal.setText(modalinfo.getInsignianame());
			view.addView(tvmodal, llp);
			tvmodal.setGravity(Gravity.CENTER);
			tvmodal.setTextColor(Color.argb(255, 200, 200, 200));
			tvmodal.setTextSize(17.0f);
			
			dialog.addContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.show();
			// tapping the content closes the dialog
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			// Colours the dialog window dark so the light-grey text stands out.
			dialog.getWindow().getDecorView().setBackgroundColor(Color.argb(255, 35, 30, 55));
		}
		
	}
	
	private class CancelClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Pending loads are cancelled, and then the view leaves in every case: back to
			// previousView when one was set, otherwise the activity finishes.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			if(previousView == null)
				activity.finish();
			else{
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	@Override
	public void OnReturnClicked() {
		// Unlike the exit button, a return while tasks are pending only cancels them and stays on
		// this view.
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else if(previousView == null)
			activity.finish();
		else{
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}	
	}

	@Override
	public void setPreviousView(View view) {
		// Target for leaving this view; when set, the activity must be a FrameContainer because
		// leaving casts it, and when null, leaving finishes the activity.
		previousView = view;
	}

}
