/*
 * Shows one user's profile as a full-screen view, placed in absolute positions worked out from the
 * client width and height. The constructor builds the top bar, an empty profile area and a
 * four-tab bottom bar. onShow later fills the profile area from the shared userinfo field, either
 * directly or after a load task. Most click handlers cancel the tasks still pending in opm, then
 * hand a new view or previousView to the activity's main frame, so the activity must be a
 * FrameContainer. Follow and unfollow run as one keyed background task whose result replaces
 * userinfo and flips the button label and the shared follow flag.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.widget.blog.NickName;
import com.priromex.joycitizen.widget.blog.SummaryView;

/**
 * State shared between the builder methods and the inner listener classes, which all read and
 * write these fields directly.
 */
public class UserOperationView extends XYLayout implements Returnable, AsyncLoadView {
    private XYLayout userinfoView;
    private Activity activity;
    /**
     * View shown when leaving by back or return; while it is null, those actions finish the
     * activity instead.
     */
    private View previousView;
    /**
     * Null when the view was built from a uid, until something sets it; replaced by the server's
     * copy after a successful follow or unfollow.
     */
    private UserInfo userinfo;
    private TextView title;
    private BlogInfo bloginfo;
    /**
     * Direction of the next follow click: true sends a follow, false an unfollow. Each FavClick
     * constructor writes it, CommandProcessor flips it after success, and FavClick.onClick reads
     * it when clicked.
     */
    private boolean follow;
    /**
     * Kept as a field so CommandProcessor can relabel the button once a command succeeds.
     */
    private PropertyTextButton favbtn;
    /**
     * Client width and height, read once at construction; every absolute position below is derived
     * from them.
     */
    private int scx;
    private int scy;
    /**
     * Holds this view's background tasks by key, "LoadUserInfoTask" and "addfollowee", so handlers
     * can look them up or cancel them all.
     */
    private TaskManager opm = new TaskManager();
    private int mdeltax;
    private int mdeltay;
    
    /**
     * Set only by the uid constructor, which leaves userinfo null.
     */
    private String uid;

    /**
     * With a known user, onShow can build the profile at once without queuing a load task.
     */
    public UserOperationView(final Activity activity, final UserInfo userinfo) {
        super(activity);
        this.activity = activity;
        this.userinfo = userinfo;
        scx = GlobalData.getClientWidth();
        scy = GlobalData.getClientHeight();
        mdeltax = scx - 240;
        mdeltay = scy - 295;
        buildView();
        this.setBackgroundResource(R.drawable.bg);
    }
    
    /**
     * 通过用户ID 构造 
     * @param activity activity
     * @param uid 用户ID
     */
    public UserOperationView(final Activity activity, final String uid){
    	super(activity);
    	this.activity = activity;
        this.uid =  uid;
        scx = GlobalData.getClientWidth();
        scy = GlobalData.getClientHeight();
        mdeltax = scx - 240;
        mdeltay = scy - 295;
        
        buildView();
        // onShow replaces this background with R.drawable.bg each time the view is shown.
        setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
    }

