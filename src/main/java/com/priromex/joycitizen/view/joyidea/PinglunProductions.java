/*
 * Builds a screen that shows one idea's details above a paged list of member comments fetched from
 * a SOAP service. The constructor stacks four parts in a vertical pageContainer: a top bar, a
 * section heading, a scrolling intro, and the weighted listContainer. onShow registers a
 * "getcomments" task in the TaskManager opm. Its GetCommentsProcessor fetches and parses comments
 * in doInBackground, then onPostExecute hands them to setLoadedView, which rebuilds the ListView
 * with a "刷新" header, one row per comment and a "更多" footer. The refresh, more, back and publish
 * handlers share PageCurrent, isLoaded and opm, and cancel any unfinished tasks in opm before
 * acting.
 */
package com.priromex.joycitizen.view.joyidea;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.CommentInfo;
import com.priromex.joycitizen.data.IdeaInfo;
import com.priromex.joycitizen.view.blog.SendBlogView;

/**
 * 评论作品
 */
public class PinglunProductions extends XYLayout implements Returnable,AsyncLoadView {
	/**
	 * Serves as the Context for every view and supplies the client size, resources, the home page
	 * and the main frame used to switch views.
	 */
	private AppInstance appInstance;
	/**
	 * Holds this screen's tasks under the keys "getcomments", "refresh" and "more"; handlers look
	 * up a key to avoid starting a duplicate and cancel all tasks before navigating.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * View to return to; when it is null, OnReturnClicked finishes the activity instead.
	 */
	private View previousView;
	/**
	 * Client width and height, read once in the constructor.
	 */
	private int scx,scy;
	private LinearLayout pageContainer;
	private TextView title;
	private TextView sectitle;
	private IdeaInfo idea;
	
	/**
	 * First holds the intro column built in buildIntroView, then is reassigned to each comment row
	 * that buildLinklistView creates.
	 */
	private LinearLayout listItem;
	
	/**
	 * 列表相关
	 */
	private int PageSize = 10;
	/**
	 * One-based page number sent to the service; onShow resets it to 1, MoreClick raises it, and
	 * onPostExecute lowers it again when a "more" load brings nothing.
	 */
	private int PageCurrent = 1;
	
	private XYLayout listContainer;
	private ListView mList;
	/**
	 * True while a ListView built by setLoadedView sits in listContainer; onShow returns early on
	 * true, so showing the screen again does not refetch.
	 */
	private boolean isLoaded = false;
	
