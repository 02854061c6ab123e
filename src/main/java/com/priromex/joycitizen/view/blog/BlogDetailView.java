/*
 * Shows one microblog post as a full-screen page with a top bar, a scrolling body and a bottom
 * action bar, and hands off to other pages hosted by the same FrameContainer activity. A post can
 * be passed in ready-made, or fetched by id through a background task that onShow starts and that
 * builds the body once it succeeds. Both the fetch and the favourite action run as named
 * ManagedTasks in one TaskManager, and each navigation path cancels or checks those tasks first.
 * Return navigation goes to previousView when one was set, otherwise it finishes the activity.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.OriginUpDialogDrawable;
import com.priromex.joycitizen.common.drawable.TriangleTipDrawable;
import com.priromex.joycitizen.common.drawable.UpDialogDrawable;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.widget.blog.ContentView;
import com.priromex.joycitizen.widget.blog.NickName;

/**
 * Places children at absolute offsets through XYLayout.LayoutParams(width, height, x, y), so the
 * three bands are sized from the client size and share no layout logic.
 */
public class BlogDetailView extends XYLayout implements Returnable,AsyncLoadView{

	private Activity activity ;
	/**
	 * Holds every background task of this page by name; a name is reused only once its old task is
	 * null, cancelled or finished, so repeated taps never run two copies at once.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * Page to go back to; when it stays null the return paths finish the activity instead.
	 */
	private View previousView ;
	private ContentView wv ;
	/**
	 * Body of the reposted original; set only when the post has a retweeted status, otherwise it
	 * stays null.
	 */
	private ContentView orgwv ;
	private int scx,scy ;
	/**
	 * Offsets from the client size: with scx 480 and scy 800 they are 240 and 505, which put the
	 * bottom bar at x 0, y 745, width 480.
	 */
	private int mdeltax,mdeltay ;
	private BlogInfo bloginfo ;
	/**
	 * Set only by the id constructor; a non-null value tells the bottom bar to wait for hasloaded.
	 */
	private String bloginfoId ;
	/**
	 * Becomes true only after a fetched post has been built into the body, which unlocks the
	 * bottom bar actions.
	 */
	private boolean hasloaded ;
	
	/**
	 * Builds all three bands at once, because the post is already at hand.
	 */
	public BlogDetailView(Activity activity,BlogInfo bloginfo) {
		super(activity);
		this.activity = activity;
		this.bloginfo = bloginfo ;
		this.scx = GlobalData.getClientWidth();
		this.scy = GlobalData.getClientHeight();
		mdeltax = scx -240 ;
		mdeltay = scy -295 ;
		setBackgroundResource(R.drawable.bg);
		//1. Build Top Bar and Return Button
		buildTopView();
		//2. Build Main Content
		buildContentView();
		//3. Build Bottom Bar
		buildBottomBar();
	}

	/**
	 * Leaves bloginfo null so that onShow starts the fetch; buildContentView would dereference
	 * bloginfo and must not run here.
	 */
	public BlogDetailView(Activity activity,String bloginfoId) {
		super(activity);
		this.activity = activity;
		this.bloginfoId = bloginfoId ;
		this.scx = GlobalData.getClientWidth();
		this.scy = GlobalData.getClientHeight();
		mdeltax = scx -240 ;
		mdeltay = scy -295 ;
		setBackgroundResource(R.drawable.bg);
		//1. Build Top Bar and Return Button
		buildTopView();
		//2. Build Bottom Bar; the content is built once the blog has been loaded in onShow
		buildBottomBar();
	}

