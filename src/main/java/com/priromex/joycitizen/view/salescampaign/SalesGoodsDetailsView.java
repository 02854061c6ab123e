/*
 * Builds the detail screen for one sales event in code. It has a title bar with a back button, a
 * header with the event name, image, start and end times and comment and save actions, a three-tab
 * strip, and a frame that holds whichever tab panel is selected. The three panels are built once
 * in the constructor and swapped into the frame by the show methods. The comment panel stays empty
 * until a SOAP GetAllComments call returns a non-empty page. Every network call runs as a
 * ManagedTask registered under a string key in one TaskManager, so back, return and most clicks
 * cancel outstanding work before acting.
 */
package com.priromex.joycitizen.view.salescampaign;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.TwoColorRectDrawable;
import com.priromex.joycitizen.common.drawable.UpCornerFourColorRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.TabButton;
import com.priromex.joycitizen.data.CommentInfo;
import com.priromex.joycitizen.data.SalesGoodsInfo;
import com.priromex.joycitizen.view.blog.BlogDetailView;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.widget.article.CommentItem;

/**
 * Implements Returnable: OnReturnClicked and setPreviousView below together decide where back
 * navigation goes.
 */
public class SalesGoodsDetailsView extends LinearLayout implements
		Returnable {

	private Activity activity;
	private SalesGoodsInfo goodsInfo;

	/**
	 * Shared by every task this view starts. Tasks are looked up by key (getcomments, refresh,
	 * more, save), so a click does not queue a second task while one under the same key is still
	 * pending.
	 */
	private TaskManager opm = new TaskManager();
	private int scx;
	private int scy;

	private View previousView;

	/**
	 * Holds the header details and is passed to each task as its progress container.
	 */
	private XYLayout pgcontainer;
	
	/**
	 * top view
	 */
	private TextView title;
	
	private TextView tvName;
	private ImageView ivGoodsImg;
	private TextView tvStartTime;
	private TextView tvEndTime;
	
	
	private TabButton goodsDescTag;
	private TabButton shopDescTag;
	private TabButton commentsTag;

	private LinearLayout goodsDesc;
	private LinearLayout shopDesc;
	private XYLayout cmtcontainer;
	
	/**
	 * Shows one tab panel at a time; the show methods swap its single child.
	 */
	private FrameLayout frame;
	
	/*
	 * comments
	 */
	private ListView mListComments;
	/**
	 * True only while a non-empty comment list is attached to cmtcontainer. showCommentsTab
	 * fetches again whenever it is false, so a first fetch that returns no comments is retried on
	 * each visit to the tab.
	 */
	private boolean isCommentsLoaded;
	
	/**
	 * Comments are requested PageSize at a time. PageCurrent is the last page that actually showed
	 * comments; it starts at 1 and is reset to 1 by the fetch from showCommentsTab.
	 */
	private int PageSize=10;
	private int PageCurrent=1;
	
	/**
	 * The top bar must be built before buildView, because both append children to this vertical
	 * layout in order and the header, tab strip and frame must follow the bar.
	 */
	public SalesGoodsDetailsView(Activity activity, SalesGoodsInfo goodsInfo) {
		super(activity);
		this.activity=activity;
		this.goodsInfo=goodsInfo;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.argb(255, 235, 245, 255));

		scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		
		buildTopView();
		buildView();
	}
	
	private void buildTopView()
	{
		LinearLayout topview=new LinearLayout(activity);
		// Fixed 50-pixel bar. The title below takes weight 1, so it fills the width left after the
		// back button and centres its text there.
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
		this.addView(topview, lllp);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		topview.setPadding(10, 0, 20, 0);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		
		PropertyImageButton back=new PropertyImageButton(activity, R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		LinearLayout.LayoutParams lllp1=new LinearLayout.LayoutParams(47, 29);
		topview.addView(back, lllp1);
		
		title=new TextView(activity);
		LinearLayout.LayoutParams lllp2=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,1.0f);
		topview.addView(title, lllp2);
		title.setText("活动详情");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
	}
	
	private void buildView()
	{
		pgcontainer=new XYLayout(activity);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(pgcontainer, lllp);
		
		LinearLayout details=new LinearLayout(activity);
		XYLayout.LayoutParams lp=new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0,0);
		pgcontainer.addView(details, lp);
		details.setOrientation(LinearLayout.VERTICAL);
		
		tvName=new TextView(activity);
		LinearLayout.LayoutParams lllp1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		details.addView(tvName, lllp1);
		tvName.setText(goodsInfo.getName());
		tvName.setTextSize(17);
		tvName.setTextColor(Color.argb(255, 30, 30, 30));
		tvName.setGravity(Gravity.CENTER);
		tvName.setMaxLines(2);
	
		LinearLayout descview=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp2=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		details.addView(descview, lllp2);
		descview.setGravity(Gravity.TOP);
		descview.setPadding(5, 5, 0, 0);
		
		ivGoodsImg=new ImageView(activity);
		LinearLayout.LayoutParams lllp3=new LinearLayout.LayoutParams(100, 100);
		descview.addView(ivGoodsImg, lllp3);
		// Uses the event's own drawable when one is already present, otherwise a bundled
		// placeholder.
		if (goodsInfo.getGoodsImgDrawable()!=null) {
			ivGoodsImg.setBackgroundDrawable(goodsInfo.getGoodsImgDrawable());
		}else {
			ivGoodsImg.setBackgroundResource(R.drawable.sales_default_goodsimg);
		}
		
		LinearLayout goodsdtl=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp4=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,1.0f);
		descview.addView(goodsdtl, lllp4);
		goodsdtl.setGravity(Gravity.CENTER);
		goodsdtl.setPadding(10, 10, 0, 10);
		goodsdtl.setOrientation(LinearLayout.VERTICAL);
		
		tvStartTime=new TextView(activity);
		LinearLayout.LayoutParams lllp5=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		goodsdtl.addView(tvStartTime, lllp5);
		tvStartTime.setTextSize(16);
		tvStartTime.setPadding(0, 5, 0, 5);
		tvStartTime.setTextColor(Color.argb(255, 90, 90, 90));
		tvStartTime.setEllipsize(TextUtils.TruncateAt.END);
		tvStartTime.setMaxLines(1);
		// The timestamp is read by position: characters 5-6 are the month, 8-9 the day and 11-15
		// the hour and minute, so a value of 15 characters or fewer is skipped and the label stays
		// empty. The month is parsed as an integer to drop a leading zero, so "07" becomes "7",
		// while the day keeps both digits. If parsing fails, the raw two characters are used.
		if (goodsInfo.getStarttime()!=null&&goodsInfo.getStarttime().trim().length()>15) {
			String timestr=goodsInfo.getStarttime().trim();
			String month=timestr.substring(5, 7);
			try {
				month=Integer.toString(Integer.parseInt(timestr.substring(5, 7)));
			} catch (Exception e) {
				month=timestr.substring(5, 7);
			}
			timestr=month+"月"+timestr.substring(8,10)+"日 "+timestr.substring(11, 16);
			tvStartTime.setText("开始时间："+timestr);
		}
		
		tvEndTime=new TextView(activity);
		LinearLayout.LayoutParams lllp6=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		goodsdtl.addView(tvEndTime, lllp6);
		tvEndTime.setTextSize(16);
		tvEndTime.setPadding(0, 5, 0, 5);
		tvEndTime.setTextColor(Color.argb(255, 90, 90, 90));
		tvEndTime.setEllipsize(TextUtils.TruncateAt.END);
		tvEndTime.setMaxLines(1);
		// Same positional formatting as the start time above, with the same length guard.
		if (goodsInfo.getEndtime()!=null&&goodsInfo.getEndtime().trim().length()>15) {
			String timestr=goodsInfo.getEndtime().trim();
			String month=timestr.substring(5, 7);
			try {
				month=Integer.toString(Integer.parseInt(timestr.substring(5, 7)));
			} catch (Exception e) {
				month=timestr.substring(5, 7);
			}
			timestr=month+"月"+timestr.substring(8,10)+"日 "+timestr.substring(11, 16);
			tvEndTime.setText("结束时间："+timestr);
		}
		
		//opt
		LinearLayout optview=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp7=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		details.addView(optview, lllp7);
		optview.setPadding(0,0, 0, 5);
		optview.setGravity(Gravity.RIGHT);
		//comment
		LinearLayout commentview=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp8=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		optview.addView(commentview, lllp8);
		commentview.setPadding(0, 0, 10, 0);
		commentview.setOnClickListener(new CommentClick());
		
		ImageView ivComment=new ImageView(activity);
		LinearLayout.LayoutParams lllp9=new LinearLayout.LayoutParams(20, 20);
		commentview.addView(ivComment, lllp9);
		ivComment.setBackgroundResource(R.drawable.article_comment);
		ivComment.setScaleType(ImageView.ScaleType.FIT_XY);
		
		TextView tvComment=new TextView(activity);
		LinearLayout.LayoutParams lllp10=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commentview.addView(tvComment, lllp10);
		tvComment.setText("评论");
		
		//save
		LinearLayout saveview=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp11=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		optview.addView(saveview, lllp11);
		saveview.setPadding(5, 0, 0, 0);
		saveview.setOnClickListener(new SaveClick());
		
		ImageView ivSave=new ImageView(activity);
		LinearLayout.LayoutParams lllp12=new LinearLayout.LayoutParams(20, 20);
		saveview.addView(ivSave, lllp12);
		ivSave.setScaleType(ImageView.ScaleType.FIT_XY);
		ivSave.setBackgroundResource(R.drawable.article_favorate);
		
		TextView tvSave=new TextView(activity);
		LinearLayout.LayoutParams lllp13=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		saveview.addView(tvSave, lllp13);
		tvSave.setText("收藏");
		
		//guide button
		LinearLayout tabview=new LinearLayout(activity);
		// Added to this view rather than to details, so the tab strip sits below pgcontainer and
		// outside the progress container.
		LinearLayout.LayoutParams lllp14=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 50);
		this.addView(tabview, lllp14);
		tabview.setBackgroundDrawable(new TwoColorRectDrawable(Color.argb(255, 216, 216, 216), Color.argb(255, 186, 186, 186)));
		tabview.setPadding(20, 10, 0, 0);
		
		goodsDescTag=new TabButton(activity);
		LinearLayout.LayoutParams lllp15=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		tabview.addView(goodsDescTag, lllp15);
		goodsDescTag.setText("活动介绍");
		goodsDescTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		goodsDescTag.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showGoodsDescTab();
			}
		});
		
		View padding=new View(activity);
		LinearLayout.LayoutParams lllp16=new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT);
		tabview.addView(padding, lllp16);
		
		shopDescTag=new TabButton(activity);
		LinearLayout.LayoutParams lllp17=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		tabview.addView(shopDescTag, lllp17);
		shopDescTag.setText("商家介绍");
		shopDescTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		shopDescTag.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showShopDescTab();
			}
		});
		
		View padding1=new View(activity);
		LinearLayout.LayoutParams lllp18=new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT);
		tabview.addView(padding1, lllp18);
		
		commentsTag=new TabButton(activity);
		LinearLayout.LayoutParams lllp19=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		tabview.addView(commentsTag, lllp19);
		commentsTag.setText("商品评论");
		commentsTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		commentsTag.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showCommentsTab();
			}
		});
		
		//frame
		frame=new FrameLayout(activity);
		// Weight 1 lets the frame take all height left below the tab strip.
		LinearLayout.LayoutParams lllp20=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
		this.addView(frame, lllp20);
		
		//creat goods desc view
		creatGoodsDesc();
		//creat shop desc view
		creatShopDesc();
		//creat comment view
		creatComment();
		
		// Starts on the description tab; the comment fetch waits until the comments tab is first
		// shown.
		showGoodsDescTab();
	}
	
	/**
	 * Cancels any running task and then navigates in the same click, unlike OnReturnClicked, which
	 * needs a second press when tasks were running. With no previous view the activity is
	 * finished. Otherwise the activity must be a FrameContainer, or the cast fails.
	 */
	private class BackClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
			}
			if (previousView==null)
			{
				activity.finish();
			}
			else
			{
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}

	}
	
	/**
	 * Cancels running tasks, builds a post editor seeded with the goods name that returns to this
	 * view, then hands it to Util.checkSinaBlogBind together with the task manager and progress
	 * container.
	 */
	private class CommentClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
			}
			
			SendBlogView sendBlogView=new SendBlogView(activity, goodsInfo.getGoodsname());
			sendBlogView.setPreviousView(SalesGoodsDetailsView.this);
			Util.checkSinaBlogBind(activity, opm, pgcontainer, SalesGoodsDetailsView.this, sendBlogView);
		}

	}
	
	/**
	 * Bound to one comment row. When any task is still running, the click only cancels it and
	 * returns, so the detail view, built from the comment's Tisinaid, opens only on a click made
	 * while nothing is pending.
	 */
	private class CommentItemClick implements OnClickListener {
		
		private CommentInfo info;
		
		CommentItemClick(CommentInfo info) {
			this.info=info;
		}
		
		@Override
		public void onClick(View view) {
			if(!opm.isAllTasksFinished())
			{
				opm.cancelAllTasks();
				return;
			}
			
			BlogDetailView blogDetailView=new BlogDetailView(activity, info.getTisinaid());
			blogDetailView.setPreviousView(SalesGoodsDetailsView.this);
			Util.checkSinaBlogBind(activity, opm, pgcontainer, SalesGoodsDetailsView.this, blogDetailView);
		}
		
	}
	
	/*
	 * comments 
	 */
	
	private class GetCommentsProcessor implements TaskListener{
		
		/**
		 * Copied from PageCurrent when the processor is created; MoreClick overwrites it with the
		 * next page before the task runs.
		 */
		private int page = PageCurrent;
		private boolean isCanceled;
		private CommentInfo[] comments;
		private SoapRequest request;
		private Response resp;
		
		@Override
		public void doInBackground() {
			// Cancellation is checked only here, before the request is built. A cancel that comes
			// later reaches the request through request.cancel in onCanceled.
			if(isCanceled) return;
			
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase()+"SalesGoods.asmx");
			command.setAction("GetAllComments");
			command.addParameter("EventId",goodsInfo.getGoodsid());
			command.addParameter("PageSize", PageSize);
			command.addParameter("PageCurrent",page);
			
			request = new SoapRequest();
			resp = request.sendCommand(command);
			if(resp.isSuccess()) {
				// Only the first GetAllCommentsResult element is read. A missing result or a
				// missing Jc_Comments list yields an empty array, which onPostExecute reports as
				// having no comments.
				DomHelper[] GetAllCommentsResult= resp.getDomHelper().getStructValue("GetAllCommentsResult");
				DomHelper[] Jc_Comments=null;
				if (GetAllCommentsResult!=null) {
					Jc_Comments=GetAllCommentsResult[0].getStructValue("Jc_Comments");
				}
				
				if(Jc_Comments == null) {
					comments = new CommentInfo[0];
				} else {
					comments = new CommentInfo[Jc_Comments.length];
					for(int count = 0; count < Jc_Comments.length; count++) {
						comments[count] = new CommentInfo();
						comments[count].parse(Jc_Comments[count]);
						
						// User images are downloaded here, in the background step, so the list
						// build in setLoadedComments only attaches drawables that are already
						// loaded.
						if(comments[count].getUserImage() != null){
							comments[count].setUserImageDrawable(Util.getDrawableFromUrl(comments[count].getUserImage()));
						}
					}
				}
				
			}
		}

		@Override
		public void onPostExecute() {
			// A failed response returns with no toast, leaving PageCurrent and the shown list
			// unchanged.
			if(isCanceled == false && resp != null) {
				if(!resp.isSuccess())
					return;

				if(comments != null) {
					if(comments.length > 0) {
						// PageCurrent moves only on a non-empty page. With PageCurrent at 1, a
						// More click whose page 2 has comments sets it to 2; an empty page 2 shows
						// the no-comments toast and leaves it at 1.
						PageCurrent = page;
						setLoadedComments(comments);
					} else {
						Toast.makeText(activity,"暂无评论", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activity,"获取评论数据失败", Toast.LENGTH_LONG).show();
				}

			}
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
			if(request != null)
				request.cancel();
		}
		
	}
	
	
	/**
	 * Reloads the page currently shown, not page 1, because the new processor copies PageCurrent;
	 * after More has shown page 2, Refresh requests page 2 again. Running tasks are cancelled
	 * first, and a task is queued only if none under the refresh key is pending.
	 */
	private class RefreshClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();

			ManagedTask oldtask = opm.getTask("refresh");
			if(oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(activity,opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new GetCommentsProcessor());
				opm.addOperationTask("refresh", task);
			} 
		}
	}
	
	/**
	 * Cancels running tasks first, then queues its fetch under its own key so it does not collide
	 * with refresh or getcomments.
	 */
	private class MoreClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();

			ManagedTask oldtask = opm.getTask("more");
			if(oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				// The next page is requested; PageCurrent advances only when it shows comments. The
				// loaded page replaces the list shown rather than being appended, because
				// setLoadedComments rebuilds the whole list.
				ManagedTask task = new ManagedTask(activity,opm);
				task.setProgressContainer(pgcontainer);
				GetCommentsProcessor processor = new GetCommentsProcessor();
				processor.page = PageCurrent + 1;
				task.setTaskListener(processor);
				opm.addOperationTask("more", task);
			} 
		}
	}
	
	/**
	 * Builds the description panel once; showGoodsDescTab reattaches this same instance every
	 * time.
	 */
	private void creatGoodsDesc()
	{
		goodsDesc=new LinearLayout(activity);
		goodsDesc.setPadding(10, 10, 10, 0);
		goodsDesc.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvname=new TextView(activity);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		goodsDesc.addView(tvname, lllp);
		if(goodsInfo.getName()!=null)
		{
			tvname.setText("活动名称："+goodsInfo.getName());
		}
		tvname.setTextSize(16);
		tvname.setTextColor(Color.argb(255, 30, 30, 30));
		
		TextView tvdesc=new TextView(activity);
		LinearLayout.LayoutParams lllp1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		goodsDesc.addView(tvdesc, lllp1);
		// Description text is set only when the event name is non-null. It is rendered as HTML,
		// and the plain string is used instead if that parse throws.
		if(goodsInfo.getName()!=null)
		{
			try {
				tvdesc.setText(Html.fromHtml(goodsInfo.getGoodsdescription()));
			} catch (Exception e) {
				tvdesc.setText(goodsInfo.getGoodsdescription());
			}
		}
		tvdesc.setTextColor(Color.argb(255, 90, 90, 90));
	}
	
	/**
	 * Panel holding only the shop name, left in the default horizontal orientation with its single
	 * child.
	 */
	private void creatShopDesc()
	{
		shopDesc=new LinearLayout(activity);
		shopDesc.setPadding(10, 10, 10, 0);
		
		TextView tvname=new TextView(activity);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shopDesc.addView(tvname, lllp);
		if(goodsInfo.getShopname()!=null)
		{
			tvname.setText("商家名称："+goodsInfo.getShopname());
		}
		tvname.setTextSize(16);
		tvname.setTextColor(Color.argb(255, 30, 30, 30));
	}
	
	/**
	 * Starts empty; setLoadedComments adds and replaces the list inside it.
	 */
	private void creatComment()
	{
		cmtcontainer=new XYLayout(activity);
	}
	
	/**
	 * Queues only when Util.checkJoyCitizenLogin returns true. Unlike the comment clicks it does
	 * not cancel other tasks; it only skips queuing while a save task is still pending.
	 */
	private class SaveClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (Util.checkJoyCitizenLogin(activity, SalesGoodsDetailsView.this, null)) {
				ManagedTask oldtask = opm.getTask("save");
				if(oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
					ManagedTask task = new ManagedTask(activity,opm);
					task.setProgressContainer(pgcontainer);
					task.setTaskListener(new SaveProcessor());
					opm.addOperationTask("save", task);
				}
			}
			
		}
	}
	
	private class SaveProcessor implements TaskListener{

		private boolean isCanceled;
		private SoapRequest request;
		/**
		 * Stays false unless the response carries AddGroupbuyResult equal to "true", ignoring
		 * case. A failed call, a missing value or any other text all end in the failure toast.
		 */
		private boolean isSuccessful;
		
		@Override
		public void doInBackground() {
			Command command = new Command();
			command.setCommandUrl(Util.getUrlBase()+"SalesGoods.asmx");
			command.setAction("AddGroupbuy");
			command.addParameter("UserID", GlobalData.getInstance().getJoycitizenUserId());
			command.addParameter("EventId", goodsInfo.getGoodsid());
			
			request = new SoapRequest();
			Response resp = request.sendCommand(command);
			
			String result = null;
			if(resp.isSuccess()) {
			
				DomHelper domHelper = resp.getDomHelper();
				// The value is read only when the DOM and the named field both exist, and only its
				// first entry is used.
				if(domHelper!=null&&domHelper.getSimpleValue("AddGroupbuyResult")!=null)
					result = domHelper.getSimpleValue("AddGroupbuyResult")[0];
			}
			
			if("false".equalsIgnoreCase(result)) {
				isSuccessful =false;
			}
			
			if("true".equalsIgnoreCase(result)) {
				isSuccessful=true;
			}
		}

		@Override
		public void onCanceled() {
			isCanceled = true;
			if(request!=null){
				request.cancel();
			}
		}

		@Override
		public void onPostExecute() {
			// Exactly one of the two toasts appears unless the task was cancelled.
			if(!isCanceled) {
				if (isSuccessful) {
					Toast.makeText(activity,"收藏成功！",Toast.LENGTH_SHORT).show();
				}
				if (!isSuccessful) {
					Toast.makeText(activity, "收藏失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}
	
	/*
	 * set comments
	 */
	private void setLoadedComments(CommentInfo[] comments)
	{
		// A null or empty page returns before touching the current list, so comments already shown
		// stay visible.
		if (comments==null||comments.length<=0) {
			return;
		}
		// The old list is detached before a new one is built, so cmtcontainer holds at most one
		// list and each loaded page replaces the shown comments rather than extending them.
		if (mListComments!=null&&isCommentsLoaded) {
			cmtcontainer.removeView(mListComments);
			isCommentsLoaded=false;
		}
		
		mListComments=new ListView(activity);
		mListComments.setBackgroundColor(Color.argb(255, 255, 255, 255));
		mListComments.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mListComments.setVerticalScrollBarEnabled(false);
		mListComments.setDividerHeight(10);
		mListComments.setDivider(activity.getResources().getDrawable(R.drawable.line));
		
		// Row order is fixed: a refresh row first, one row per comment, then a more row. The
		// adapter keeps each row paired with its own click listener.
		ListItemAdapter adapter=new ListItemAdapter(activity);
		TextView tvRefresh=new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		tvRefresh.setClickable(false);
		adapter.addView(tvRefresh, new RefreshClick());
		
		for(int count = 0; count < comments.length; count++)
		{
			CommentItem item=new CommentItem(activity);
			item.setUserName(comments[count].getUserName());
			item.setUserImage(comments[count].getUserImageDrawable());
			item.setContent(comments[count].getContent());
			item.setsupportCount(comments[count].getsupportCount());
			item.setoppostioncount(comments[count].getoppostioncount());
			
			LinearLayout itemView = item.buildView();
			adapter.addView(itemView, new CommentItemClick(comments[count]));

		}
		
		TextView tvMore=new TextView(activity);
		tvMore.setText("更多");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setPadding(0, 5, 0, 5);
		tvMore.setClickable(false);
		adapter.addView(tvMore, new MoreClick());
		
		mListComments.setAdapter(adapter);
		mListComments.setOnItemClickListener(new ListViewItemClickListener());
		
		XYLayout.LayoutParams lp=new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,0,0);
		cmtcontainer.addView(mListComments, lp);
		
		// Set last, after the list is attached, so showCommentsTab stops fetching only once
		// comments are visible.
		isCommentsLoaded=true;
		
	}
	
	
	/**
	 * Each show method empties the frame before adding its panel, because the panels are reused
	 * and a view that still has a parent cannot be added again. The chosen tab gets the rounded
	 * highlight drawable, and the other two are made transparent.
	 */
	public void showGoodsDescTab()
	{
		frame.removeAllViews();
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(goodsDesc, lp);
		frame.invalidate();
		shopDescTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		commentsTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		goodsDescTag.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 190, 190, 190), Color.argb(255, 160, 160, 160), Color.argb(255, 160, 160, 160), Color.argb(255, 160, 160, 160), 0.5f));
	}
	
	public void showShopDescTab()
	{
		frame.removeAllViews();
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(shopDesc, lp);
		frame.invalidate();
		goodsDescTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		commentsTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		shopDescTag.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 190, 190, 190), Color.argb(255, 160, 160, 160), Color.argb(255, 160, 160, 160), Color.argb(255, 160, 160, 160), 0.5f));
	}
	
	public void showCommentsTab()
	{
		frame.removeAllViews();
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frame.addView(cmtcontainer, lp);
		frame.invalidate();
		goodsDescTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		shopDescTag.setBackgroundColor(Color.argb(0, 0, 0, 0));
		commentsTag.setBackgroundDrawable(new UpCornerFourColorRectDrawable(Color.argb(255, 190, 190, 190), Color.argb(255, 160, 160, 160), Color.argb(255, 160, 160, 160), Color.argb(255, 160, 160, 160), 0.5f));
		
		// Fetches only when no comments are shown and no getcomments task is pending. PageCurrent
		// is reset to 1 before the processor copies it, so this fetch always asks for page 1.
		if (!isCommentsLoaded) {
			ManagedTask oldtask =opm.getTask("getcomments");
			if(oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				PageCurrent=1;
				
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new GetCommentsProcessor());
				opm.addOperationTask("getcomments", task);
			} 
		}
	}

	/**
	 * A press while tasks run only cancels them. A later press with nothing pending leaves: to the
	 * previous view if one is set, otherwise by finishing the activity.
	 */
	@Override
	public void OnReturnClicked() {
		if(!opm.isAllTasksFinished())
		{
			opm.cancelAllTasks();
		}
		else
		{
			if (previousView==null)
			{
				activity.finish();
			}
			else
			{
				FrameContainer frameContainer = (FrameContainer) activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	/**
	 * When no previous view is set, returning finishes the activity instead of switching views.
	 */
	@Override
	public void setPreviousView(View view) {
		previousView=view;
	}

}