	/**
	 * The build calls add to pageContainer in turn, so their order is the on-screen order from top
	 * to bottom; no comments are fetched here, only when onShow runs.
	 */
	public PinglunProductions(AppInstance appInstance, IdeaInfo idea) {
		super(appInstance);
		this.appInstance = appInstance;
		this.scx = appInstance.getClientWidth();
		this.scy = appInstance.getClientHeight();
		this.idea = idea;
		pageContainer = new LinearLayout(appInstance);
		this.addView(pageContainer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
		pageContainer.setOrientation(LinearLayout.VERTICAL);
		buildTopView();
		buildsecTitleView();
		buildIntroView();
		buildView();
	}
	
	/**
	 * Fixed 50-pixel bar holding the back button, wired to BackClick, and the centred title.
	 */
	private void buildTopView(){
		LinearLayout topview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		pageContainer.addView(topview, lllp);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_titlebg));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 0, 0);
		//添加返回按钮
		PropertyImageButton back = new PropertyImageButton(appInstance,R.drawable.idea_btn_back_high,R.drawable.idea_btn_back);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 40);
		topview.addView(back,lllp1);
		// A fully transparent background lets only the button's own drawables show.
		back.setBackgroundColor(Color.argb(0, 0, 0, 0));
		back.setOnClickListener(new BackClick());
		//添加标题文字
		title = new TextView(appInstance);
		// Weight 1 lets the title take all width left after the back button, so the centred text
		// sits in that remaining space.
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
		topview.addView(title, lllp2);
		title.setText("最近作品");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
		
	}
	/**
	 * 详细简介和列表间的过渡线
	 */
	private void buildsecTitleView(){
		sectitle = new TextView(appInstance);
		sectitle.setText("会员评论");
		sectitle.setTextSize(15);
		sectitle.setTextColor(Color.argb(255, 255, 255, 255));
		sectitle.setGravity(Gravity.CENTER_VERTICAL);
		sectitle.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_sectitlebg));
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 34);
		pageContainer.addView(sectitle, lllp);
	}
	/**
	 * 标签内容
	 */
	private void buildIntroView(){
		ScrollView scv = new ScrollView(appInstance);
		// A fixed height of 200 keeps a long description scrolling inside its own area, leaving
		// the rest of the height to listContainer.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 200);
		pageContainer.addView(scv, lllp);

		listItem = new LinearLayout(appInstance);
		FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scv.addView(listItem, slp);
		listItem.setVisibility(View.VISIBLE);
		listItem.setOrientation(LinearLayout.VERTICAL);
		//最近作品内容（最近作品，共同用户 发布时间）
		LinearLayout  toplist = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listItem.addView(toplist, lllp1);
		toplist.setVisibility(View.VISIBLE);
		toplist.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_main_bg));
		toplist.setOrientation(LinearLayout.HORIZONTAL);
		//共同用户
		LinearLayout llleft = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toplist.addView(llleft, lllp2);
		llleft.setVisibility(View.VISIBLE);
		llleft.setOrientation(LinearLayout.VERTICAL);
		llleft.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_agree));
		TextView tvagree = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llleft.addView(tvagree, lllp3);
		tvagree.setTextSize(8);
		tvagree.setText(Integer.toString(idea.getCount_ding()));
		tvagree.setPadding(43, 5, 5, 5);
		tvagree.setTextColor(Color.argb(255, 0, 0, 0));
		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 48);
		llleft.addView(padding,lllp4);
		TextView tvdisapprove = new TextView(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llleft.addView(tvdisapprove, lllp5);
		tvdisapprove.setTextSize(8);
		tvdisapprove.setText(Integer.toString(idea.getCount_cai()));
		tvdisapprove.setPadding(43, 5, 5, 5);
		tvdisapprove.setTextColor(Color.argb(255, 0, 0, 0));
		LinearLayout llright = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		toplist.addView(llright, lllp6);
		llright.setVisibility(View.VISIBLE);
		llright.setOrientation(LinearLayout.VERTICAL);
		//主内容详细内容
		TextView tvTitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		llright.addView(tvTitle, lllp7);
		tvTitle.setText(idea.getTitle());
		tvTitle.setTextSize(20);
		tvTitle.setPadding(15, 5, 5, 5);
		tvTitle.setTextColor(Color.argb(255, 241, 47, 121));
		TextView tvTime = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		llright.addView(tvTime, lllp8);
		tvTime.setTextSize(18);
		tvTime.setText("");
		// The creation time is shown only up to its first "T" after upper-casing; for example
		// "d1t09" becomes "时间：D1". A null time, or one without a T, leaves the text empty.
		if(idea.getCreatetime()!=null){
			String timestr = idea.getCreatetime().toUpperCase();
			if(timestr.indexOf("T")>=0)
				tvTime.setText("时间："+timestr.substring(0,timestr.indexOf("T")));
		}
		tvTime.setPadding(15, 5, 5, 5);
		tvTime.setTextColor(Color.argb(255, 89, 89, 89));
		TextView tvPublisher = new TextView(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		llright.addView(tvPublisher, lllp9);
		tvPublisher.setTextSize(18);
		tvPublisher.setText("发布人："+idea.getDisplayname());
		tvPublisher.setPadding(15, 5, 5, 5);
		tvPublisher.setTextColor(Color.argb(255, 89, 89, 89));
		//最近作品内容（描述、标签）
		LinearLayout  bottomlist = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listItem.addView(bottomlist, lllp10);
		bottomlist.setVisibility(View.VISIBLE);
		bottomlist.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_list_bg100));
		bottomlist.setOrientation(LinearLayout.VERTICAL);
		TextView tvContents = new TextView(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		bottomlist.addView(tvContents, lllp11);
		tvContents.setTextSize(16);
		// If parsing the description as HTML throws, the raw description string is shown instead.
		try {
			tvContents.setText(Html.fromHtml(idea.getDescription()));
		} catch (Exception e) {
			tvContents.setText(idea.getDescription());
		}
		tvContents.setPadding(15, 5, 5, 5);
		tvContents.setTextColor(Color.argb(255, 89, 89, 89));
	}
	/**
	 * 创建作品简介和评论的整体框架
	 */
	private void buildView() {
		// 创建列表父容器
		listContainer = new XYLayout(appInstance);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		pageContainer.addView(listContainer, lp);
		listContainer.setBackgroundColor(Color.argb(255, 210, 240, 240));
	}
	/**
	 * 会员评论内容
	 * @param comment
	 * @return
	 */
	private LinearLayout buildLinklistView(CommentInfo comment) {
		// Each call creates a fresh row and rebinds the listItem field to it, so after a load the
		// field refers to the last row built.
		listItem = new LinearLayout(appInstance);
		listItem.setVisibility(View.VISIBLE);
		listItem.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_list_bg100));
		listItem.setOrientation(LinearLayout.VERTICAL);
		//上部分（头像，评论）
		LinearLayout topView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		topView.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(topView, lllp);
		topView.setPadding(0, 10, 0, 0);
		//头像
		LinearLayout headView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headView.setOrientation(LinearLayout.VERTICAL);
		topView.addView(headView, lllp1);
		//头像图片
		ImageView ivHead = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headView.addView(ivHead, lllp2);
		// The avatar drawable was already downloaded during doInBackground, so building the row
		// does no network work.
		ivHead.setImageDrawable(comment.getUserImageDrawable());
		ivHead.setVisibility(View.VISIBLE);
		//标志
		TextView isLogin = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headView.addView(isLogin, lllp3);
		isLogin.setText(comment.getCheckType());
		isLogin.setPadding(5, 5, 5, 5);
		isLogin.setTextColor(Color.argb(255, 0, 0, 0));
		//评论内容
		TextView pinglun = new TextView(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		topView.addView(pinglun, lllp4);
		pinglun.setText(comment.getContent());
		pinglun.setPadding(25, 5, 5, 5);
		pinglun.setTextColor(Color.argb(255, 0, 0, 0));
		pinglun.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_bigbox));
		//下部分（鱼，发布）
		LinearLayout bottomView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bottomView.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(bottomView, lllp5);
		bottomView.setGravity(Gravity.RIGHT);
		bottomView.setPadding(0, 0, 0, 10);
		//鱼
		TextView fish = new TextView(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomView.addView(fish, lllp6);
		fish.setPadding(5, 5, 5, 5);
		fish.setTextColor(Color.argb(255, 0, 0, 0));
		fish.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_fish));
		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				10, LayoutParams.FILL_PARENT);
		bottomView.addView(padding,lllp7);
		//按钮
		TextView publish = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomView.addView(publish, lllp8);
		publish.setText("发布");
		publish.setPadding(5, 5, 5, 5);
		publish.setTextColor(Color.argb(255, 255, 255, 255));
		publish.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_brn_publish));
		publish.setGravity(Gravity.CENTER);
		// The listener captures this comment's text, so tapping publish opens the send view
		// pre-filled with that comment.
		publish.setOnClickListener(new SendBlog(comment.getContent()));
		View padding1 = new View(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				10, LayoutParams.FILL_PARENT);
		bottomView.addView(padding1,lllp9);
		//灰线
		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		listItem.addView(line,lllp10);
		line.setBackgroundColor(Color.argb(230, 171, 171, 171));
		return listItem;
	}
	/**
	 * 设置加载后的列表
	 * @param comments
	 */
	private void setLoadedView(CommentInfo[] comments) {
		// A null or empty array leaves any list already shown untouched.
		if (comments == null || comments.length <= 0)
			return;
		// 删除已有内容
		if (mList != null) {
			// The old list is removed only while it is marked loaded, so a list is never removed
			// twice.
			if (isLoaded) {
				listContainer.removeView(mList);
				isLoaded = false;
			}
		}
		// 创建列表
		mList = new ListView(appInstance);
		mList.setItemsCanFocus(true);
		mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// A transparent cache colour hint keeps Android's scrolling cache from painting a solid
		// colour over the custom backgrounds.
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mList.setVerticalScrollBarEnabled(false);
		mList.setDividerHeight(10);
		mList.setDivider(appInstance.getResources().getDrawable(R.drawable.line));
		// 为ListView设置Adapter
		ListItemAdapter adapter = new ListItemAdapter(appInstance);
		// Header
		TextView tvRefresh = new TextView(appInstance);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		tvRefresh.setClickable(false);
		tvRefresh.setFocusable(false);
		tvRefresh.setFocusableInTouchMode(false);
		// The header row is registered with RefreshClick as its click handler, and the footer
		// below is registered with MoreClick.
		adapter.addView(tvRefresh, new RefreshClick());
		for (int i = 0; i < comments.length; i++) {
			// 创建并添加列表项
			LinearLayout item = buildLinklistView(comments[i]);
			adapter.addView(item);
		}
		// Footer
		TextView tvMore = new TextView(appInstance);
		tvMore.setText("更多");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setPadding(0, 5, 0, 5);
		tvMore.setClickable(false);
		tvMore.setFocusable(false);
		tvMore.setFocusableInTouchMode(false);
		adapter.addView(tvMore, new MoreClick());
		// 为列表设置Adapter
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		// 将列表添加到容器中，并占满父容器
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				XYLayout.LayoutParams.FILL_PARENT,
				XYLayout.LayoutParams.FILL_PARENT, 0, 0);
		listContainer.addView(mList, lp);
		// 设置加载标志
		isLoaded = true;
		mList.requestFocus();
	}
	/**
	 * 布局相关 点击事件 
	 */
	/**
	 * 1.Return
	 * @see com.priromex.joycitizen.common.arch.Returnable#OnReturnClicked()
	 */
	@Override
	public void OnReturnClicked() {
		// Shows the previous view without cancelling tasks; when none was set, the whole activity
		// finishes.
		if (previousView == null)
			appInstance.finish();
		else {
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}
	/**
	 * 2.页面返回
	 * @see com.priromex.joycitizen.common.arch.Returnable#setPreviousView(android.view.View)
	 */
	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	/**
	 * 3.页面刷新
	 * @see com.priromex.joycitizen.common.arch.AsyncLoadView#onShow()
	 */
	@Override
	public void onShow() {
		// Returns when comments are already shown or a "getcomments" task is still running, so
		// repeated shows start at most one fetch.
		if (isLoaded)
			return;
		ManagedTask oldtask = opm.getTask("getcomments");
		if (oldtask != null && !oldtask.isCancelled() && !oldtask.isFinished()) {
			return;
		}
		// The first load always asks for page 1.
		PageCurrent = 1;
		// 创建任务
		ManagedTask task = new ManagedTask(appInstance, opm);
		task.setProgressContainer(listContainer);
		task.setTaskListener(new GetCommentsProcessor());
		opm.addOperationTask("getcomments", task);
	}
	/**
	 * 4.返回按钮
	 */
	private class BackClick implements View.OnClickListener {
		public void onClick(View v) {
			// Cancels any pending fetch so it cannot update this screen after leaving, then shows
			// previousView as stored.
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}
	/**
	 * 5.底部按钮
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		/**
		 * Label chosen at construction; the three checks run independently, and a label matching
		 * none of them only cancels tasks.
		 */
		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			if (item.equals("作品")) {
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
			if (item.equals("标语")) {
				// The slogan and idea screens get the home page as their return target, not this
				// screen.
				Watchword watchword = new Watchword(appInstance);
				watchword.setPreviousView(appInstance.getHomePage());
				appInstance.getMainFrame().showViewFromUI(watchword);
			}
			if (item.equals("点子")) {
				IdeaShareView idea = new IdeaShareView(appInstance);
				idea.setPreviousView(appInstance.getHomePage());
				appInstance.getMainFrame().showViewFromUI(idea);
			}
		}
	}
	/**
	 * 6.获取作品评论的类
	 */
	private class GetCommentsProcessor implements TaskListener {
		/**
		 * Set by onCanceled; checked at the start of doInBackground and onPostExecute, so a
		 * cancelled task neither sends a request nor touches the UI.
		 */
		private boolean isCanceled;
		private Response resp;
		private SoapRequest request;
		private CommentInfo[] comments;
		/**
		 * Set for tasks started by "more", whose page step is undone when they load nothing.
		 */
		private boolean isMore;

		@Override
		public void doInBackground() {
			if (!isCanceled) {
				// 调用服务端
				Command command = new Command();
				command.setCommandUrl(Util.getUrlBase() + "JoyIdeas.asmx");
				command.setAction("GetSlogan_comments_Info");
				command.addParameter("ObjectId", idea.getIdeasid());
				// Page size and number are read from the outer fields when the request is built,
				// so the increment MoreClick made just before is what the service receives.
				command.addParameter("pageSize", PageSize);
				command.addParameter("PageCurrent", PageCurrent);
				request = new SoapRequest();
				resp = request.sendCommand(command);
				// 解析结果
				if (resp.isSuccess()) {
					DomHelper[] GetAllCommentsResult = resp.getDomHelper()
							.getStructValue("GetSlogan_comments_InfoResult");
					DomHelper[] Jc_Comments = null;
					// Only the first element of the result struct is read; when it or its
					// "Jc_Comments" member is missing, an empty array results and the user sees
					// the "暂无评论" toast.
					if (GetAllCommentsResult != null) {
						Jc_Comments = GetAllCommentsResult[0]
								.getStructValue("Jc_Comments");
					}
					if (Jc_Comments == null) {
						comments = new CommentInfo[0];
					} else {
						comments = new CommentInfo[Jc_Comments.length];
						for (int count = 0; count < Jc_Comments.length; count++) {
							comments[count] = new CommentInfo();
							comments[count].parse(Jc_Comments[count]);
							// Each avatar is downloaded here on the background thread, one request
							// per comment in list order, before any row is built.
							comments[count].setUserImageDrawable(Util.getDrawableFromUrl(comments[count].getUserImage()));
						}
					}

				}
			}
		}
		@Override
		public void onPostExecute() {
			if (isCanceled)
				return;
			// Undoes MoreClick's step when that load failed or was empty; for example, a "more"
			// from page 1 asks for page 2, and an empty reply sets it back to 1.
			if (isMore && (resp == null || !resp.isSuccess() || comments == null || comments.length <= 0))
				PageCurrent--;
			// Cleared so the page number is rolled back at most once.
			isMore = false;
			// A failed or missing response shows no message.
			if (resp == null || !resp.isSuccess())
				return;
			// 更新列表
			if (comments != null && comments.length > 0) {
				setLoadedView(comments);
			} else {

				// Zero comments on a successful reply shows a toast and keeps whatever list was
				// already displayed.
				Toast.makeText(appInstance, "暂无评论", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onCanceled() {
			// The flag stops a task that has not reached its request yet; a request already
			// created is cancelled directly.
			isCanceled = true;
			if (request != null)
				request.cancel();
		}
	}

	/**
	 * 7.刷新按钮
	 */
	private class RefreshClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancels all pending tasks first, then starts a reload under "refresh" unless one is
			// still live; it asks for whatever page PageCurrent currently holds.
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			ManagedTask oldtask = opm.getTask("refresh");
			if(oldtask!=null && !oldtask.isCancelled() && !oldtask.isFinished()){
				return;
			}
			
			ManagedTask task = new ManagedTask(appInstance,opm);
			task.setProgressContainer(listContainer);
			task.setTaskListener(new GetCommentsProcessor());
			opm.addOperationTask("refresh", task);
		}

	}
	/**
	 * 8.更多按钮
	 */
	private class MoreClick implements View.OnClickListener {

		public void onClick(View v) {
			// A "more" load already running ignores further taps, so PageCurrent is raised only
			// once per in-flight load.
			ManagedTask oldtask = opm.getTask("more");
			if (oldtask != null && !oldtask.isCancelled() && !oldtask.isFinished())
				return;
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();

			// The page number moves forward before the request is sent, and it is rolled back
			// if the request fails or returns nothing. From page 1, two taps on "more" ask for
			// pages 2 and then 3.
			PageCurrent++;
			// 创建任务
			ManagedTask task = new ManagedTask(appInstance, opm);
			task.setProgressContainer(listContainer);
			GetCommentsProcessor processor = new GetCommentsProcessor();
			// Marks this processor so its onPostExecute can roll back the page step when nothing
			// loads.
			processor.isMore = true;
			task.setTaskListener(processor);
			opm.addOperationTask("more", task);
		}
	}
	/**
	 * 9.发布按钮
	 */
	private class SendBlog implements View.OnClickListener{

		/**
		 * Text of the comment whose publish button was tapped.
		 */
		private String content;
		public SendBlog(String content){
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			// Pending loads are cancelled before the new view is prepared; it returns to this
			// screen, and Util's bind check receives opm, listContainer, this screen and the new
			// view and takes over from there.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			SendBlogView sendBlogView = new SendBlogView(appInstance,this.content);
			sendBlogView.setPreviousView(PinglunProductions.this);
			Util.checkSinaBlogBind(appInstance, opm, listContainer, PinglunProductions.this, sendBlogView);
		}
		
	}

}
