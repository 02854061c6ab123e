/*
 * Counts elapsed seconds on a background thread and shows them as a zero-padded "mm : ss" string
 * in the given TextView. The view is visible while the task runs and is hidden once cancel() ends
 * the loop.
 */
package com.priromex.joycitizen.view.findcar;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

public class TimerTask extends AsyncTask<Void, String, Void>
{
	private volatile boolean isCanceled = false;
	private TextView tv;
	
	public TimerTask(TextView tv)
	{
		this.tv = tv;
		tv.setText("");
	}
	
	@Override
	protected void onPreExecute()
	{
		tv.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		int min = 0;
		int sec = 0;
		while (isCanceled == false)
		{
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e){}
			// After 59 the seconds roll over, so the 60th tick shows "01 : 00".
			if (sec == 59)
			{
				min++;
				sec = 0;
			} else
				sec++;
			String res = (min<10) ? ("0" + min + " : ") : (min + " : ");
			res += (sec<10) ? ("0" + sec) : sec;
			publishProgress(new String[] {res});
		}
		return null;
	}
	
	protected void onProgressUpdate(String... progress)
	{
		if (isCanceled == false)
		{
			String res = progress[progress.length-1];
			tv.setText(res);
		}	
	}
	
	public void cancel()
	{
		isCanceled = true;
	}
	
	protected void onPostExecute(Void result)
	{
		tv.setVisibility(View.INVISIBLE);
	}
}
