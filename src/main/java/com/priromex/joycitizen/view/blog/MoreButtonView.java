/*
 * Builds the More page with absolute positions: a title bar, a scrolling card of six text rows,
 * and a bottom bar with More highlighted. Each row opens its page with this view as that page's
 * parent, so Back from there returns here. Bottom-bar items instead hand on this view's own
 * previousView, so going back from them skips the More page. Tapping More again does nothing. The
 * activity must be a FrameContainer, and also an AppInstance for the first and third rows, or the
 * casts throw ClassCastException.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.RoundRectDrawable;
import com.priromex.joycitizen.common.widget.BottomBar;

/**
 * 更多页面：与SearchView相同的标题栏和底部栏，列出其他入口打不开的微博页面。
 * 每个页面都以本页为上一级视图；本页返回到previousView，为null时关闭activity。
 */
public class MoreButtonView extends XYLayout implements Returnable {

	/**
	 * The labels are in display order, and RowClick maps the same index to its page, so the two
	 * must change together.
	 */
	private static final String[] ROWS = { "上海滩", "名人堂", "猜你喜欢", "设置", "主题", "关于" };

	private View previousView;
	private Activity activity;
	/**
	 * The cached client size drives every absolute position and size below.
	 */
	private int scx, scy;// 客户区

	public MoreButtonView(Activity activity) {
		super(activity);
		this.activity = activity;
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		setBackgroundResource(R.drawable.bg);

		// 标题栏
		XYLayout topview = new XYLayout(activity);
		addView(topview, new XYLayout.LayoutParams(-1, 50, 0, 0));
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		TextView title = new TextView(activity);
		// The title sits 55 pixels in from each side: x is 55 and the width is scx - 110.
		topview.addView(title, new XYLayout.LayoutParams(scx - 110, 50, 55, 0));
		title.setText("更多");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);

		// 选择列表
		ScrollView mainsc = new ScrollView(activity);
		// The height is scy less the 50-pixel title bar and the 55-pixel bottom bar. With scy =
		// 800 the list spans y 50 to 745, exactly where the bottom bar starts.
		addView(mainsc, new XYLayout.LayoutParams(-1, scy - 105, 0, 50));
		mainsc.setVerticalScrollBarEnabled(false);
		LinearLayout maincnt = new LinearLayout(activity);
		mainsc.addView(maincnt, new ViewGroup.LayoutParams(-1, -1));
		maincnt.setPadding(20, 20, 20, 0);
		maincnt.setOrientation(LinearLayout.VERTICAL);
		LinearLayout card = new LinearLayout(activity);
		maincnt.addView(card, new LinearLayout.LayoutParams(-1, -2));
		card.setOrientation(LinearLayout.VERTICAL);
		card.setBackgroundDrawable(new RoundRectDrawable(Color.argb(200, 255, 255, 255)));
		for (int i = 0; i < ROWS.length; i++) {
			// A divider goes before every row except the first, so six rows get five 1-pixel
			// lines.
			if (i > 0) {
				View line = new View(activity);
				card.addView(line, new LinearLayout.LayoutParams(-1, 1));
				line.setBackgroundResource(R.drawable.line);
			}
			TextView row = new TextView(activity);
			card.addView(row, new LinearLayout.LayoutParams(-1, -2, 1.0f));
			row.setText(ROWS[i]);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(5, 10, 5, 10);
			row.setTextColor(Color.argb(255, 30, 30, 30));
			row.setOnClickListener(new RowClick(i));
		}

		// 底部状态条，"更多"高亮
		BottomBar bottomBar = new BottomBar(activity, 20, 35);
		bottomBar.setStatusSwitch(false);
		int textcolor = Color.argb(255, 200, 200, 200);
		int htextcolor = Color.argb(255, 20, 20, 20);
		bottomBar.addItem("首页", NotifyChecker.getInstance(activity).getHomeImage(),
				NotifyChecker.getInstance(activity).getHomeImageHigh(), textcolor, htextcolor, false,
				new BottomItemClick(0));
		bottomBar.addItem("消息", R.drawable.message, R.drawable.message_hight, textcolor, htextcolor,
				false, new BottomItemClick(1));
		bottomBar.addItem("我的资料", R.drawable.info_unselected, R.drawable.info_selected, textcolor,
				htextcolor, false, new BottomItemClick(2));
		bottomBar.addItem("搜索", R.drawable.search, R.drawable.search_high, textcolor, htextcolor,
				false, new BottomItemClick(3));
		bottomBar.addItem("更多", R.drawable.more, R.drawable.more_high, textcolor, htextcolor, true,
				new BottomItemClick(4));
		addView(bottomBar, new XYLayout.LayoutParams(scx, 55, 0, scy - 55));
	}

	/**
	 * The index follows the addItem order: 0 home, 1 messages, 2 profile, 3 search, 4 More.
	 */
	private class BottomItemClick implements OnBottomBarItemClickListener {
		private int item;

		public BottomItemClick(int item) {
			this.item = item;
		}

		public void onClick(View v) {
			// Item 4 is this page, so it returns before any view is built.
			Returnable next;
			if (item == 0)
				next = new BindUserFirstPageView(activity);
			else if (item == 1)
				next = new MessageView(activity);
			else if (item == 2)
				next = new BindUserInfoView(activity, GlobalData.getInstance().getSinaUserInfo(), true);
			else if (item == 3)
				next = new SearchView(activity);
			else
				return;// 当前页
			// 与其他底部栏一样，把原来的上一级视图传下去
			next.setPreviousView(previousView);
			((FrameContainer) activity).getMainFrame().showViewFromUI((View) next);
		}
	}

	private class RowClick implements OnClickListener {
		private int row;

		public RowClick(int row) {
			this.row = row;
		}

		public void onClick(View v) {
			Returnable next;
			// Any index past 4 falls through to the About page.
			if (row == 0)
				next = new RegisterLoginView((AppInstance) activity);
			else if (row == 1)
				next = new StarView(activity);
			else if (row == 2)
				next = new InterestPersonListView((AppInstance) activity);
			else if (row == 3)
				next = new SettingView(activity);
			else if (row == 4)
				next = new ThemeView(activity);
			else
				next = new AboutView(activity);
			// Unlike bottom-bar navigation, this page becomes the parent, so Back from the opened
			// page comes back here.
			next.setPreviousView(MoreButtonView.this);
			((FrameContainer) activity).getMainFrame().showViewFromUI((View) next);
		}
	}

	public void OnReturnClicked() {
		// 上一级视图为null表示无法返回，于是关闭activity
		if (previousView == null) {
			activity.finish();
			return;
		}
		((FrameContainer) activity).getMainFrame().showViewFromUI(previousView);
	}

	/**
	 * Callers set this after construction; until then Back finishes the activity.
	 */
	public void setPreviousView(View v) {
		previousView = v;
	}
}
