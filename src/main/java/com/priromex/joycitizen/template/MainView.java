/*
 * Main screen shell that hosts an asynchronously loaded area and handles the Return key. onShow
 * queues a ManagedTask named GetUserInfoTask on the view's own TaskManager, drawing progress into
 * asyncLayout with LoadedProcessor as its listener. OnReturnClicked checks the same manager to
 * decide between canceling work and leaving the screen.
 */
package com.priromex.joycitizen.template;

import android.view.View;
import android.widget.LinearLayout;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.UserInfo;

public class MainView extends XYLayout implements Returnable,AsyncLoadView{
	private AppInstance appInstance;
	
	private TaskManager opm = new TaskManager();
	private XYLayout asyncLayout;
	private UserInfo userinfo;
	private View previousView;
	private int scx, scy;
	
	private int mdeltax;
	private int mdeltay;
	
	public MainView(AppInstance appinstance)
	{
		super(appinstance);
		
		appInstance = appinstance;	
		
		scx = GlobalData.getClientWidth();//获取屏幕分辨率
		scy = GlobalData.getClientHeight();	
		
		// These are the differences between the client size and 240 by 295, computed once from
		// GlobalData at construction.
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		
		asyncLayout = new XYLayout(appinstance);
		// asyncLayout fills the whole view at 0,0 and is the container that receives both the task
		// progress and the loaded content.
		addView(asyncLayout, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0));
	}
    
    public void onShow()
    {
    	ManagedTask task = new ManagedTask(appInstance,opm);
    	task.setProgressContainer(asyncLayout);
    	task.setTaskListener(new LoadedProcessor());
    	
    	opm.addOperationTask("GetUserInfoTask", task);
    }
    private void setLoadedView()
    {   	
    	LinearLayout setView = new LinearLayout(appInstance); //界面主框架
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
		asyncLayout.addView(setView,lp);
    }
    private class LoadedProcessor implements TaskListener{
    	private boolean isCanceled;
		public void doInBackground() {
		}
		public void onCanceled() {
			isCanceled = true;
		}
		public void onPostExecute() {		
		}	
    }   
	public void OnReturnClicked() {
		// While any task is still running, Return only cancels tasks. A later press, once all
		// tasks are finished, either shows the previous view or, when there is none, closes Trace,
		// finishes the activity and exits the process.
		if(!opm.isAllTasksFinished())
		{
			opm.cancelAllTasks();
		}
		else
		{		
			if(previousView == null)
			{
				Trace.close();
				appInstance.finish();
				System.exit(0);
			}
			else
			{
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
		}		
	}
	public void setPreviousView(View view) {
		previousView = view;
	}
}
