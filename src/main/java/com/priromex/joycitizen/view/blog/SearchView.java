/*
 * Builds a full-screen search menu page with a top title strip, a scrolling list of search entries
 * and a five-item bottom navigation bar. Every list entry and bottom item opens a new page through
 * the activity's main frame with showViewFromUI, and all but the 系统推荐 entry first cancel any
 * unfinished work in the shared TaskManager. Pages opened from the list get this view as their
 * previous view, while bottom-bar pages inherit this view's own previousView. OnReturnClicked
 * reads that same previousView, so setPreviousView should be called before the user can tap
 * anything.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.widget.BottomBar;

public class SearchView extends XYLayout implements Returnable{
	
	/**
	 * Shared by every click handler and by OnReturnClicked; each checks isAllTasksFinished before
	 * calling cancelAllTasks so that work started from this page is cancelled before another page
	 * is shown.
	 */
	private TaskManager opm=new TaskManager();
	private View previousView;
	private Activity activity;
	private int scx,scy;//客户区
	private int mdeltax,mdeltay;
	
	public SearchView(Activity activity) {
		super(activity);
		this.activity=activity;
		
		//获取客户区大小
		scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		// These offsets place the bottom bar. With a 320x480 client area, mdeltax is 80 and
		// mdeltay is 185, so the bar is 80+240=320 wide at y 185+240=425. Its bottom edge then
		// lands on 480.
		mdeltax=scx-240;
		mdeltay=scy-295;
		
		//设置屏幕背景图
		setBackgroundResource(R.drawable.bg);
		buildView();
	}
	private void buildView()
	{
		//添加top背景图
		XYLayout topview=new XYLayout(activity);
		XYLayout.LayoutParams lp=new XYLayout.LayoutParams(-1,50,0,0);
		addView(topview,lp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		//中间标题
		TextView title=new TextView(activity);
		// Width scx-110 starting at x 55 leaves 55 pixels free on each side of the centred title,
		// because 55+(scx-110)+55 equals scx.
		XYLayout.LayoutParams lp1=new XYLayout.LayoutParams(scx-110,50,55,0);
		topview.addView(title,lp1);
		title.setText("搜索");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
				
		
		//主选择列表
		ScrollView mainsc=new ScrollView(activity);
		// Height scy-105 is the space left between the 50-pixel top strip and the 55-pixel bottom
		// bar. With scy 480 the list runs from y 50 to y 425, exactly where the bar starts.
		XYLayout.LayoutParams lp2=new XYLayout.LayoutParams(-1,scy-105,0,50);
		addView(mainsc,lp2);
		mainsc.setSmoothScrollingEnabled(true);
		mainsc.setVerticalScrollBarEnabled(false);
		
		LinearLayout maincnt=new LinearLayout(activity);
		ViewGroup.LayoutParams slp=new ViewGroup.LayoutParams(-1,-1);
		mainsc.addView(maincnt,slp);
		maincnt.setPadding(20, 20, 20, 0);
		maincnt.setOrientation(LinearLayout.VERTICAL);
		
		//info
		LinearLayout userpswview=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(-1,-2);
		maincnt.addView(userpswview,lllp);
		userpswview.setOrientation(LinearLayout.VERTICAL);
		// The rounded translucent background is drawn behind both search entries and the divider
		// line between them, so they appear as one grouped card.
		userpswview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200,255,255,255)));
		
		//user
		TextView user=new TextView(activity);
		LinearLayout.LayoutParams lllp1=new LinearLayout.LayoutParams(-1,-2,1.0f);
		userpswview.addView(user,lllp1);
		user.setText("用户搜索");
		user.setGravity(Gravity.CENTER_VERTICAL);
		user.setPadding(5, 10, 5, 10);
		// Type 1 is handed to GoToSearchView.setSearchType for user search, and the 微博搜索 entry
		// below passes 2. The numbers only have meaning inside GoToSearchView.
		user.setOnClickListener(new SearchClick(1));
		user.setTextColor(Color.argb(255, 30, 30, 30));
		
		//line
		View line=new View(activity);
		LinearLayout.LayoutParams lllp2=new LinearLayout.LayoutParams(-1,1);
		userpswview.addView(line,lllp2);
		line.setBackgroundResource(R.drawable.line);
		
		//微博搜索
		TextView microBlog=new TextView(activity);
		LinearLayout.LayoutParams lllp3=new LinearLayout.LayoutParams(-1,-2,1.0f);
		userpswview.addView(microBlog,lllp3);
		microBlog.setText("微博搜索");
		microBlog.setGravity(Gravity.CENTER_VERTICAL);
		microBlog.setPadding(5, 10, 5, 10);
		microBlog.setOnClickListener(new SearchClick(2));
		microBlog.setTextColor(Color.argb(255, 30, 30, 30));
		
		//padding 20
		View padding=new View(activity);
		LinearLayout.LayoutParams lllp4=new LinearLayout.LayoutParams(-1,20);
		maincnt.addView(padding,lllp4);
		// The spacer and the second card are GONE, so they take no layout space and their 随便看看 and
		// 系统推荐 entries cannot be tapped unless their visibility is changed.
		padding.setVisibility(View.GONE);
		
		//squareview
		LinearLayout squareview=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp5=new LinearLayout.LayoutParams(-1,-2);
		maincnt.addView(squareview,lllp5);
		squareview.setVisibility(View.GONE);
		squareview.setOrientation(LinearLayout.VERTICAL);
		squareview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200,255,255,255)));
		
		//随便看看
		TextView look=new TextView(activity);
		LinearLayout.LayoutParams lllp6=new LinearLayout.LayoutParams(-1,-2,1.0f);
		squareview.addView(look,lllp6);
		look.setText("随便看看");
		look.setGravity(Gravity.CENTER_VERTICAL);
		look.setPadding(5, 10, 5, 10);
		look.setOnClickListener(new LookClick());
		look.setTextColor(Color.argb(255, 30, 30, 30));
		
		//line
		View line1=new View(activity);
		LinearLayout.LayoutParams lllp7=new LinearLayout.LayoutParams(-1,1);
		squareview.addView(line1,lllp7);
		line1.setBackgroundResource(R.drawable.line);
		
		//系统推荐
		TextView star=new TextView(activity);
		LinearLayout.LayoutParams lllp8=new LinearLayout.LayoutParams(-1,-2,1.0f);
		squareview.addView(star,lllp8);
		star.setText("系统推荐");
		star.setGravity(Gravity.CENTER_VERTICAL);
		star.setPadding(5, 10, 5, 10);
		star.setOnClickListener(new StarClick());
		star.setTextColor(Color.argb(255, 30, 30, 30));
		
		//////////////////底部状态条/////////////////////
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);

		int textcolor = Color.argb(255, 200, 200, 200);// silver
		int htextcolor = Color.argb(255, 20, 20, 20);
		bottomBar.addItem("首页", NotifyChecker.getInstance(activity)
				.getHomeImage(), NotifyChecker.getInstance(activity)
				.getHomeImageHigh(), textcolor, htextcolor, false,
				new BottomItemClick("首页"));
		bottomBar.addItem("消息", R.drawable.message, R.drawable.message_hight,
				textcolor, htextcolor, false, new BottomItemClick("消息"));
		bottomBar.addItem("我的资料", R.drawable.info_unselected, R.drawable.info_selected,
				textcolor, htextcolor, false, new BottomItemClick("我的资料"));		
		// 搜索 is the only item added with true, matching this page. Its click branch does nothing,
		// so tapping it keeps the current page.
		bottomBar.addItem("搜索", R.drawable.search,
				R.drawable.search_high, textcolor, htextcolor, true,
				new BottomItemClick("搜索"));
		bottomBar
				.addItem("更多", R.drawable.more, R.drawable.more_high, textcolor, htextcolor,
						false, new BottomItemClick("更多"));

		XYLayout.LayoutParams lp07 = new XYLayout.LayoutParams(mdeltax + 240, 55,
				0,
				mdeltay + 240);
		this.addView(bottomBar, lp07);
	}
	
	/**
	 * Matches the label given to addItem against fixed strings, so the texts here must stay
	 * identical to those passed above. The checks are separate ifs, but only one label can match.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		public void onClick(View v) {
			if (item.equals("首页")) {
				// --------------------------------取消所有任务----------------------------------------------
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				// ----------------------------获取首页类对象--------------------------------------------
				BindUserFirstPageView uiv = new BindUserFirstPageView(activity);
				// The new page receives this view's previousView rather than this view, so
				// returning from it goes to whatever page came before the search page.
				uiv.setPreviousView(previousView);

				// 换页
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiv);
			}

			if (item.equals("消息")) {
				// --------------------------------取消所有任务----------------------------------------------
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				MessageView msgView=new MessageView(activity);
				msgView.setPreviousView(previousView);
				
				// 换页
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(msgView);
			}
			
			if (item.equals("我的资料")) {
				// --------------------------------取消所有任务----------------------------------------------
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}
				// Opens the profile page using the user info held in GlobalData, with true passed
				// as the third argument. Returning from it also goes to the page before this one.
				BindUserInfoView uiView = new BindUserInfoView(activity, GlobalData
						.getInstance().getSinaUserInfo(), true); // 显示我的资料页面
				uiView.setPreviousView(previousView);

				// 换页
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}

			if (item.equals("搜索")) {
				
			}
			if (item.equals("更多")) {
				// --------------------------------取消所有任务----------------------------------------------
				if (!opm.isAllTasksFinished()) {
					opm.cancelAllTasks();
				}

				MoreButtonView uiv = new MoreButtonView(activity);
				uiv.setPreviousView(previousView);

				// 换页
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiv);
			}
		}
	}
	
	/**
	 * Shared by both search entries. Only searchType differs between them, and it selects the
	 * search mode on the opened page.
	 */
	private class SearchClick implements OnClickListener{
		
		private int searchType;
		
		public SearchClick(int type)
		{
			searchType=type;
		}
		public void onClick(View v)
		{
			if(!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
			}
			GoToSearchView goToSearchView=new GoToSearchView(activity);
			goToSearchView.setSearchType(searchType);
			// Unlike the bottom-bar pages, the search page gets this view as its previous view, so
			// returning from it comes back here.
			goToSearchView.setPreviousView(SearchView.this);
			FrameContainer frameContainer = (FrameContainer) activity;
			frameContainer.getMainFrame().showViewFromUI(goToSearchView);
		}
	}
	
	//随便看看
	private class LookClick implements OnClickListener{

		public void onClick(View v) {
			
			if(!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
			}
			LookView lookview=new LookView(activity);
			// Like the search entries, the opened page's previous view is this view, so returning
			// comes back here.
			lookview.setPreviousView(SearchView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(lookview);
		}
		
	}
	//系统推荐
	private class StarClick implements OnClickListener{

		public void onClick(View v) {
			
			StarView starview=new StarView(activity);
			// Opens the recommendation page with this view as its previous view, so returning from
			// it comes back here.
			starview.setPreviousView(SearchView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(starview);
		}
		
	}
	
	/**
	 * Return works in two steps when work is still pending. The first press only cancels the tasks
	 * and sets key to 0, so the page stays. A later press, once isAllTasksFinished is true,
	 * actually navigates.
	 */
	public void OnReturnClicked() {// 响应Return事件

		// 1表示可以返回，0表示不可以返回
		int key = 1;
		if (!opm.isAllTasksFinished()) {// 有任务没完成，取消所有运行的任务
			opm.cancelAllTasks();
			key = 0;
		}

		if (key == 0)
			return;

		// 上一级视图为null表示无法返回，于是退出应用程序
		if (previousView == null) {
			activity.finish();
			return;
		}

		FrameContainer frameContainer = (FrameContainer) activity;
		// 换页
		frameContainer.getMainFrame().showViewFromUI(previousView);
	}

	/**
	 * Stored for both return navigation and the bottom-bar pages, which read it when clicked, so
	 * it can be set after construction as long as it is set before those clicks.
	 */
	public void setPreviousView(View v) {// 设置上一级视图
		previousView = v;
	}

}
