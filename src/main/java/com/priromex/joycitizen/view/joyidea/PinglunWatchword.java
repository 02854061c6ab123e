/*
 * Shows one slogan idea and a paged list of member comments fetched from a SOAP service. The
 * constructor stacks a top bar, a section title, a scrolling intro and an empty list container
 * into a vertical pageContainer. onShow queues the first fetch on the shared TaskManager. Each
 * fetch runs a GetCommentsProcessor: doInBackground sends the command and parses comments and
 * avatar images, then onPostExecute rebuilds the ListView through setLoadedView. The refresh and
 * more rows queue later fetches, and every click handler first cancels running tasks on opm, so at
 * most one fetch is in flight after any click.
 */
package com.priromex.joycitizen.view.joyidea;

import android.graphics.Color;
import android.text.Html;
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

public class PinglunWatchword extends XYLayout implements Returnable,AsyncLoadView{

	/**
	 * Host object that supplies the context, resources, client size, main frame and home page to
	 * every view built here.
	 */
	private AppInstance appInstance;
	
	/**
	 * Task manager shared by all handlers. Tasks are keyed "getcomments", "refresh" and "more",
	 * and a key is only reused once its earlier task is cancelled or finished.
	 */
	private TaskManager opm = new TaskManager();
	private int PageSize = 10;
	/**
	 * 1-based page last shown. onShow resets it to 1, and only onPostExecute moves it, after a
	 * page that returned comments.
	 */
	private int PageCurrent = 1;
	
	private ListView mList;
	/**
	 * True once a ListView is attached to listContainer. While true, onShow does not fetch again.
	 */
	private boolean isLoaded = false;
	
	/**
	 * Screen to return to. When it is null, OnReturnClicked finishes the host instead.
	 */
	private View previousView;
	private TextView title;
	private TextView sectitle;
	private IdeaInfo idea;

	private int scx;
	private int scy;
	
	private LinearLayout pageContainer;
	private XYLayout listContainer;
	/**
	 * At first holds the intro's content column. buildLinklistView later reassigns it to each
	 * comment row it builds.
	 */
	private LinearLayout listItem;
	
