/*
 * Shows one group-buy deal and lets the user join it, share it and page through its comments. A
 * caller fills the fields through the setters, then calls buildView, which derives the original
 * price and saving from the current price and discount, lays out the page and registers a task for
 * the first comment page. Comment pages flow through GetAllCommentsListener: getAllComments fills
 * the shared commentarray in doInBackground and buildCommentsList redraws commentView in
 * onPostExecute, with MoreClick and RefreshClick reusing the same listener. Joining runs
 * FlashBuyClick, then a login check, then the AddGroupBuy task, then a toast. Every ManagedTask
 * goes through the one TaskManager opm, which most handlers cancel before moving on, and onShow
 * and onUnShow start and stop the end-time countdown.
 */
package com.priromex.joycitizen.view.groupbuy;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.Showable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.DownCornerFourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.drawable.FourColorRoundRectDrawable;
import com.priromex.joycitizen.common.drawable.UpCornerFourColorRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ImageTextButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.data.CommentInfo;
import com.priromex.joycitizen.view.blog.BlogDetailView;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;
import com.priromex.joycitizen.widget.article.CommentItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the deal data pushed in by the setters and the widgets built from it in one object, which
 * the task listeners and click handlers below all reach as the outer instance. OnReturnClicked,
 * setPreviousView, onShow and onUnShow are the hooks through which a frame container sends
 * back-presses and visibility changes to it.
 */
public class GroupBuyDetailsView extends XYLayout implements Returnable,AsyncLoadView,Showable{

	/**
	 * Client width and height are read once at construction, and buildView uses them only to place
	 * the progress container.
	 */
	private int scx;
	private int scy;
	private Activity activity;
	/**
	 * Created in buildView and handed to every ManagedTask started here, as well as to the Util
	 * blog-binding checks.
	 */
	private XYLayout progressContainer;
	private View previousView;
	/**
	 * Owns every background task started here. Handlers test isAllTasksFinished and call
	 * cancelAllTasks on it before navigating. Tasks are registered by name, so FlashBuyClick can
	 * look one up again.
	 */
	private TaskManager opm=new TaskManager();
	/**
	 * Taken from GlobalData when the view is created, and again when a join passes the login
	 * check (the login step may just have run); AddGroupbuy sends that value.
	 */
	private String userID=GlobalData.getInstance().getJoycitizenUserId();
	/**
	 * Starts as the default_image resource and changes only through setPic. buildView shows
	 * whatever is set when it runs.
	 */
	private Drawable pic;
	/**
	 * Written by getAllComments inside a task and read by buildCommentsList afterwards. It keeps
	 * the last successful page when a request fails, becomes an empty array when the reply has no
	 * comments, and stays null until the first usable reply.
	 */
	private CommentInfo [] commentarray;
	private int length;
	private long ActPersonNum;
	/**
	 * Parsed as a float in buildView and used as a tenths divisor, so it must hold a numeric
	 * string before that call.
	 */
	private String DiscountRate;
	private long GroupBuyID;
	private String NowPrice;
	private String Description;
	private String ShopAddress;
	private String ShopDesc;
	private String ShopName;
	private String ShopPhone;
	private String Highlights;
	private String sSave;
	private String sOriginPrice;
	private String from;
	
	/**
	 * Holds the result of the latest addGroupBuy call and is read afterwards by
	 * AddGroupBuyListener.onPostExecute.
	 */
	private boolean isSuccessful;
	private String EndTime;
	/**
	 * End time in epoch milliseconds, set only by a successful parse in setEndTime. While it stays
	 * 0, onShow shows the expired text.
	 */
	private long endtimel;
	private TimerTask timer;
	/**
	 * Number of comments asked for per request. buildCommentsList also compares the returned count
	 * with it to decide whether the "more" row shows.
	 */
	private int PageSize = 4;
	/**
	 * The 1-based comment page now on screen. GetAllCommentsListener raises it only after a page
	 * with comments arrives, and RefreshClick resets it to 1.
	 */
	private int PageCurrent = 1;
	
	private LinearLayout commentView;
	private TextView tvTime;
	private TextView btnHighlights;
	private TextView btnCompany;
	private TextView tvHighlights;
	private TextView tvCompany;
	
