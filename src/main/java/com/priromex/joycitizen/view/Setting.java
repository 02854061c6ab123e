/*
 * Builds a settings screen as a vertical LinearLayout: a 50-pixel top bar with a back button and a
 * centred title, then a list area with two rows, one for account management and one for binding a
 * microblog account. Tapping the account row opens AccountView. The bind button checks login and
 * binding state, then opens a login view, opens a bind view, shows a message, or starts a keyed
 * lookup task held by the screen's TaskManager. Both back paths return to the view given through
 * setPreviousView, or finish the activity when none was set.
 */
package com.priromex.joycitizen.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.GetSinaUserProcessor;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.view.login.BindSinaView;
import com.priromex.joycitizen.view.login.PortalLoginView;

public class Setting extends LinearLayout implements Returnable{
	private AppInstance appInstance;
	private View previousView;
	private TextView title;
	/**
	 * Holds the list and is also handed to the lookup task as its progress container, so task
	 * progress appears over the list area.
	 */
	private XYLayout pgcontainer;
	private int scx;
	private int scy;
	/**
	 * Keeps tasks by string key; the bind button uses the key "getsinauser" to avoid starting a
	 * second lookup while one is running.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Kept as a field because buildBindView creates it and buttonClick is attached to it.
	 */
	private PropertyTextButton isBind;
	public Setting(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		this.setOrientation(LinearLayout.VERTICAL);
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		// The top bar must be added before the list container so the bar sits above it in this
		// vertical layout.
		buildTopView();
		buildView();
	}
	private void buildTopView() {
		XYLayout topview = new XYLayout(this.appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(R.drawable.top_back));
		title = new TextView(appInstance);
		title.setText("设置");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
		
		PropertyImageButton back = new PropertyImageButton(appInstance);
		back.setImage(R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick()); 
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(48, 29, 5, 10);
		topview.addView(back, lp);
		
		// The title starts 50 pixels in, leaving room for the back button, and is scx - 110 wide;
		// on a 480-wide client that is 370 pixels, ending 60 pixels from the right edge.
		XYLayout.LayoutParams lp1 = new XYLayout.LayoutParams(scx - 110, 50, 50, 0);
		topview.addView(title, lp1);
		
		XYLayout.LayoutParams lp2 = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		this.addView(topview, lp2);
	}
	private void buildView() {
		pgcontainer = new XYLayout(this.appInstance);
		// A weight of 1 with WRAP_CONTENT height makes the container take all the height left
		// below the 50-pixel top bar.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		this.addView(pgcontainer, lllp);
		
		ListView listView = new ListView(appInstance);
		ListItemAdapter listAdapter = new ListItemAdapter(appInstance);
		listView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		// A transparent cache colour hint keeps the list from flashing a dark background while
		// scrolling over the white fill.
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(10);
		listView.setDivider(appInstance.getResources().getDrawable(R.drawable.line));
		View v = buildAccountManageView();
		// Only the account row gets a row click listener; the bind row is added without one, so
		// its action comes only from the isBind button inside it.
		listAdapter.addView(v, new AccountClick());
		v = buildBindView();
		listAdapter.addView(v);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		pgcontainer.addView(listView, lp);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListViewItemClickListener());
	}
	/**
	 * Returns one list row: an icon, a title weighted to fill the remaining width, and a 1-pixel
	 * grey divider below the row.
	 */
	private LinearLayout buildAccountManageView(){
		LinearLayout content = new LinearLayout(appInstance);
		content.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(10, 10, 10, 10);
		row.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(row, lllp1);
		
		ImageView rowIcon = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		row.addView(rowIcon, lllp);
		rowIcon.setImageResource(R.drawable.btn_recording);
		rowIcon.setVisibility(View.VISIBLE);
		
		TextView rowTitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		row.addView(rowTitle, lllp3);
		rowTitle.setTextSize(20);
		rowTitle.setText("帐号管理");
		rowTitle.setPadding(5, 5, 5, 5);
		rowTitle.setTextColor(Color.argb(255, 0, 0, 0));
		
		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1); 
		content.addView(line, lllp4);
		line.setBackgroundColor(Color.argb(230, 171, 171, 171));
		return content;
	}
	/**
	 * Same layout as the account row, plus the isBind button; because the title takes the spare
	 * width, the button ends up at the right edge of the row.
	 */
	private LinearLayout buildBindView(){
		LinearLayout content = new LinearLayout(appInstance);
		content.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout row = new LinearLayout(appInstance);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(10, 10, 10, 10);
		row.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(row, lllp1);
		
		ImageView rowIcon = new ImageView(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		row.addView(rowIcon, lllp);
		rowIcon.setImageResource(R.drawable.btn_file);
		rowIcon.setVisibility(View.VISIBLE);
		
		TextView rowTitle = new TextView(appInstance);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		row.addView(rowTitle, lllp3);
		rowTitle.setTextSize(20);
		rowTitle.setText("绑定微博");
		rowTitle.setPadding(5, 5, 5, 5);
		rowTitle.setTextColor(Color.argb(255, 0, 0, 0));
	
		isBind = new PropertyTextButton(appInstance);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		row.addView(isBind, lllp5);
		isBind.setBackground(appInstance.getResources()
				.getDrawable(R.drawable.bind_bg), appInstance.getResources()
				.getDrawable(R.drawable.bind_bg));
		isBind.setProperty("isHighLight", 1);
		
		isBind.setOnClickListener(new buttonClick());
		isBind.setText("绑定");
		isBind.setPadding(0, 0, 0, 0);
		
		View line = new View(appInstance);
		LinearLayout.LayoutParams lllp4 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1); 
		content.addView(line, lllp4);
		line.setBackgroundColor(Color.argb(230, 171, 171, 171));
		return content;
	}
	/**
	 * Mirrors OnReturnClicked; both must change together so the top button and the return key
	 * behave alike.
	 */
	private class BackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (previousView == null) {
				appInstance.finish();
			} else {
				appInstance.getMainFrame().showViewFromUI(previousView);
			}
		}
	}
	private class AccountClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AccountView accountView = new AccountView(appInstance);
			accountView.setPreviousView(Setting.this);
			appInstance.getMainFrame().showViewFromUI(accountView);
		}
	}
	/**
	 * Checks state in a fixed order: logged in first, then blog bound, then whether the user
	 * lookup has already succeeded. Each failed check leads to the step the user still needs to
	 * take.
	 */
	private class buttonClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (GlobalData.getInstance().hasLogedin()) {
				if (GlobalData.getInstance().hasBindBlog()) {
					if (GlobalData.getInstance().hasGotSinaUser()) {
						Toast.makeText(appInstance,
								"已经绑定新浪微博", Toast.LENGTH_LONG).show();
					} else {
						// only start a new lookup when no earlier one is still running
						ManagedTask oldtask = opm.getTask("getsinauser");
						// A cancelled or finished task under the same key is replaced. While one
						// is still running, further clicks do nothing and show no message.
						if (oldtask == null || oldtask.isCancelled()
								|| oldtask.isFinished()) {
							ManagedTask task = new ManagedTask(appInstance, opm);
							task.setProgressContainer(pgcontainer);
							task.setTaskListener(new GetSinaUserProcessor(appInstance, null));
							Toast.makeText(appInstance, "已经绑定新浪微博，开始验证新浪微博帐号",
									Toast.LENGTH_LONG).show();
							// Registering under the same key is what lets the check above find
							// this task on the next click.
							opm.addOperationTask("getsinauser", task);
						}
					}
				} else {
					// Bound-but-unbound case: the bind view gets this screen as its previous view,
					// so backing out of it returns here.
					BindSinaView bindView = new BindSinaView(appInstance);
					bindView.setPreviousView(Setting.this);
					bindView.setBindForwardView(null);
					((FrameContainer) appInstance).getMainFrame().showViewFromUI(
							bindView);
					Toast.makeText(appInstance, "请绑定新浪微博", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// Not logged in: the login view is opened with binding requested, and this screen
				// is set as its previous view so backing out returns here.
				PortalLoginView loginView = new PortalLoginView(appInstance);
				loginView.setPreviousView(Setting.this);
				loginView.setLoginForwardView(null);
				loginView.setNeedBindBlog(true);
				((FrameContainer) appInstance).getMainFrame().showViewFromUI(
						loginView);
				Toast.makeText(appInstance, "请先登录示例广场后再绑定新浪微博",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void OnReturnClicked() {
		// With no previous view there is nothing to go back to inside the frame, so the whole
		// activity is finished.
		if (previousView == null) {
			appInstance.finish();
		} else {
			appInstance.getMainFrame().showViewFromUI(previousView);
		}
	}

	@Override
	public void setPreviousView(View view) {
		// Passing null restores the default of finishing the activity on return.
		previousView = view;
	}
}
