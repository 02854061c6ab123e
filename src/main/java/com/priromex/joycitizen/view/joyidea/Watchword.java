/*
 * Shows a screen with a paged list of slogans fetched from a SOAP service. Above the list sit a
 * title, a banner and a section heading, and below it a bottom bar switches to sibling screens.
 * onShow, RefreshClick and MoreClick each queue a ManagedTask in the shared TaskManager under
 * their own key. Each task's CommandProcessor sends the request in doInBackground and parses the
 * reply into IdeaInfo objects, then hands them to setLoadedView in onPostExecute, which swaps in a
 * new list. PageCurrent, isLoaded and mList are shared by all loads, and previousView holds the
 * screen that return navigation goes back to.
 */
package com.priromex.joycitizen.view.joyidea;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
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
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.DynamicsListView;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.data.IdeaInfo;

/**
 * As an AsyncLoadView its loading starts in onShow rather than in the constructor; as a Returnable
 * it records and returns to the screen it was opened from.
 */
public class Watchword extends XYLayout implements Returnable,AsyncLoadView {
	private AppInstance appInstance;
	private int scx;
	private int scy;
	private LinearLayout pageContainer;
	private TextView title;
	private TextView sectitle;
	private XYLayout listContainer;
	private DynamicsListView mList;
	/**
	 * Loads are keyed "login", "refresh" and "more". A new task under a key is added only when no
	 * task holds that key or the held one is cancelled or finished.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Sent as the pageSize parameter on every request.
	 */
	private int PageSize = 10;
	/**
	 * One-based number of the page currently shown. onShow resets it to 1, and onPostExecute sets
	 * it to the loaded page only when that page has rows.
	 */
	private int PageCurrent = 1;
	/**
	 * Becomes true only once a list is attached. onShow skips loading while it is true, and
	 * setLoadedView uses it to decide whether an old list must be removed first.
	 */
	private boolean isLoaded = false;
	/**
	 * Overwritten by each buildLinklistView call, so afterwards it refers only to the last row
	 * built.
	 */
	private LinearLayout listItem;
	/**
	 * Set by setPreviousView and passed on to the sibling screens opened from the bottom bar.
	 */
	private View previousView;