	private void buildTopView(){
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		//1. Back Button
		PropertyTextButton back = new PropertyTextButton(activity);
		back.setText("返回");
		back.setTextColor(Color.argb(220, 230, 230, 230));
		back.setPadding(0, 0, 0, 0);
		back.setBackground(activity.getResources().getDrawable(R.drawable.btn_unselected),
				activity.getResources().getDrawable(R.drawable.btn_unselected));
		back.setOnClickListener(new BackClick());
		//2. Title
		TextView title = new TextView(activity);
		title.setTextSize(24);
		title.setTextColor(Color.argb( 255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		title.setText("微博正文");
		//3. Home
		PropertyImageButton home = new PropertyImageButton(activity);
		home.setImage(R.drawable.btn_home,R.drawable.btn_home);
		home.setOnClickListener(new HomeClick());
		//4. Add To Self Layout
		LayoutParams lp = new LayoutParams(50, 30, 5, 10);
		topview.addView(back,lp);
		lp = new LayoutParams(scx-110, 50, 55 , 0);
		topview.addView(title,lp);
		lp = new LayoutParams(50, 30, scx-55, 10);
		topview.addView(home,lp);
		//Add To Self
		lp = new LayoutParams(LayoutParams.FILL_PARENT, 50, 0 , 0);
		addView(topview, lp);
	}

	private void buildContentView(){
		//1. Main Content
		LinearLayout maincnt = new LinearLayout(activity);
		// Height scy-105 leaves the 50-pixel top bar and the 55-pixel bottom bar; with scy 800 the
		// body runs from y 50 to y 745.
		LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, scy-105, 0, 50);
		addView(maincnt,lp);
		maincnt.setOrientation(LinearLayout.VERTICAL);
		//2. Head
		LinearLayout firstline = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 55);
		maincnt.addView(firstline, lllp);
		firstline.setGravity(Gravity.CENTER_VERTICAL);
		firstline.setPadding(10,0,10,0);
		// Tapping the avatar and name row opens that author's profile page.
		firstline.setOnClickListener(new FirstLineClick());
		//用户头像
		ImageView photo=new ImageView(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		firstline.addView(photo, lllp);
		photo.setImageDrawable(
				bloginfo.getUser().getDw_profile_image());
		//author
		NickName nickname = new NickName(activity,bloginfo.getUser().isVerified());
		// Weight 1 lets the name take the free width and pushes the corner tip to the right edge.
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
		firstline.addView(nickname, lllp );
		nickname.setGravity(Gravity.TOP);
		nickname.setText(bloginfo.getUser().getScreen_name());
		nickname.setPadding(20,0,0,10);
			//Corner
		ImageView iv = new ImageView(activity);
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(10, 15);
		firstline.addView(iv,llp2);
		iv.setImageDrawable(new TriangleTipDrawable( Color.argb(230, 50, 50, 50)));
		//UpDialogLine
		ImageView dialogline = new ImageView(activity);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 15);
		maincnt.addView(dialogline, lllp2);
		dialogline.setImageDrawable(new UpDialogDrawable(Color.argb(249, 255, 255, 255)));
		dialogline.setBackgroundDrawable(new FourColorRectDrawable(Color.argb( 0, 0, 0, 0),
				Color.argb( 0, 0, 0, 0),
				Color.argb( 0, 120, 30, 200),
				Color.argb( 60, 0, 0, 255),0.3f));
		//3. Content
		ScrollView cntsc = new ScrollView(activity);
		// Weight 1 gives the scroll area all height left under the 55-pixel head and 15-pixel
		// dialog line.
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		maincnt.addView(cntsc, lllp3);
		cntsc.setSmoothScrollingEnabled(true);
		cntsc.setVerticalScrollBarEnabled(false);
		cntsc.setBackgroundColor(Color.argb(230, 255, 255, 255));
		LinearLayout cntline = new LinearLayout(activity);
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cntsc.addView(cntline,vlp);
		cntline.setOrientation(LinearLayout.VERTICAL);
		cntline.setPadding(0, 0, 0, 0);
			//Content View
		wv = new ContentView(activity,this);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cntline.addView(wv,lllp);
		wv.setContent( bloginfo.getText(), bloginfo.getThumbnail_pic(), bloginfo.getOriginal_pic());
		wv.setBackgroundColor(Color.argb( 0, 0, 0, 0));
		LinearLayout infoline = new LinearLayout(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40);
		cntline.addView(infoline, lllp);
		//时间,和来源
		infoline.setGravity(Gravity.CENTER_VERTICAL);
		//create_time
		TextView tvtime = new TextView(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		infoline.addView(tvtime, lllp);
		tvtime.setSingleLine();
		tvtime.setPadding(10, 0, 0, 0);
		tvtime.setGravity(Gravity.LEFT);
		// The time and the source go through Html.fromHtml, so markup inside the source string is
		// rendered rather than shown as raw tags.
		tvtime.setText(
				Html.fromHtml(String.valueOf(Util.convertTime(bloginfo.getCreated_at()))
						+" 来自"+bloginfo.getSource()));
		//评论列表；正文含#话题#时还有该话题的微博列表
		TextView tvcomments = new TextView(activity);
		infoline.addView(tvcomments, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tvcomments.setPadding(10, 0, 10, 0);
		tvcomments.setText("查看评论");
		tvcomments.setOnClickListener(new ListClick(null));
		// Only the first #topic# is linked: for the text a #x# b #y#, group() is #x# and group(1)
		// is x; an empty ## does not match because the class needs at least one character.
		java.util.regex.Matcher topic = java.util.regex.Pattern.compile("#([^#]+)#").matcher(bloginfo.getText());
		if(topic.find()){
			TextView tvtopic = new TextView(activity);
			infoline.addView(tvtopic, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			tvtopic.setPadding(0, 0, 10, 0);
			tvtopic.setText(topic.group());
			tvtopic.setOnClickListener(new ListClick(topic.group(1)));
		}
		//基于原始数据的相关操作
		if(bloginfo.getRetweeted_status()!=null)
		{
			//orgigin
			LinearLayout orgigin = new LinearLayout(activity);
			lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			cntline.addView(orgigin, lllp);
			orgigin.setOrientation(LinearLayout.VERTICAL);
			orgigin.setPadding(10,0,10, 0);
			LinearLayout orgcntline = new LinearLayout(activity);
			lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			orgigin.addView(orgcntline, lllp);
			orgcntline.setOrientation(LinearLayout.VERTICAL);
			orgcntline.setPadding(0, 15, 0,0 );
			orgcntline.setBackgroundDrawable(new OriginUpDialogDrawable( Color.argb(230, 239, 239,239)));
			//Content View
			orgwv = new ContentView(activity,this);
			lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			orgcntline.addView(orgwv,lllp);
			orgwv.setContent( bloginfo.getRetweeted_status().getText(),
					bloginfo.getRetweeted_status().getThumbnail_pic(),
					bloginfo.getRetweeted_status().getOriginal_pic());
			orgwv.setBackgroundColor(Color.argb( 0, 0, 0, 0));
			LinearLayout orginfoline = new LinearLayout(activity);
			lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40);
			orgcntline.addView(orginfoline, lllp);
			orginfoline.setGravity(Gravity.CENTER_VERTICAL);
			orginfoline.setBackgroundColor(Color.argb( 0, 0, 0, 0));
			//create_time
			TextView orgtvtime = new TextView(activity);
			lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
			orginfoline.addView(orgtvtime, lllp);
			orgtvtime.setSingleLine();
			orgtvtime.setPadding(10, 0, 0, 0);
			orgtvtime.setGravity(Gravity.LEFT);
			
			// The original's line shows only its source, without a creation time.
			orgtvtime.setText(
					Html.fromHtml(" 来自"+bloginfo.getRetweeted_status().getSource()));			
			orgtvtime.setBackgroundColor(Color.argb( 0, 0, 0, 0));
		}
	}
	private void buildBottomBar(){
		//4. Bottom Bar
		BottomBar bottomBar = new BottomBar(activity,20,35);
		int textcolor=Color.argb(255, 200, 200, 200);
		int htextcolor=Color.argb(255, 20, 20, 20);
		bottomBar.addItemPadding();
		bottomBar.addItem("转发",R.drawable.distr , R.drawable.distr_high, 
				 textcolor, htextcolor ,false, new BottomItemClick("转发"));
		bottomBar.addItem("评论",R.drawable.comment,  R.drawable.comment_high, 
				 textcolor, htextcolor ,false, new BottomItemClick("评论"));
		bottomBar.addItem("收藏",R.drawable.favor ,  R.drawable.fav_high,
				 textcolor, htextcolor ,false, new BottomItemClick("收藏"));
		bottomBar.addItemPadding();
		// Width mdeltax+240 equals scx and y mdeltay+240 equals scy-55, so the bar fills the last
		// 55 pixels of the client area.
		LayoutParams lp = new LayoutParams(mdeltax+240, 55, 0 , mdeltay+240);
		addView(bottomBar, lp);
	}
	/**
	 * Cancels running tasks and leaves in the same tap, unlike OnReturnClicked.
	 */
	private class BackClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			if(previousView==null){
				activity.finish();
			}
			else{
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	private class HomeClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			// AppInstance hosts go to their home page; other hosts fall back to previousView.
			if(activity instanceof AppInstance)
			{
				AppInstance appInstance =(AppInstance)activity;
				appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
			}
			else
			{
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	@Override
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}
		else
		{
			if(previousView==null){
				activity.finish();
			}
			else{
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	@Override
	public void setPreviousView(View view) {
		this.previousView = view ;
	}
	
	/**
	 * Dispatches on the label text, so each label passed to addItem must match the string compared
	 * here.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{
        private String item ;
        public BottomItemClick(String item){
        	this.item = item ;
        }
		@Override
		public void onClick(View v) {
			// A view created from an id has no usable blog until its content has been built.
			if(bloginfoId!=null&&!hasloaded){
				return;
			}
			if(item.equals("转发")){
				// Forward cancels running tasks before leaving; the comment action leaves without
				// cancelling.
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				ForwardBlogView forwardBlogView=new ForwardBlogView(activity, bloginfo);
				forwardBlogView.setPreviousView(BlogDetailView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(forwardBlogView);
			}
			if(item.equals("评论")){
				AddCommentView addCommentView=new AddCommentView(activity, bloginfo);
				addCommentView.setPreviousView(BlogDetailView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(addCommentView);
			}
			if(item.equals("收藏")){
				ManagedTask oldtask = opm.getTask("favorblog");
				// A favourite already in flight swallows further taps until it finishes or is
				// cancelled.
				if (oldtask == null|| oldtask.isCancelled()|| oldtask.isFinished()) {
					ManagedTask task = new ManagedTask(activity, opm);
					// The page serves as the progress container while the request runs.
					task.setProgressContainer(BlogDetailView.this);
					task.setTaskListener(new CommandProcessor());
					opm.addOperationTask("favorblog", task);
				}
			}
		}
	}
	//收藏处理
		private class CommandProcessor implements TaskListener{
			private WeiboRequest request ;
			private BlogInfo response ;
			private boolean cmdcompleted ;
			private boolean isCanceled ;
			
			@Override
			public void doInBackground() {
				if(!isCanceled){
					WeiboCommand command=new WeiboCommand();
					command.setAction("favorites/create");
					command.addParameter("id", bloginfo.getId());
					response = new BlogInfo();
					request = new WeiboRequest();
					// sendCommand fills response in place and returns whether the command
					// completed; both must hold for success.
					cmdcompleted = request.sendCommand(command, response);
				}
			}

			@Override
			public void onPostExecute() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides any soft keyboard before showing a toast or switching page.
				imm.hideSoftInputFromWindow(BlogDetailView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (!isCanceled) {
					if (response != null && cmdcompleted) {
						if (!response.isError()) {
							// On success the page cancels whatever else is running and then opens
							// the user's favourites list.
							if(!opm.isAllTasksFinished()){
								opm.cancelAllTasks();
							}
							Toast.makeText(activity,"收藏成功",Toast.LENGTH_LONG).show();
							FavorBlogListView favPage=new FavorBlogListView(activity, GlobalData.getInstance().getSinaUserInfo());
							favPage.setPreviousView(BlogDetailView.this);
							FrameContainer frameContainer=(FrameContainer)activity;
							frameContainer.getMainFrame().showViewFromUI(favPage);
						}
						else
						{
							String prompt="收藏失败";
							// The server's prompt is appended only when it is non-empty, so a
							// blank prompt still yields the plain failure text.
							if(response.getErrorInfo().getErrorPrompt()!=null&&response.getErrorInfo().getErrorPrompt().length()>0)
							{
								prompt="收藏失败: "+response.getErrorInfo().getErrorPrompt();
							}
							Toast.makeText(activity, prompt, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onCanceled() {
				this.isCanceled=true;
				// request is null when cancelled before doInBackground created it; the flag alone
				// then stops the send.
				if(request!=null){
					request.cancel();
				}
			}
			
		}
	/**
	 * topic为null时打开本微博的评论列表，否则打开该话题的微博列表
	 */
	private class ListClick implements OnClickListener{
		/**
		 * Null opens this post's comment list; any other value is a topic name without the
		 * surrounding # marks.
		 */
		private String topic;
		public ListClick(String topic){
			this.topic = topic;
		}
		@Override
		public void onClick(View v) {
			View next;
			if(topic==null){
				// Both branches cast the activity to AppInstance, so this listener needs an
				// AppInstance host.
				CommentListView commentListView=new CommentListView((AppInstance)activity, bloginfo);
				commentListView.setPreviousView(BlogDetailView.this);
				next=commentListView;
			}else{
				TopicBlogListView topicView=new TopicBlogListView((AppInstance)activity);
				topicView.setTopicTitle(topic);
				topicView.setPreviousView(BlogDetailView.this);
				next=topicView;
			}
			((FrameContainer)activity).getMainFrame().showViewFromUI(next);
		}
	}
	private class FirstLineClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			//检查是否是已绑定用户
			boolean isbind=false;
			// An author whose id equals the bound user id opens the bound-user profile; any other
			// author opens the general user page.
			if(bloginfo.getUser().getId().equals(GlobalData.getInstance().getBindUid()))
			{
				isbind=true;
			}
			if(isbind)
			{
				//执行跳转
				BindUserInfoView userInforView=new BindUserInfoView(activity, bloginfo.getUser(),true);
				userInforView.setOtherUid(bloginfo.getUser().getId());
				userInforView.setPreviousView(BlogDetailView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(userInforView);
			}
			else
			{
				UserOperationView uiView=new UserOperationView(activity, bloginfo.getUser());
				uiView.setPreviousView(BlogDetailView.this);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
		}
	}
	
	@Override
	public void onShow() {
		// The background is set again each time the page is shown, not only at construction.
		setBackgroundResource(R.drawable.bg);
		// Only the id-built page fetches; the fetch assigns bloginfo, so once it has run, later
		// calls start no new fetch, even when the result holds an error.
		if(bloginfo==null&&!hasloaded)
		{
		ManagedTask oldtask = opm.getTask("GetBlogDetailsProcessor");
		if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
			ManagedTask task = new ManagedTask(activity, opm);
			task.setProgressContainer(this);
			task.setTaskListener(new GetBlogDetailsProcessor());
			opm.addOperationTask("GetBlogDetailsProcessor", task);
		}
		}
	}

	/**
	 * Fetches the post by id into the shared bloginfo field and builds the body on the UI thread
	 * once the data is valid.
	 */
	private class GetBlogDetailsProcessor implements TaskListener
	{
		private WeiboRequest request ;
		private boolean isCanceled ;
		private boolean cmdcompleted ;
		@Override
		public void doInBackground() {
			if(!isCanceled){
				WeiboCommand command = new WeiboCommand();
				command.setAction("statuses/show",bloginfoId);
				// Writes straight into the outer field, so bloginfo is non-null from this point
				// even when the request later fails.
				bloginfo = new BlogInfo();
				request = new WeiboRequest();
                cmdcompleted = request.sendCommand(command, bloginfo);			
              }
			}
		public void onPostExecute(){
			if(!isCanceled&&bloginfo!=null&&cmdcompleted)
			{
				if(!bloginfo.isError())
				{
					// Body first, then the flag, so the bottom bar unlocks only after the content
					// and its post exist.
					buildContentView();
					hasloaded=true;
				}
				else
				{
					// Error code 3001 gets a fixed no-data message; other errors show the server
					// prompt only when it is non-blank, and otherwise nothing is shown.
					if(bloginfo.getErrorInfo().getErrorCode()==3001){
						Toast.makeText(activity, "暂无数据",	Toast.LENGTH_SHORT).show();
					}
					else if(bloginfo.getErrorInfo().getErrorPrompt()!=null&&bloginfo.getErrorInfo().getErrorPrompt().trim().length()>0){
						Toast.makeText(activity,bloginfo.getErrorInfo().getErrorPrompt(),Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		public void onCanceled(){
			// The flag makes onPostExecute skip building, and cancelling the request stops a send
			// already under way.
			isCanceled = true;
			if (request != null) {
				request.cancel();
			}
		}
	}

	
}
