package com.priromex.joycitizen.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.arch.MainFrame;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.view.article.ArticleHomeView;

public class ArticleMain extends Activity implements FrameContainer{

	private MainFrame mainFrame;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainFrame=new MainFrame(this);
        setContentView(mainFrame);
		
		
		ArticleHomeView articleHomeView=new ArticleHomeView(this);
		mainFrame.showViewFromUI(articleHomeView);
	}
	
	@Override
	public MainFrame getMainFrame()
	{
		return this.mainFrame;
	}

	public void onBackPressed()
	{
		View view=mainFrame.getCurrentView();
		// Back on the home view ends the process. Other Returnable views handle it themselves. Any
		// other view ignores Back.
		if (view instanceof ArticleHomeView)
		{
			Trace.close();
			finish();
			System.exit(0);
		}
		else if (view instanceof Returnable)
		{
			Returnable returnable=(Returnable)view;
		    returnable.OnReturnClicked();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Same Back rules as onBackPressed. The key is always consumed.
			View view=mainFrame.getCurrentView();
			if (view instanceof ArticleHomeView)
			{
				Trace.close();
				finish();
				System.exit(0);
			}
			else if (view instanceof Returnable)
			{
				Returnable returnable=(Returnable)view;
			    returnable.OnReturnClicked();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
