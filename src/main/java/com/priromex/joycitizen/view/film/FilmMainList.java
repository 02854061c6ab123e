/*
 * Builds an Android film listing screen with a header, a cover-flow carousel of posters, four
 * lines about the current film, and a fixed city bar. The constructor lays out the views. onShow
 * registers a background task with a TaskManager. The task calls the GetAllFilm SOAP action,
 * parses each film and fetches and scales its poster, and onPostExecute then fills the carousel
 * through setLoadedView. Selecting a poster updates the text lines, and clicking one also opens a
 * details view. The back button and OnReturnClicked either cancel pending tasks or return to
 * previousView, finishing the activity when no previous view is set.
 */
package com.priromex.joycitizen.view.film;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyImageView;
import com.priromex.joycitizen.data.FilmInfo;

public class FilmMainList extends LinearLayout implements Returnable,AsyncLoadView
{
	/**
	 * Holds the single load task registered in onShow; both back handlers check it so that a back
	 * press can cancel a pending load.
	 */
	private TaskManager opm=new TaskManager();
	private Activity activity=null;
	private XYLayout pgcontainer;
	private int scx,scy;
	private View previousView=null;
	private CoverFlow coverFlow;
	private TextView tvName;
	private TextView tvDirector;
	private TextView tvMainPlayer;
	private TextView tvDuration;
	private TextView title;
	/**
	 * Only setLoadedView sets this, and only after a non-empty result, so onShow tries again after
	 * an empty or failed response.
	 */
	private boolean isLoaded;
	/**
	 * PageSize and PageCurrent are sent as request parameters; onShow resets PageCurrent to 1
	 * before each new task, so only the first page of 12 films is asked for.
	 */
	private int PageSize=12;
	private int PageCurrent=1;
	public FilmMainList(Activity activity) 
	{
		super(activity);
		this.activity=activity;
		this.setOrientation(LinearLayout.VERTICAL);
		scx=GlobalData.getClientWidth();
		scy=GlobalData.getClientHeight();
		// The header is added before the content so it sits at the top of this vertical layout.
		buildTopView();
		buildView();
	}

