/*
 * Builds the idea-sharing screen as a vertical stack: title bar, intro image, section title, a
 * list area that fills the remaining height, and a bottom bar. Pages of ideas are fetched from a
 * SOAP service by CommandProcessor tasks queued on the shared TaskManager, and each successful,
 * non-empty page replaces the list through setLoadedView. onShow queues the first load, while the
 * refresh and more rows of the list queue later loads. PageCurrent, isLoaded and mList are the
 * state these paths share. The bottom bar and comment buttons open other views, passing on the
 * view that Back should return to.
 */
package com.priromex.joycitizen.view.joyidea;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.data.IdeaInfo;

//悦分享主界面
public class IdeaShareView extends XYLayout implements Returnable,AsyncLoadView
{
	private AppInstance appInstance;
	
	private int scx;
	private int scy;
	
	private TextView title;
	private TextView sectitle;
	private ListView mList;
	/**
	 * Holds the background tasks under the keys "login", "refresh" and "more"; a key is reused
	 * only when its previous task is absent, cancelled or finished, and every navigation or reload
	 * first cancels whatever is still running.
	 */
	private TaskManager opm = new TaskManager();
	private XYLayout listContainer;
	/**
	 * Sent as the pageSize parameter of every request.
	 */
	private int PageSize=10;//每页的条数
	/**
	 * One-based number of the page currently shown; reset to 1 by onShow and otherwise changed
	 * only when a non-empty page arrives in onPostExecute.
	 */
	private int PageCurrent=1;//要显示的页面
	
	/**
	 * Reassigned by every buildLinklistView call, so it only ever refers to the last row built.
	 */
	private LinearLayout listItem;

	//返回时的View
	private View previousView;
	
	/**
	 * True while a ListView is attached to listContainer; it stops onShow from reloading when this
	 * view is shown again after returning from another screen.
	 */
	private boolean isLoaded=false;
	
	private LinearLayout pageContainer;

	/**
	 * Each build method appends to pageContainer, so their call order is the top-to-bottom order
	 * on screen; buildView must run before onShow, because load tasks use listContainer as their
	 * progress container.
	 */
	public IdeaShareView(AppInstance appInstance)
	{
		super(appInstance);
		this.appInstance = appInstance;

		scx = appInstance.getClientWidth();
		scy = appInstance.getClientHeight();
		//创建根容器
		pageContainer=new LinearLayout(appInstance);
		LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
		this.addView(pageContainer,lp);
		//垂直渲染
		pageContainer.setOrientation(LinearLayout.VERTICAL);
		
		// 设置标题栏元素
		buildTopView();	
		// 设置介绍
		buildIntroView();
		// 设置次标题栏元素
		buildsecTitleView();
		// 设置主页面
		buildView();
		// 设置任务栏元素
		buildBottomBar();
	}

	@Override
	public void onShow()
	{
		// Loading happens only on the first show or after a list failed to appear; a "login" task
		// still in progress is not duplicated.
		if(!isLoaded)
		{
		ManagedTask oldtask=opm.getTask("login");
		if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
		{
			// Must precede new CommandProcessor(), because the processor copies PageCurrent into
			// its page field when it is constructed.
			PageCurrent = 1;
			ManagedTask task=new ManagedTask(appInstance,opm);
			task.setProgressContainer(listContainer);
			task.setTaskListener(new CommandProcessor());
			opm.addOperationTask("login", task);
		}
		}
	}
	
	private void buildTopView()
	{
		// 标题栏元素
		TextView topview=new TextView(appInstance);
		topview.setText("悦分享");
		topview.setTextSize(24);
		topview.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
		topview.setGravity(Gravity.CENTER);
		topview.setBackgroundResource(R.drawable.idea_titlebg);
		// The title bar has a fixed height of 50, so only the list area stretches.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,50);
		//组装标题栏
		pageContainer.addView(topview,lp);
	}
	
