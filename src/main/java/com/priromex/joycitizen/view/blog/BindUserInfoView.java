/*
 * Builds a profile screen for a user account: a top bar with back and home buttons, a header with
 * avatar, screen name and an edit button, a scrollable body with location, description, four
 * counters and a favourites row, and a five-item bottom bar. Both constructors run the three build
 * methods in the same order and then style the container. Each click handler first cancels
 * unfinished work in the shared TaskManager, and most then ask the activity, cast to
 * FrameContainer, to show the next view. previousView, set by the caller, decides where back
 * leads; when it is null, back finishes the activity.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.SummaryView;

public class BindUserInfoView extends android.widget.LinearLayout
				implements Returnable,AsyncLoadView {

	
	/**
	 * Created in buildTopView and given its text in buildBindUserInfoView, so it must exist before
	 * the second build step runs.
	 */
	private TextView title;
	/**
	 * Client width from GlobalData, read once at construction; later resizes are not picked up.
	 */
	private int scx;
	private int scy;
	/**
	 * Offsets of the client size from 240 and 295; buildBottomBar adds 240 back to each, so only
	 * the differences matter.
	 */
	private int mdeltax;
	private int mdeltay;
	private Activity activity;
	private LinearLayout userinfoView;
	private View previousView;
	/**
	 * Supplies every value shown on the screen; it is read while building, so it must be non-null
	 * before the build methods run.
	 */
	private UserInfo userinfo;
	/**
	 * Only HomeClick reads this flag.
	 */
	private boolean isBind;
	private String otherUid;

	
	/**
	 * Shared by all handlers: each navigation first cancels whatever is still running here so work
	 * for this screen does not continue after it is left.
	 */
	private TaskManager opm =new TaskManager();
	
	
	
	/**
	 * Takes the user to display from the caller; the fields must be set before the build calls
	 * because those read userinfo and the offsets.
	 */
	public BindUserInfoView(Activity a,UserInfo uinfo,boolean isBind) {
		super(a);
		this.activity=a;
		
		this.scx=GlobalData.getClientWidth();
		this.scy=GlobalData.getClientHeight();
		
		this.mdeltax=scx-240;
		this.mdeltay=scy-295;
		
		this.isBind=isBind;
		
		this.userinfo=uinfo;
		
		// buildTopView must come first because buildBindUserInfoView writes into title, which
		// would still be null otherwise; the order of the three calls is also the top-to-bottom
		// order of the children.
		buildTopView();
		buildBindUserInfoView();
		buildBottomBar();
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.bg);

	}
	
    /**
     * Same as the other constructor, but shows the user currently stored in GlobalData.
     */
    public BindUserInfoView(Activity a,boolean isBind) {
		super(a);
		this.activity=a;
		this.userinfo=GlobalData.getInstance().getSinaUserInfo();
		
		this.scx=GlobalData.getClientWidth();
		this.scy=GlobalData.getClientHeight();
		
		this.mdeltax=scx-240;
		this.mdeltay=scy-295;
		
		this.isBind=isBind;
		
		buildTopView();
		buildBindUserInfoView();
		buildBottomBar();
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.bg);
		

	}
	
	/**
	 * Lays out back button, title and home button in a 50-pixel-high row that is added as the
	 * first child.
	 */
	private void buildTopView(){
		LinearLayout topview=new LinearLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().
				getDrawable(R.drawable.top_back));
		topview.setGravity(Gravity.CENTER_VERTICAL);
		PropertyImageButton back=new PropertyImageButton(activity);
		back.setImage(R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		title=new TextView(activity);
		title.setTextSize(24);
		title.setTextColor(Color.argb(255,255,255,255));
		title.setGravity(Gravity.CENTER);
		PropertyImageButton home=new PropertyImageButton(activity);
		home.setImage(R.drawable.btn_home, R.drawable.btn_home);
		home.setOnClickListener(new HomeClick());
		
		LayoutParams lp=new LayoutParams(50,40);
		topview.addView(back,lp);
		// Weight 1 lets the title take all width left over by the two fixed 50x40 buttons, keeping
		// it centred between them.
		lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT,1);
		topview.addView(title,lp);
		lp=new LayoutParams(50,40);
		topview.addView(home,lp);
		
		lp=new LayoutParams(LayoutParams.FILL_PARENT,50);
		this.addView(topview,lp);
	}
	
	/**
	 * Adds five items in display order; each listener carries the same label string it was added
	 * with, because BottomItemClick picks its target by comparing that label.
	 */
	private void buildBottomBar(){
		BottomBar bottomBar=new BottomBar(activity,20,35);
		bottomBar.setStatusSwitch(false);
		int textcolor=Color.argb(255, 200, 200, 200);
		int htextcolor=Color.argb(255, 20, 20, 20);
		bottomBar.addItem("首页", 
				NotifyChecker.getInstance(activity).
				getHomeImage(), 
				NotifyChecker.getInstance(activity).
				getHomeImageHigh(), 
				textcolor, htextcolor,
				false,
				new BottomItemClick("首页"));
		bottomBar.addItem("消息", R.drawable.message, 
				R.drawable.message_hight, 
				textcolor, htextcolor,
				false,
				new BottomItemClick("消息"));
		bottomBar.addItem("我的资料", 
				R.drawable.info_unselected, 
				R.drawable.info_selected, 
				textcolor, htextcolor,
				true,
				new BottomItemClick("我的资料"));
		bottomBar.addItem("搜索", R.drawable.search, 
				R.drawable.search_high, 
				textcolor, htextcolor,
				false,
				new BottomItemClick("搜索"));
		
		bottomBar.addItem("更多", R.drawable.more, 
				R.drawable.more_high, 
				textcolor, htextcolor,
				false,
				new BottomItemClick("更多"));
		// mdeltax+240 reduces to scx and mdeltay+240 to scy-55; for a 320x480 client the arguments
		// become 320, 55, 0, 425.
		XYLayout.LayoutParams lp=
			new XYLayout.LayoutParams(
					mdeltax+240,55,0,mdeltay+240);
		this.addView(bottomBar,lp);
	}

	
	public void setOtherUid(String otherUid) {
		this.otherUid=otherUid;
	}

	
	/**
	 * Reapplies the background each time the view is shown again.
	 */
	public void onShow() {
		setBackgroundResource(R.drawable.bg);
		
	}
	
	
	/**
	 * Adds the header row and the scroll view as direct children, then fills the scroll view's
	 * single vertical child, userinfoView, with spacers, the address/description box, the counters
	 * and the favourites row.
	 */
	private void buildBindUserInfoView(){
		title.setText("我的资料");
		LinearLayout fistline=new LinearLayout(activity);
		LayoutParams  lllp=new LayoutParams(
				LayoutParams.FILL_PARENT,80);
		this.addView(fistline,lllp);
		fistline.setGravity(Gravity.CENTER_VERTICAL);
		fistline.setBackgroundResource(R.drawable.blog_user_back_img);
		fistline.setPadding(20, 0, 20, 0);
		
		LinearLayout photowraper=new LinearLayout(activity);
		lllp=new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		fistline.addView(photowraper,lllp);
		photowraper.setGravity(Gravity.CENTER);
		ImageView photo=new ImageView(activity);
		lllp=new LayoutParams(LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
		photowraper.addView(photo,lllp);
		// The avatar comes straight from the UserInfo drawable.
		photo.setImageDrawable(userinfo.getDw_profile_image());
		
		LinearLayout nickgendarline=new LinearLayout(activity);
		lllp=new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT,1);
		// Weight 1 lets the name-and-icon block take the width between the avatar and the edit
		// button.
		fistline.addView(nickgendarline,lllp);
		nickgendarline.setPadding(10, 0, 0, 0);
		nickgendarline.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView nickname=new TextView(activity);
		lllp=new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
		
		nickname.setGravity(Gravity.CENTER_VERTICAL);
		nickname.setTextColor(Color.argb(255,237,128,1));
		nickname.setTextSize(19f);
		nickgendarline.addView(nickname,lllp);
		nickname.setText(userinfo.getScreen_name());
		nickname.setPadding(0, 0, 0, 0);
		
		ImageView ivgender=new ImageView(activity);
		lllp=new LayoutParams(30,40);
		nickgendarline.addView(ivgender,lllp);
		
		if("f".equals(userinfo.getGender())){//女
			ivgender.setImageResource(R.drawable.blog_usercode_img);
		}else{
			ivgender.setImageResource(R.drawable.blog_usercode_img);
		}
		
		LinearLayout editwraper=new LinearLayout(activity);
		lllp=new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		fistline.addView(editwraper,lllp);
		editwraper.setGravity(Gravity.CENTER_VERTICAL);
		
		PropertyImageButton edit=new PropertyImageButton(activity);
		edit.setImage(R.drawable.btn_my_edit, R.drawable.btn_my_edit);
		lllp=new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		editwraper.addView(edit,lllp);
		edit.setOnClickListener(new EditUserInfo());
		
		
		// Weight 1 with wrap-content height makes the scroll view take the height left between the
		// header and the bottom bar, so long content scrolls inside it.
		ScrollView scv=new ScrollView(activity);
		LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT,
										 LayoutParams.WRAP_CONTENT,1);
		this.addView(scv,lp);
		scv.setVerticalFadingEdgeEnabled(false);
		scv.setVerticalScrollBarEnabled(false);
		
		userinfoView=new LinearLayout(activity);
		ViewGroup.LayoutParams lll=new ViewGroup.LayoutParams(
											LayoutParams.FILL_PARENT,
											LayoutParams.WRAP_CONTENT);
		scv.addView(userinfoView,lll);
		
		userinfoView.setOrientation(LinearLayout.VERTICAL);
		userinfoView.setGravity(Gravity.CENTER_HORIZONTAL);
		userinfoView.setPadding(10, 0, 10, 0);
		
		View padding=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,20);
		userinfoView.addView(padding,lllp);
		
		LinearLayout addrdescview=new LinearLayout(activity);
		lllp=new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		userinfoView.addView(addrdescview,lllp);
		addrdescview.setOrientation(LinearLayout.VERTICAL);
		addrdescview.setBackgroundDrawable(
				new RoundRectDrawable(Color.argb(200,255,255,255)));
		
		TextView addresstip=new TextView(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
		addrdescview.addView(addresstip,lllp);
		// htmlEncode keeps characters in the user's location from being read as markup by
		// Html.fromHtml; String.valueOf turns a null location into the text "null".
		addresstip.setText(Html.fromHtml("<font color=\"#ED8001\">"+"地址："
				+"</font>"+"<font color=\"#1E1E1E\">"
				+TextUtils.htmlEncode(String.valueOf(userinfo.getLocation()))+"</font>"));
		addresstip.setGravity(Gravity.CENTER_VERTICAL);
		addresstip.setPadding(5, 10, 5, 10);
		addresstip.setTextColor(Color.argb(255,237,128,1));
		
		View line=new View(activity);
		lllp=new LayoutParams(
				LayoutParams.FILL_PARENT,1);
		addrdescview.addView(line,lllp);
		line.setBackgroundResource(R.drawable.line);
		
		TextView desctip=new TextView(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
		addrdescview.addView(desctip,lllp);
		// Same pattern as the address line: orange label, dark user text, escaped before parsing.
		desctip.setText(
				Html.fromHtml("<font color=\"#ED8001\">"+
							                   "帐号信息："+"</font>"
							    +"<font color=\"#1E1E1E\">"
							    +TextUtils.htmlEncode(String.valueOf(userinfo.getDescription()))+"</font>"));
		desctip.setGravity(Gravity.CENTER_VERTICAL);
		desctip.setPadding(5, 10, 5, 10);
		desctip.setTextColor(Color.argb(255,237,128,1));
		
		View padding1=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,20);
		userinfoView.addView(padding1,lllp);
		
		// Half the client width minus 20, e.g. 150 for a 320-wide client, passed as both size
		// arguments of the SummaryView.
		int sw=(scx-20)/2;
		SummaryView sv=new SummaryView(activity,sw,sw,5,5);
		// sw is reused here as WRAP_CONTENT for the height, so the computed half-width no longer
		// applies after this line.
		sw=LayoutParams.WRAP_CONTENT;
		lllp=new LayoutParams(LayoutParams.WRAP_CONTENT,sw);
		userinfoView.addView(sv,lllp);
		// Odd slots hold counts in orange and even slots hold the matching label in blue: follows,
		// posts, followers, favourites.
		sv.setText(1,Integer.toString(userinfo.getFriends_count()));
		sv.setTextColor(1,Color.argb(255, 237, 128, 1));
		sv.setText(2,"关注");
		sv.setTextColor(2,Color.argb(255, 86, 169, 199));
		sv.setText(3,Integer.toString(userinfo.getStatuses_count()));
		sv.setTextColor(3,Color.argb(255, 237, 128, 1));
		sv.setText(4,"微博");
		sv.setTextColor(4,Color.argb(255, 86, 169, 199));
		sv.setText(5,Integer.toString(userinfo.getFollowers_count()));
		sv.setTextColor(5,Color.argb(255, 237, 128, 1));
		sv.setText(6,"粉丝");
		sv.setTextColor(6,Color.argb(255, 86, 169, 199));
		sv.setText(7,Integer.toString(userinfo.getFavourites_count()));
		sv.setTextColor(7,Color.argb(255, 237, 128, 1));
		sv.setText(8,"收藏");
		sv.setTextColor(8,Color.argb(255, 86, 169, 199));
		// Listeners are attached to indices 1 to 4 of the SummaryView.
		sv.setOnClickListener(1,new FolloweeClick());
		sv.setOnClickListener(2,new BlogsClick());
		sv.setOnClickListener(3,new FollowerClick());
		sv.setOnClickListener(4,new TopicsClick());
		
		View padding2=new View(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,20);
		userinfoView.addView(padding2,lllp);
		
		LinearLayout favline=new LinearLayout(activity);
		lllp=new LayoutParams(
				LayoutParams.FILL_PARENT,40);
		userinfoView.addView(favline,lllp);
		favline.setGravity(Gravity.CENTER_VERTICAL);
		favline.setPadding(20, 0, 10, 0);
		favline.setBackgroundDrawable(
				new RoundRectDrawable(Color.argb(230,255, 255, 255)));
		// The listener is on the whole row, so a tap anywhere on it opens the favourites list.
		favline.setOnClickListener(new GetFaverListClick());
		TextView tvfav=new TextView(activity);
		lllp=new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT,1);
		favline.addView(tvfav,lllp);
		// Shows the favourites count in full-width brackets, e.g. a count of 12 gives 收藏（12）.
		tvfav.setText("收藏（"+userinfo.getFavourites_count()+"）");
		tvfav.setTextColor(Color.BLACK);
		
	}

	
	/**
	 * With tasks still running, one press only cancels them and stays here; the next press, with
	 * nothing pending, actually leaves the screen.
	 */
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			if(previousView==null)
				activity.finish();
			else{
				FrameContainer  frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	
	public void setPreviousView(View pv) {
		this.previousView=pv;
		
	}
	
	/**
	 * Handles the five bottom-bar items by comparing the stored label against each known label.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{
		private String item;
		public BottomItemClick(String item){
			this.item=item;
		}
		
		
		public void onClick(View v) {
			// The new screen inherits this screen's previousView rather than this view, so going
			// back from it skips this screen.
			if(item.equals("首页")){				   
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				BindUserFirstPageView firstpageView=new BindUserFirstPageView(activity);
				firstpageView.setPreviousView(previousView);
				FrameContainer  frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(firstpageView);
			}
			if(item.equals("消息")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				MessageView messageView=new MessageView(activity);
				messageView.setPreviousView(previousView);
				FrameContainer  frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(messageView);
			}
			if(item.equals("我的资料")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				// Builds a fresh profile screen for the GlobalData user with isBind set to true.
				BindUserInfoView uiView=new BindUserInfoView(activity,
						GlobalData.getInstance().getSinaUserInfo(),true);
				uiView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(uiView);
			}
			if(item.equals("搜索")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				SearchView searchView=new SearchView(activity);
				searchView.setPreviousView(previousView);
				FrameContainer  frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(searchView);
						
			}
			if(item.equals("更多")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				MoreButtonView moreButtonView=
								new MoreButtonView(activity);
				moreButtonView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(moreButtonView);
				
			}
		}
	}
	
	/**
	 * Passes this view as the previous view, so back on the follow list returns here.
	 */
	private class FolloweeClick implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			// Uses the displayed userinfo, not the GlobalData user.
			FolloweeView followeeView=new FolloweeView(activity,userinfo);
			followeeView.setPreviousView(BindUserInfoView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(followeeView);
		}

	}
	
	private class BlogsClick implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			UserBlogListView userBlogListView=new UserBlogListView(activity,userinfo);
			userBlogListView.setPreviousView(BindUserInfoView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(userBlogListView);
		}

	}
	
	private class FollowerClick implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			FollowerView followerView=new FollowerView(activity,userinfo);
			followerView.setPreviousView(BindUserInfoView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(followerView);
		}

	}
	
	/**
	 * Only cancels pending tasks; no other view is shown.
	 */
	private class TopicsClick implements android.view.View.OnClickListener {
		 
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
		}

	}
	
	/**
	 * Unlike OnReturnClicked, this cancels pending tasks and navigates in the same click.
	 */
	private class BackClick implements android.view.View.OnClickListener {

		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			if(previousView==null)
				activity.finish();
			else{
				FrameContainer  frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}
	
	/**
	 * Whether isBind is true or false, it cancels pending tasks and then shows the AppInstance
	 * home page, or previousView when the activity is some other FrameContainer.
	 */
	private class HomeClick implements android.view.View.OnClickListener {

		public void onClick(View v) {
			if(isBind){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				if(activity instanceof AppInstance){
					AppInstance appInstance=(AppInstance)activity;
					appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
				}else{
					FrameContainer frameContainer=(FrameContainer) activity;
					// If previousView was never set, null is passed to showViewFromUI here.
					frameContainer.getMainFrame().showViewFromUI(previousView);
				}
			}else{
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				if(activity instanceof AppInstance){
					AppInstance appInstance=(AppInstance)activity;
					appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
				}else{
					FrameContainer frameContainer=(FrameContainer) activity;
					frameContainer.getMainFrame().showViewFromUI(previousView);
				}
			}
			
		}
			
	}
	
	/**
	 * Opens the editor for the GlobalData user rather than the userinfo field, and returns here on
	 * back.
	 */
	private class EditUserInfo implements android.view.View.OnClickListener {

		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			EditUserInfoView editUserInfoView=
					new EditUserInfoView(activity,
							GlobalData.getInstance().getSinaUserInfo());
			editUserInfoView.setPreviousView(BindUserInfoView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(editUserInfoView);
		}
			
	}
	
	/**
	 * Opens the favourites list of the GlobalData user and sets this view as the screen to return
	 * to.
	 */
	private class GetFaverListClick implements android.view.View.OnClickListener {

		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			FavorBlogListView favPage=new FavorBlogListView(activity,GlobalData.getInstance().getSinaUserInfo());
			favPage.setPreviousView(BindUserInfoView.this);
			FrameContainer frameContainer=(FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(favPage);
			
		}
		
	}

}
