/*
 * Builds a fixed entry screen: a header with a title and a 登录 button, a centred 注册帐号 button, and a
 * rounded panel of four plaza entries split by thin divider lines. Each tap builds a fresh target
 * view, records this view as that view's previous view, and passes it to the main frame's
 * showViewFromUI. onShow reapplies the shared background each time the screen is shown. Return
 * either goes back to a recorded previous view or finishes the activity and exits the process.
 */
package com.priromex.joycitizen.view.blog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.widget.PropertyTextButton;

public class RegisterLoginView extends XYLayout implements Returnable, AsyncLoadView {

	/**
	 * Used to create every child view and to reach the main frame for navigation.
	 */
	private AppInstance appInstance;
	/**
	 * Null unless setPreviousView was called; this choice decides what OnReturnClicked does.
	 */
	private View previousView;
	/**
	 * Client width and height, read in the constructor before buildView, which sizes the header
	 * and body from them.
	 */
	private int scx;
	private int scy;
	private int mdeltax;
	private int mdeltay;
	
	/**
	 * The background is applied here before buildView, and again in onShow on later visits.
	 */
	public RegisterLoginView(AppInstance appInstance) {
		super(appInstance);
		this.appInstance = appInstance;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		mdeltax = scx - 240;
		mdeltay = scy - 295;
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		buildView();
	}

	/**
	 * Stacks a 50-high header over a vertical LinearLayout that fills the rest of the client
	 * height. Everything below the header is laid out by LinearLayout rules rather than fixed
	 * positions.
	 */
	private void buildView() {
		XYLayout topview = new XYLayout(appInstance);
		topview.setBackgroundDrawable(appInstance.getResources().getDrawable(
				R.drawable.top_back));
		TextView title = new TextView(appInstance);
		title.setText("上海滩");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		
		PropertyTextButton login = new PropertyTextButton(appInstance);
		login.setText("登录");
		login.setPadding(0, 0, 0, 0);
		login.setOnClickListener(new LoginClick());
		
		// The title's width is the client width less 50, and the login button is placed using scx
		// - 55. Both follow the screen width rather than fixed numbers.
		LayoutParams lp = new LayoutParams(scx - 50, 50, 0, 0);
		topview.addView(title, lp);
		
		lp = new LayoutParams(50, 30, scx - 55, 10);
		topview.addView(login, lp);
		
		lp = new LayoutParams(-1, 50, 0, 0);
		addView(topview, lp);
		
		// The body starts under the header and is scy - 50 high, so together they span the client
		// height.
		LinearLayout belowview = new LinearLayout(appInstance);
		lp = new LayoutParams(-1, scy - 50, 0, 50);
		addView(belowview, lp);
		belowview.setOrientation(LinearLayout.VERTICAL);
		
		// First row: a full-width, wrap-height strip that centres the register button, with 30
		// padding above and below.
		LinearLayout belowupview = new LinearLayout(appInstance);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowview.addView(belowupview, lllp);
		belowupview.setGravity(Gravity.CENTER);
		belowupview.setPadding(20, 30, 20, 30);
		
		TextView register = new TextView(appInstance);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowupview.addView(register, lllp1);
		register.setText("注册帐号");
		register.setTextSize(18);
		register.setTextColor(Color.argb(255, 0, 0, 0));
		register.setGravity(Gravity.CENTER);
		// The drawable background plus padding make this TextView look like a button.
		register.setBackgroundResource(R.drawable.registerbg);
		register.setOnClickListener(new RegisterClick());
		register.setPadding(30, 10, 30, 10);
		
		// Second row: a vertical column holding the plaza heading and the entry panel, with 20
		// side padding.
		LinearLayout belowcenterview = new LinearLayout(appInstance);
		lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowview.addView(belowcenterview, lllp);
		belowcenterview.setGravity(Gravity.CENTER);
		belowcenterview.setOrientation(LinearLayout.VERTICAL);
		belowcenterview.setPadding(20, 0, 20, 0);
		
		TextView plaza = new TextView(appInstance);
		LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowcenterview.addView(plaza, lllp2);
		plaza.setText("上海滩广场");
		plaza.setGravity(Gravity.CENTER_VERTICAL);
		plaza.setTextSize(16);
		plaza.setTextColor(Color.argb(255, 86, 169, 199));
		plaza.setPadding(0, 0, 0, 10);
		
		// Nearly opaque white rounded panel. Rows are added in this order: 滚动报道, divider, 热门转发,
		// divider, 热门评论, divider, 随便看看.
		LinearLayout plazalistview = new LinearLayout(appInstance);
		lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		belowcenterview.addView(plazalistview, lllp);
		plazalistview.setOrientation(LinearLayout.VERTICAL);
		plazalistview.setBackgroundDrawable(new RoundRectDrawable(Color.argb(230, 255, 255, 255)));
		
		TextView roll = new TextView(appInstance);
		roll.setText("滚动报道");
		roll.setTextSize(16);
		roll.setOnClickListener(new NewestClick());
		roll.setGravity(Gravity.CENTER_VERTICAL);
		roll.setTextColor(Color.argb(255, 0, 0, 0));
		roll.setPadding(20, 10, 0, 10);
		LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		plazalistview.addView(roll, lllp3);
		
		// Divider: full width and 1 high, drawn by its background drawable; the same pattern
		// repeats between each pair of entries.
		View line = new View(appInstance);
		line.setBackgroundResource(R.drawable.line);
		LinearLayout.LayoutParams lllp5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		plazalistview.addView(line, lllp5);
		
		TextView transform = new TextView(appInstance);
		transform.setText("热门转发");
		transform.setTextSize(16);
		transform.setGravity(Gravity.CENTER_VERTICAL);
		transform.setOnClickListener(new TransformClick());
		transform.setTextColor(Color.argb(255, 0, 0, 0));
		transform.setPadding(20, 10, 0, 10);
		LinearLayout.LayoutParams lllp6 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		plazalistview.addView(transform, lllp6);
		
		View line1 = new View(appInstance);
		line1.setBackgroundResource(R.drawable.line);
		LinearLayout.LayoutParams lllp7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		plazalistview.addView(line1,lllp7);
		
		TextView review = new TextView(appInstance);
		review.setText("热门评论");
		review.setTextSize(16);
		review.setGravity(Gravity.CENTER_VERTICAL);
		review.setOnClickListener(new HotCommentedClick());
		review.setTextColor(Color.argb(255, 0, 0, 0));
		review.setPadding(20, 10, 0, 10);
		LinearLayout.LayoutParams lllp8 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		plazalistview.addView(review,lllp8);
		
		View line2 = new View(appInstance);
		line2.setBackgroundResource(R.drawable.line);
		LinearLayout.LayoutParams lllp9 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		plazalistview.addView(line2,lllp9);
		
		TextView look = new TextView(appInstance);
		look.setText("随便看看");
		look.setTextSize(16);
		look.setOnClickListener(new LookClick());
		look.setGravity(Gravity.CENTER_VERTICAL);
		look.setTextColor(Color.argb(255, 0, 0, 0));
		look.setPadding(20,10,0,10);
		LinearLayout.LayoutParams lllp10 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		plazalistview.addView(look,lllp10);
	}
	
