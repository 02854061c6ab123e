/*
 * Shows a film's detail screen. It has a title bar with a back button, a poster and text lines
 * filled once from FilmInfo, a fixed-height scrolling description, and a comment list fetched page
 * by page from a SOAP service. onShow starts the first fetch. A GetCommentsProcessor builds the
 * request, parses the reply, and on success rebuilds the list through setLoadedView. Refresh and
 * More rows inside the list start new fetches for the same page or the next one. All tasks share
 * the one TaskManager opm, and the back paths cancel running tasks. previousView decides whether
 * leaving shows that view or finishes the activity.
 */
package com.priromex.joycitizen.view.film;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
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
import com.priromex.joycitizen.data.FilmInfo;
import com.priromex.joycitizen.view.blog.BlogDetailView;
import com.priromex.joycitizen.widget.article.CommentItem;

public class FilmDetailsView extends LinearLayout implements Returnable, AsyncLoadView {
	
	private Activity activity;
	
	private int scx; 
	private int scy;
	
	private TextView title;
	
	private ImageView ivFilm;
	private TextView tvName;
	private TextView tvDirector;
	private TextView tvMainPlayer;
	private TextView tvDuration;
	
	private TextView tvDesc;
	
	/**
	 * The view to return to. When it is null, leaving finishes the activity instead.
	 */
	private View previousView;
	/**
	 * Holds the page body and also serves as the progress container for every comment task.
	 */
	private XYLayout pgcontainer;
	private FilmInfo filmInfo;
	
	private LinearLayout listContainer;
	private ListView mListComments;
	/**
	 * True only while a comment ListView is attached to listContainer. onShow starts a load only
	 * when this is false.
	 */
	private boolean isCommentsLoaded;
	
	/**
	 * Tracks tasks by name ("getallcomments", "refresh", "more"). Every click handler checks it
	 * before acting.
	 */
	private TaskManager opm = new TaskManager();
	private int PageSize = 10;
	/**
	 * The 1-based number of the comment page shown last. It changes only when a fetched page
	 * actually has comments.
	 */
	private int PageCurrent = 1;
	
	public FilmDetailsView(Activity activity, FilmInfo filmInfo){
		super(activity);
		this.activity = activity;
		this.filmInfo = filmInfo;
		
		setOrientation(LinearLayout.VERTICAL);
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		// The top bar is added first, so it sits above the body in this vertical layout.
		buildTopView();
		buildView();
	}
	