	/**
	 * The build calls must keep this order because the vertical pageContainer stacks children in
	 * the order they are added: title (50 px), banner (90 px), section title, list area, bottom
	 * bar (55 px).
	 */
	public Watchword(final AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		this.scx = appInstance.getClientWidth();
		this.scy = appInstance.getClientHeight();
		this.pageContainer = new LinearLayout(this.appInstance);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0);
		this.addView(pageContainer, lp);
		pageContainer.setOrientation(LinearLayout.VERTICAL);
		this.buildTopView();
		this.buildIntroView();
		this.buildsecTitleView();
		this.buildView();
		this.buildBottomBar();
	}
	@Override
	public void onShow() {
		// A screen that already shows a list keeps it when shown again; it is reloaded only
		// through the refresh or more rows.
		if(isLoaded==false){
			ManagedTask oldtask = opm.getTask("login");
			// Prevents a second first-load from starting while one under the same key is still
			// running.
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
				// Must come before new CommandProcessor(), because the processor copies
				// PageCurrent into its page field when it is constructed.
				PageCurrent=1;
				ManagedTask task = new ManagedTask(this.appInstance,opm);
				task.setProgressContainer(this.listContainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("login",task);
			}
		}
	}
	private void buildTopView() {
		TextView topview = new TextView(this.appInstance);
		topview.setText("悦分享");
		topview.setTextSize(24);
		topview.setTextColor(Color.argb(255, 0, 0, 0));
		topview.setGravity(Gravity.CENTER);
		topview.setBackgroundResource(R.drawable.idea_titlebg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		this.pageContainer.addView(topview, lp);
	}
	private void buildIntroView() {
		XYLayout introView = new XYLayout(appInstance);
		introView.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_intro));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 90);
		this.pageContainer.addView(introView, lp);
	}
	private void buildsecTitleView() {
		this.sectitle = new TextView(this.appInstance);
		this.sectitle.setText("最新标语");
		this.sectitle.setTextSize(15);
		this.sectitle.setGravity(Gravity.LEFT);
		this.sectitle.setPadding(10, 5, 0, 5);
		this.sectitle.setTextColor(Color.argb(255, 255, 255, 255));
		this.sectitle.setGravity(Gravity.CENTER_VERTICAL);
		this.sectitle.setBackgroundResource(R.drawable.idea_sectitlebg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.pageContainer.addView(sectitle, lp);
	}
	private void buildView() {
		this.listContainer = new XYLayout(appInstance);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		this.pageContainer.addView(listContainer, lp);
		listContainer.setBackgroundColor(Color.argb(255, 210, 240, 240));
	}
	/**
	 * Builds one row: a top line with the time part of createtime and the title, the description
	 * in large pink text, then the date, the publisher, and a strip holding a comment button and
	 * the agree and disagree counts.
	 */
	private LinearLayout buildLinklistView(IdeaInfo idea){
		listItem = new LinearLayout(this.appInstance);
		listItem.setVisibility(View.VISIBLE);
		listItem.setBackgroundDrawable(this.appInstance.getResources()
				.getDrawable(R.drawable.idea_main_bg));
		listItem.setOrientation(LinearLayout.VERTICAL);
		LinearLayout generalintro = new LinearLayout(this.appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		generalintro.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(generalintro, lllp);
		TextView timeDistance = new TextView(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		generalintro.addView(timeDistance, lllp1);
		timeDistance.setText("");
		// For a value shaped like "date T time", this line shows the text after the first T, and
		// the date line further down shows "时间：" plus the text before it. A null value, or one
		// without a T, leaves both labels empty.
		if (idea.getCreatetime() != null) {
			// Upper-casing lets a lowercase "t" separator match the "T" search as well.
			String timestr = idea.getCreatetime().toUpperCase();
			if (timestr.indexOf("T") >= 0) {
				timeDistance
						.setText(timestr.substring(timestr.indexOf("T") + 1));
			}
		}
		timeDistance.setPadding(5, 5, 5, 5);
		timeDistance.setTextColor(Color.argb(255, 0, 0, 0));
		TextView introduction = new TextView(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		generalintro.addView(introduction, lllp2);
		introduction.setText(idea.getTitle());
		introduction.setPadding(5, 5, 5, 5);
		introduction.setTextColor(Color.argb(255, 0, 0, 0));
		TextView biaoyu = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		listItem.addView(biaoyu, lllp3);
		// The description is rendered as HTML markup; if Html.fromHtml throws, the raw string is
		// shown instead.
		try{
		biaoyu.setText(Html.fromHtml(idea.getDescription()));
		}catch(Exception e){
			biaoyu.setText(idea.getDescription());
		}
		biaoyu.setTextSize(17);
		biaoyu.setPadding(5, 5, 35, 5);
		biaoyu.setTextColor(Color.argb(255, 235, 47, 121));
		LinearLayout textintro = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textintro.setOrientation(LinearLayout.VERTICAL);
		listItem.addView(textintro, lllp4);
		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 10);
		textintro.addView(padding, lllp5);
		TextView tvTime = new TextView(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		textintro.addView(tvTime, lllp6);
		tvTime.setText("");
		if (idea.getCreatetime() != null) {
			String timestr = idea.getCreatetime().toUpperCase();
			if (timestr.indexOf("T") >= 0) {
				tvTime.setText("时间："
						+ timestr.substring(0, timestr.indexOf("T")));				
			}
		}
		tvTime.setPadding(15, 5, 5, 5);
		tvTime.setTextColor(Color.argb(255, 0, 0, 0));
		TextView tvPublisher = new TextView(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		textintro.addView(tvPublisher, lllp7);
		tvPublisher.setText("发布人："+idea.getDisplayname());
		tvPublisher.setPadding(15, 5, 5, 5);
		tvPublisher.setTextColor(Color.argb(255, 0, 0, 0));
		LinearLayout brts = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		brts.setOrientation(LinearLayout.HORIZONTAL);
		textintro.addView(brts, lllp8);
		brts.setPadding(15, 0, 0, 0);
		TextView pinglunbt = new TextView(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		brts.addView(pinglunbt, lllp9);
		pinglunbt.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_brt_bg_1));
		pinglunbt.setText("评  论");
		pinglunbt.setVisibility(View.VISIBLE);
		pinglunbt.setPadding(18, 0, 0, 0);
		// Each row gets its own listener holding that row's IdeaInfo, so the comment screen opens
		// for the slogan that was tapped.
		pinglunbt.setOnClickListener(new pinglunClick(idea));
		View padding1 = new View(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(10,
				LayoutParams.FILL_PARENT);
		brts.addView(padding1, lllp10);
		LinearLayout leftbrn = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftbrn.setOrientation(LinearLayout.HORIZONTAL);
		brts.addView(leftbrn, lllp11);
		leftbrn.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_brt_bg_1));
		TextView agreebtL = new TextView(appInstance);
		LinearLayout.LayoutParams lllp12 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftbrn.addView(agreebtL, lllp12);
		agreebtL.setText("顶：");
		agreebtL.setVisibility(View.VISIBLE);
		agreebtL.setPadding(15, 0, 0, 0);
		agreebtL.setTextColor(Color.argb(255, 211, 0, 65));
		TextView agreebt = new TextView(appInstance);
		LinearLayout.LayoutParams lllp13 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftbrn.addView(agreebt, lllp13);
		// Agree and disagree counts are shown as plain integers and are not clickable in this row.
		agreebt.setText(Integer.toString(idea.getCount_ding()));
		agreebt.setVisibility(View.VISIBLE);
		agreebt.setPadding(10, 0, 0, 0);
		agreebt.setTextColor(Color.argb(255, 0, 0, 0));
		View padding2 = new View(appInstance);
		LinearLayout.LayoutParams lllp14 = new LinearLayout.LayoutParams(10,
				LayoutParams.FILL_PARENT);
		brts.addView(padding2, lllp14);
		LinearLayout rightbrn = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp15 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightbrn.setOrientation(LinearLayout.HORIZONTAL);
		brts.addView(rightbrn, lllp15);
		rightbrn.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.idea_brt_bg_1));
		TextView disapprovebtL = new TextView(appInstance);
		LinearLayout.LayoutParams lllp16 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightbrn.addView(disapprovebtL, lllp16);
		disapprovebtL.setText("踩：");
		disapprovebtL.setVisibility(View.VISIBLE);
		disapprovebtL.setPadding(15, 0, 0, 0);
		disapprovebtL.setTextColor(Color.argb(255, 0, 150, 0));
		TextView disapprovebt = new TextView(appInstance);
		LinearLayout.LayoutParams lllp17 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightbrn.addView(disapprovebt, lllp17);
		disapprovebt.setText(Integer.toString(idea.getCount_cai()));
		disapprovebt.setVisibility(View.VISIBLE);
		disapprovebt.setPadding(10, 0, 0, 0);
		disapprovebt.setTextColor(Color.argb(255, 0, 0, 0));
		View padding3 = new View(appInstance);
		LinearLayout.LayoutParams lllp18 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 10);
		listItem.addView(padding3, lllp18);
		return listItem;		
	}
	private void buildBottomBar() {
		BottomBar bottomBar = new BottomBar(this.appInstance, 20, 35);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		// Only the "标语" entry, the one for this screen, passes true in the sixth argument; each
		// entry's listener is matched by its label in BottomItemClick.
		bottomBar.addItem("点子", R.drawable.idea_dianzi,
				R.drawable.idea_dianzi_highlight, textcolor, htextcolor, false,new BottomItemClick("点子"));
		bottomBar.addItem("标语", R.drawable.idea_biaoyu,
				R.drawable.idea_biaoyu_highlight, textcolor, htextcolor, true,new BottomItemClick("标语"));
		bottomBar.addItem("作品", R.drawable.idea_zuopin,
				R.drawable.idea_zuopin_highlight, textcolor, htextcolor, false,new BottomItemClick("作品"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 55);
		this.pageContainer.addView(bottomBar, lp);
	}
	/**
	 * Replaces rather than appends, so the list shows only the latest loaded page. Adapter order
	 * is the refresh row, one row per idea, then the more row; ten ideas give twelve entries. A
	 * null or empty array returns without changes, so the current list stays visible.
	 */
	private void setLoadedView(final IdeaInfo[] ideas) {
		if (ideas != null && ideas.length > 0) {
			// On the first load there is no list to remove, so removal depends on isLoaded as well
			// as on mList.
			if (mList != null && isLoaded == true) {
				listContainer.removeView(mList);
				isLoaded = false;
			}
			mList = new DynamicsListView(appInstance, null);
			mList.setClickable(false);
			mList.setLongClickable(false);
			mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
			mList.setVerticalScrollBarEnabled(false);
			ListItemAdapter adapter = new ListItemAdapter(appInstance);
			TextView tvRefresh = new TextView(appInstance);
			tvRefresh.setText("刷新");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			tvRefresh.setClickable(false);
			tvRefresh.setFocusable(false);
			tvRefresh.setFocusableInTouchMode(false);
			// The refresh row is passed to the adapter together with its click listener; idea rows
			// are added without a listener.
			adapter.addView(tvRefresh,new RefreshClick());
			for (int i = 0; i < ideas.length; i++) {
				LinearLayout item = this.buildLinklistView(ideas[i]);
				adapter.addView(item);
			}
			TextView tvMore = new TextView(appInstance);
			tvMore.setText("更多");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setGravity(Gravity.CENTER);
			tvMore.setPadding(0, 5, 0, 5);
			tvMore.setClickable(false);
			tvMore.setFocusable(false);
			tvMore.setFocusableInTouchMode(false);
			adapter.addView(tvMore,new MoreClick());
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new ListViewItemClickListener());
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 0, 0);
			listContainer.addView(mList, lp);
			// Set only after the new list is attached, which stops onShow from starting another
			// first-load.
			isLoaded = true;
			mList.requestFocus();
		}
	}
	/**
	 * One instance per task. Its fields carry the request, the response and the parsed ideas from
	 * the background step to the post-execute step.
	 */
	private class CommandProcessor implements TaskListener{
		private SoapRequest request;
		private Response resp;
		private boolean isCanceled;		
		private IdeaInfo[] ideas;
		/**
		 * Field initializer: copies PageCurrent when the processor is created. MoreClick
		 * overwrites it with the next page number before the task is added.
		 */
		private int page = PageCurrent;
		@Override
		public void doInBackground() {
			// The page is the one captured when the task was created; PageCurrent moves to it
			// only once it is shown.
			if(isCanceled==false){
				Command command = new Command();
				// The endpoint is the shared URL base plus "JoyIdeas.asmx", called with action
				// GetSlogan_Info and the two paging parameters.
				command.setCommandUrl(Util.getUrlBase() + "JoyIdeas.asmx");
				command.setAction("GetSlogan_Info");
				command.addParameter("pageSize", PageSize);
				command.addParameter("PageCurrent", page);
				request = new SoapRequest();
				resp = request.sendCommand(command);
				if (resp.isSuccess()) {
					// Only the first element of GetSlogan_InfoResult is read; its Jc_Ideas
					// children become the rows.
					DomHelper[] sloganResults = resp.getDomHelper().getStructValue(
							"GetSlogan_InfoResult");
					DomHelper[] Jc_Ideas = null;
					if (sloganResults != null) {
						Jc_Ideas = sloganResults[0].getStructValue("Jc_Ideas");
					}
					// A reply without Jc_Ideas gives an empty array rather than null, so
					// onPostExecute shows the "暂无数据" toast for it.
					if (Jc_Ideas == null) {
						ideas = new IdeaInfo[0];
					} else {
						ideas = new IdeaInfo[Jc_Ideas.length];
						// Each DomHelper node is parsed into its own IdeaInfo, keeping the order
						// of the reply.
						for (int count = 0; count < Jc_Ideas.length; count++) {
							ideas[count] = new IdeaInfo();
							ideas[count].parse(Jc_Ideas[count]);
						}
					}
				}
			}
		}
		@Override
		public void onPostExecute() {
			// Once onCanceled has run, the result is dropped and the UI is left untouched.
			if(isCanceled==false){
				// An unsuccessful response changes nothing on screen and shows no toast.
				if(resp!=null&&resp.isSuccess()){
					if (ideas != null) {
						if(ideas.length>0){
							// The page counter advances before the list is rebuilt, so a later
							// "more" asks for the page after this one.
							PageCurrent = page;
							setLoadedView(ideas);
						}else{
							Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(appInstance, "获取数据失败", Toast.LENGTH_LONG).show();
					}					
				}
			
			}
		}
		@Override
		public void onCanceled() {
			// The flag is checked at both stages. A request already created is also cancelled,
			// which covers a cancel arriving while sendCommand is running.
			isCanceled=true;
			if(request!=null){
				request.cancel();
			}
		}		
	}
	private class RefreshClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Any running load is cancelled first, including a "more" load, so that only one load
			// is ever active. PageCurrent is not reset, so refresh reloads the current page. After
			// two "more" pages are shown it reloads page 3.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("refresh");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
				ManagedTask task = new ManagedTask(appInstance,opm);
				task.setProgressContainer(listContainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("refresh",task);
			}
		}
	}
	private class MoreClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// As in RefreshClick, every running load is cancelled first, so a pending first-load
			// or refresh cannot overwrite the page requested here.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("more");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
				// The next page is requested, and the page counter advances only once that page
				// is shown, so a cancelled or empty load leaves it on the page shown.
				ManagedTask task = new ManagedTask(appInstance,opm);
				task.setProgressContainer(listContainer);
				CommandProcessor processor = new CommandProcessor();
				processor.page = PageCurrent + 1;
				task.setTaskListener(processor);
				opm.addOperationTask("more",task);
			}
		}
	}
	//底部条目点击监听器
	private class BottomItemClick implements OnBottomBarItemClickListener{
		private String item;
		public BottomItemClick(String item){
			this.item=item;
		}
		@Override
		public void onClick(View v) {
			if(item.equals("作品")){
				// Running loads are cancelled before leaving, so their results are not applied
				// after another screen is shown.
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				Productions productions=new Productions(appInstance);
				// The sibling gets this screen's own previous view, not this screen, so returning
				// from it skips past this one.
				productions.setPreviousView(previousView);
				appInstance.getMainFrame().showViewFromUI(productions);
			}
			// This screen's own entry, so tapping it does nothing.
			if(item.equals("标语")){
			}
			if(item.equals("点子")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				IdeaShareView idea=new IdeaShareView(appInstance);
				idea.setPreviousView(previousView);
				appInstance.getMainFrame().showViewFromUI(idea);
			}
		}		
	}
	//评论
	private class pinglunClick implements OnClickListener{
		private IdeaInfo idea;
		public pinglunClick(IdeaInfo idea){
			this.idea=idea;
		}
		@Override
		public void onClick(View v) {
			PinglunWatchword pinglunWatchword=new PinglunWatchword(appInstance,idea);
			// Passing Watchword.this means returning comes back to this instance, and because
			// isLoaded stays true a later onShow does not reload the list.
			pinglunWatchword.setPreviousView(Watchword.this);
			appInstance.getMainFrame().showViewFromUI(pinglunWatchword);
		}
		
	}
	/**从该view跳转到应用的其它页面时，利用此方法记录前一页面
	 * @param view 前一页面
	 */
	@Override
	public void setPreviousView(View view) {
		previousView=view;
	}  
	/**
	 * 返回至从该view跳转到本view的前一View。即setPreviousView方法中的参数视图。
	 */
	@Override
	public void OnReturnClicked() {
		// Without a recorded previous view there is no screen to go back to, so the whole activity
		// is finished.
		if(previousView==null){
			appInstance.finish();
		}else{
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}
}