	private void buildIntroView()
	{
		XYLayout introView=new XYLayout(appInstance);
		introView.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_intro));
		// The intro is a background drawable only, with a fixed height of 90.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,90);
		pageContainer.addView(introView,lp);
	}
	
	private void buildsecTitleView()
	{
		sectitle=new TextView(appInstance);
		sectitle.setText("最新点子");
		sectitle.setTextSize(15);
		sectitle.setGravity(Gravity.LEFT);
		sectitle.setPadding(10, 5, 0, 5);
		sectitle.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		sectitle.setGravity(Gravity.CENTER_VERTICAL);
		sectitle.setBackgroundResource(R.drawable.idea_sectitlebg);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		pageContainer.addView(sectitle,lp);
	}
	
	private void buildView()
	{
		listContainer=new XYLayout(appInstance);
		// Weight 1.0 gives this container all the height left over by the fixed-height bars above
		// and below it.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1.0f);
		pageContainer.addView(listContainer,lp);
		listContainer.setBackgroundColor(Color.argb(0xff, 0xd2, 0xf0, 0xf0));
	}
	
	//画每条点子信息
	private LinearLayout buildLinklistView(IdeaInfo idea)
	{
		//主元素
		listItem=new LinearLayout(appInstance);
		// Builds one list row: a header with the time part and the title, the description, then a
		// footer with the date part, the publisher and the comment, up and down controls.
		listItem.setVisibility(View.VISIBLE);
		listItem.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_main_bg));
		listItem.setOrientation(LinearLayout.VERTICAL);
		//每条数据的顶部
		LinearLayout generalintro=new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		generalintro.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(generalintro,lllp);
		//发布时间中"T"之后的部分
		TextView timeDistance=new TextView(appInstance);
		LinearLayout.LayoutParams lllp1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		generalintro.addView(timeDistance,lllp1);
		timeDistance.setText("");
		// The create time is split at its first "T" after upper-casing, so a lowercase separator
		// also matches; for "abcTdef" the header shows "DEF" and the footer shows "时间：ABC".
		// Without a "T", both texts stay empty.
		if(idea.getCreatetime()!=null){
			String timestr=idea.getCreatetime().toUpperCase();
			if(timestr.indexOf("T")>=0)
				timeDistance.setText(timestr.substring(timestr.indexOf("T")+1));
		}
		timeDistance.setPadding(5, 5, 5, 5);
		timeDistance.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
		//标题
		TextView introduction=new TextView(appInstance);
		LinearLayout.LayoutParams lllp2=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		generalintro.addView(introduction,lllp2);
		introduction.setText(idea.getTitle());
		introduction.setPadding(5, 5, 5, 5);
		introduction.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
		//内容简介
		TextView biaoyu=new TextView(appInstance);
		LinearLayout.LayoutParams lllp3=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		listItem.addView(biaoyu,lllp3);
		// The description is rendered as HTML markup; if that conversion throws, the raw string is
		// shown instead.
		try{
			biaoyu.setText(Html.fromHtml(idea.getDescription()));
		}
		catch(Exception ex)
		{
			biaoyu.setText(idea.getDescription());
		}
		biaoyu.setTextSize(17);
		biaoyu.setPadding(5, 5, 35, 5);
		biaoyu.setTextColor(Color.argb(0xff, 0xeb, 0x2f, 0x79));
		//数据底部信息
		LinearLayout textintro=new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp4=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		textintro.setOrientation(LinearLayout.VERTICAL);
		listItem.addView(textintro,lllp4);
		//所占用的空白区域
		View padding=new View(appInstance);
		LinearLayout.LayoutParams lllp5=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,10);
		textintro.addView(padding,lllp5);
		//发布时间
		TextView tvTime=new TextView(appInstance);
		LinearLayout.LayoutParams lllp6=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		textintro.addView(tvTime,lllp6);
		tvTime.setText("");
		if(idea.getCreatetime()!=null){
			String timestr=idea.getCreatetime().toUpperCase();
			if(timestr.indexOf("T")>=0)
				tvTime.setText("时间："+timestr.substring(0, timestr.indexOf("T")));
		}
		tvTime.setPadding(15, 5, 5, 5);
		tvTime.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
		//发布人
		TextView tvPublisher=new TextView(appInstance);
		LinearLayout.LayoutParams lllp7=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		textintro.addView(tvPublisher,lllp7);
		tvPublisher.setText("发布人："+idea.getDisplayname());
		tvPublisher.setPadding(15, 5, 5, 5);
		tvPublisher.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
		//评论、顶、踩按钮组件
		LinearLayout brts=new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp8=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		brts.setOrientation(LinearLayout.HORIZONTAL);
		textintro.addView(brts,lllp8);
		brts.setPadding(15, 0, 0, 0);
		brts.setClickable(true);
		brts.setFocusable(true);
		brts.setFocusableInTouchMode(true);
		//评论button
		TextView pinglunbt=new TextView(appInstance);
		LinearLayout.LayoutParams lllp9=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		brts.addView(pinglunbt,lllp9);
		pinglunbt.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_brt_bg_1));
		pinglunbt.setText("评  论");
		pinglunbt.setVisibility(View.VISIBLE);
		pinglunbt.setPadding(18, 0, 0, 0);
		// Each row gets its own listener holding that row's IdeaInfo, so the comment screen opens
		// for the right idea.
		pinglunbt.setOnClickListener(new pinglunClick(idea));
		//所占用的空白区域
		View padding1=new View(appInstance);
		LinearLayout.LayoutParams lllp10=new LinearLayout.LayoutParams(10,LayoutParams.FILL_PARENT);
		brts.addView(padding1,lllp10);
		//顶按钮
		LinearLayout leftbrn=new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp11=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		leftbrn.setOrientation(LinearLayout.HORIZONTAL);
		brts.addView(leftbrn,lllp11);
		leftbrn.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_brt_bg_1));
		//顶
		TextView agreebtL=new TextView(appInstance);
		LinearLayout.LayoutParams lllp12=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		leftbrn.addView(agreebtL,lllp12);
		agreebtL.setText("顶：");
		agreebtL.setVisibility(View.VISIBLE);
		agreebtL.setPadding(15, 0, 0, 0);
		agreebtL.setTextColor(Color.argb(0xff, 0xd3, 0x00, 0x41));
		//顶的数目
		TextView agreebt=new TextView(appInstance);
		LinearLayout.LayoutParams lllp13=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		leftbrn.addView(agreebt,lllp13);
		// The up and down counts are shown as plain numbers, read once when the row is built; they
		// are not refreshed unless the page is reloaded.
		agreebt.setText(Integer.toString(idea.getCount_ding()));
		agreebt.setVisibility(View.VISIBLE);
		agreebt.setPadding(10, 0, 0, 0);
		agreebt.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
		//所占用的空白区域
		View padding2=new View(appInstance);
		LinearLayout.LayoutParams lllp14=new LinearLayout.LayoutParams(10,LayoutParams.FILL_PARENT);
		brts.addView(padding2,lllp14);
		//踩按钮
		LinearLayout rightbrn=new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp15=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rightbrn.setOrientation(LinearLayout.HORIZONTAL);
		brts.addView(rightbrn,lllp15);
		rightbrn.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_brt_bg_1));
		//踩
		TextView disapprovebtL=new TextView(appInstance);
		LinearLayout.LayoutParams lllp16=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rightbrn.addView(disapprovebtL,lllp16);
		disapprovebtL.setText("踩：");
		disapprovebtL.setVisibility(View.VISIBLE);
		disapprovebtL.setPadding(15, 0, 0, 0);
		disapprovebtL.setTextColor(Color.argb(0xff, 0x00, 0x96, 0x00));
		//踩的数目
		TextView disapprovebt=new TextView(appInstance);
		LinearLayout.LayoutParams lllp17=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rightbrn.addView(disapprovebt,lllp17);
		disapprovebt.setText(Integer.toString(idea.getCount_cai()));
		disapprovebt.setVisibility(View.VISIBLE);
		disapprovebt.setPadding(10, 0, 0, 0);
		disapprovebt.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
		//所占用的空白区域
		View padding3=new View(appInstance);
		LinearLayout.LayoutParams lllp18=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,10);
		listItem.addView(padding3,lllp18);
		return listItem;
	}
	
	//任务栏元素
	private void buildBottomBar()
	{	
		BottomBar bottomBar=new BottomBar(appInstance,20,35);
		bottomBar.setStatusSwitch(false);
		
		int textcolor=Color.argb(0xff, 0xc8, 0xc8, 0xc8);
		int htextcolor=Color.argb(0xff, 0x14, 0x14, 0x14);
				
		// The "点子" item is passed true and is the one highlighted, matching this screen; its click
		// handler does nothing.
		bottomBar.addItem("点子", R.drawable.idea_dianzi, R.drawable.idea_dianzi_highlight, textcolor, htextcolor, true, new BottomItemClick("点子"));
		bottomBar.addItem("标语", R.drawable.idea_biaoyu, R.drawable.idea_biaoyu_highlight, textcolor, htextcolor, false, new BottomItemClick("标语"));
		bottomBar.addItem("作品", R.drawable.idea_zuopin, R.drawable.idea_zuopin_highlight, textcolor, htextcolor, false, new BottomItemClick("作品"));
		
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,55);
		pageContainer.addView(bottomBar,lp);
	}
	
	private void setLoadedView(IdeaInfo[] ideas)
	{
		// An empty or null page leaves any list already shown in place.
		if(ideas==null||ideas.length<=0)
		{
			return;
		}
		// The old ListView is removed before a new one is built, so a refresh or a "more" load
		// replaces the shown page rather than appending to it.
		if(mList!=null&&isLoaded){listContainer.removeView(mList);isLoaded=false;}
		mList=new ListView(appInstance);
		// Lets focusable children inside rows, such as the comment button, receive focus and
		// clicks within the list.
		mList.setItemsCanFocus(true);
		mList.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mList.setVerticalScrollBarEnabled(false);
		mList.setDividerHeight(10);
		mList.setDivider(appInstance.getResources().getDrawable(R.drawable.line));
		// 设置数据配置器
		ListItemAdapter adapter=new ListItemAdapter(appInstance);
		
		
		// 刷新
		TextView tvRefresh = new TextView(appInstance);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(0xff, 0x28, 0x0a, 0x14));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		tvRefresh.setClickable(false);
		tvRefresh.setFocusable(false);
		tvRefresh.setFocusableInTouchMode(false);
		// The refresh row is always the first adapter entry and the "more" row always the last,
		// with the idea rows between them; the click listener is handed to the adapter together
		// with the view.
		adapter.addView(tvRefresh, new RefreshClick());

		// 添加点子列表
		for (int i = 0; i < ideas.length; i++)
		{
			// item
			LinearLayout item = buildLinklistView(ideas[i]);
			adapter.addView(item);
		}
		//更多
		TextView tvMore = new TextView(appInstance);
		tvMore.setText("更多");
		tvMore.setTextColor(Color.argb(0xff, 0x28, 0x0a, 0x14));
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setPadding(0, 5, 0, 5);
		tvMore.setClickable(false);
		tvMore.setFocusable(false);
		tvMore.setFocusableInTouchMode(false);
		adapter.addView(tvMore, new MoreClick());
		
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
		listContainer.addView(mList,lp);
		// Set only after the list is attached, so a load that returns nothing keeps onShow willing
		// to try again.
		isLoaded=true;
		mList.requestFocus();
	}
	/**
	 * With no previous view recorded, Back closes the activity; otherwise it shows the recorded
	 * view.
	 */
	@Override 
	public void OnReturnClicked()
	{
		// 按Back键, 退回到之前看到的页面
		if( previousView == null )
			appInstance.finish();
		else
			appInstance.getMainFrame().showViewFromUI(previousView);
	}

	@Override
	public void setPreviousView(View previousView) 
	{
		this.previousView = previousView;
	}
	//命令处理
	private class CommandProcessor implements TaskListener
	{
		/**
		 * Stays null when the request fails; on success it is always an array, possibly empty.
		 */
		private IdeaInfo[] ideas;

		private boolean isCanceled;
		/**
		 * Copied from PageCurrent when the processor is created; MoreClick overwrites it with the
		 * next page number before queuing.
		 */
		private int page = PageCurrent;
		private SoapRequest request;
		private Response resp;
	
		
		@Override
		public void doInBackground() 
		{
			// The cancel flag is checked before any network work so that a task cancelled while
			// still queued sends nothing.
			if(isCanceled) return ;

			//设置URL
		    Command command=new Command();

			// Calls the GetAllIdeas action on the JoyIdeas.asmx service under the base URL from
			// Util.
			command.setCommandUrl(Util.getUrlBase()+"JoyIdeas.asmx");
			command.setAction("GetAllIdeas");
			command.addParameter("pageSize", PageSize);
			command.addParameter("PageCurrent", page);
			
		
			//设置命令并发送
			request = new SoapRequest();
			// The response is kept in a field so that onPostExecute, which runs after this method,
			// can check whether it succeeded.
			resp = request.sendCommand(command);

			if (resp.isSuccess()) 
			{
				DomHelper[] GetTodayGroupBuyListResult=resp.getDomHelper().getStructValue("GetAllIdeasResult");
				DomHelper[]Jc_Ideas=null;
				if(GetTodayGroupBuyListResult!=null)
				{
					// Only the first GetAllIdeasResult element is read, and its Jc_Ideas children
					// become the ideas.
					Jc_Ideas=GetTodayGroupBuyListResult[0].getStructValue("Jc_Ideas");
				}
				// When the expected structure is missing, the page is treated as empty rather than
				// failed.
				if(Jc_Ideas==null)
				{
					ideas=new IdeaInfo[0];
				}
				else
				{
					ideas=new IdeaInfo[Jc_Ideas.length];
					for(int count=0;count<Jc_Ideas.length;count++)
					{
							ideas[count]=new IdeaInfo();
							// Each IdeaInfo fills itself from its own Jc_Ideas element, in the
							// order the service returned them.
							ideas[count].parse(Jc_Ideas[count]);				
					}
				}
			}
		
		}

		@Override
		public void onPostExecute() {
			if(isCanceled) return ;
			// A null response means the task ended before a request was sent; in that case and on
			// failure, the current list is left as it is, with no message.
			if(resp==null||!resp.isSuccess()) 
			{
				return;
			}
			if(ideas!=null)
			{
				if(ideas.length>0)
				{
					// The page number is committed only when rows are actually shown; an empty
					// page shows "暂无数据" and keeps the previous page and number.
					PageCurrent=page;
					setLoadedView(ideas);
				}	
				else
				{
					Toast.makeText(appInstance, "暂无数据", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(appInstance, "获取数据失败", Toast.LENGTH_LONG).show();	
			}
		}

		@Override
		public void onCanceled() 
		{
			// The flag stops both later callbacks, and cancelling the request ends a send that is
			// still in progress.
			isCanceled=true;
			if(request!=null) request.cancel();
		}

	}
	private class RefreshClick implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {

			// PageCurrent is left unchanged here, so refresh reloads the page last shown, not
			// page 1.
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();

			// Tasks that were just cancelled count as restartable, so a refresh always queues a
			// new task unless a refresh already finished and was replaced.
			ManagedTask oldtask=opm.getTask("refresh");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
			{
				ManagedTask task=new ManagedTask(appInstance,opm);
				task.setProgressContainer(listContainer);
				task.setTaskListener(new CommandProcessor());
				opm.addOperationTask("refresh", task);
			}
		}
	}
	private class MoreClick implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();

			// Same queuing rule as refresh, under its own "more" key.
			ManagedTask oldtask=opm.getTask("more");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
			{
				// The next page is requested when a new task is queued, and the page number is
				// raised only once that page is shown, so a cancelled, failed or empty load
				// skips no page.
				ManagedTask task=new ManagedTask(appInstance,opm);
				task.setProgressContainer(listContainer);
				CommandProcessor processor=new CommandProcessor();
				// With PageCurrent at 2, this requests page 3; if page 3 has rows, PageCurrent
				// becomes 3 and the list is replaced, and otherwise it stays at 2.
				processor.page=PageCurrent+1;
				task.setTaskListener(processor);
				opm.addOperationTask("more", task);
			}
		}
	}
    //底部按钮click
	private class BottomItemClick implements OnBottomBarItemClickListener {

		/**
		 * The label passed at construction selects which branch of onClick runs.
		 */
		private String item="";

		public BottomItemClick(String item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			
			// Pending loads are cancelled before leaving, and this view's own previousView is
			// passed on, so Back from the new screen goes where Back from this one would, not to
			// this screen.
			if(item.equals("作品"))
		    {
				// 作品点击
				if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
		
				Productions productions=new Productions(appInstance);
				productions.setPreviousView(previousView);
				appInstance.getMainFrame().showViewFromUI(productions);
		    }   
			if(item.equals("标语"))
		    {
				// 标语点击
				if(!opm.isAllTasksFinished()) opm.cancelAllTasks();
		
				Watchword watchword=new Watchword(appInstance);
				watchword.setPreviousView(previousView);
				appInstance.getMainFrame().showViewFromUI(watchword);
		    }   
			if(item.equals("点子"))
		    {
				// 已在点子页面，无需切换
		    } 
		}
	}
	//评论按钮
	private class pinglunClick implements View.OnClickListener
	{
		private IdeaInfo idea;
		public pinglunClick(IdeaInfo idea){this.idea=idea;}
		@Override
		public void onClick(View v)
		{
			PinglunIdea pinglunIdea=new PinglunIdea(appInstance,idea);
			// This screen is passed as the previous view, so Back from the comments returns here;
			// because isLoaded is still true, onShow does not reload.
			pinglunIdea.setPreviousView(IdeaShareView.this);
			appInstance.getMainFrame().showViewFromUI(pinglunIdea);
		}
	}
}
