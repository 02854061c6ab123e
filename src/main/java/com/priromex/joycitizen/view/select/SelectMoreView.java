/*
 * Builds a static screen: the same top bar and bottom bar as the list screen, with a body holding
 * one tappable text that shows a long toast. The bottom bar moves between sibling screens. Each
 * move builds a fresh view and hands it previousView, so all of them return to the same place.
 * Return goes straight to previousView, since this screen runs no tasks.
 */
package com.priromex.joycitizen.view.select;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.widget.article.ArticleTopView;
import com.priromex.joycitizen.widget.article.BottomBar;

public class SelectMoreView extends XYLayout implements Returnable{

	private Activity activity;
	/**
	 * Set by whoever opens this screen; shown on return and passed along to the next sibling
	 * screen.
	 */
	private View previousView;
	
	
	public SelectMoreView(Activity context) {
		super(context);
		this.activity=context;
		buildView();
	}
	private void buildView(){
		
		LinearLayout wholeView=new LinearLayout(activity);   
		wholeView.setOrientation(LinearLayout.VERTICAL);
		ArticleTopView topView=new ArticleTopView(activity, "帮我挑", 20);
		
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wholeView.addView(topView,lp);
		
		LinearLayout ll=new LinearLayout(activity);
		ll.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// Weight 1 makes the white body fill the height between the top and bottom bars.
		LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		TextView tv=new TextView(activity);
		tv.setText("关于..");
		tv.setTextColor(Color.argb(255, 0, 0, 0));
		tv.setTextSize(18);
		tv.setOnClickListener(new TextClick());
		ll.addView(tv);
		wholeView.addView(ll,lp1);
		
		LinearLayout bottomView = new LinearLayout(activity);    
		BottomBar bottomBar = new BottomBar(activity, 15, 25);;
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);          
		int htextcolor = Color.argb(255, 200, 200, 200);          	
		bottomBar.addItem("最新的外观", R.drawable.select_eye,                            
				R.drawable.select_eye_high, textcolor, htextcolor, false, new BottomItemClick("最新的外观"));          
		bottomBar.addItem("上传看", R.drawable.select_upload,          
				R.drawable.select_upload_high, textcolor, htextcolor, false, new BottomItemClick("上传看"));          
		// The sixth argument is true only for this screen's own item, as SelectHomeView does with
		// its first item.
		bottomBar.addItem("更多", R.drawable.select_more,          
				R.drawable.select_more_high, textcolor, htextcolor, true, new BottomItemClick("更多"));                                            
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomView.addView(bottomBar,lp2);
        LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
        wholeView.addView(bottomView,lp3);
        XYLayout.LayoutParams xylp=new XYLayout.LayoutParams(
        		XYLayout.LayoutParams.FILL_PARENT, XYLayout.LayoutParams.FILL_PARENT, 0, 0);
        addView(wholeView,xylp);
	
	}
	private class TextClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Long-duration toast with a fixed message; the text view is its only trigger.
			Toast.makeText(activity,"更多内容请登录我们的官方网站：\nhttp://www.citysite.example", Toast.LENGTH_LONG).show();	
		}	
	}
	
	/**
	 * With no tasks to cancel, a single press navigates back immediately.
	 */
	public void OnReturnClicked() {
		FrameContainer sc = (FrameContainer) activity;
		sc.getMainFrame().showViewFromUI(previousView);
	}
	public void setPreviousView(View view) {
		previousView = view;
	}
	private class BottomItemClick implements OnBottomBarItemClickListener {       
		private String item;        
		public BottomItemClick(String item) {           
			this.item = item;        
		}        
		
		public void onClick(View v) {           
			// A new list view is built on every click, so it fetches again starting from page 1.
			// The third label belongs to this screen and does nothing.
			if (item.equals("最新的外观")) {  
				SelectHomeView selectHomeView=new SelectHomeView(activity);
				selectHomeView.setPreviousView(previousView);
				FrameContainer sc=(FrameContainer)activity;
				sc.getMainFrame().showViewFromUI(selectHomeView);
			}
			if (item.equals("上传看")) {
				SelectUploadView selectUploadView=new SelectUploadView(activity);
				selectUploadView.setPreviousView(previousView);
				FrameContainer sc=(FrameContainer)activity;
				sc.getMainFrame().showViewFromUI(selectUploadView);
			}
			if (item.equals("更多")) {
				
			}		
		}	
	}
}