	private void buildTopView(){
		LinearLayout topview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
		addView(topview, lllp);
		topview.setPadding(10, 0, 10, 0);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		PropertyImageButton back = new PropertyImageButton(activity, R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topview.addView(back, lllp);
		
		title = new TextView(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		topview.addView(title, lllp);
		title.setText(filmInfo.getFilmName());
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
	}
	
	private void buildView(){
		pgcontainer = new XYLayout(activity);
		// Weight 1 makes the body fill all the height left under the 50-pixel top bar.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		addView(pgcontainer, lllp);
		pgcontainer.setPadding(0, 10, 0, 0);
		
		LinearLayout content =new LinearLayout(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT, XYLayout.LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(content,lp);
		content.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout mainview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(mainview, lllp1);
		
		ivFilm = new ImageView(activity);
		// The poster is a fixed 160x180 box, and a null bitmap shows the bundled default image.
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(160, 180);
		mainview.addView(ivFilm, lllp2);
		if(filmInfo.getFilmPosterBitmap() == null)
			ivFilm.setImageResource(R.drawable.movie_default);
		else
			ivFilm.setImageBitmap(filmInfo.getFilmPosterBitmap());
		
		LinearLayout desclines = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		mainview.addView(desclines, lllp3);
		desclines.setOrientation(LinearLayout.VERTICAL);
		
		tvName = new TextView(activity);
		tvName.setTextSize(19);
		tvName.setTextColor(Color.argb(255, 185, 115, 45));
		tvName.setPadding(5, 5, 0, 20);
		tvName.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		desclines.addView(tvName, lllp4);
		
		tvDirector = new TextView(activity);
		tvDirector.setTextColor(Color.argb(255, 255, 255, 255));
		tvDirector.setPadding(5, 5, 0, 5);
		tvDirector.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		desclines.addView(tvDirector, lllp5);
		
		tvMainPlayer = new TextView(activity);
		tvMainPlayer.setTextColor(Color.argb(255, 255, 255, 255));
		tvMainPlayer.setPadding(5, 5, 0, 5);
		tvMainPlayer.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		desclines.addView(tvMainPlayer, lllp6);
		
		tvDuration = new TextView(activity);
		tvDuration.setTextColor(Color.argb(255, 255, 255, 255));
		tvDuration.setPadding(5, 5, 0, 20);
		tvDuration.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		desclines.addView(tvDuration, lllp7);
		
		ScrollView scDesc = new ScrollView(activity);
		// The description scrolls inside a 100-pixel-high box, so long text does not push the
		// comment list down.
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 100);
		content.addView(scDesc, lllp8);
		
		tvDesc = new TextView(activity);
		tvDesc.setTextColor(Color.argb(255, 255, 255, 255));
		tvDesc.setPadding(5, 5, 0, 20);
		tvDesc.setGravity(Gravity.LEFT);
		ViewGroup.LayoutParams slp = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scDesc.addView(tvDesc, slp);
		
		listContainer = new LinearLayout(activity);
		// Weight 1 gives the comment list whatever height is left below the poster and
		// description.
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		content.addView(listContainer, lllp9);
		
		// The text is copied once at build time. Later changes to filmInfo do not show until a new
		// view is built.
		tvName.setText(filmInfo.getFilmName());
		tvDirector.setText("导演：" + filmInfo.getFilmDirector());
		tvMainPlayer.setText("主演：" + filmInfo.getFilmStar());
		tvDuration.setText("时长：" + filmInfo.getFilmTime());
		tvDesc.setText(filmInfo.getFilmSimpleDes());
		
	}
	
	/**
	 * Replaces the comment list with a new one for the given page. Null or empty input returns
	 * early, so the previous list, if any, stays on screen.
	 */
	private void setLoadedView(CommentInfo[] comments){
		if(comments == null || comments.length <= 0)
			return;
		// The old list is removed only if it is currently attached. This keeps listContainer down
		// to a single ListView.
		if(mListComments != null){
			if(isCommentsLoaded){
				listContainer.removeView(mListComments);
				isCommentsLoaded = false;
			}
		}
		mListComments = new ListView(activity);
		mListComments.setBackgroundColor(Color.argb(255, 255, 255, 255));
		mListComments.setCacheColorHint(Color.argb(0, 0, 0, 0));
		mListComments.setVerticalScrollBarEnabled(false);
		mListComments.setDividerHeight(10);
		mListComments.setDivider(activity.getResources().getDrawable(R.drawable.line));
		
		ListItemAdapter adapter = new ListItemAdapter(activity);
		
		// Rows are added in this order: a refresh row, one row per comment, then a "more" row. A
		// full page of 10 comments gives 12 rows.
		TextView tvRefresh = new TextView(activity);
		tvRefresh.setText("刷新");
		tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
		tvRefresh.setGravity(Gravity.CENTER);
		tvRefresh.setPadding(0, 5, 0, 5);
		tvRefresh.setClickable(true);
		adapter.addView(tvRefresh, new RefreshClick());
		
		for(int count = 0; count<comments.length; count++)
		{
			CommentItem item = new CommentItem(activity);
			item.setUserName(comments[count].getUserName());
			item.setUserImage(comments[count].getUserImageDrawable());
			item.setContent(comments[count].getContent());
			item.setsupportCount(comments[count].getsupportCount());
			item.setoppostioncount(comments[count].getoppostioncount());
			
			LinearLayout itemView = item.buildView();
			// Each comment row gets its own listener that holds that row's CommentInfo, so a click
			// opens the right comment.
			adapter.addView(itemView, new CommentItemClick(comments[count]));
		}
		
		TextView tvMore = new TextView(activity);
		tvMore.setText("更多");
		tvMore.setTextColor(Color.argb(255, 40, 10, 20));
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setPadding(0, 5, 0, 5);
		tvMore.setClickable(true);
		adapter.addView(tvMore, new MoreClick());
		
		mListComments.setAdapter(adapter);
		mListComments.setOnItemClickListener(new ListViewItemClickListener());
		
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		listContainer.addView(mListComments, lp);
		
		isCommentsLoaded = true;
	}
	
	@Override
	public void OnReturnClicked() {
		// When tasks are still running, this press only cancels them. Navigation needs a second
		// press after every task has finished.
		if(!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else if(previousView == null)
			activity.finish();
		else{
			// The host activity must be a FrameContainer, or this cast throws ClassCastException.
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}
	
	@Override
	public void setPreviousView(View view) {
		this.previousView = view;
	}
	
	@Override
	public void onShow() {
		// A load starts only if no list is shown yet. Because an empty first page leaves
		// isCommentsLoaded false, a later onShow tries again.
		if (!isCommentsLoaded){
			// load the first page of comments, showing progress in pgcontainer
			ManagedTask oldtask = opm.getTask("getallcomments");
			// This skips the load while an earlier "getallcomments" task is still live, so
			// repeated onShow calls don't stack requests.
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()){
				// The first load always starts from page 1. The processor created next captures
				// this value.
				PageCurrent = 1;
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new GetCommentsProcessor());
				opm.addOperationTask("getallcomments", task);
			}
		}
	}
	
	private class BackClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Unlike OnReturnClicked, a click here cancels running tasks and then navigates in the
			// same click.
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			if(previousView == null)
				activity.finish();
			else{
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	

	
	/**
	 * Fetches one page of comments using the outer PageSize and the page number captured when the
	 * processor is created; PageCurrent moves to that page only once it shows comments.
	 */
	private class GetCommentsProcessor implements TaskListener {
		/**
		 * The page is copied when the processor is constructed. MoreClick overwrites it before
		 * handing the processor to a task.
		 */
		private int page = PageCurrent;
		private boolean isCanceled;
		private SoapRequest request;
		private Response resp;
		private CommentInfo[] comments;

		@Override
		public void doInBackground() {
			// The request is skipped if onCanceled already ran before the background work began.
			if (isCanceled)
				return;
			
			Command command = new Command();
			command.setCommandUrl( Util.getUrlBase() + "Film.asmx");
			command.setAction("GetAllComments");
			command.addParameter("filmid", filmInfo.getFilmID());
			command.addParameter("PageSize", PageSize);
			command.addParameter("PageCurrent", page);
			
			request = new SoapRequest();
			
			resp = request.sendCommand(command);
			
			// The comments come from GetAllCommentsResult[0].Jc_Comments. If either level is
			// missing, the result is an empty array rather than null.
			if (resp.isSuccess()) {
				DomHelper[] GetAllCommentsResult = resp.getDomHelper()
						.getStructValue("GetAllCommentsResult");
				DomHelper[] Jc_Comments = null;
				if(GetAllCommentsResult != null)
					Jc_Comments = GetAllCommentsResult[0].getStructValue("Jc_Comments");
				if (Jc_Comments == null) {
					comments = new CommentInfo[0];
				} else {
					comments = new CommentInfo[Jc_Comments.length];
					for (int count = 0; count < Jc_Comments.length; count++) {
						comments[count] = new CommentInfo();
						comments[count].parse(Jc_Comments[count]);
						// Each commenter's image is downloaded here, one fetch per comment, so the
						// parsed list only reaches onPostExecute after every image fetch returns.
						comments[count].setUserImageDrawable(Util.getDrawableFromUrl(comments[count].getUserImage()));
					}
				}
			}
		}
		@Override
		public void onPostExecute() {
			
			// A cancelled task or a failed or absent response changes nothing on screen.
			if (isCanceled) 
				return;
			else if(resp == null || !resp.isSuccess())
				return;
			
			// An empty page shows a toast and leaves PageCurrent and the current list unchanged.
			if (comments == null || comments.length <= 0)
				Toast.makeText(activity,"暂无评论", Toast.LENGTH_LONG).show();
			else {
				// The page counter moves only here, after a page with comments arrives, just
				// before the list is rebuilt.
				PageCurrent = page;
				setLoadedView(comments);
			}
		}
		@Override
		public void onCanceled() {
			// The flag stops doInBackground and onPostExecute from acting. If a request is already
			// in flight, it is cancelled too.
			isCanceled = true;
			if (request != null)
				request.cancel();		
		}
	}

	private class CommentItemClick implements OnClickListener {
		private CommentInfo info;
		
		CommentItemClick(CommentInfo info){
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// While any task is running, the click only cancels it. The user must click again to
			// open the comment.
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			else{
				// A detail view is built for the comment's id and given this view to return to.
				// Util.checkSinaBlogBind receives this view and the detail view, so that call
				// governs what the user sees next.
				BlogDetailView blogDetailView = new BlogDetailView(activity,info.getTisinaid());
				blogDetailView.setPreviousView(FilmDetailsView.this);
				Util.checkSinaBlogBind(activity, opm, pgcontainer, FilmDetailsView.this, blogDetailView);
			}
		}
	}
	
	private class RefreshClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Running tasks are cancelled first. The cancelled "refresh" task then passes the
			// check below, so a new one starts in the same click.
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			// Refresh keeps PageCurrent unchanged, so it refetches the page that was last
			// shown.
			ManagedTask oldtask = opm.getTask("refresh");
			
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(activity,opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new GetCommentsProcessor());
				opm.addOperationTask("refresh", task);
			}
		}
	}
	
	private class MoreClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			if (!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			ManagedTask oldtask = opm.getTask("more");
			
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				// The next page is requested without moving the counter. For example, from 1 it
				// asks for page 2 with PageSize 10. If that page is empty, the toast appears, the
				// old list stays, and the counter stays at 1.
				ManagedTask task = new ManagedTask(activity,opm);
				task.setProgressContainer(pgcontainer);
				GetCommentsProcessor processor = new GetCommentsProcessor();
				// This is set before the task is handed to opm, so the request uses the next page
				// while PageCurrent stays the same until comments arrive.
				processor.page = PageCurrent + 1;
				task.setTaskListener(processor);
				opm.addOperationTask("more", task);
			}
		}
	}
}
