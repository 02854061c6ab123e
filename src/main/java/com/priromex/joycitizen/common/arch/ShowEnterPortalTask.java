package com.priromex.joycitizen.common.arch;

import android.os.AsyncTask;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.view.PortalView;

public class ShowEnterPortalTask extends AsyncTask<Void,Void,Void>{
	
	private AppInstance appInstance;
	
	public ShowEnterPortalTask(AppInstance appInstance)
	{
		this.appInstance = appInstance;
	}
	
	@Override
	protected void onPreExecute()
	{
	}

	/**
	 * Polls every 500 ms for the default login task. There are at least 19 polls (about 9.5 s),
	 * plus 8 more once if needGetSinaUser is true, and the loop stops early once the task
	 * completes.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		int count = 18;
		boolean extended = false;
		for(int i = 0; i <= count; i++)
		{
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			
			if(GlobalData.defaultLoginTask == null)
			{
				// 登录任务未创建时, 最多等待四次
				if(i >= 3)
					break;
			}else
			{
				if(GlobalData.defaultLoginTask.isCompleted())
				{
					break;
				}else
				{
					if(!extended && GlobalData.defaultLoginTask.needGetSinaUser())
					{
						extended = true;
						count += 8;
					}
				}
			}
		}
		
		if(GlobalData.defaultLoginTask != null)
		{
			if(GlobalData.defaultLoginTask.isCompleted())
			{
				GlobalData.defaultLoginTask.cancel();
			}
		}else
		{
			// No login task ever appeared, so the user is treated as logged out and unbound.
			GlobalData.getInstance().setHasLogedin(false);
			GlobalData.getInstance().setHasBindBlog(false);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void s)
	{
		PortalView portalView = new PortalView(appInstance);
		appInstance.getMainFrame().showViewFromUI(portalView);
		
	}

}