    /**
     * Builds only the fixed parts; userinfoView stays empty until buildUserInfoView fills it.
     */
    private void buildView() {
        //顶栏

        XYLayout topview = new XYLayout(activity);
        topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));

        PropertyImageButton back = new PropertyImageButton(activity);
        back.setImage(R.drawable.back_high, R.drawable.back);
        back.setOnClickListener(new BackClick());

        title = new TextView(activity);
        title.setTextSize(24);
        title.setTextColor(Color.argb(255, 255, 255, 255));
        title.setGravity(Gravity.CENTER);

        PropertyImageButton home = new PropertyImageButton(activity);
        home.setImage(R.drawable.home_high, R.drawable.home);
        home.setOnClickListener(new HomeClick());

        // The values here read as width, height, x, y: the back button is 50 wide at x = 5, so it
        // spans 5 to 55.
        LayoutParams lp = new LayoutParams(50, 30, 5, 10);
        topview.addView(back, lp);

        // The title takes what the two buttons leave: for scx = 480 it is 370 wide from x = 55,
        // ending at 425, and the home button then sits at 425 to 475.
        lp = new LayoutParams(scx - 110, 50, 55, 0);
        topview.addView(title, lp);

        lp = new LayoutParams(50, 30, scx - 55, 10);
        topview.addView(home, lp);

        lp = new LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
        this.addView(topview, lp);

        //用户信息

        userinfoView = new XYLayout(activity);

        // The profile area starts below the 50 px top bar with height scy - 100; for scy = 800 it
        // runs from 50 to 750.
        lp = new LayoutParams(LayoutParams.FILL_PARENT, scy - 100, 0, 50);
        this.addView(userinfoView, lp);
        //底栏

        buildBottomBar();
    }

    private void buildBottomBar() {
        // The tab labels passed to BottomItemClick are the strings its onClick compares against,
        // so renaming a tab means changing both places.
        BottomBar bottomBar = new BottomBar(activity, 20, 35);
        bottomBar.setStatusSwitch(false);

        int textcolor = Color.argb(255, 200, 200, 200);
        int htextcolor = Color.argb(255, 20, 20, 20);


        // Only this first item passes true; the other three pass false.
        bottomBar.addItem("资料", R.drawable.info, R.drawable.info_high, textcolor, htextcolor, true, new BottomItemClick("资料"));
        bottomBar.addItem("微博", R.drawable.blog, R.drawable.blog_high, textcolor, htextcolor, false, new BottomItemClick("微博"));
        bottomBar.addItem("粉丝", R.drawable.follower, R.drawable.follower_high, textcolor, htextcolor, false, new BottomItemClick("粉丝"));
        bottomBar.addItem("关注", R.drawable.follow, R.drawable.follow_high, textcolor, htextcolor, false, new BottomItemClick("关注"));
        // Placed at y = scy - 55 with height 55, so the bar ends exactly at the bottom edge; for
        // scy = 800 it covers 745 to 800.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 55, 0, scy - 55);
        this.addView(bottomBar, lp);
    }

    /**
     * Runs each time the view is shown. With a user it rebuilds the profile, which also resets the
     * follow button and flag from isFollowing. Without one it queues a task that shows its
     * progress over this view.
     */
    public void onShow() {
        this.setBackgroundResource(R.drawable.bg);
        if(userinfo == null){
        	ManagedTask task = new ManagedTask(activity,opm);
        	task.setProgressContainer(this);
        	task.setTaskListener(new LoadUserInfoProcessor());
        	opm.addOperationTask("LoadUserInfoTask",task);
        }else{
        	buildUserInfoView();
        }
        
    }
    
    /**
     * Listener for the load task; all the work happens in onPostExecute, which reads the userinfo
     * field.
     */
    private class LoadUserInfoProcessor implements TaskListener{
    	
    	private boolean isCanceled;
    	
    	
		@Override
		public void doInBackground() {
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
		}

		@Override
		public void onPostExecute() {
			// Builds the profile only if userinfo is non-null and carries no error by the time the
			// task finishes; otherwise the area stays empty.
			if(userinfo != null ){
				if(!userinfo.isError()){
					buildUserInfoView();
				}else{
					// Error code 3001 gets a fixed toast. Any other error shows the server's
					// prompt, and only when that prompt is non-blank, so a blank prompt fails
					// silently.
					if(userinfo.getErrorInfo().getErrorCode() == 3001){
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					}else{
						if(userinfo.getErrorInfo().getErrorPrompt()!=null&&userinfo.getErrorInfo().getErrorPrompt().trim().length()>0){
							Toast.makeText(activity, userinfo.getErrorInfo().getErrorPrompt(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
    	
    }

    /**
     * Fills the profile area in three vertical blocks: a header row with photo, name, city and
     * gender; a row of three buttons; and the counts grid. It also sets the title and the follow
     * direction.
     */
    private void buildUserInfoView() {
    	
    	// Requires userinfo to be non-null; it is read throughout without checks. A view shown
    	// again drops the profile it built before.
    	userinfoView.removeAllViews();
    	title.setText(userinfo.getScreen_name());
        LinearLayout setView = new LinearLayout(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
        userinfoView.addView(setView, lp);

        //整体布局

        setView.setOrientation(LinearLayout.VERTICAL);
        setView.setGravity(Gravity.CENTER_HORIZONTAL);
        setView.setPadding(10, 0, 10, 0);

        //概要信息
        //头像 身份 相关信息

        LinearLayout fistline = new LinearLayout(activity);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setView.addView(fistline, lllp);

        fistline.setGravity(Gravity.CENTER_VERTICAL);

        // 放头像的框框
        LinearLayout photowraper = new LinearLayout(activity);
        // The wrapper fills the row's height and centres its content, so the photo stays
        // vertically centred however tall the text column grows.
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        fistline.addView(photowraper, lllp);
        photowraper.setGravity(Gravity.CENTER);
        
        //头像

        ImageView photo = new ImageView(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        photowraper.addView(photo, lllp);
        photo.setImageDrawable(userinfo.getDw_profile_image());
     
        //相关信息
        LinearLayout signview = new LinearLayout(activity);
        // Weight 1 lets the text column take all the row width the photo leaves.
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        fistline.addView(signview, lllp);

        signview.setOrientation(LinearLayout.VERTICAL);
        signview.setPadding(20, 0, 0, 0);

        NickName tvnickname = new NickName(activity, userinfo.isVerified());
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        signview.addView(tvnickname, lllp);
        tvnickname.setText(userinfo.getScreen_name());
        tvnickname.setTextColor(Color.argb(255, 0, 0, 0));
        tvnickname.setTextSize(20);
        //相关信息-来自

        TextView tvcomefrom = new TextView(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        signview.addView(tvcomefrom, lllp);

        tvcomefrom.setText(userinfo.getCity());
        tvcomefrom.setTextColor(Color.argb(255, 90, 90, 90));

        //相关信息-性别
        TextView tvgender = new TextView(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        signview.addView(tvgender, lllp);
        // Written null-safe, so a null or any value other than "m" shows "女".
        tvgender.setText("m".equals(userinfo.getGender()) ? "男" : "女");
        tvgender.setTextColor(Color.argb(255, 90, 90, 90));

        //填充
        View padding = new View(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20);
        setView.addView(padding, lllp);
        //按钮

        LinearLayout btnline = new LinearLayout(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setView.addView(btnline, lllp);
        btnline.setPadding(0, 5, 0, 5);
        btnline.setGravity(Gravity.CENTER);

        favbtn = new PropertyTextButton(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnline.addView(favbtn, lllp);
        // Label and direction both come from isFollowing. The FavClick constructor also writes the
        // shared follow flag, so building this listener resets any flag left from an earlier
        // command.
        if(userinfo.isFollowing()){
        	favbtn.setText("取消关注");
        	favbtn.setOnClickListener(new FavClick(false));
        }else{
        	favbtn.setText("关注");
        	favbtn.setOnClickListener(new FavClick(true));
        }
        
        
        favbtn.setPadding(15, 10, 15, 10);

        // Two 20 px spacers put 40 px between the follow and @ buttons, against 20 px before the
        // message button.
        View padding1 = new View(activity);
        lllp = new LinearLayout.LayoutParams(20, LinearLayout.LayoutParams.FILL_PARENT);
        btnline.addView(padding1, lllp);

        View padding2 = new View(activity);
        lllp = new LinearLayout.LayoutParams(20, LinearLayout.LayoutParams.FILL_PARENT);
        btnline.addView(padding2, lllp);

        PropertyTextButton athimbtn = new PropertyTextButton(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnline.addView(athimbtn, lllp);
        // getGender must not be null here. Any value other than "m" gets the "@她" label.
        if(userinfo.getGender().equals("m"))
        {
            athimbtn.setText("@他");
        }
        else {
            athimbtn.setText("@她");
        }
        athimbtn.setPadding(15, 10, 15, 10);
        athimbtn.setOnClickListener(new IdHeClick());

        View padding3 = new View(activity);
        lllp = new LinearLayout.LayoutParams(20, LinearLayout.LayoutParams.FILL_PARENT);
        btnline.addView(padding3, lllp);

        PropertyTextButton msgbtn = new PropertyTextButton(activity);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnline.addView(msgbtn, lllp);
        msgbtn.setText("私信");
        msgbtn.setPadding(15, 10, 15, 10);
        msgbtn.setOnClickListener(new SendMassageClick());

        // Half of the width left inside setView's 10 px side paddings; for scx = 480 it is (480 -
        // 20) / 2 = 230.
        int sw = (scx - 20) / 2;
        SummaryView sv = new SummaryView(activity, sw, sw, 5, 5);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setView.addView(sv, lllp);

        // Odd indices take the counts and even ones their labels, in four pairs: following, posts,
        // followers, favourites.
        sv.setText(1, Integer.toString(userinfo.getFriends_count()));
        sv.setTextColor(1, Color.argb(255, 0, 0, 0));
        sv.setText(2, "关注");
        sv.setTextColor(2, Color.argb(255, 86, 169, 199));

        sv.setText(3, Integer.toString(userinfo.getStatuses_count()));
        sv.setTextColor(3, Color.argb(255, 0, 0, 0));
        sv.setText(4, "微博");
        sv.setTextColor(4, Color.argb(255, 86, 169, 199));

        sv.setText(5, Integer.toString(userinfo.getFollowers_count()));
        sv.setTextColor(5, Color.argb(255, 0, 0, 0));
        sv.setText(6, "粉丝");
        sv.setTextColor(6, Color.argb(255, 86, 169, 199));

        sv.setText(7, Integer.toString(userinfo.getFavourites_count()));
        sv.setTextColor(7, Color.argb(255, 0, 0, 0));
        sv.setText(8, "收藏");
        sv.setTextColor(8, Color.argb(255, 86, 169, 199));

        // The four listeners follow the same order as the four count/label pairs above.
        sv.setOnClickListener(1, new FolloweeClick());
        sv.setOnClickListener(2, new BlogsClick());
        sv.setOnClickListener(3, new FollowerClick());
        sv.setOnClickListener(4, new TopicsClick());
    }

    /**
     * Dispatches on the tab label it was created with, using a separate if for each label.
     */
    private class BottomItemClick implements OnBottomBarItemClickListener {

        private String item;

        public BottomItemClick(String item) {
            this.item = item;
        }

        public void onClick(View v) {
            if (item.equals("资料")) {
            }
            if (item.equals("微博")) {
                //返回微博

                if (!opm.isAllTasksFinished()) {
                    opm.cancelAllTasks();
                }

                // The list gets this view's own previousView, so back from it skips this profile.
                UserBlogListView userBlogListView = new UserBlogListView(activity, userinfo);
                userBlogListView.setPreviousView(previousView);
                FrameContainer frameContainer = (FrameContainer) activity;
                frameContainer.getMainFrame().showViewFromUI(userBlogListView);
            }
            if (item.equals("粉丝")) {
                //返回粉丝

                if (!opm.isAllTasksFinished()) {
                    opm.cancelAllTasks();
                }

                FollowerView followerView = new FollowerView(activity, userinfo);
                // Unlike the other tabs, this one sets this view as previous, so back returns to
                // the profile.
                followerView.setPreviousView(UserOperationView.this);
                FrameContainer frameContainer = (FrameContainer) activity;
                frameContainer.getMainFrame().showViewFromUI(followerView);
            }
            if (item.equals("关注")) {
                //返回关注

                if (!opm.isAllTasksFinished()) {
                    opm.cancelAllTasks();
                }

                FolloweeView followeeView = new FolloweeView(activity, userinfo);
                // Like the blog tab, it passes previousView on, so back from the followee list
                // skips this profile.
                followeeView.setPreviousView(previousView);
                FrameContainer frameContainer = (FrameContainer) activity;
                frameContainer.getMainFrame().showViewFromUI(followeeView);
            }

        }
    }

    private class BackClick implements View.OnClickListener {

        public void onClick(View v) {

            // Cancels and navigates in the same click, whereas OnReturnClicked only cancels when
            // tasks are still pending.
            if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }

            if (previousView == null) {
                activity.finish();
            } else {
                FrameContainer frameContainer = (FrameContainer) activity;
                frameContainer.getMainFrame().showViewFromUI(previousView);
            }

        }

    }

    private class HomeClick implements View.OnClickListener {

        public void onClick(View v) {

            if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }
            // An AppInstance activity goes to its home page; any other activity is cast to
            // FrameContainer and shows previousView instead.
            if (activity instanceof AppInstance) {
                AppInstance appInstance = (AppInstance) activity;
                appInstance.getMainFrame().showViewFromUI(appInstance.getHomePage());
            } else {
                FrameContainer frameContainer = (FrameContainer) activity;
                frameContainer.getMainFrame().showViewFromUI(previousView);
            }


        }
    }

    /**
     * Opened from the counts grid, so unlike the blog tab it sets this view as previous and back
     * returns here.
     */
    private class BlogsClick implements View.OnClickListener {

        public void onClick(View v) {
            //返回微博

            if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }

            UserBlogListView userBlogListView = new UserBlogListView(activity, userinfo);
            userBlogListView.setPreviousView(UserOperationView.this);
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(userBlogListView);
        }
    }

    /**
     * Opens the follower list with this view as previous, so back comes back to this profile.
     */
    private class FollowerClick implements View.OnClickListener {

        public void onClick(View v) {
            //进入 粉丝界面

            if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }

            FollowerView followerView = new FollowerView(activity, userinfo);
            followerView.setPreviousView(UserOperationView.this);
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(followerView);
        }
    }

    /**
     * Opens the followee list with this view as previous, so back comes back to this profile.
     */
    private class FolloweeClick implements View.OnClickListener {

        public void onClick(View v) {
            //进入 关注界面

            if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }

            FolloweeView followeeView = new FolloweeView(activity, userinfo);
            followeeView.setPreviousView(UserOperationView.this);
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(followeeView);
        }
    }

    private class TopicsClick implements View.OnClickListener {

        public void onClick(View v) {
        }
    }

    /**
     * Opens the private-message view addressed to this user's id.
     */
    private class SendMassageClick implements View.OnClickListener {

        public void onClick(View v) {

            if (!opm.isAllTasksFinished()) {
                opm.cancelAllTasks();
            }

            SendshortMessageView sendshortMessageView = new SendshortMessageView(activity);
            sendshortMessageView.setPreviousView(UserOperationView.this);
            sendshortMessageView.setToUId(userinfo.getId());
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(sendshortMessageView);
        }
    }

    /**
     * Opens the compose view with the user's screen name handed over, without cancelling pending
     * tasks first.
     */
    private class IdHeClick implements View.OnClickListener{
        public void onClick(View v) {
            SendBlogView sendBlogView = new SendBlogView(activity, null);
            sendBlogView.setPreviousView(UserOperationView.this);
            sendBlogView.setNickName(userinfo.getScreen_name());

            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(sendBlogView);
        }
    }

    /**
     * The constructor sets the shared flag once, and onClick reads it at click time. After a
     * successful command flips it, the same listener sends the opposite command on the next click.
     */
    private class FavClick implements View.OnClickListener{

        public FavClick(boolean follow){
            UserOperationView.this.follow = follow;
        }
        public void onClick(View v) {
            ManagedTask oldtask;
            if(follow){
                // Both directions share the key "addfollowee", so only one follow or unfollow is
                // in flight at a time. A click while one is still running is dropped.
                oldtask = opm.getTask("addfollowee");
                if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
                    ManagedTask task = new ManagedTask(activity,opm);
                    task.setProgressContainer(UserOperationView.this);
                    task.setTaskListener(new CommandProcessor(true));
                    opm.addOperationTask("addfollowee", task);
                }
            }else{
                oldtask = opm.getTask("addfollowee");
                if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
                    ManagedTask task = new ManagedTask(activity,opm);
                    task.setProgressContainer(UserOperationView.this);
                    task.setTaskListener(new CommandProcessor(false));
                    opm.addOperationTask("addfollowee", task);
                }
            }
        }

    }

    /**
     * Runs one follow or unfollow command in the background and applies its result on completion.
     */
    private class CommandProcessor implements TaskListener{

        private boolean isCanceled;
        private boolean cmdcompleted;
        /**
         * Fixed at construction; it picks both the command sent and the label shown after success.
         */
        private boolean isadd;
        private WeiboRequest request;
        /**
         * Filled by sendCommand in doInBackground and read in onPostExecute; it stays null if
         * doInBackground never sent anything, and then nothing changes.
         */
        private UserInfo user;

        public CommandProcessor(boolean add){
            isadd = add;
        }

        public void onCanceled() {
        }

        /**
         * Only a non-null result without error flips the label and the shared follow flag, and
         * keeps the user as the server now tells it, so a rebuilt profile shows the new state.
         * After a failure both stay as they were, so the next click retries the same direction.
         */
        public void onPostExecute() {
            if(user!=null){
                if(!user.isError()){
                    // Carries over the avatar drawable already loaded, so a rebuilt profile reuses
                    // it with the new user object.
                    user.setDw_profile_image(userinfo.getDw_profile_image());
                    userinfo = user;
                    if(isadd){
                        favbtn.setText("取消关注");
                        // After a successful follow the button reads "取消关注" and follow becomes
                        // false, so the next click sends cancel_friendship.
                        follow =false;
                    }else{
                        favbtn.setText("关注");
                        follow =true;
                    }
                }
            }
        }

        /**
         * The two branches differ only in the action constant; both parse the reply into a fresh
         * UserInfo.
         */
        public void doInBackground() {
            if(isCanceled)return;
            if(isadd){
                WeiboCommand command = new WeiboCommand();
                command.setAction(WeiboCommand.set_friendship);
                // Takes the id from userinfo as it stands when the task runs.
                command.addParameter("user_id", userinfo.getId());

                user = new UserInfo();
                request = new WeiboRequest();
                cmdcompleted = request.sendCommand(command, user);
            }else{
                WeiboCommand command = new WeiboCommand();
                command.setAction(WeiboCommand.cancel_friendship);
                command.addParameter("user_id", userinfo.getId());

                user = new UserInfo();
                request = new WeiboRequest();
                cmdcompleted = request.sendCommand(command, user);
            }
        }

    }

    /**
     * With tasks pending, the first press only cancels them and a second press navigates. With
     * none pending it goes to previousView, or finishes the activity if none was set.
     */
    public void OnReturnClicked() {

        if (!opm.isAllTasksFinished()) {
            opm.cancelAllTasks();
        } else if (previousView == null) {
            activity.finish();
        } else {
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(previousView);
        }
    }

    /**
     * Must be set before leaving by back or return, or those actions finish the activity rather
     * than going back.
     */
    public void setPreviousView(View view) {
        previousView = view;
    }

}