	@Override
	public void OnReturnClicked() {
		// Return goes back to the previous view (the 更多 page); as the stand-alone entry, with no
		// previous view, it ends the activity and the process.
		if (previousView != null) {
			appInstance.getMainFrame().showViewFromUI(previousView);
			return;
		}
		appInstance.finish();
		System.exit(0);
	}

	@Override
	public void setPreviousView(View view) {
		previousView = view;
	}
	
	/**
	 * Builds a new NewestView on each tap, so no loaded list or paging count carries over from an
	 * earlier visit.
	 */
	private class NewestClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NewestView newestView = new NewestView(appInstance);
			newestView.setPreviousView(RegisterLoginView.this);
			appInstance.getMainFrame().showViewFromUI(newestView);
		}
	}
	
	/**
	 * Opens a new HotCommentedView that records this screen as its previous view.
	 */
	private class HotCommentedClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HotCommentedView hotCommentedView = new HotCommentedView(appInstance);
			hotCommentedView.setPreviousView(RegisterLoginView.this);
			appInstance.getMainFrame().showViewFromUI(hotCommentedView);			
		}
	}
	
	/**
	 * The 热门转发 entry opens a new HotForwardedView with this screen as its previous view.
	 */
	private class TransformClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HotForwardedView hotForwardedView = new HotForwardedView(appInstance);
			hotForwardedView.setPreviousView(RegisterLoginView.this);
			appInstance.getMainFrame().showViewFromUI(hotForwardedView);			
		}
	}
	
	/**
	 * The 随便看看 entry opens a new LookView each time.
	 */
	private class LookClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LookView lookview = new LookView(appInstance);
			lookview.setPreviousView(RegisterLoginView.this);
			appInstance.getMainFrame().showViewFromUI(lookview);					
		}
	}
	
	/**
	 * Opens registration from the centred 注册帐号 button.
	 */
	private class RegisterClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			RegisterView registerView = new RegisterView(appInstance);
			registerView.setPreviousView(RegisterLoginView.this);
			appInstance.getMainFrame().showViewFromUI(registerView);								
		}
	}
	/**
	 * Wired to the header's 登录 button; opens a new LoginView.
	 */
	private class LoginClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LoginView loginview = new LoginView(appInstance);
			loginview.setPreviousView(RegisterLoginView.this);
			appInstance.getMainFrame().showViewFromUI(loginview);
		}
	}
	/**
	 * Re-reads the background from GlobalData each time the view is shown, then invalidate
	 * requests a redraw with it.
	 */
	public void onShow() {
		this.setBackgroundDrawable(GlobalData.getInstance()
				.getBackgroundDrawable());
		this.invalidate();
	}

}