	public PinglunWatchword(AppInstance appInstance,IdeaInfo idea)
	{
		// The children of pageContainer stack in the order they are added, so the calls below put
		// the top bar first, then the section title, then the intro, then the list container.
		super(appInstance);
		this.appInstance = appInstance;
		scx= appInstance.getClientWidth();
		scy= appInstance.getClientHeight();
		this.idea = idea;
		pageContainer = new LinearLayout(appInstance);
		// pageContainer fills this XYLayout from offset 0,0.
		this.addView(pageContainer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
		pageContainer.setOrientation(LinearLayout.VERTICAL);
		buildTopView();
		buildsecTitleView();
		buildIntroView();
		buildView();
	}
	
	private void buildTopView() {	
		LinearLayout topview = new LinearLayout(appInstance);
		// The top bar has a fixed height of 50 pixels.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
		pageContainer.addView(topview,lllp);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_titlebg));	
		topview.setGravity(android.view.Gravity.CENTER_VERTICAL);
		topview.setPadding(10, 0, 0, 0);
		//返回按钮
		PropertyImageButton back=new PropertyImageButton(appInstance,R.drawable.idea_btn_back_high,R.drawable.idea_btn_back);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,40);
		topview.addView(back,lllp1);
		// A fully transparent background lets only the button's own drawables show.
		back.setBackgroundColor(Color.argb(0, 0, 0, 0));
		back.setOnClickListener(new BackClick());
		//顶部标题
		title = new TextView(appInstance);
		// Weight 1 gives the title all the width left of the back button, so its centred text sits
		// in that remaining space.
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT,1);
		topview.addView(title,lllp2);
		title.setText("最新标语");
		title.setTextSize(24.0f);//设置字体的大小
		title.setTextColor(Color.argb(255,0,0,0));
		title.setGravity(android.view.Gravity.CENTER);
	}
	
	private void buildIntroView(){		
		ScrollView scv = new ScrollView(appInstance);
		// A fixed height of 200 pixels lets a long description scroll here instead of pushing the
		// comment list off screen.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 200);
		pageContainer.addView(scv,lllp );
		
		listItem = new LinearLayout(appInstance);
		FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A ScrollView holds exactly one child, so every intro part goes inside listItem.
		scv.addView(listItem, slp);
		listItem.setVisibility(View.VISIBLE);
		listItem.setOrientation(LinearLayout.VERTICAL);
		
		//上部数据展示
		LinearLayout toplist = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listItem.addView(toplist, lllp1);
		toplist.setVisibility(View.VISIBLE);
		toplist.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_main_bg));
		toplist.setOrientation(LinearLayout.HORIZONTAL);
		//左列
		LinearLayout llleft = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toplist.addView(llleft, lllp2);
		llleft.setVisibility(View.VISIBLE);
		llleft.setOrientation(LinearLayout.VERTICAL);
		llleft.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_agree));
		
		TextView tvagree = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llleft.addView(tvagree,lllp3);
		tvagree.setTextSize(8f);
		// The agree count goes in the upper slot and the disagree count below it, with a 48-pixel
		// spacer between them. The left padding of 43 shifts both numbers right over the column
		// background.
		tvagree.setText(Integer.toString(idea.getCount_ding()));
		tvagree.setPadding(43, 5, 5, 5);
		tvagree.setTextColor(Color.argb(255, 0, 0, 0));
		
		View padding = new View(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 48);
		llleft.addView(padding,lllp4);
		
		TextView tvdisapprove = new TextView(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llleft.addView(tvdisapprove,lllp5);
		tvdisapprove.setTextSize(8f);
		
	
		tvdisapprove.setText(Integer.toString(idea.getCount_cai()));
		tvdisapprove.setPadding(43, 5, 5, 5);
		tvdisapprove.setTextColor(Color.argb(255, 0, 0, 0));
		
		//右列
		LinearLayout llright = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		toplist.addView(llright, lllp6);
		llright.setVisibility(View.VISIBLE);
		llright.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		llright.addView(tvTitle,lllp7);
		tvTitle.setText(idea.getTitle());
		tvTitle.setTextSize(20f);
		tvTitle.setPadding(15, 5, 5, 5);
		tvTitle.setTextColor(Color.argb(255, 241, 47, 121));
		
		TextView tvTime = new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		llright.addView(tvTime,lllp8);
		tvTime.setTextSize(18f);
		tvTime.setText("");
		// The time shows only when createtime is present and contains a T. It is cut just before
		// the first T after uppercasing, so a lowercase t also counts. A value with no T leaves
		// the field empty.
		if(idea.getCreatetime() != null){
			String timestr = idea.getCreatetime().toUpperCase();
			if(timestr.indexOf("T")>=0){
				tvTime.setText("时间：" + timestr.substring(0,timestr.indexOf("T")));
			}
		}		
		tvTime.setPadding(15, 5, 5, 5);
		tvTime.setTextColor(Color.argb(255, 89, 89, 89));
		
		TextView tvPublisher = new TextView(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		llright.addView(tvPublisher,lllp9);
		tvPublisher.setTextSize(18f);
		tvPublisher.setText("发布人："+idea.getDisplayname());
		tvPublisher.setPadding(15, 5, 5, 5);
		tvPublisher.setTextColor(Color.argb(255, 89, 89, 89));
		
		
		//下部内容展示
		LinearLayout bottomlist = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listItem.addView(bottomlist, lllp10);
		bottomlist.setVisibility(View.VISIBLE);
		bottomlist.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_list_bg100));
		bottomlist.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvContents = new TextView(appInstance);
		LinearLayout.LayoutParams lllp11 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		bottomlist.addView(tvContents,lllp11);
		tvContents.setTextSize(16f);
		// The description is rendered as HTML. If parsing throws, the raw string is shown as plain
		// text instead.
		try{
			tvContents.setText(Html.fromHtml(idea.getDescription()));			
		}catch(Exception e){
			tvContents.setText(idea.getDescription());
		}
		tvContents.setPadding(15, 5, 5, 5);
		tvContents.setTextColor(Color.argb(255, 89, 89, 89));
			
	}
	
	private void buildsecTitleView(){
		sectitle = new TextView(appInstance);	
		// Because the constructor calls this before buildIntroView, this header sits above the
		// intro rather than directly above the list.
		sectitle.setText("会员评论");
		sectitle.setTextSize(15.0f);//设置字体的大小
		sectitle.setTextColor(Color.argb(255,255,255,255));
		sectitle.setGravity(android.view.Gravity.CENTER_VERTICAL);
		sectitle.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_sectitlebg));
		// The section title has a fixed height of 34 pixels.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,34);
		pageContainer.addView(sectitle,lllp);
	}
	
	private void buildView(){		
		listContainer = new XYLayout(appInstance);	
		// A WRAP_CONTENT height with weight 1 gives the container the space left after the
		// fixed-height rows. With a pageContainer 800 pixels high, it gets 800-50-34-200 = 516.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		pageContainer.addView(listContainer, lp);
		listContainer.setBackgroundColor(Color.argb(255, 210, 240, 240));
	}
	
	/**
	 * Builds one comment row. The top part has an avatar and check-type column, plus a content
	 * bubble that takes the rest of the width. Below it is a right-aligned action bar, and a
	 * 1-pixel divider closes the row.
	 */
	private LinearLayout buildLinklistView(CommentInfo comment) {
		// This reassigns the listItem field, so it ends up pointing at the last row built.
		listItem = new LinearLayout(appInstance);
		listItem.setVisibility(VISIBLE);
		listItem.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_list_bg100));
		listItem.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout topView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		topView.setOrientation(LinearLayout.HORIZONTAL);
		listItem.addView(topView,lllp);
		topView.setPadding(0, 10, 0, 0);
		//评论对象ImageView
		LinearLayout headView =new LinearLayout(appInstance);		
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 1 is LinearLayout.VERTICAL, so the avatar stacks above the check-type text.
		headView.setOrientation(1);
		topView.addView(headView, lllp1);	
		ImageView ivHead = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headView.addView(ivHead,lllp2);
		ivHead.setImageDrawable(comment.getUserImageDrawable());
		ivHead.setVisibility(VISIBLE);		
		TextView isLogin = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headView.addView(isLogin, lllp3);
		isLogin.setText(comment.getCheckType());
		isLogin.setPadding(5, 5, 5, 5);
		isLogin.setTextColor(Color.argb(255,0,0,0));
		//评论内容
		TextView pinglun = new TextView(appInstance);
		// Weight 1 lets the comment text take whatever width the avatar column leaves.
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
		topView.addView(pinglun, lllp4);
		pinglun.setText(comment.getContent());
		pinglun.setPadding(25, 5, 5, 5);
		pinglun.setTextColor(Color.argb(255, 0, 0, 0));
		pinglun.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_bigbox));
		
		//底部操作栏
		LinearLayout bottomView = new LinearLayout(appInstance);		
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 0 is LinearLayout.HORIZONTAL, and gravity 5 equals Gravity.RIGHT, so the action items
		// gather at the right edge.
		bottomView.setOrientation(0);
		listItem.addView(bottomView, lllp5);
		bottomView.setGravity(5);
		bottomView.setPadding(0, 0, 0, 10);
		//鱼丸
		TextView fish = new TextView(appInstance);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomView.addView(fish,lllp6);
		fish.setPadding(5, 5, 5, 5);
		fish.setTextColor(Color.argb(255,0, 0, 0));
		fish.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_fish));
		//分隔
		View padding = new View(appInstance);
		// Width 10 and height -1 (MATCH_PARENT) make a fixed gap between the action items.
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(10, -1);
		bottomView.addView(padding,lllp7);
		//发布按钮
		TextView publish= new TextView(appInstance);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomView.addView(publish,lllp8);
		publish.setText("发布");
		publish.setPadding(5, 5, 5, 5);
		publish.setTextColor(Color.argb(255,255,255,255));
		publish.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.idea_brn_publish));
		publish.setGravity(android.view.Gravity.CENTER);
		// The publish button carries this comment's text into the post screen.
		publish.setOnClickListener(new SendBlog(comment.getContent()));
		//分隔
		View padding1 = new View(appInstance);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(10, -1);
		bottomView.addView(padding1,lllp9);
		
		//分界限
		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		listItem.addView(line,lllp10);
		line.setBackgroundColor(Color.argb(230, 171, 171,171));
		
		return listItem;
	}

	
	
	/**
	 * Replaces the whole list with the given comments. A null or empty array returns early and
	 * leaves the current list untouched.
	 */
	private void setLoadedView(CommentInfo[] comments) {
		if (comments == null || comments.length <= 0) {
			return;
		}
		// The old ListView is removed first so the container never holds two lists.
		if (mList != null && isLoaded) {
			listContainer.removeView(mList);
			isLoaded = false;
		}

		mList = new ListView(appInstance);
		mList.setItemsCanFocus(true);
		mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
		mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mList.setVerticalScrollBarEnabled(false);
		mList.setDividerHeight(10);
		mList.setDivider(appInstance.getResources().getDrawable(R.drawable.line));
		
		// Adapter rows run refresh first, then one row per comment, then more. With 10 comments
		// that is 12 rows, with the comments at positions 1 to 10.
		ListItemAdapter adapter = new ListItemAdapter(appInstance);
		
		TextView tvRefresh = new TextView(appInstance);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(android.view.Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		// Keeping the label non-clickable and non-focusable leaves touches to the ListView row
		// instead of the TextView itself.
		tvRefresh.setClickable(false);
		tvRefresh.setFocusable(false);
		tvRefresh.setFocusableInTouchMode(false);
		adapter.addView(tvRefresh, new RefreshClick());
		
		for (int i = 0; i < comments.length; i++) {		
			LinearLayout item = buildLinklistView(comments[i]);		
			adapter.addView(item);
		}

		TextView tvMore = new TextView(appInstance);

		tvMore.setText("更多");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setGravity(android.view.Gravity.CENTER);
		tvMore.setPadding(0, 5, 0, 5);
		tvMore.setClickable(false);
		tvMore.setFocusable(false);
		tvMore.setFocusableInTouchMode(false);
		adapter.addView(tvMore, new MoreClick());

		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new ListViewItemClickListener());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		listContainer.addView(mList, lp);
		// Setting this stops later onShow calls from queuing another first-page fetch.
		isLoaded = true;
		
		mList.requestFocus();
	}
	
	@Override
	public void OnReturnClicked() {
		if(previousView == null)
			appInstance.finish();
		else
			appInstance.getMainFrame().showViewFromUI(previousView);
	}
	
	@Override
	public void setPreviousView(View preview) {
		previousView = preview;
	}
		
	
	
	/**
	 * One fetch of one comment page. page is copied from PageCurrent when the processor is
	 * created, and isCanceled is checked both before sending and before touching any views.
	 */
	private class GetCommentsProcessor implements TaskListener {	
		private CommentInfo[] comments;
		private Response resp;
		private SoapRequest request;
		private int page = PageCurrent;
		private boolean isCanceled;
		
		@Override
		public void doInBackground() {
			if (isCanceled) {
				return;
			}	
			Command command = new Command();
			// The request goes to the JoyIdeas.asmx service under the base URL and passes the idea
			// id, the page size and the page number.
			command.setCommandUrl(Util.getUrlBase()+"JoyIdeas.asmx");
			command.setAction("GetSlogan_comments_Info");
			command.addParameter("ObjectId", idea.getIdeasid());
			// The page was captured when the processor was created; PageCurrent moves to it only
			// once it shows comments.
			command.addParameter("pageSize", PageSize);
			command.addParameter("PageCurrent", page);
				
			request = new SoapRequest();
			resp = request.sendCommand(command);
			// On a failed response, comments stays null and onPostExecute returns without any
			// message.
			if (resp.isSuccess()) {			
				DomHelper[] JoyIdeas = resp.getDomHelper().getStructValue("GetSlogan_comments_InfoResult");
				DomHelper[] Jc_Comments = null;
				// Only the first element of the result struct is read for its Jc_Comments list.
				if (JoyIdeas != null) {
					Jc_Comments = JoyIdeas[0].getStructValue("Jc_Comments");
				}
			
				if (Jc_Comments == null) {
					comments = new CommentInfo[0];
				} else {
					comments = new CommentInfo[Jc_Comments.length];
					for (int count = 0; count < Jc_Comments.length; count++) {
						comments[count] = new CommentInfo();
						DomHelper item = Jc_Comments[count];
						comments[count].parse(item);
						// Avatars are downloaded one by one in this same pass, so building a row
						// needs no network. A page of 10 comments makes 10 image requests after
						// the SOAP call.
						comments[count].setUserImageDrawable(Util.getDrawableFromUrl(comments[count].getUserImage()));
					}
				}
			}
		}

		@Override
		public void onPostExecute() {
			if (isCanceled) {
				return;
			}
			// resp is null when the task was cancelled before sending. In that case, and on
			// failure, the screen stays as it was.
			if (resp == null || !resp.isSuccess()) {
				return;
			}
			// An empty page only shows a toast. The list and PageCurrent are left as they were.
			if (comments == null || comments.length <= 0) {
				Toast.makeText(appInstance, "暂无评论", Toast.LENGTH_LONG).show();
				return;
			}
			PageCurrent = page;
			setLoadedView(comments);
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
			// request is null if cancelling comes before doInBackground has built it.
			if (request != null) {
				request.cancel();
			}
		}
	}
	
	private class BackClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Pending fetches are cancelled before leaving this screen.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			appInstance.getMainFrame().showViewFromUI(previousView);	
		}	
	}	
	
	private class RefreshClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Every running task is cancelled first, including a first load or a more fetch, so
			// the refresh takes over.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			// A new refresh is queued only when no "refresh" task is still running. Refresh does
			// not reset PageCurrent, so it reloads whichever page was last shown.
			ManagedTask oldtask = opm.getTask("refresh");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
			// Progress is shown over listContainer, and the new processor captures PageCurrent as
			// it stands right now.
			ManagedTask task = new ManagedTask(appInstance, opm);
			task.setProgressContainer(listContainer);
			task.setTaskListener(new GetCommentsProcessor());
			opm.addOperationTask("refresh", task);
			}
		}	
	}	

	private class MoreClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			ManagedTask oldtask = opm.getTask("more");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished()){
			// The next page is requested without moving the counter. Its result replaces the whole
			// list rather than appending to it. If that page comes back empty, only the toast
			// appears and PageCurrent stays at the page shown.
			ManagedTask task = new ManagedTask(appInstance, opm);
			task.setProgressContainer(listContainer);
			GetCommentsProcessor processor = new GetCommentsProcessor();
			// With PageCurrent at 2, this requests page 3, and PageCurrent becomes 3 only if that
			// page returns comments.
			processor.page = PageCurrent + 1;
			task.setTaskListener(processor);
			opm.addOperationTask("more", task);
			}
		}	
	}	
	
	/**
	 * Maps a bottom-bar label to a screen by exact string match. Two labels open fresh screens
	 * whose back target is the home page, and the third returns to previousView.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		private String item;

		public BottomItemClick(String item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Running fetches are cancelled before switching screens.
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			if (item.equals("作品")) {
				Productions productions = new Productions(appInstance);		
				productions.setPreviousView(appInstance.getHomePage());
				appInstance.getMainFrame().showViewFromUI(productions);				
			}
			if (item.equals("标语")) {
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
			if (item.equals("点子")) {
				IdeaShareView idea = new IdeaShareView(appInstance);
				idea.setPreviousView(appInstance.getHomePage());
				appInstance.getMainFrame().showViewFromUI(idea);	
			}
			
		}
	}
	
	@Override
	public void onShow() {
		if(!isLoaded)
		{
			ManagedTask oldtask=opm.getTask("getcomments");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
			{				
				// PageCurrent must be reset before the processor is created, because the processor
				// copies the page number when it is built.
				PageCurrent =1;
				ManagedTask task = new ManagedTask(appInstance, opm);
				task.setProgressContainer(listContainer);
				task.setTaskListener(new GetCommentsProcessor());
				opm.addOperationTask("getcomments", task);
			}			
		}
	}
	
	private class SendBlog implements OnClickListener
	{
		private String content;
		public SendBlog(String content){
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished()) {
				opm.cancelAllTasks();
			}
			
			// The post screen is prefilled with the comment text, and its back target is this
			// screen.
			SendBlogView sendBlogView = new SendBlogView(appInstance, content);
			sendBlogView.setPreviousView(PinglunWatchword.this);
			// The prepared view is not shown directly. It is handed to Util.checkSinaBlogBind
			// together with opm and listContainer.
			Util.checkSinaBlogBind(appInstance, opm, listContainer, PinglunWatchword.this, sendBlogView);
		}	
	}
}