	private void buildTopView()
	{
		LinearLayout topview=new LinearLayout(activity);

		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,50);
		addView(topview,lllp);
		topview.setPadding(10,0,10,0);
		topview.setGravity(Gravity.CENTER_VERTICAL);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));

		PropertyImageButton back=new PropertyImageButton(activity,R.drawable.btn_return,R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		LinearLayout.LayoutParams lllp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		topview.addView(back,lllp1);

		title=new TextView(activity);
		// Weight 1 gives the title all the width left after the back button, so its centered text
		// is centered in that remainder.
		LinearLayout.LayoutParams lllp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT,1.0f);
		topview.addView(title,lllp2);
		title.setText("影讯");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255,0,0,0));
		title.setGravity(Gravity.CENTER);
	}

	private void buildView()
	{	
		// With weight 1, pgcontainer fills the height below the header; it is also passed to the
		// load task as its progress container.
		pgcontainer=new XYLayout(activity);
		LinearLayout.LayoutParams lllp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		this.addView(pgcontainer,lllp);

		LinearLayout content=new LinearLayout(activity);
		XYLayout.LayoutParams lp=new XYLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,0,0);
		pgcontainer.addView(content,lp);

		content.setOrientation(LinearLayout.VERTICAL);
		coverFlow=new CoverFlow(activity);
		LinearLayout.LayoutParams lllp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,200);
		content.addView(coverFlow,lllp1);

		tvName=new TextView(activity);
		tvName.setTextSize(19);
		tvName.setTextColor(Color.argb(255,185,115,45));
		tvName.setPadding(20,5,0,5);
		tvName.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		content.addView(tvName,lllp2);
		
		tvDirector=new TextView(activity);
		tvDirector.setTextColor(Color.argb(255,255,255,255));
		tvDirector.setPadding(20,5,0,5);
		tvDirector.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		content.addView(tvDirector,lllp3);
		
		tvMainPlayer=new TextView(activity);
		tvMainPlayer.setTextColor(Color.argb(255,255,255,255));
		tvMainPlayer.setPadding(20,5,0,5);
		tvMainPlayer.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		content.addView(tvMainPlayer,lllp4);
		
		tvDuration=new TextView(activity);
		tvDuration.setTextColor(Color.argb(255,255,255,255));
		tvDuration.setPadding(20,5,0,5);
		tvDuration.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lllp5=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		content.addView(tvDuration,lllp5);
		
		View padding=new View(activity);
		// A 1-pixel spacer with weight 1 takes the leftover height, which pushes the bottom bar to
		// the bottom of the content.
		LinearLayout.LayoutParams lllp6=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1,1.0f);
		content.addView(padding,lllp6);
		
		LinearLayout bottombar=new LinearLayout(activity);
		LinearLayout.LayoutParams lllp7=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,45);
		content.addView(bottombar,lllp7);
		
		bottombar.setGravity(Gravity.LEFT);
		bottombar.setPadding(20,0,0,0);
		
		TextView tvCity=new TextView(activity);
		
		LinearLayout.LayoutParams lllp8=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
		bottombar.addView(tvCity,lllp8);
		bottombar.setBackgroundResource(R.drawable.nav_conditionbar);
		
		tvCity.setBackgroundColor(Color.argb(0,0,0,0));
		tvCity.setTextSize(21);
		tvCity.setTextColor(Color.argb(255,255,255,255));
		// The city label is fixed text and is not filled from loaded data.
		tvCity.setText("上海");
		tvCity.setGravity(Gravity.CENTER);
	}
	
	private void setLoadedView(FilmInfo[] films)
	{
		// A null or empty array leaves the carousel empty and isLoaded false.
		if(films!=null&&films.length>0)
		{	
			CoverFlowAdapter adapter=new CoverFlowAdapter();
			for(int i=0;i<films.length;i++)
			{
				PropertyImageView iv=new PropertyImageView(activity);
				// Films without a downloaded poster show the default movie image instead.
				if(films[i].getFilmPosterBitmap()==null)
				{
					iv.setImageResource(R.drawable.movie_default);
				}
				else
				{
					iv.setImageBitmap(films[i].getFilmPosterBitmap());
				}
				iv.setLayoutParams(new Gallery.LayoutParams(140,200));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The cast expects both the default resource and a poster bitmap to yield a
				// BitmapDrawable.
				BitmapDrawable drawable=(BitmapDrawable)iv.getDrawable();
				drawable.setAntiAlias(true);
				// The film is stored on its view so the listeners can read it back from the view
				// they receive, without indexing the array.
				iv.setProperty("film",films[i]);
				adapter.addView(iv);
			}	
			coverFlow.setAdapter(adapter);
			coverFlow.setOnItemSelectedListener(new ItemSelectedListener());
			coverFlow.setOnItemClickListener(new ItemClickListener());	
			isLoaded=true;
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * Fills the same text lines as selection does, then opens a FilmDetailsView whose previous
		 * view is this list, so returning from the details comes back here. The hosting activity
		 * must be a FrameContainer.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(view instanceof PropertyImageView)
			{
				PropertyImageView iv=(PropertyImageView)view;
				FilmInfo filmInfo=(FilmInfo)iv.getProperty("film");
				tvName.setText(filmInfo.getFilmName());
				tvDirector.setText("导演："+filmInfo.getFilmDirector());
				tvMainPlayer.setText("主演："+filmInfo.getFilmStar());
				tvDuration.setText("时长："+filmInfo.getFilmTime());					
				FilmDetailsView filmDetailsView=new FilmDetailsView(activity,filmInfo);
				filmDetailsView.setPreviousView(FilmMainList.this);
				FrameContainer frameContainer=(FrameContainer)activity;	
				frameContainer.getMainFrame().showViewFromUI(filmDetailsView);
			}
		}
	}
	
	@Override
	public void OnReturnClicked()
	{
		// One press does one thing: with a task still running it only cancels, and a second press
		// then navigates back.
		if(!opm.isAllTasksFinished())
			opm.cancelAllTasks();
		else
			if(previousView==null)
				activity.finish();
			else
			{
				FrameContainer frameContainer=(FrameContainer)activity;	
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
	}

	private class BackClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Unlike OnReturnClicked, this handler cancels pending tasks and still navigates back
			// in the same click.
			if(!opm.isAllTasksFinished())
				opm.cancelAllTasks();
			
			if(previousView==null)
				activity.finish();
			else
			{
				FrameContainer frameContainer=(FrameContainer)activity;	
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	private class ItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			if(view instanceof PropertyImageView)
			{
				PropertyImageView iv=(PropertyImageView)view;
				FilmInfo film=(FilmInfo)iv.getProperty("film");
				tvName.setText(film.getFilmName());
				tvDirector.setText("导演："+film.getFilmDirector());
				tvMainPlayer.setText("主演："+film.getFilmStar());
				tvDuration.setText("时长："+film.getFilmTime());
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent){}
	}
	
	
	@Override
	public void setPreviousView(View view)
	{
		// A null previous view marks this list as the first view, so going back finishes the
		// activity.
		previousView=view;
	}
	
	/**
	 * doInBackground fills request, resp and films; onPostExecute reads them to update the views;
	 * onCanceled sets isCanceled and cancels the in-flight request.
	 */
	private class CommandProcessor implements TaskListener
	{
		private boolean isCanceled;
		private SoapRequest request;
		private Response resp;
		private FilmInfo[] films;

		@Override
		public void doInBackground()
		{
			if(!isCanceled)
			{
				Command command=new Command();
				// The endpoint is the shared base URL plus the film service path.
				command.setCommandUrl(Util.getUrlBase()+"Film.asmx");
				command.setAction("GetAllFilm");
				command.addParameter("pageSize",PageSize);
				command.addParameter("PageCurrent",PageCurrent);
				request=new SoapRequest();
				resp=request.sendCommand(command);
				// On failure films stays null, so onPostExecute shows neither the list nor a
				// toast.
				if(resp.isSuccess())
				{
					
					DomHelper[] GetAllFilmResult=resp.getDomHelper().getStructValue("GetAllFilmResult");
					DomHelper[] Jc_Film=null;

					if(GetAllFilmResult!=null)
					{
						// Only the first GetAllFilmResult element is read, and its Jc_Film
						// children become the films.
						Jc_Film=GetAllFilmResult[0].getStructValue("Jc_Film");	
					}
					
					if(Jc_Film==null)
					{
						// An empty array here makes onPostExecute show the failure toast.
						films=new FilmInfo[0];
					}
					else
					{
						films=new FilmInfo[Jc_Film.length];
						int count=0;
						for(count=0;count<Jc_Film.length;count++)
						{
							films[count]=new FilmInfo();
							films[count].parse(Jc_Film[count]);
							if(films[count].getFilmPosters()!=null)
							{
								// Posters are fetched and scaled inside doInBackground, so
								// setLoadedView only assigns bitmaps that are already prepared.
								Bitmap bm=Util.getBitmapFromUrl(films[count].getFilmPosters());
								bm=Util.scaleBitmap(bm,-1,160);
								films[count].setFilmPosterBitmap(bm);
							}
						}
					}	
				}
			}	
		}

		@Override
		public void onPostExecute()
		{
			if(!isCanceled)
			{
				// The toast appears only for a successful response that yields no films; a failed
				// or missing response shows nothing.
				if(resp!=null&&resp.isSuccess())
				{   
					if(films!=null&&films.length>0)
					{
						setLoadedView(films);	
					}
					else
					{
						Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		@Override
		public void onCanceled()
		{
			// The flag is checked at the start of doInBackground and again in onPostExecute, so a
			// cancelled task neither sends a request nor updates the views; cancelling request
			// stops a send already under way.
			isCanceled=true;
			if(request!=null)
				request.cancel();
		}
	}
	

	@Override
	public void onShow()
	{
		if(!isLoaded)
		{
			// A new task is created only when no task exists under "brandlist" or the old one was
			// cancelled or finished. For example, two onShow calls while the first load is running
			// find it still active and add nothing.
			ManagedTask oldtask=opm.getTask("brandlist");
			if(oldtask==null||oldtask.isCancelled()||oldtask.isFinished())
			{	PageCurrent=1;
				ManagedTask task=new ManagedTask(activity,opm);
				task.setProgressContainer(pgcontainer);
				task.setTaskListener(new CommandProcessor());
				// Registering under the same key is what lets later onShow calls find this task.
				opm.addOperationTask("brandlist",task);
			}
		}
	}
	
}
