/*
 * Builds the portal screen: a vertical layout with a fixed-height title strip on top and, below
 * it, a scrolling list of entry rows, each of which opens another screen. The constructor runs
 * buildTopView and then buildView, so the title always sits above the list. buildView creates one
 * row per entry through a build method, pairs it with a new listener, and hands both to a
 * ListItemAdapter in the order they appear on screen. Each listener creates its target view, gives
 * it this portal as its previous view, shows it through the main frame and records it as the home
 * page with the app instance. The TaskManager in opm is shared with the micro-blogging path and
 * checked by OnReturnClicked, which cancels pending tasks first and ends the app only when it
 * finds every task finished and no previous view set.
 */
package com.priromex.joycitizen.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.view.article.ArticleHomeView;
import com.priromex.joycitizen.view.blog.BindUserFirstPageView;
import com.priromex.joycitizen.view.checkin.CheckInView;
import com.priromex.joycitizen.view.film.FilmMainList;
import com.priromex.joycitizen.view.findcar.JoycityFindCar;
import com.priromex.joycitizen.view.groupbuy.GroupBuyTodayView;
import com.priromex.joycitizen.view.joyidea.IdeaShareView;
import com.priromex.joycitizen.view.navigation.NavigationMain;
import com.priromex.joycitizen.view.officenews.OfficeNewsView;
import com.priromex.joycitizen.view.salescampaign.SalesCampaignBrand;
import com.priromex.joycitizen.view.select.SelectHomeView;

/**
 * Acts both as the visible portal layout and as a Returnable, so whoever holds it can forward back
 * presses to OnReturnClicked and can set the screen it returns to.
 */
public class PortalView extends LinearLayout implements Returnable{
	
	public static final int ACTIVITY_TRENDS = 1001;
	public static final int ACTIVITY_GAVE_A_HAND = 1002;
	public static final int ACTIVITY_GROUP_BUYING = 1003; 
	public static final int ACTIVITY_LOGIN = 1004;
	
    /**
     * Activity-level context used to create every child view and every listener's target view, to
     * load drawables, to reach the main frame and to finish the app on exit.
     */
    private AppInstance appInstance;
	
	/**
	 * Client width and height copied from GlobalData once, in the constructor; they are not
	 * refreshed if GlobalData changes later.
	 */
	private int scx;
	private int scy;
	
	/**
	 * Absolute-position container that fills the space under the title strip; it holds the list at
	 * (0,0) and is also handed to Util when the micro-blogging entry is opened.
	 */
	private XYLayout pgcontainer;
	/**
	 * Tracks background tasks tied to this portal; it is created with the view, passed to
	 * Util.checkSinaBlogBind, and tested by OnReturnClicked to choose between cancelling work and
	 * exiting.
	 */
	private TaskManager opm = new TaskManager();
	
	/**
	 * Screen to go back to; null means the portal is the root, and only in that case can a back
	 * press with no pending tasks end the app.
	 */
	private View previousView;
	
    /**
     * The client size is read before any child is built, and the title strip is built before the
     * list because a LinearLayout stacks its children in the order they are added.
     */
    public PortalView(AppInstance appInstance) {
        super(appInstance);
        this.appInstance = appInstance;
        
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		// Vertical orientation is what places the title strip above the list container; with
		// horizontal orientation the two would sit side by side.
		setOrientation(LinearLayout.VERTICAL);
		buildTopView();
		buildView();
    }
    
