/*
 * Builds a settings screen entirely in code: a top bar with a back button and title, then a
 * scrolling column of three rounded panels for upload image quality, cache and search-history
 * actions, and prompt sound plus message-check interval. Each tappable row gets a SettingClick
 * carrying a type code, and its handler updates the widgets and writes the choice to ConfigData
 * and, for some settings, GlobalData. Clearing the cache runs as a ManagedTask registered in the
 * shared TaskManager opm, whose state also decides what the back button and the return key do.
 * Leaving goes to the view given through setPreviousView, or finishes the activity when none was
 * given.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.ConfigData;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.drawable.TriangleTipDrawable;
import com.priromex.joycitizen.common.widget.Dialog;
import com.priromex.joycitizen.common.widget.PropertyImageButton;

import java.io.File;

public class SettingView extends XYLayout implements Returnable {

	/**
	 * Host activity, used as the context for every child widget and cast to FrameContainer when
	 * navigating back.
	 */
	private Activity activity;
	/**
	 * View to show again when leaving; stays null unless setPreviousView is called, and null makes
	 * leaving finish the activity.
	 */
	private View previousView;
	/**
	 * Client width and height from GlobalData, cached once in the constructor and used to size the
	 * title and the scroll area.
	 */
	private int scx,scy;
	
	/**
	 * Interval-choice dialog, kept so a second tap on the message row does not open another one
	 * while the first is still visible.
	 */
	private Dialog dialog;
	
	/**
	 * Check marks for the three quality rows; exactly one is made visible at a time, by the build
	 * code and by click types 1 to 3.
	 */
	private ImageView ivhigh,ivmid,ivlow;
	/**
	 * Holds the background clear-cache task; both back paths ask it whether tasks are still
	 * running.
	 */
	private TaskManager opm = new TaskManager();
	private RadioButton rbblog,rbvoice;
	/**
	 * Local on/off state for the sound and brief-blog toggles; voicechecked starts true, so the
	 * sound radio button is first shown checked.
	 */
	private boolean voicechecked = true,blogchecked = false;
	
	public SettingView(Activity ac) {
		super(ac);
		this.activity = ac;
		this.scx = GlobalData.getClientWidth();
		// Both sizes must be read before the build calls below, because the layouts there are
		// computed from them.
		this.scy = GlobalData.getClientHeight();
		this.setBackgroundResource(R.drawable.bg);
		buildTopView();
		buildContentView();
	}
	
	private void buildTopView() {
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		PropertyImageButton back = new PropertyImageButton(activity);
		back.setImage(R.drawable.back_high,R.drawable.back);
		back.setOnClickListener(new BackClick());
		TextView title = new TextView(activity);
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		title.setText("设置");
		// Back button is 50 by 30 near the left edge; the title starts at 55 and is scx-105 wide,
		// so with scx 480 it is 375 wide, leaving room on both sides.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(50,30,5,10);
		topview.addView(back,lp);
		lp = new XYLayout.LayoutParams(scx-105,50,55,0);
		topview.addView(title,lp);
		// The bar is 50 high; buildContentView places the scroll area at offset 50 with height
		// scy-50 so the two do not overlap.
		lp = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,50,0,0);
		this.addView(topview,lp);
	}
	
	private void buildContentView() {
		ScrollView mainsc = new ScrollView(activity);
		// With scy 800 the scroll area gets height 750, filling the rest of the client area under
		// the top bar.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,scy - 50,0,50);
		this.addView(mainsc,lp);
		mainsc.setSmoothScrollingEnabled(true);
		mainsc.setVerticalScrollBarEnabled(false);
		
		LinearLayout cntview = new LinearLayout(activity);
		ViewGroup.LayoutParams slp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		mainsc.addView(cntview,slp);
		cntview.setOrientation(LinearLayout.VERTICAL);
		// No bottom padding, so the last panel sits directly at the end of the scroll content.
		cntview.setPadding(10, 10, 10, 0);
		
		TextView tvsetimg = new TextView(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		cntview.addView(tvsetimg,lllp);
		tvsetimg.setText("上传图片质量");
		tvsetimg.setTextColor(Color.argb(255, 0, 0, 0));
		
		buildImgSetView(cntview);
		
		View padding = new View(activity);
		lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,30);
		cntview.addView(padding, lllp);
		
		buildOptView(cntview);
		
		View padding1 = new View(activity);
		lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,30);
		cntview.addView(padding1, lllp);
		
		buildVoiceView(cntview);
	}
	
	private void buildImgSetView(LinearLayout cntview) {
		LinearLayout imgsetview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		cntview.addView(imgsetview,lllp);
		imgsetview.setOrientation(LinearLayout.VERTICAL);
		imgsetview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255), 10));
		imgsetview.setPadding(10, 0, 10, 0);
		
		// Quality is stored as a string: "3" high, "2" mid, "1" low.
		String imgquality = ConfigData.getInstance().getConfig("update_image_quality");
		// On first use the missing key is written back as "3", so high quality becomes both the
		// shown and the stored default.
		if(imgquality == null) {
			imgquality = "3";
			ConfigData.getInstance().setConfig("update_image_quality", "3");
		}
		
		LinearLayout imgsethigh = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		imgsetview.addView(imgsethigh,lllp1);
		// The whole row is the click target, not just the label or the check mark.
		imgsethigh.setOnClickListener(new SettingClick(1));
		
		TextView tvhigh = new TextView(activity);
		// Weight 1 lets the label take all spare width, pushing the check mark to the right end of
		// the row.
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		imgsethigh.addView(tvhigh,lllp2);
		tvhigh.setText("高");
		tvhigh.setPadding(5, 5, 5, 5);
		tvhigh.setTextColor(Color.argb(255, 0, 0, 0));
		
		ivhigh = new ImageView(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgsethigh.addView(ivhigh, lllp3);
		ivhigh.setImageResource(R.drawable.option_check);
		// Each row compares against its own code; a stored value other than 1, 2 or 3 leaves all
		// three marks hidden until a row is tapped.
		if(imgquality.equals("3")) {
			ivhigh.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so row heights stay equal whether
			// or not a row is selected.
			ivhigh.setVisibility(View.INVISIBLE);
		}
		
		View line = new View(activity);
		// One-pixel separator lines between rows, drawn with a light grey background.
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
		imgsetview.addView(line,lllp4);
		line.setBackgroundColor(Color.argb(230, 180, 180, 180));
		
		LinearLayout imgsetmid = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		imgsetview.addView(imgsetmid,lllp5);
		imgsetmid.setOnClickListener(new SettingClick(2));
		
		TextView tvmid = new TextView(activity);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		imgsetmid.addView(tvmid,lllp6);
		tvmid.setText("中");
		tvmid.setTextColor(Color.argb(255, 0, 0, 0));
		tvmid.setPadding(5, 5, 5, 5);
		
		ivmid = new ImageView(activity);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgsetmid.addView(ivmid, lllp7);
		ivmid.setImageResource(R.drawable.option_check);
		if(imgquality.equals("2")) {
			ivmid.setVisibility(View.VISIBLE);
		} else {
			ivmid.setVisibility(View.INVISIBLE);
		}
		
		View line1 = new View(activity);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
		imgsetview.addView(line1,lllp8);
		line1.setBackgroundColor(Color.argb(230, 180, 180, 180));
		
		LinearLayout imgsetlow = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		imgsetview.addView(imgsetlow,lllp9);
		imgsetlow.setOnClickListener(new SettingClick(3));
		
		TextView tvlow = new TextView(activity);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		imgsetlow.addView(tvlow,lllp10);
		tvlow.setText("低");
		tvlow.setTextColor(Color.argb(255, 0, 0, 0));
		tvlow.setPadding(5, 5, 5, 5);
		
		ivlow = new ImageView(activity);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgsetlow.addView(ivlow, lllp11);
		ivlow.setImageResource(R.drawable.option_check);
		if(imgquality.equals("1")) {
			ivlow.setVisibility(View.VISIBLE);
		} else {
			ivlow.setVisibility(View.INVISIBLE);
		}
	}
	
	private void buildOptView(LinearLayout cntview) {
		LinearLayout optview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		cntview.addView(optview,lllp);
		optview.setOrientation(LinearLayout.VERTICAL);
		optview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255), 10));
		
		TextView tvclearimg = new TextView(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		optview.addView(tvclearimg,lllp1);
		tvclearimg.setText("清空图片缓存");
		tvclearimg.setTextColor(Color.argb(255, 0, 0, 0));
		tvclearimg.setPadding(5, 5, 5, 5);
		// Type 4 starts the background cache clear described in SettingClick.
		tvclearimg.setOnClickListener(new SettingClick(4));
		
		View line = new View(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
		optview.addView(line,lllp2);
		line.setBackgroundColor(Color.argb(230, 180, 180, 180));
		
		TextView tvclearsearch = new TextView(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		optview.addView(tvclearsearch,lllp3);
		tvclearsearch.setText("清空搜索历史");
		tvclearsearch.setTextColor(Color.argb(255, 0, 0, 0));
		tvclearsearch.setPadding(5, 5, 5, 5);
		// Type 5 row.
		tvclearsearch.setOnClickListener(new SettingClick(5));
	}
	
	private void buildVoiceView(LinearLayout cntview) {
		LinearLayout voiceview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		cntview.addView(voiceview,lllp);
		voiceview.setOrientation(LinearLayout.VERTICAL);
		voiceview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255), 10));
		
		LinearLayout bgvoiceview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceview.addView(bgvoiceview,lllp1);
		
		TextView tvvoice = new TextView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		bgvoiceview.addView(tvvoice,lllp2);
		tvvoice.setText("提示声音");
		tvvoice.setTextColor(Color.argb(255, 0, 0, 0));
		tvvoice.setPadding(5, 5, 5, 5);
		
		rbvoice = new RadioButton(activity);
		// Fixed 40 height for the radio button so the sound row does not grow to the button's
		// natural size.
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,40);
		bgvoiceview.addView(rbvoice,lllp3);
		rbvoice.setChecked(voicechecked);
		// A plain click listener does the toggling, with voicechecked as the value applied to the
		// button.
		rbvoice.setOnClickListener(new SettingClick(7));
		
		View line = new View(activity);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
		voiceview.addView(line,lllp4);
		line.setBackgroundColor(Color.argb(230, 180, 180, 180));
		
		LinearLayout msgview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		voiceview.addView(msgview,lllp5);
		// Type 8 opens the check-interval dialog; the whole row is clickable.
		msgview.setOnClickListener(new SettingClick(8));
		msgview.setPadding(0, 5, 10, 5);
		msgview.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView tvmsg = new TextView(activity);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		msgview.addView(tvmsg,lllp6);
		tvmsg.setText("消息通知");
		tvmsg.setTextColor(Color.argb(255, 0, 0, 0));
		tvmsg.setPadding(5, 5, 5, 5);
		
		ImageView ivmsg = new ImageView(activity);
		// Small 10 by 15 triangle marks this row as one that opens further choices.
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(10,15);
		msgview.addView(ivmsg,lllp7);
		ivmsg.setImageDrawable(new TriangleTipDrawable(Color.argb(255, 88, 169, 198)));
	}
	
	@Override
	public void OnReturnClicked() {
		// While a task is still running, the return key only cancels it and stays on this screen;
		// a second press then navigates away.
		if(!this.opm.isAllTasksFinished()) {
			this.opm.cancelAllTasks();
		} else {
			// Without a previous view there is nothing to return to inside the frame, so the
			// activity itself is closed.
			if(previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = ((FrameContainer)activity);
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	/**
	 * Called by whoever shows this view, to set where leaving should return.
	 */
	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}
	
	
	/**
	 * Unlike OnReturnClicked, the on-screen back button cancels running tasks and navigates away
	 * in the same tap.
	 */
	private class BackClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			if(previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = ((FrameContainer)activity);
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	
	/**
	 * Listener for one interval option in the dialog, holding the interval in minutes.
	 */
	private class CheckInterval implements OnClickListener {

		private int value;
		
		public CheckInterval(int value) {
			this.value = value;
		}
		@Override
		public void onClick(View v) {
			// Minutes become milliseconds for GlobalData, e.g. 3 gives 3*60*1000 = 180000, while
			// the config keeps the plain minute count "3" that the dialog compares against.
			GlobalData.getInstance().setCheckInterval(value*60*1000);
			ConfigData.getInstance().setConfig("message_check_interval", Integer.toString(value));
		}
	}
	
	
	// type: 1-3 image quality high/mid/low, 4 clear image cache, 5 clear search history,
	// 6 brief blog view, 7 notification sound, 8 message check interval dialog
	private class SettingClick implements OnClickListener {

		/**
		 * One of the codes listed above; each code gets its own if block, so a tap runs the block
		 * for that code.
		 */
		private int type;
		
		public SettingClick(int type) {
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			// Types 1 to 3 show one mark, hide the other two and store the matching quality code,
			// so screen and config stay in step.
			if(type == 1) {
				ivhigh.setVisibility(View.VISIBLE);
				ivmid.setVisibility(View.INVISIBLE);
				ivlow.setVisibility(View.INVISIBLE);
				ConfigData.getInstance().setConfig("update_image_quality", "3");
			}
			if(type == 2) {
				ivhigh.setVisibility(View.INVISIBLE);
				ivmid.setVisibility(View.VISIBLE);
				ivlow.setVisibility(View.INVISIBLE);
				ConfigData.getInstance().setConfig("update_image_quality", "2");
			}
			if(type == 3) {
				ivhigh.setVisibility(View.INVISIBLE);
				ivmid.setVisibility(View.INVISIBLE);
				ivlow.setVisibility(View.VISIBLE);
				ConfigData.getInstance().setConfig("update_image_quality", "1");
			}
			
			
			if(type == 4) {
				// Any earlier clear task is cancelled first, so this new task is the one still
				// running in opm.
				if(!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				
				ManagedTask task = new ManagedTask(activity,opm);
				ClearCacheProcessor processor = new ClearCacheProcessor();
				
				// This view is the progress container, and the processor receives the background
				// and finish callbacks.
				task.setProgressContainer(SettingView.this);
				task.setTaskListener(processor);
				// Registering the task with opm under the name "ClearCacheTask" is the step after
				// which the task is managed and can be cancelled.
				opm.addOperationTask("ClearCacheTask", task);
			}
			
			if(type == 5) {
				Toast.makeText(activity, "搜索历史已清空", Toast.LENGTH_SHORT).show();
			}
			
			if(type == 6) {
				if(blogchecked) {
					blogchecked = false;
					rbblog.setChecked(false);
					ConfigData.getInstance().setConfig("brief_blog_view", "false");
					GlobalData.getInstance().setBriefblog(false);
				} else {
					blogchecked = true;
					rbblog.setChecked(true);
					ConfigData.getInstance().setConfig("brief_blog_view", "true");
					GlobalData.getInstance().setBriefblog(true);
				}
			}
			
			// Flips voicechecked and sets rbvoice to match, so the field and the button always
			// agree.
			if(type == 7) {
				if(voicechecked) {
					voicechecked = false;
					rbvoice.setChecked(false);
				} else {
					voicechecked = true;
					rbvoice.setChecked(true);
				}
			}
			if(type == 8) {
				// A new dialog is built only when none exists or the last one is no longer
				// visible, so repeated taps do not stack dialogs.
				if(dialog == null || !dialog.isVisuable()) {
					dialog = new Dialog(activity,SettingView.this);
					
					String intval = ConfigData.getInstance().getConfig("message_check_interval");
					// Like image quality, a missing interval is stored as "3", so three minutes is
					// the default selection.
					if(intval == null) {
						ConfigData.getInstance().setConfig("message_check_interval", "3");
						intval = "3";
					}
					// Each option is pre-checked only when the stored string equals its minute
					// count; a value other than 1, 3 or 5 leaves none checked.
					if(intval.equals("1")) {
						dialog.addRadioButton("每分钟检查一次", new CheckInterval(1), true);
					} else {
						dialog.addRadioButton("每分钟检查一次", new CheckInterval(1), false);
					}
					if(intval.equals("3")) {
						dialog.addRadioButton("每三分钟检查一次", new CheckInterval(3), true);
					} else {
						dialog.addRadioButton("每三分钟检查一次", new CheckInterval(3), false);
					}
					if(intval.equals("5")) {
						dialog.addRadioButton("每五分钟检查一次", new CheckInterval(5), true);
					} else {
						dialog.addRadioButton("每五分钟检查一次", new CheckInterval(5), false);
					}
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Task callbacks for clearing the cache; the cancel flag lets a cancel that arrives before the
	 * work or before completion stop both clearing and the toast.
	 */
	private class ClearCacheProcessor implements TaskListener {

		/**
		 * Set by onCanceled and never reset, so one processor does at most one clear.
		 */
		private boolean isCanceled;
		
		@Override
		public void doInBackground() {
			// Checked before touching files, so a task cancelled before it runs leaves the cache
			// directory untouched.
			if(!isCanceled) {
				File cacheDir = activity.getCacheDir();
				// Util.clearDir is given the app's own cache directory from getCacheDir.
				Util.clearDir(cacheDir);
			}
		}

		@Override
		public void onPostExecute() {
			// No confirmation toast is shown if cancellation came in while the clear was running.
			if(!isCanceled) {
				Toast.makeText(activity, "缓存已清空", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCanceled() {
			// The flag is only read by the two callbacks above; work already inside clearDir is
			// not stopped by it.
			isCanceled = true;
		}
		
	}
}
