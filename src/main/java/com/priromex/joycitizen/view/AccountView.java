/*
 * Account management screen: a vertical layout with a title bar and a single row showing the
 * stored Joycitizen email with edit and delete buttons. Whether the row and the nickname title
 * appear depends on the userbind.info file in the app store directory and on the email held in
 * GlobalData. Edit opens an AcountSetting view that returns here, and delete removes the file and
 * clears the login state. The back button and OnReturnClicked both go to previousView, or finish
 * the activity when none was set.
 */
package com.priromex.joycitizen.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

import java.io.File;

public class AccountView extends LinearLayout implements Returnable{
	private AppInstance appInstance;

	private TextView title;
	
	private XYLayout pgcontainer;
	
	private TaskManager opm = new TaskManager();
	private PropertyTextButton isBind;
	private LinearLayout accountView;
	
	/**
	 * View shown on Back or Return; when it is null, those actions finish the activity instead.
	 */
	private View previousView;
	
	private int scx, scy;
	
	public AccountView(AppInstance appinstance)
	{
		super(appinstance);
		
		appInstance = appinstance;
		
		setOrientation(LinearLayout.VERTICAL); //垂直布局
		
		scx = GlobalData.getClientWidth();//获取屏幕分辨率
		scy = GlobalData.getClientHeight();	
		
		setBackgroundColor(Color.argb(255, 255, 255, 255)); //设置背景色为白色
		
		buildTopView();
		
		buildView(); //构建帐号信息界面
	}
	
	
	/*
	 * 构建顶部标题栏
	 */
	private void buildTopView()
	{
		XYLayout topview = new XYLayout(appInstance); //设置控件自身相对位置
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back)); //设置top背景
		
		 title = new TextView(appInstance);
		 // The nickname becomes the title only when the bind file exists and GlobalData holds a
		 // nickname. Every other case falls back to the fixed account-management text.
		 if(hasAccountFile())//检查用户绑定文件是否存在
		 {
			 if(GlobalData.getInstance().getJoycitizenNickname() != null)//检查是否有昵称
					title.setText(GlobalData.getInstance().getJoycitizenNickname());					
			 else
				 title.setText("帐号管理");	
		 }
		 else
			 title.setText("帐号管理");	
		
		title.setTextSize(24);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
		
		PropertyImageButton back = new PropertyImageButton(appInstance); //建立返回按钮
		back.setImage(R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(48,29,5,10);
		topview.addView(back,lp);
		
		// The title is sized scx-110 wide, for example 370 on a 480-pixel client, and placed at
		// offset 50 beside the back button.
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(scx-110,50,50,0);
		topview.addView(title,lp1);
		
		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,50,0,0);
		addView(topview,lp2);
	}
	
	
	private void buildView()
	{
		accountView = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 50);
		addView(accountView,lllp);
		accountView.setPadding(0, 0, 10, 0);
		accountView.setBackgroundColor(Color.argb(255, 200,230,220));
		
		TextView tvName  = new TextView(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1);
		accountView.addView(tvName,lllp1);
		tvName.setGravity(Gravity.CENTER);
		tvName.setTextColor(Color.argb(255, 30, 30, 30));
		tvName.setTextSize(19);
		
		tvName.setText(GlobalData.getInstance().getJoycitizenEmail());

        PropertyTextButton setbtn = new PropertyTextButton(appInstance);
        setbtn.setText("编辑");
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        accountView.addView(setbtn,lllp2);
        setbtn.setOnClickListener(new updateClick());

        View padding = new View(appInstance);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
                10, LinearLayout.LayoutParams.FILL_PARENT);
        accountView.addView(padding,lllp3);

        PropertyTextButton deletebtn = new PropertyTextButton(appInstance);
        deletebtn.setText("删除");
        LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        accountView.addView(deletebtn,lllp4);
        deletebtn.setOnClickListener(new DeleteClick());

		// The row is hidden when the bind file is missing or the email is null or empty, so both
		// must be present for it to show.
		if(!hasAccountFile())
			accountView.setVisibility(View.GONE);
		
		if(GlobalData.getInstance().getJoycitizenEmail() == null || GlobalData.getInstance().getJoycitizenEmail().length() == 0)
			accountView.setVisibility(View.GONE);
	}
	
	private class updateClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The setting view gets this view as its previous view, so returning from it lands
			// back here.
			AcountSetting settingView = new AcountSetting(appInstance);
			settingView.setPreviousView(AccountView.this);
			appInstance.getMainFrame().showViewFromUI(settingView);
		}
		
	}
		
	
	private class DeleteClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// userbind.info is deleted and the login is forgotten in GlobalData too, so nothing
			// writes the file back. mkdirs creates the store directory if it is missing.
			if(GlobalData.getInstance().getJoycitizenEmail() != null)
			{
				String dir = Util.getAppStoreDir();
				File fdir = new File(dir);
				if(!fdir.exists())
					fdir.mkdirs();
				File flogininfo = new File(dir + "userbind.info");
				if(flogininfo.exists())
					flogininfo.delete();
				// Email, user id, login and blog-binding values are all cleared, so GlobalData no
				// longer reports a login or a bound blog.
				GlobalData.getInstance().setJoycitizenEmail(null);
				GlobalData.setJoycitizenUserId(null);
				GlobalData.getInstance().setHasLogedin(false);
				GlobalData.getInstance().setHasBindBlog(false);
				// Title and row are put back into the same state that buildTopView and buildView
				// produce when no bind file exists.
				title.setText("帐号管理");
				accountView.setVisibility(View.GONE);
				invalidate();
				
				Toast.makeText(appInstance, "删除成功", Toast.LENGTH_LONG).show();
			}
		}
		
	}
		
	private boolean hasAccountFile()
	{
		// Returns false when the store directory is null. The path is that directory string with
		// userbind.info appended directly.
		String dir = Util.getAppStoreDir();
		if(dir != null)
		{
			File flogininfo = new File(dir + "userbind.info");
			if(flogininfo.exists())
			{
				return true;
			}
		}
		return false;
	}
	private class BackClick implements OnClickListener{	
 		/**
 		 * Same navigation as OnReturnClicked, so the on-screen back button and the Return key
 		 * behave alike.
 		 */
 		public void onClick(View v) {
			if(previousView == null)
				appInstance.finish();
			else
				appInstance.getMainFrame().showViewFromUI(previousView);
		}
    }
	public void OnReturnClicked() {
		if(previousView == null)
			appInstance.finish();
		else
			appInstance.getMainFrame().showViewFromUI(previousView);
	}
	public void setPreviousView(View view) {
		previousView = view;
	}

}