    /**
     * Adds a plain View whose only content is the title drawable, set as its background; its width
     * spans the parent while its height is a fixed 50 pixels, not scaled by screen density.
     */
    private void buildTopView() {
        View topview = new View(appInstance);
        topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.joycitytitle));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        			LayoutParams.FILL_PARENT,50);
        this.addView(topview,lp);
    }
    
    /**
     * Fills the area below the title with the entry list. The container gets weight 1 with
     * WRAP_CONTENT height, so it takes all the height left after the 50-pixel strip, and the
     * ListView fills the container from its origin. Rows are built and registered in the order
     * they appear top to bottom, so moving a pair of lines reorders the menu; twelve rows are
     * added in all.
     */
    private void buildView() {
    	pgcontainer = new XYLayout(appInstance);
    	LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
    	this.addView(pgcontainer,lllp);
    	
    	ListView listView = new ListView(appInstance);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
		pgcontainer.addView(listView,lp);
		// The adapter receives each row view together with the listener meant for it; rows are
		// added one by one below, and the adapter is attached to the list only after all twelve
		// are in.
		ListItemAdapter listAdapter =new ListItemAdapter(appInstance);
		// Opaque white (alpha 0xFF, RGB 255,255,255) behind the rows, with the scroll bar hidden
		// on the next line.
		listView.setBackgroundColor(Color.argb(0xFF, 255, 255, 255));
		listView.setVerticalScrollBarEnabled(false);
		
		// The local v is reused for every row: each build method returns a fresh LinearLayout,
		// which is paired on the next line with a new listener instance of its own.
		View v = buildCheckInView();
		listAdapter.addView(v,new CheckInListener());
		
		v = buildPromoCouponView();
		listAdapter.addView(v,new PromoCouponListener());
		
		v = buildTrendsView();
		listAdapter.addView(v,new TrendsListener());
		
		v = buildNavigationView();
		listAdapter.addView(v,new NavigationListener());
		
		v = buildGroupBuyingView();
		listAdapter.addView(v,new GroupBuyingListener());
		v = buildMoviesView();
		listAdapter.addView(v,new MoviesListener());
		v = buildMicroBloggingView();
		listAdapter.addView(v,new MicroBloggingListener());
		v = buildGaveAHandView();
		listAdapter.addView(v,new GaveAHandListener());
		v = buildFindYourCarView();
		listAdapter.addView(v,new FindYourCarListener());
		v = buildIdeaShareView();
		listAdapter.addView(v,new IdeaShareListener());
		v = buildOfficeNewsView();
		listAdapter.addView(v,new OfficeNewsListener());
		// The Setting row gets two SettingListener instances: one set directly on the row view and
		// one handed to the adapter, and both open the same Setting screen.
		v = buildSettingView();
		v.setOnClickListener(new SettingListener());
		listAdapter.addView(v,new SettingListener());
		listView.setAdapter(listAdapter);
		// Item clicks on the list go to a ListViewItemClickListener from the arch package, while
		// the per-row listeners are held by the adapter.
		listView.setOnItemClickListener(new ListViewItemClickListener());
    }

    /**
     * Builds a row with the same layout as every other entry, using the chaorenxianchang icon and
     * the subtitle live show; the steps below are repeated almost line for line by each build
     * method that follows.
     */
    private LinearLayout buildLiveShowView(){
		LinearLayout row = new LinearLayout(appInstance);
		// Horizontal row: icon on the left, a text column in the middle, an arrow on the right,
		// all centred vertically by the gravity set below.
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		// Every row uses the same list_bg drawable as background, so the rows share one look and
		// one pressed state if the drawable defines one.
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		// Padding is 10 pixels on the left, top and right and 0 at the bottom, so the content sits
		// below the row's top edge while nothing pads its bottom.
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        // Wrap-content params keep the icon at its drawable's own size; a larger icon therefore
        // makes the whole row taller.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.chaorenxianchang);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		// Weight 1 on the text column makes it take all horizontal space the icon and arrow leave,
		// which pushes the arrow to the right edge; without the weight the arrow would sit right
		// after the text.
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        // Inside the vertical text column, title and subtitle each carry weight 1, so any spare
        // height in the column is split evenly between them.
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        // setTextSize with a bare number uses scaled pixels, so 20 here and 15 for the subtitle
        // follow the user's font-size setting.
        rowTitle.setTextSize(20);
        rowTitle.setText("潮人现场");
        rowTitle.setPadding(5, 5, 5, 5);
        // Title is opaque black; the subtitle below uses opaque grey (120,120,120) so the two
        // lines read as heading and caption.
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("live show");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        // The arrow is added last, after the text column, which is what places it at the right end
        // of the row.
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        // Padding of 8 pixels on top and 2 on the right nudges the arrow down and slightly in from
        // the row's right edge.
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}

	/**
	 * First row in the list: icon portal_qiandao, subtitle Check-In; buildView pairs it with
	 * CheckInListener, which opens CheckInView.
	 */
	private LinearLayout buildCheckInView(){
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_qiandao);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("签到");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Check-In");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}
	
	/**
	 * Second row: icon portal_cuxiao, subtitle Coupons; paired with PromoCouponListener, which
	 * opens SalesCampaignBrand.
	 */
	private LinearLayout buildPromoCouponView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_cuxiao);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("促销");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Coupons");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}
	
	/**
	 * Third row: icon portal_shishangbowen, subtitle Trends; paired with TrendsListener, which
	 * opens ArticleHomeView.
	 */
	private LinearLayout buildTrendsView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_shishangbowen);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("时尚博文");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Trends");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}

	/**
	 * Fourth row: icon portal_wocaiwocai, subtitle Girls' Secrets; paired with NavigationListener,
	 * which opens NavigationMain.
	 */
	private LinearLayout buildNavigationView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_wocaiwocai);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("懒人指南");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Girls' Secrets");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}

	/**
	 * Fifth row: icon portal_aiyuetuan, subtitle GroupCity; paired with GroupBuyingListener, which
	 * opens GroupBuyTodayView.
	 */
	private LinearLayout buildGroupBuyingView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_aiyuetuan);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("爱悦团");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("GroupCity");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}
	
	/**
	 * Sixth row: icon portal_yingxun, subtitle Movies; paired with MoviesListener, which opens
	 * FilmMainList.
	 */
	private LinearLayout buildMoviesView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_yingxun);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("影讯");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Movies");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}

	/**
	 * Seventh row: icon portal_weibo, subtitle Micro-blogging; paired with MicroBloggingListener,
	 * which goes through Util instead of showing its view directly.
	 */
	private LinearLayout buildMicroBloggingView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_weibo);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("微博");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Micro-blogging");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}

	/**
	 * Eighth row: icon portal_bangwotiao, subtitle Gave A Hand; paired with GaveAHandListener,
	 * which opens SelectHomeView.
	 */
	private LinearLayout buildGaveAHandView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_bangwotiao);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("帮我挑");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Gave A Hand");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}
	
	/**
	 * Ninth row: icon portal_zhaoche, subtitle Find Your Car. Unlike the other builders it also
	 * attaches a FindYourCarListener to the row itself, in addition to the one buildView gives the
	 * adapter.
	 */
	private LinearLayout buildFindYourCarView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// This listener is set on the row view before its children are added; a click the row view
		// receives opens JoycityFindCar just as the adapter's listener does.
		row.setOnClickListener(new FindYourCarListener());
		
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_zhaoche);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("找车");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Find Your Car");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}

	/**
	 * Tenth row: icon portal_yuefenxiang, subtitle Idea Share; paired with IdeaShareListener,
	 * which opens IdeaShareView.
	 */
	private LinearLayout buildIdeaShareView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_yuefenxiang);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("悦分享");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Idea Share");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}

	/**
	 * Eleventh row: icon portal_guanfangxiaoxi, subtitle Office News; paired with
	 * OfficeNewsListener, which opens OfficeNewsView.
	 */
	private LinearLayout buildOfficeNewsView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_guanfangxiaoxi);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
   	       			LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
       
        TextView rowTitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowTitle,lllp2);
        rowTitle.setTextSize(20);
        rowTitle.setText("官方消息");
        rowTitle.setPadding(5, 5, 5, 5);
        rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
        
        TextView rowSubtitle = new TextView(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																LayoutParams.WRAP_CONTENT,1);
        textcontentview.addView(rowSubtitle,lllp3);
        rowSubtitle.setText("Office News");
        rowSubtitle.setTextSize(15);
        rowSubtitle.setPadding(5, 5, 5, 5);
        rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
        
        ImageView arrow = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    	       																			LayoutParams.WRAP_CONTENT);
        row.addView(arrow,lllp4);
        arrow.setImageResource(R.drawable.arrow);
        arrow.setVisibility(View.VISIBLE);
        arrow.setPadding(0, 8, 2, 0);
        return row;
	}
	
	/**
	 * Last row: icon portal_shezhi, subtitle Setting; buildView sets a SettingListener on the
	 * returned row directly and also gives one to the adapter.
	 */
	private LinearLayout buildSettingView() {
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);  
		
		row.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.list_bg)); 
		row.setPadding(10, 10, 10, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView rowIcon = new ImageView(appInstance);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(rowIcon,lllp);
        rowIcon.setImageResource(R.drawable.portal_shezhi);
        rowIcon.setVisibility(View.VISIBLE);
        
		LinearLayout textcontentview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
		LayoutParams.WRAP_CONTENT,1);
	    row.addView(textcontentview,lllp1);
	    textcontentview.setOrientation(LinearLayout.VERTICAL); 
	   
	    TextView rowTitle = new TextView(appInstance);
	    LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
		LayoutParams.WRAP_CONTENT,1);
	    textcontentview.addView(rowTitle,lllp2);
	    rowTitle.setTextSize(20);
	    rowTitle.setText("设置");
	    rowTitle.setPadding(5, 5, 5, 5);
	    rowTitle.setTextColor(Color.argb(0xFF, 0, 0, 0));
	    
	    TextView rowSubtitle = new TextView(appInstance);
	    LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
		LayoutParams.WRAP_CONTENT,1);
	    textcontentview.addView(rowSubtitle,lllp3);
	    rowSubtitle.setText("Setting");
	    rowSubtitle.setTextSize(15);
	    rowSubtitle.setPadding(5, 5, 5, 5);
	    rowSubtitle.setTextColor(Color.argb(0xFF, 120, 120, 120));
	    
	    ImageView arrow = new ImageView(appInstance);
	    LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
		LayoutParams.WRAP_CONTENT);
	    row.addView(arrow,lllp4);
	    arrow.setImageResource(R.drawable.arrow);
	    arrow.setVisibility(View.VISIBLE);
	    arrow.setPadding(0, 8, 2, 0);
	    return row;
	}

		
	/**
	 * Every listener below follows the same steps: create the target view with appInstance, give
	 * it this portal as previous view, show it through the main frame, then record it as home
	 * page. PortalView.this is needed because inside an inner class a plain this is the listener.
	 * OnClickListener here is View.OnClickListener, inherited through LinearLayout.
	 */
	private class TrendsListener implements OnClickListener {
		public void onClick(View v) {
			// A new view is built on every click, so no state from an earlier visit to the same
			// screen is carried over.
			ArticleHomeView articleHomeView = new ArticleHomeView(appInstance);
			articleHomeView.setPreviousView(PortalView.this);
			// The previous view is set before showing, so the new screen already holds its way
			// back to the portal at the moment it becomes visible.
			appInstance.getMainFrame().showViewFromUI(articleHomeView);
			// The home page is updated only after the view has been handed to the main frame.
			appInstance.setHomePage(articleHomeView);
		}
		
	}
	/**
	 * Opens SelectHomeView for the Gave A Hand row, in the same order of steps as TrendsListener.
	 */
	private class GaveAHandListener implements OnClickListener {
		public void onClick(View v) {
			SelectHomeView selectHomeView = new SelectHomeView(appInstance);
			selectHomeView.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(selectHomeView);
			appInstance.setHomePage(selectHomeView);
		}
	}
	/**
	 * Opens GroupBuyTodayView for the GroupCity row; the local name differs from the class it
	 * holds, but the steps are the same.
	 */
	private class GroupBuyingListener implements OnClickListener {
		public void onClick(View v) {
			GroupBuyTodayView groupBuyHomeView = new GroupBuyTodayView(appInstance);
			groupBuyHomeView.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(groupBuyHomeView);
			appInstance.setHomePage(groupBuyHomeView);
		}
	}
	
	/**
	 * Runs for both the listener set directly on the Setting row and the adapter's one; each run
	 * builds a new Setting view.
	 */
	private class SettingListener implements OnClickListener {
		public void onClick(View v) {
			Setting settingView = new Setting(appInstance);
			settingView.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(settingView);
			appInstance.setHomePage(settingView);
		}
	}
	/**
	 * Opens CheckInView for the first row of the list.
	 */
	private class CheckInListener implements OnClickListener {
		public void onClick(View v) {
			CheckInView checkinView = new CheckInView(appInstance);
			checkinView.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(checkinView);
			appInstance.setHomePage(checkinView);
		}
	}
	/**
	 * Opens SalesCampaignBrand for the Coupons row.
	 */
	private class PromoCouponListener implements OnClickListener {
		public void onClick(View v) {
			SalesCampaignBrand salesCampaignBrand = new SalesCampaignBrand(appInstance);
			salesCampaignBrand.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(salesCampaignBrand);
			appInstance.setHomePage(salesCampaignBrand);
		}
	}
	
	/**
	 * Opens OfficeNewsView for the Office News row.
	 */
	private class OfficeNewsListener implements OnClickListener {
		public void onClick(View v) {
			OfficeNewsView officeNewsView = new OfficeNewsView(appInstance);
			officeNewsView.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(officeNewsView);
			appInstance.setHomePage(officeNewsView);
		}
	}
	
	/**
	 * Opens IdeaShareView for the Idea Share row.
	 */
	private class IdeaShareListener implements OnClickListener {
		public void onClick(View v) {
			IdeaShareView ideashareView = new IdeaShareView(appInstance);
			ideashareView.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(ideashareView);
			appInstance.setHomePage(ideashareView);
		}
	}
	
	/**
	 * Serves both the row's own listener set in buildFindYourCarView and the adapter's; every run
	 * builds a new JoycityFindCar.
	 */
	private class FindYourCarListener implements OnClickListener {
		public void onClick(View v) {
			
			JoycityFindCar findcarView=new JoycityFindCar(appInstance);
			findcarView.setPreviousView(PortalView.this);
			appInstance.getMainFrame().showViewFromUI(findcarView);
			appInstance.setHomePage(findcarView);
		}
	}
	
	/**
	 * Opens NavigationMain for the Girls' Secrets row.
	 */
	private class NavigationListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		  NavigationMain navigationMain = new NavigationMain(appInstance);
          navigationMain.setPreviousView(PortalView.this);
          appInstance.getMainFrame().showViewFromUI(navigationMain);
          appInstance.setHomePage(navigationMain);
		}
	}
	
	/**
	 * Opens FilmMainList for the Movies row.
	 */
	private class MoviesListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		  FilmMainList filmMainList = new FilmMainList(appInstance);
          filmMainList.setPreviousView(PortalView.this);
          appInstance.getMainFrame().showViewFromUI(filmMainList);
          appInstance.setHomePage(filmMainList);
		}
	}
	
	/**
	 * Unlike the other listeners it never calls showViewFromUI itself: it passes the task manager,
	 * the list container, this portal and the prepared blog view to Util.checkSinaBlogBind. Any
	 * task that call starts through opm is what OnReturnClicked later cancels.
	 */
	private class MicroBloggingListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			BindUserFirstPageView blogView = new BindUserFirstPageView(appInstance);
			// The previous view is set before Util runs, so the blog view points back to the
			// portal whichever screen Util ends up showing.
			blogView.setPreviousView(PortalView.this);
			// Util decides whether to show the blog view or the binding flow
			Util.checkSinaBlogBind(appInstance, opm, pgcontainer, PortalView.this,blogView);
			// The blog view is registered as home page right after Util returns, whatever Util
			// decided to show.
			appInstance.setHomePage(blogView);
		}
	}

	/**
	 * Back handling in two stages. If any task in opm is still running, the press only cancels
	 * them all and the portal stays on screen. If every task has finished and previousView is
	 * null, the activity is finished and the process exits with status 0. If tasks are finished
	 * but a previous view was set, this method does nothing.
	 */
	@Override
	public void OnReturnClicked() {
		if (!opm.isAllTasksFinished()) {
			opm.cancelAllTasks();
		} else {
			if (previousView==null) {
				appInstance.finish();
				// Exits the whole process with status 0 right after finishing the activity, so
				// nothing of the app keeps running afterwards.
				System.exit(0);
			}
		}
	}
	/**
	 * Only stores the reference; a non-null value keeps OnReturnClicked from ending the app.
	 */
	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}
}
