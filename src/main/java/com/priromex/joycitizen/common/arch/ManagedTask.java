/*
 * Runs a TaskListener's background work as an AsyncTask, with an optional progress indicator, and
 * keeps the task registered in a TaskManager while it runs. Settings must be made before
 * execution, because onPreExecute reads the container, position, size and message on the UI thread
 * to build and show a ProgressView. After doInBackground returns, onPostExecute or onCancelled
 * marks the task finished, closes the indicator, calls the matching listener method and
 * unregisters the task from its TaskManager.
 */
package com.priromex.joycitizen.common.arch;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.priromex.joycitizen.common.Trace;

public class ManagedTask extends AsyncTask<Void,Void,Void>
{
	private Activity appInstance;
	
	private TaskManager opm;

	private ProgressView pv = null;
	
	/**
	 * By default the progress view is centred on both axes.
	 */
	private int xpos = XYLayout.LayoutParams.CENTER;
	
	private int ypos = XYLayout.LayoutParams.CENTER;
	
	/**
	 * Progress bar size passed to SizeableProgressBar.setSize; it stays 30 by 30 unless
	 * setProgressSize changes it.
	 */
	private int width = 30;
	
	private int height = 30;
	
	// 进度视图所在的容器
	protected XYLayout progressContainer;
	
	protected LinearLayout wrongprogressContainer;
	
	private String name;
	
	private boolean isFinished;
	
	protected TaskListener taskListener;
	
	private String message;
	
	public ManagedTask(Activity appInstance, TaskManager opm)
	{
		this.appInstance = appInstance;
		this.opm = opm;
	}
	
	
	public void setTaskName(String name)
	{
		this.name = name;
	}
	
	public String getTaskName()
	{
		return name;
	}
	
	public void setFinished(boolean isFinished)
	{
		this.isFinished = isFinished;
	}
	
	public boolean isFinished()
	{
		return isFinished;
	}
	
	public void setTaskListener(TaskListener resultListener)
	{
		this.taskListener = resultListener;
	}
	
	public void setProgressContainer(XYLayout progressContainer)
	{
		this.progressContainer = progressContainer;
	}
	
	public void setProgressPosition(int xpos, int ypos){
		this.xpos = xpos;
		this.ypos = ypos;
	}
	
	public void setProgressSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public XYLayout getProgressContainer()
	{
		return progressContainer;
	}

	@Override
    protected Void doInBackground(Void... params) {
		
		// Exceptions from the listener are logged and swallowed, so onPostExecute still runs and
		// the task is still unregistered.
		try{
			if(taskListener !=null)
				taskListener.doInBackground();
		}catch(Exception e)
		{
			Trace.debug(e);
		}
		
		return null;
	}
	
	public void setProgressMessage(String message)
	{
		this.message = message;
	}
	
	@Override
	protected void onPreExecute()
	{
		try{
			// Without a container no ProgressView is created and pv stays null.
			if(progressContainer!=null){
				pv = new ProgressView(appInstance, progressContainer);
				pv.setProgressPosition(xpos, ypos);
				pv.setProgressSize(width, height);
				
				if(message !=null)
					pv.setText(message);
				
				pv.show();
			}
		}catch(Exception e)
		{
			Trace.debug(e);
		}
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		try{
			this.setFinished(true);
			
			if(pv!=null)
				pv.close();
			
			if(taskListener!=null)
				taskListener.onPostExecute();
			
		}catch(Exception e)
		{
			Trace.debug(e);
		}finally{
			opm.removeTask(this);
		}
	}
	
	@Override
	protected void onCancelled()
	{
		try{
			this.setFinished(true);
			
			if(progressContainer!=null)
				pv.close();
			
			if(taskListener!=null)
				taskListener.onCanceled();
		}catch(Exception e)
		{
			Trace.debug(e);
		}finally{
			opm.removeTask(this);
		}
	}

}