	/**
	 * Stacks the highlights and company texts. The two tab handlers decide which of them is
	 * visible and in front.
	 */
	private FrameLayout textFrame;
	private String goodsName;
	public GroupBuyDetailsView(Activity activity) {
		super(activity);
		// Placeholder kept when no description is set before buildView.
		this.Description = "无数据";
		this.activity=activity;
		scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		pic=activity.getResources().getDrawable(R.drawable.default_image);
	}
	/**
	 * Overrides the ID read at creation, but FlashBuyClick reads it again from GlobalData before
	 * every join.
	 */
	public void setUserID(String userID){this.userID=userID;}
	public void setGroupBuyID(long GroupBuyID){this.GroupBuyID=GroupBuyID;}
	public void setDescription(String Description){this.Description=Description;}
	public void setNowPrice(String NowPrice){this.NowPrice=NowPrice;}	
	public void setDiscountRate(String DiscountRate){this.DiscountRate=DiscountRate;}
	public void setActPersonNum(long ActPersonNum){this.ActPersonNum=ActPersonNum;}
	public void setEndTime(String EndTime){
		this.EndTime = EndTime;
		if(this.EndTime != null){
			// Every T is swapped for a space, so text shaped like yyyy-MM-ddTHH:mm:ss fits the
			// pattern below.
			this.EndTime=this.EndTime.replaceAll("T", " ");
			SimpleDateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date enddate = null;
			try {
				 // parse reads only the leading part it needs, so a trailing fraction of seconds
				 // is ignored, and the time is taken in the device's default zone. On a parse
				 // error the trace is printed and endtimel keeps its earlier value.
				 enddate = sformatter.parse(this.EndTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(enddate != null){
				endtimel = enddate.getTime();
			}
		}
	}
	public void setShopName(String ShopName){this.ShopName=ShopName;}
	public void setShopAddress(String ShopAddress){this.ShopAddress=ShopAddress;}
	public void setShopPhone(String ShopPhone){this.ShopPhone=ShopPhone;}
	public void setShopDesc(String ShopDesc){this.ShopDesc=ShopDesc;}
	public void setHighlights(String Highlights){this.Highlights=Highlights;}
	public void setPic(Drawable pic){this.pic=pic;}
	/**
	 * Should be one of the four values tested in buildBottomBar to light an item. It must be
	 * non-null before buildView.
	 */
	public void setFrom(String from){this.from = from;}
	
	/**
	 * Fetches one page of comments and redraws the list. page is copied from PageCurrent when the
	 * listener is built, so MoreClick can set it to the next page without touching PageCurrent
	 * until that page actually arrives.
	 */
	private class GetAllCommentsListener implements TaskListener {
		private int page = PageCurrent;
		private boolean fetched;

		@Override
		public void doInBackground() {
			CommentInfo[] previous = commentarray;
			getAllComments(page);
			// fetched is true only when getAllComments swapped in a new, non-empty array. A failed
			// request leaves the old reference, and an empty reply gives length 0, so in both
			// cases PageCurrent stays put. While the array is still null the reference test fails
			// first, so length is never read on null.
			fetched = commentarray != previous && commentarray.length > 0;
			// User images are fetched here, one URL per comment, before onPostExecute builds the
			// list. After a failed request this reloads the images of the array already shown.
			if (commentarray != null){
				for (int count=0;count<commentarray.length;count++){
					commentarray[count].setUserImageDrawable(Util.getDrawableFromUrl(commentarray[count].getUserImage()));	
				}
			}
		}

		@Override
		public void onCanceled() {
			
		}

		@Override
		public void onPostExecute() {
			// Example: with PageCurrent 2, MoreClick asks for page 3. If page 3 is empty,
			// PageCurrent stays 2 and buildCommentsList returns without clearing, so page 2 stays
			// on screen.
			if (fetched){
				PageCurrent = page;
			}
			buildCommentsList();
		}
		
	}
	
	
	/**
	 * Runs the join request in the task and reports its outcome with a toast once the task
	 * completes.
	 */
	private class AddGroupBuyListener implements TaskListener{
		@Override
		public void doInBackground() {
			addGroupBuy();
		}

		@Override
		public void onCanceled() {
			
		}

		@Override
		public void onPostExecute() {
			// isSuccessful is set by every addGroupBuy call.
			if(isSuccessful){
				Toast.makeText(activity,"参与成功！", Toast.LENGTH_SHORT).show();
			}
			if(!isSuccessful){
				Toast.makeText(activity,"参与失败！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}	
	
	
	/**
	 * Builds the whole page and expects DiscountRate and from to be set beforehand. A null or
	 * non-numeric rate makes Float.parseFloat throw, and a null from fails in buildBottomBar. The
	 * Description and Highlights fields are overwritten with their plain-text form along the way.
	 */
	public void buildView(){
		ManagedTask task = new ManagedTask(activity,opm);
		
		progressContainer=new XYLayout(activity);
		task.setProgressContainer(progressContainer);
		task.setTaskListener(new GetAllCommentsListener());
		// The first comment page is requested under the name GetAllComments, through a listener
		// whose page is PageCurrent, which is 1 unless changed earlier.
		opm.addOperationTask("GetAllComments", task);
		
		float fDiscountRate = Float.parseFloat(this.DiscountRate);
		float fNowPrice = 0;
		// A missing or bad NowPrice only prints a trace and leaves the price at 0, so the original
		// price and the saving both come out 0.
		try{
			fNowPrice =Float.parseFloat(this.NowPrice);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The rate is in tenths, so current = original × rate / 10 and original = current / rate ×
		// 10. Example: NowPrice 48 and DiscountRate 4.8 give 48 / 4.8 × 10 = 100 and a saving of
		// 52. A rate of 0 makes the float division give infinity.
		float fOriginPrice = (fNowPrice/fDiscountRate)*10;
		float fSave = fOriginPrice - fNowPrice;
		
		// Groups thousands with commas and keeps at most two decimals without trailing zeros, so
		// 1234.5 shows as "1,234.5" and 100.0 as "100".
		DecimalFormat dformatter = new DecimalFormat("###,###,###.##");
		sOriginPrice = dformatter.format(fOriginPrice);
		sSave = dformatter.format(fSave);
		
		LinearLayout wholeView = new LinearLayout(activity);
		wholeView.setOrientation(LinearLayout.VERTICAL);
		wholeView.setBackgroundResource(R.drawable.groupbuy_bg);
		ArticleTopView topView = new ArticleTopView(activity, "爱悦团", 20);
		// In these LinearLayout.LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A third
		// argument, where given, is the weight.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2);
		wholeView.addView(topView,lp);
		LinearLayout titleView = buildTitleView();
		lp = new LinearLayout.LayoutParams(-1,-2);
		wholeView.addView(titleView,lp);
		
		ScrollView sv = new ScrollView(activity);
		sv.setVerticalFadingEdgeEnabled(false);
		sv.setVerticalScrollBarEnabled(false);
		
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(5, 0, 5, 0);
		
        LinearLayout llup = new LinearLayout(activity);
        llup.setOrientation(LinearLayout.VERTICAL);
        llup.setPadding(0, 0, 0, 10);
        llup.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255), Color.argb(255, 255, 255, 255), 0.5f));
        TextView tvDesc = new TextView(activity);
        tvDesc.setPadding(10, 10, 10, 10);
     

        if(Description != null){
			// Paragraph and div closings become line breaks and their openings are dropped, then
			// the goods name goes first on its own line. Html.fromHtml plus toString reduces the
			// result to plain text, so styling is lost and entities are decoded. Example:
			// "<p>A</p><p>B</p>" with goods name N becomes N, A and B on separate lines.
			Description = Description.replaceAll("<p>", "");
			Description = Description.replaceAll("</p>", "<br>");
			Description = Description.replaceAll("<div>", "");
			Description = Description.replaceAll("</div>", "<br>");
			Description = goodsName + "<br>" + Description;
			Description = Html.fromHtml(Description).toString();       
			tvDesc.setText(Description);
        }
		tvDesc.setTextColor(Color.argb(255, 0, 0, 0));
        lp = new LinearLayout.LayoutParams(-1, -2);
        llup.addView(tvDesc, lp);	
		
		LinearLayout llAllWraper = new LinearLayout(activity);
		llAllWraper.setOrientation(LinearLayout.HORIZONTAL);
		llAllWraper.setBackgroundResource(R.drawable.groupbuy_content_bg);
		llAllWraper.setGravity(Gravity.CENTER_VERTICAL);
		llAllWraper.setPadding(10, 0, 10, 0);
		
		ImageView iv = new ImageView(activity);
		iv.setImageDrawable(pic);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The picture is 100×100 with weight 1, and the price column beside it has width 90 with
		// weight 1, so the two split the row's leftover width.
		lp = new LinearLayout.LayoutParams(100,100,1);
		llAllWraper.addView(iv, lp);
		
		LinearLayout llTvWraper = new LinearLayout(activity);
		llTvWraper.setOrientation(LinearLayout.VERTICAL);
		llTvWraper.setPadding(0, 3, 0, 3);
		llTvWraper.setGravity(Gravity.CENTER);
		
		LinearLayout llTvWraperFirstLine = new LinearLayout(activity);
		llTvWraperFirstLine.setOrientation(LinearLayout.HORIZONTAL);
		llTvWraperFirstLine.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView tvNowPriceTipLeft = new TextView(activity);
		tvNowPriceTipLeft.setText("仅售");
		tvNowPriceTipLeft.setTextSize(15);
		tvNowPriceTipLeft.setTextColor(Color.argb(255, 0, 0, 0));
		llTvWraperFirstLine.addView(tvNowPriceTipLeft);
		TextView tvNowPrice = new TextView(activity);
		tvNowPrice.setText(NowPrice);
		tvNowPrice.setTextColor(Color.argb(255, 230, 47, 47));
		tvNowPrice.setTextSize(28);
		llTvWraperFirstLine.addView(tvNowPrice);
		TextView tvNowPriceTipRight = new TextView(activity);
		tvNowPriceTipRight.setText("元");
		tvNowPriceTipRight.setTextSize(15);
		tvNowPriceTipRight.setTextColor(Color.argb(255, 0, 0, 0));
		llTvWraperFirstLine.addView(tvNowPriceTipRight);
		lp = new LinearLayout.LayoutParams(-1,-2);
		llTvWraper.addView(llTvWraperFirstLine, lp);
				
		TextView tvLimit = new TextView(activity);
		tvLimit.setText("数量有限");
		tvLimit.setTextColor(Color.argb(255, 0, 0, 0));
		tvLimit.setTextSize(13);
		tvLimit.setGravity(Gravity.CENTER_HORIZONTAL);
		lp = new LinearLayout.LayoutParams(-1,-2);
		llTvWraper.addView(tvLimit, lp);
		lp = new LinearLayout.LayoutParams(90,-2,1);
		llAllWraper.addView(llTvWraper, lp);
		
		lp = new LinearLayout.LayoutParams(-1,-2);
		llup.addView(llAllWraper,lp);
		
		lp = new LinearLayout.LayoutParams(-1,-1);
		ll.addView(llup, lp);
		
        View line = new View(activity);
        line.setBackgroundColor(Color.argb(255, 208, 208, 208));
        lp = new LinearLayout.LayoutParams(-1, 2);
        ll.addView(line, lp);
        LinearLayout lldown = new LinearLayout(activity);
        lldown.setPadding(10, 5, 10, 5);
        lldown.setGravity(Gravity.CENTER_VERTICAL);
        lldown.setBackgroundDrawable(new DownCornerFourColorRectDrawable(Color.argb(255, 248, 248, 248), Color.argb(255, 228, 228, 228), Color.argb(255, 228, 228, 228), Color.argb(255, 208, 208, 208), 0.5f));
        ImageView ivChecker = new ImageView(activity);
        ivChecker.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivChecker.setImageResource(R.drawable.groupbuy_checker);
        lp = new LinearLayout.LayoutParams(30, 30);
        lldown.addView(ivChecker, lp);
        TextView tvActPersonNum = new TextView(activity);
        tvActPersonNum.setText(Long.toString(ActPersonNum));
        tvActPersonNum.setTextSize(20);
        tvActPersonNum.setTextColor(Color.argb(255, 0, 0, 0));
        tvActPersonNum.setPadding(8, 0, 8, 0);
        lldown.addView(tvActPersonNum);
        TextView tvActPersonNumTip = new TextView(activity);
        tvActPersonNumTip.setText("人已购买");
        tvActPersonNumTip.setTextSize(12);
        tvActPersonNumTip.setTextColor(Color.argb(255, 0, 0, 0));
        lldown.addView(tvActPersonNumTip);	
        
        // A weight-1 spacer that pushes the original price, discount and saving columns to the
        // right end of the row.
        TextView blank = new TextView(activity);
        lp = new LinearLayout.LayoutParams(10,10,1);
        lldown.addView(blank, lp);
        
        LinearLayout lloriginprice = new LinearLayout(activity);
        lloriginprice.setOrientation(LinearLayout.VERTICAL);
        lloriginprice.setGravity(Gravity.CENTER_HORIZONTAL);
        lloriginprice.setPadding(5, 0, 5, 0);
        TextView tvoriginpriceTip = new TextView(activity);
        tvoriginpriceTip.setText("原价");
        tvoriginpriceTip.setTextSize(12);
        tvoriginpriceTip.setTextColor(Color.argb(255, 0, 0, 0));
        tvoriginpriceTip.setGravity(Gravity.CENTER_HORIZONTAL);
        lloriginprice.addView(tvoriginpriceTip);
        TextView tvoriginprice = new TextView(activity);
        tvoriginprice.setText("￥"+sOriginPrice);
        tvoriginprice.setTextSize(12);
        tvoriginprice.setTextColor(Color.argb(255, 0, 0, 0));
        tvoriginprice.setGravity(Gravity.CENTER_HORIZONTAL);
        lloriginprice.addView(tvoriginprice);
        lldown.addView(lloriginprice);
        
        LinearLayout lldiscountrate = new LinearLayout(activity);
        lldiscountrate.setOrientation(LinearLayout.VERTICAL);
        lldiscountrate.setGravity(Gravity.CENTER_HORIZONTAL);
        lldiscountrate.setPadding(5, 0, 5, 0);
        TextView tvdicountrateTip = new TextView(activity);
        tvdicountrateTip.setText("折扣");
        tvdicountrateTip.setTextSize(12);
        tvdicountrateTip.setTextColor(Color.argb(255, 0, 0, 0));
        tvdicountrateTip.setGravity(Gravity.CENTER_HORIZONTAL);
        lldiscountrate.addView(tvdicountrateTip);
        TextView tvdicountrate = new TextView(activity);
        // Shows the parsed float as Java prints it, so a rate of "8" appears as "8.0折".
        tvdicountrate.setText(fDiscountRate+"折");
        tvdicountrate.setTextSize(12);
        tvdicountrate.setTextColor(Color.argb(255, 0, 0, 0));
        tvdicountrate.setGravity(Gravity.CENTER_HORIZONTAL);
        lldiscountrate.addView(tvdicountrate);
        lldown.addView(lldiscountrate);
        
        LinearLayout llsave  = new LinearLayout(activity);
        llsave.setOrientation(LinearLayout.VERTICAL);
        llsave.setGravity(Gravity.CENTER_HORIZONTAL);
        llsave.setPadding(5, 0, 5, 0);
        TextView tvsaveTip = new TextView(activity);
        tvsaveTip.setText("节省");
        tvsaveTip.setTextSize(12);
        tvsaveTip.setTextColor(Color.argb(255, 0, 0, 0));
        tvsaveTip.setGravity(Gravity.CENTER_HORIZONTAL);
        llsave.addView(tvsaveTip);
        TextView tvsave = new TextView(activity);
        tvsave.setText("￥"+sSave);
        tvsave.setTextSize(12);
        tvsave.setTextColor(Color.argb(255, 0, 0, 0));
        tvsave.setGravity(Gravity.CENTER_HORIZONTAL);
        llsave.addView(tvsave);
        lldown.addView(llsave);
        
        lp = new LinearLayout.LayoutParams(-1,-2);
        ll.addView(lldown,lp);
		
       	TextView blank1 = new TextView(activity);
       	lp = new LinearLayout.LayoutParams(-1,12);
       	ll.addView(blank1,lp);
       	
       	Button btnshare = new Button(activity);
       	btnshare.setText("分享这笔交易");
       	btnshare.setTextColor(Color.argb(255, 0, 0, 0));
       	btnshare.setTextSize(20);
       	lp = new LinearLayout.LayoutParams(-1,-2);
       	ll.addView(btnshare,lp);
       	btnshare.setOnClickListener(new ShareClick());
       	
       	TextView blank2 = new TextView(activity);
       	lp = new LinearLayout.LayoutParams(-1,8);
       	ll.addView(blank2,lp);
        
		LinearLayout toolBarView = buildToolBar();
		lp = new LinearLayout.LayoutParams(-1,-2);
		ll.addView(toolBarView,lp);
		
       	TextView blank3 = new TextView(activity);
       	lp = new LinearLayout.LayoutParams(-1,9);
       	ll.addView(blank3,lp);		
		LinearLayout tagView = buildTag();
		lp = new LinearLayout.LayoutParams(-1,-2);
		ll.addView(tagView,lp);
		
       	TextView blank4 = new TextView(activity);
       	lp = new LinearLayout.LayoutParams(-1,12);
       	ll.addView(blank4,lp);       	
       	
        // Two 1-pixel rules, black then light grey, separate the tabs from the comments.
        View line1 = new LinearLayout(activity);
        line1.setBackgroundColor(Color.argb(255, 0, 0, 0));
        lp = new LinearLayout.LayoutParams(-1, 1);
        ll.addView(line1, lp);
        View line2 = new LinearLayout(activity);
        line2.setBackgroundColor(Color.argb(255, 188, 188, 188));
        lp = new LinearLayout.LayoutParams(-1, 1);
        ll.addView(line2, lp);
        
       	TextView blank5 = new TextView(activity);
       	lp = new LinearLayout.LayoutParams(-1,12);
       	ll.addView(blank5,lp);      	
       	
		// Stays empty until the first comment page arrives. buildCommentsList clears and refills
		// it for each page.
		commentView = new LinearLayout(activity);
		commentView.setOrientation(LinearLayout.VERTICAL);
		lp = new LinearLayout.LayoutParams(-1,-2);
		ll.addView(commentView,lp);
       	

       	lp = new LinearLayout.LayoutParams(-1,-1);
		sv.addView(ll,lp);
		// Weight 1 lets the scroll area take all the height left between the title rows and the
		// bottom bar.
		lp = new LinearLayout.LayoutParams(-1,-2,1);
		wholeView.addView(sv,lp);

		LinearLayout bottomView = buildBottomBar();
		lp = new LinearLayout.LayoutParams(-1, -2);
		wholeView.addView(bottomView, lp);
		XYLayout.LayoutParams xylp=new XYLayout.LayoutParams(-1,-1,0,0);
		addView(wholeView,xylp);
		// The progress container gets a 40×40 box at half the client size minus 20 on each axis.
		// With a 480×800 client that is (220, 380). It is added after wholeView.
		xylp=new XYLayout.LayoutParams(40,40,scx/2-20,scy/2-20);
		addView(progressContainer,xylp);		
	}
	

	public XYLayout getView() {
		return this;
	}
	
	/**
	 * Cancels pending tasks, then builds a SendBlogView with goodsName. That view goes to
	 * Util.checkSinaBlogBind together with this view, the shared task manager and the progress
	 * container. CommentClick does the same.
	 */
	private class ShareClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}	
			SendBlogView sendBlogView = new SendBlogView(activity, goodsName);
			sendBlogView.setPreviousView(GroupBuyDetailsView.this);
			Util.checkSinaBlogBind(activity, opm, progressContainer, GroupBuyDetailsView.this, sendBlogView);			
		}
    }
	
	/**
	 * Builds the orange strip with the countdown label and the join button. tvTime is kept for
	 * onShow, and the weight-1 blank pushes the button to the right edge.
	 */
	private LinearLayout buildTitleView(){
		LinearLayout rt = new LinearLayout(activity);
		rt.setOrientation(LinearLayout.HORIZONTAL);
		rt.setGravity(Gravity.CENTER_VERTICAL);
		rt.setPadding(10, 3, 10, 3);
		rt.setBackgroundDrawable(new FourColorRectDrawable(Color.argb(255, 254, 180, 64), Color.argb(255, 245, 148, 19), Color.argb(255, 243, 135, 0), Color.argb(255, 235, 119, 0), 0.5f));
		LinearLayout llleft = new LinearLayout(activity);
		llleft.setOrientation(LinearLayout.VERTICAL);
		TextView tvTimeTip = new TextView(activity);
		tvTimeTip.setText("剩余时间");
		tvTimeTip.setTextSize(14);
		tvTimeTip.setTextColor(Color.argb(255, 0, 0, 0));
		llleft.addView(tvTimeTip);
		tvTime = new TextView(activity);
		tvTime.setTextColor(Color.argb(255, 0, 0, 0));
		llleft.addView(tvTime);		
		rt.addView(llleft);
		View blank = new View(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10,10,1);
		rt.addView(blank,lp);
		PropertyTextButton btn = new PropertyTextButton(activity);
		btn.setBackground(R.drawable.flashbuy_down, R.drawable.flashbuy);
		btn.setOnClickListener(new FlashBuyClick());
		lp = new LinearLayout.LayoutParams(110,36);
		rt.addView(btn,lp);
		return rt;
	}
	
	/**
	 * Right-aligns the comment button. A weight-1 blank fills the space on its left and a 10-pixel
	 * blank follows it.
	 */
	private LinearLayout buildToolBar(){
		LinearLayout rt = new LinearLayout(activity);
		LinearLayout.LayoutParams lp=null;
		ImageTextButton itbcomment = new ImageTextButton(activity,R.drawable.groupbuy_comment,"评论");
		itbcomment.setBackground(new FourColorRoundRectDrawable(Color.argb(255, 200, 200, 200), Color.argb(255, 200, 200, 200), Color.argb(200, 200, 200, 200), Color.argb(255, 200, 200, 200), 1.0f), null);
		itbcomment.setTextColors(Color.argb(255, 200, 200, 200), Color.argb(255, 255, 255, 255));
		itbcomment.setGravity(Gravity.CENTER_HORIZONTAL);
		itbcomment.setPadding(10, 5, 10, 5);	
		itbcomment.setOnClickListener(new CommentClick());
		View blank = new View(activity);
		lp = new LinearLayout.LayoutParams(1,-1,1);
		rt.addView(blank,lp);
		rt.addView(itbcomment);
		
		View blank1 = new View(activity);
		lp = new LinearLayout.LayoutParams(10,-1);
		rt.addView(blank1,lp);
		
		return rt;
	}
	
	/**
	 * Builds two tabs over one FrameLayout. Each tab has weight 1, so they share the row's spare
	 * width, with a 2-pixel gap between them. The highlights tab starts styled as selected.
	 */
	private LinearLayout buildTag(){
		LinearLayout rt = new LinearLayout(activity);
		rt.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp=null;
		LinearLayout llButtonBar = new LinearLayout(activity);
		llButtonBar.setOrientation(LinearLayout.HORIZONTAL);
		btnHighlights = new TextView(activity);
		btnHighlights.setGravity(Gravity.CENTER);
		btnHighlights.setPadding(0,5,0,5);
		btnHighlights.setText("亮点");
		btnHighlights.setTextSize(16);
		btnHighlights.setTextColor(Color.argb(255, 255, 255, 255));
		btnHighlights.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 253, 178, 61), Color.argb(255, 245, 148, 19), Color.argb(255, 243, 135, 0), Color.argb(255, 243, 135, 0), 0.5f));				
		btnHighlights.setOnClickListener(new HighlightsClick());
		lp=new LinearLayout.LayoutParams(-2,-2,1);
		llButtonBar.addView(btnHighlights, lp);
		TextView line = new TextView(activity);
		lp=new LinearLayout.LayoutParams(2,-1);
		llButtonBar.addView(line, lp);
		btnCompany = new TextView(activity);
		btnCompany.setGravity(Gravity.CENTER);
		btnCompany.setPadding(0,5,0,5);
		btnCompany.setText("公司");
		btnCompany.setTextSize(16);
		btnCompany.setTextColor(Color.argb(255, 242, 101, 0));
		btnCompany.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 244, 244, 244), Color.argb(255, 211, 212, 214), Color.argb(255, 192, 193, 196), Color.argb(255, 192, 193, 196), 0.5f));
		btnCompany.setOnClickListener(new CompanyClick());
		lp=new LinearLayout.LayoutParams(-2,-2,1);
		llButtonBar.addView(btnCompany,lp);		
		lp=new LinearLayout.LayoutParams(-1,-2);
		rt.addView(llButtonBar,lp);
		
		textFrame = new FrameLayout(activity);
		tvHighlights = new TextView(activity);
		tvHighlights.setBackgroundColor(Color.argb(255, 255, 255, 255));
		tvHighlights.setTextColor(Color.argb(255, 0, 0, 0));
		if(Highlights != null){
			Highlights = Highlights.replaceAll("<p>", "");
			Highlights = Highlights.replaceAll("</p>", "<br>");
			Highlights = Highlights.replaceAll("<div>", "");
			Highlights = Highlights.replaceAll("</div>", "<br>");
			CharSequence txt = Html.fromHtml(Highlights);
			Highlights = txt.toString();
			tvHighlights.setText(Highlights);
		}
	
		tvCompany = new TextView(activity);
		tvCompany.setBackgroundColor(Color.argb(255, 255, 255, 255));
		tvCompany.setTextColor(Color.argb(255, 0, 0, 0));
		tvCompany.setText("店铺名称："+ShopName+"\n店铺地址："+ShopAddress+
				"\n店铺电话："+ShopPhone+"\n店铺介绍："+ShopDesc);
		lp = new LinearLayout.LayoutParams(-1,-1);
		// tvCompany goes in first and tvHighlights last, so the FrameLayout draws the highlights
		// text on top, matching the tab styled as selected.
		textFrame.addView(tvCompany, lp);
		lp = new LinearLayout.LayoutParams(-1,-1);
		textFrame.addView(tvHighlights, lp);
		lp = new LinearLayout.LayoutParams(-1,-2);
		rt.addView(textFrame,lp);
		
		return rt;
	}
	
	/**
	 * Builds the four-item bar and uses from to pick which item starts lit.
	 */
	private LinearLayout buildBottomBar(){
		
		boolean sw1 = false;
		boolean sw2 = false;
		boolean sw3 = false;
		boolean sw4 = false;
		//判断该界面是从哪里转过来的，并设置对应的转过来要点亮的按钮
		if(from.equals("今日团购")){
			sw1 = true;
			sw2 = false;
			sw3 = false;
			sw4 = false;
		}
		if(from.equals("我的团购")){
			sw1 = false;
			sw2 = true;
			sw3 = false;
			sw4 = false;
		}
		if(from.equals("历史团购")){
			sw1 = false;
			sw2 = false;
			sw3 = false;
			sw4 = true;
		}		
		if(from.equals("更多")){
			sw1 = false;
			sw2 = false;
			sw3 = true;
			sw4 = false;
		}	
		LinearLayout rt = new LinearLayout(activity);
		BottomBar bottomBar = new BottomBar(activity, 15, 25);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);//非点亮状态下的字的颜色
		int htextcolor = Color.argb(255, 200, 200, 200);//点亮状态下的字的颜色
		bottomBar.addItem("今天交易", R.drawable.groupbuy_trade,R.drawable.groupbuy_trade_high, textcolor, htextcolor, sw1,new BottomItemClick("今天交易"));
		bottomBar.addItem("我的团购", R.drawable.groupbuy_my,R.drawable.groupbuy_my_high, textcolor, htextcolor, sw2,new BottomItemClick("我的团购"));
		bottomBar.addItem("历史团购", R.drawable.groupbuy_history,R.drawable.groupbuy_history_high, textcolor, htextcolor, sw4,new BottomItemClick("历史团购"));
		bottomBar.addItem("更多", R.drawable.select_more,R.drawable.select_more_high, textcolor, htextcolor, sw3,new BottomItemClick("更多"));						
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2);
		rt.addView(bottomBar, lp);
		return rt;
	}
	
	/**
	 * item must equal one of the four labels passed in buildBottomBar. Each branch cancels pending
	 * tasks and opens the matching list view. It hands on this view's previousView rather than
	 * this view, so returning from the new list skips this details page. The activity must be a
	 * FrameContainer or the cast throws.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener{
		
		private String item;
		
		public BottomItemClick(String item){
			this.item = item;
		}
		
		@Override
		public void onClick(View v){
			if(item.equals("今天交易")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				GroupBuyTodayView groupBuyTodayView = new GroupBuyTodayView(activity);
				groupBuyTodayView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyTodayView);	
			}
			if(item.equals("我的团购")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				GroupBuyMyGroupBuyView groupBuyMyGroupBuyView = new GroupBuyMyGroupBuyView(activity);
				groupBuyMyGroupBuyView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyMyGroupBuyView);				
			}
			if(item.equals("历史团购")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				GroupBuyHistoryView groupBuyHistoryView = new GroupBuyHistoryView(activity);
				groupBuyHistoryView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyHistoryView);	
			}	
			if(item.equals("更多")){
				if(!opm.isAllTasksFinished()){
					opm.cancelAllTasks();
				}
				GroupBuyMoreView groupBuyMoreView = new GroupBuyMoreView(activity);
				groupBuyMoreView.setPreviousView(previousView);
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(groupBuyMoreView);	
			}				
		}
	}
	
	/**
	 * While any task is still running, a tap only cancels them. The blog detail for the comment's
	 * getTisinaid value opens only on a tap made when all tasks have finished.
	 */
	private class CommentItemClick implements View.OnClickListener{
		private CommentInfo info;
		CommentItemClick(CommentInfo info){
			this.info = info;
		}
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}else{
				BlogDetailView blogDetailView = new BlogDetailView(activity, info.getTisinaid());
				blogDetailView.setPreviousView(GroupBuyDetailsView.this);
				Util.checkSinaBlogBind(activity, opm, progressContainer, GroupBuyDetailsView.this, blogDetailView);
			}
		}
	}
	
	private class MoreClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}	
			// The next page is asked for; PageCurrent is raised only when that page shows comments.
			// buildCommentsList clears commentView, so each page replaces the previous list
			// instead of adding to it.
			ManagedTask task = new ManagedTask(activity,opm);
			GetAllCommentsListener listener = new GetAllCommentsListener();
			listener.page = PageCurrent + 1;
			task.setTaskListener(listener);
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);
		}
	}
	
	/**
	 * PageCurrent is reset to 1 before the listener is built, so the new listener reads page 1.
	 */
	private class RefreshClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			PageCurrent = 1;
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}	
			ManagedTask task = new ManagedTask(activity,opm);
			task.setTaskListener(new GetAllCommentsListener());
			task.setProgressContainer(progressContainer);
			opm.addOperationTask("getAllArticleByTypeID", task);			
		}
	}
	
	private class CommentClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}	
			SendBlogView sendBlogView = new SendBlogView(activity, goodsName);
			sendBlogView.setPreviousView(GroupBuyDetailsView.this);
			Util.checkSinaBlogBind(activity, opm, progressContainer, GroupBuyDetailsView.this, sendBlogView);
		}
    }
	
	/**
	 * Swaps the tab styles, hides the highlights text and brings the company text to the front.
	 * HighlightsClick below is its mirror image.
	 */
	private class CompanyClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			btnCompany.setTextColor(Color.argb(255, 255, 255, 255));
			btnCompany.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 253, 178, 61), Color.argb(255, 245, 148, 19), Color.argb(255, 243, 135, 0), Color.argb(255, 243, 135, 0), 0.5f));
			btnHighlights.setTextColor(Color.argb(255, 242, 101, 0));
			btnHighlights.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 244, 244, 244), Color.argb(255, 211, 212, 214), Color.argb(255, 192, 193, 196), Color.argb(255, 192, 193, 196), 0.5f));
			tvHighlights.setVisibility(INVISIBLE);
			tvCompany.setVisibility(VISIBLE);
			textFrame.bringChildToFront(tvCompany);
			textFrame.invalidate(); 
		}
	}

	private class HighlightsClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			btnCompany.setTextColor(Color.argb(255, 242, 101, 0));
			btnCompany.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 244, 244, 244), Color.argb(255, 211, 212, 214), Color.argb(255, 192, 193, 196), Color.argb(255, 192, 193, 196), 0.5f));
			btnHighlights.setTextColor(Color.argb(255, 255, 255, 255));
			btnHighlights.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 253, 178, 61), Color.argb(255, 245, 148, 19), Color.argb(255, 243, 135, 0), Color.argb(255, 243, 135, 0), 0.5f));
			tvCompany.setVisibility(INVISIBLE);
			tvHighlights.setVisibility(VISIBLE);
			textFrame.bringChildToFront(tvHighlights);
			textFrame.invalidate();
		}
	}
	
	/**
	 * Cancels pending tasks, then checks login through Util.checkJoyCitizenLogin and stops here
	 * when that returns false. The user ID is read again because the check may have just logged
	 * the user in. A new AddGroupBuy task starts only when none is registered under that name, or
	 * the registered one is cancelled or finished, so repeated taps don't send a second join while
	 * one is running.
	 */
	private class FlashBuyClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
			boolean isLogin = Util.checkJoyCitizenLogin(activity, GroupBuyDetailsView.this, null);
			if (isLogin){
				userID=GlobalData.getInstance().getJoycitizenUserId();
				ManagedTask oldtask = opm.getTask("AddGroupBuy");
				if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()){
					ManagedTask task=new ManagedTask(activity,opm);
					task.setProgressContainer(progressContainer);
					task.setTaskListener(new AddGroupBuyListener());
					opm.addOperationTask("AddGroupBuy", task);	
				}
			}
		}
	}
	
	/**
	 * Sends the AddGroupbuy SOAP action with the current userID and GroupBuyID. result stays null
	 * when the response fails or has no AddGroupbuyResult; otherwise it is the first value of that
	 * element.
	 */
	private void addGroupBuy(){
		Command command=new Command();
		command.setCommandUrl(Util.getUrlBase()+"JoyGroupbuyAPI.asmx");
		command.setAction("AddGroupbuy");
		command.addParameter("UserID",userID);
		command.addParameter("GroupID",GroupBuyID);
		
		SoapRequest request=new SoapRequest();
		Response resp=request.sendCommand(command);
		String result=null;
		if(resp.isSuccess()){
			DomHelper domHelper=resp.getDomHelper();
			if(domHelper!=null && domHelper.getSimpleValue("AddGroupbuyResult")!= null)
			result=domHelper.getSimpleValue("AddGroupbuyResult")[0];
		}
			// Only "true" (any case) sets isSuccessful. Any other result, including a failed
			// request, sets it false.
			if(!"true".equalsIgnoreCase(result)){
				isSuccessful = false;
			}
			if("true".equalsIgnoreCase(result)){
				isSuccessful = true;
			}		
	}
	
	/**
	 * Sends GetAllComments with GroupBuyID, PageSize and the given 1-based page, with three
	 * outcomes. A failed response or a missing GetAllCommentsResult leaves commentarray as it was.
	 * A result without Jc_Comments sets an empty array. Otherwise each Jc_Comments node is parsed,
	 * in order, into a new CommentInfo, and length records their count.
	 */
	private void getAllComments(int page){
		Command command=new Command();
		command.setCommandUrl(Util.getUrlBase()+"JoyGroupbuyAPI.asmx");
		command.setAction("GetAllComments");
		command.addParameter("GroupBuyID", GroupBuyID);
		command.addParameter("PageSize", PageSize);
		command.addParameter("PageCurrent", page);
		
		SoapRequest request=new SoapRequest();
		Response resp=request.sendCommand(command);
		if(resp.isSuccess()){
			
			DomHelper []GetAllCommentsResult=resp.getDomHelper().getStructValue("GetAllCommentsResult");
			if (GetAllCommentsResult!=null ){
				DomHelper [] Jc_Comments=GetAllCommentsResult[0].getStructValue("Jc_Comments");
				if(Jc_Comments == null){
					   commentarray = new CommentInfo[0];
				}
				if (Jc_Comments!=null){
					length=Jc_Comments.length;
					commentarray=new CommentInfo[length];
					for(int count=0;count<length;count++)
					{
						commentarray[count]=new CommentInfo();
						commentarray[count].parse(Jc_Comments[count]);
					}
				}
			}
		}
	}
		
	/**
	 * Does nothing for a null or empty array, so the list already on screen stays. Otherwise it
	 * clears commentView and lays out a refresh row, one item per comment and a "more" row.
	 * commentView must already exist, so buildView has to run first.
	 */
	private void buildCommentsList(){
		if(commentarray!=null && commentarray.length>0){
			if(commentView!=null){
				commentView.removeAllViews();
			}
			LinearLayout refreshView = new LinearLayout(activity);
			refreshView.setGravity(Gravity.CENTER);
			refreshView.setOnClickListener(new RefreshClick());
			TextView tvRefresh = new TextView(activity);
			tvRefresh.setText("刷新评论");
			tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
			tvRefresh.setGravity(Gravity.CENTER);
			tvRefresh.setPadding(0, 5, 0, 5);
			refreshView.addView(tvRefresh);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2);
			commentView.addView(refreshView,lp);			
			
			if(commentarray!=null){		
				for (int count=0;count<commentarray.length;count++){
					CommentItem item=new CommentItem(activity);
					item.setUserName(commentarray[count].getUserName());
					item.setUserImage(commentarray[count].getUserImageDrawable());
					item.setContent(commentarray[count].getContent());
					item.setsupportCount(commentarray[count].getsupportCount());
					item.setoppostioncount(commentarray[count].getoppostioncount());
					LinearLayout itemView=item.buildView();
					// Each item keeps its own CommentInfo, so a tap opens that comment's detail.
					itemView.setOnClickListener(new CommentItemClick(commentarray[count]));
					lp=new LinearLayout.LayoutParams(-1,-2);
					commentView.addView(itemView, lp);
				}
			}
			LinearLayout moreView = new LinearLayout(activity);
			moreView.setGravity(Gravity.CENTER);
			moreView.setOnClickListener(new MoreClick());
			TextView tvMore = new TextView(activity);
			tvMore.setGravity(Gravity.CENTER);
			tvMore.setText("获取更多消息");
			tvMore.setTextColor(Color.argb(255, 40, 10, 20));
			tvMore.setPadding(0, 5, 0, 5);
			moreView.addView(tvMore);
			// A short page means there is no next one. With PageSize 4, three comments hide the
			// "more" row, while four keep it even if the next page turns out empty.
			if(commentarray.length<PageSize){
				moreView.setVisibility(GONE);
			}
			lp = new LinearLayout.LayoutParams(-1,-2);
			commentView.addView(moreView,lp);
		}
	}	
	
	/**
	 * Uses the same two-step pattern: a back press while tasks run only cancels them. Otherwise it
	 * shows previousView, or finishes the activity when none was set.
	 */
	@Override
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished()){
			opm.cancelAllTasks();
		}else{
			if(previousView==null){
				activity.finish();
			}else{
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}	
		}
	}

	@Override
	public void setPreviousView(View view) {
		previousView=view;
	}
	/**
	 * Used as the first line of the description and passed to SendBlogView, so it should be set
	 * before buildView.
	 */
	public void setGoodsName(String goodsName){
		this.goodsName = goodsName;
	}
	public String getGoodsName(){
		return this.goodsName;
	}
	/**
	 * Does nothing until buildView has created tvTime. It starts a fresh countdown from the
	 * milliseconds left until endtimel; an end two hours away gives 7,200,000. When endtimel is 0
	 * or already past, the expired text is shown instead.
	 */
	@Override
	public void onShow() {
		if(tvTime != null){
			Date now = Calendar.getInstance().getTime();
			long milliSecondRemain = endtimel - now.getTime();
			if(milliSecondRemain>0){
				timer = new TimerTask(tvTime);
				timer.setOriginDisTime(milliSecondRemain);
				// 倒计时一直循环到离开本页, 放在线程池里跑, 免得挡住串行执行的其他任务(参与、评论)
				timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				tvTime.setText("已过期");		
			}

		}	
	}


	/**
	 * Cancels the countdown started by the latest onShow, so it stops once the page is left.
	 */
	@Override
	public void onUnShow() {
		if(timer!=null){
			timer.cancel();
		}		
	}

}
