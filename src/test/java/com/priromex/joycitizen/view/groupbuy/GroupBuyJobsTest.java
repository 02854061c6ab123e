package com.priromex.joycitizen.view.groupbuy;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.GroupBuyMain;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.view.login.PortalLoginView;
import com.priromex.joycitizen.widget.article.GroupBuyItem;

import org.junit.Test;

/** Group buying (爱悦团, GroupBuyMain). */
public class GroupBuyJobsTest extends AppTestBase {

	@Test
	public void todayListsRunningDealsWithPriceAndPicture() {
		startApp();
		click("爱悦团");
		waitForView(GroupBuyTodayView.class);
		waitFor(() -> shows("川味双人套餐"));
		String t = texts(current());
		// Only deals running now are listed, sorted by start time with the newest first.
		assertTrue(t, t.contains("仅售 88.0 元！|川味双人套餐|仅售 150.0 元！|咖啡券十张|仅售 68.0 元！|下午茶双人套餐"));
		// 火锅四人餐 has ended, so the running filter leaves it out.
		assertFalse(t, t.contains("火锅四人餐"));
		ImageView iv = (ImageView) all(current(), v -> v instanceof ImageView).get(0);
		assertEquals(96, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		// The next page replaces the first one instead of being appended, so the first deal is
		// gone.
		click("获取更多消息");
		waitFor(() -> shows("儿童乐园畅玩卡"));
		assertFalse(shows("川味双人套餐"));
	}

	@Test
	public void moreAndHistoryTabs() {
		startApp();
		click("爱悦团");
		waitFor(() -> shows("川味双人套餐"));
		click("更多");
		waitForView(GroupBuyMoreView.class);
		waitFor(() -> shows("美甲套餐"));
		assertTrue(shows("仅售 49.0 元！"));
		click("历史团购");
		waitForView(GroupBuyHistoryView.class);
		waitFor(() -> shows("火锅四人餐"));
		assertTrue(shows("运动鞋代金券"));
		// History lists only deals whose end time has passed.
		assertFalse(shows("川味双人套餐"));
		click("今日团购");
		waitForView(GroupBuyTodayView.class);
		waitFor(() -> shows("川味双人套餐"));
	}

	@Test
	public void myGroupBuysSplitEndedAndRunning() {
		startAppLoggedIn("lily@example.com", "654321", "2");
		click("爱悦团");
		click("我的团购");
		waitForView(GroupBuyMyGroupBuyView.class);
		waitFor(() -> shows("火锅四人餐") && shows("电影双人票"));
		// Both lists load together, and the ended deals are the ones shown first.
		assertEquals("火锅四人餐", shownItems());
		click("最近");
		assertEquals("电影双人票", shownItems());
		click("到期");
		assertEquals("火锅四人餐", shownItems());
	}

	@Test
	public void detailsShowCountdownPricesShopAndComments() {
		startApp();
		click("爱悦团");
		click("川味双人套餐");
		waitForView(GroupBuyDetailsView.class);
		waitFor(() -> shows("已经买了两份") && shows("团购价很划算"));
		String t = texts(current());
		// 原价 160 at 5.5折 gives 160 × 0.55 = 88, and the saving is 160 − 88 = 72.
		assertTrue(t, t.contains("仅售|88.00|元|数量有限|35|人已购买||原价|￥160|折扣|5.5折|节省|￥72|"));
		assertTrue(t, t.contains("麻辣鲜香") && t.contains("店铺名称："));
		// the countdown ticks every second, next to the 剩余时间 label
		waitFor(() -> texts(current()).matches("(?s).*剩余时间\\|2天\\d+小时[^|]*秒\\|.*"));
	}

	@Test
	public void joinFromGroupBuyMainAfterLoggingIn() {
		start(GroupBuyMain.class);
		// Started directly, GroupBuyMain must still leave a positive client width in GlobalData.
		assertTrue(GlobalData.getClientWidth() > 0);
		click("下午茶双人套餐");
		waitForView(GroupBuyDetailsView.class);
		assertTrue(shows("12|人已购买"));
		// The first PropertyTextButton is the join button; a guest tapping it is sent to log in
		// first.
		click(views(PropertyTextButton.class).get(0));
		logIn("demo@example.com", "123456");
		waitForView(GroupBuyDetailsView.class);
		click(views(PropertyTextButton.class).get(0));
		waitFor(() -> "参与成功！".equals(toast()));
		// the deal is now among the user's, with one buyer more
		click("我的团购");
		waitForView(GroupBuyMyGroupBuyView.class);
		click("下午茶双人套餐");
		waitFor(() -> shows("13|人已购买"));
	}

	@Test
	public void commentAndShareAsWeiboPosts() {
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("爱悦团");
		click("咖啡券十张");
		waitForView(GroupBuyDetailsView.class);
		click("评论");
		waitForView(SendBlogView.class);
		assertTrue(shows("咖啡券十张"));
		click("发送");
		waitForView(GroupBuyDetailsView.class);
		assertEquals("发送成功", toast());
		click("分享这笔交易");
		waitForView(SendBlogView.class);
		type(0, "咖啡券十张 一起来团");
		click("发送");
		waitForView(GroupBuyDetailsView.class);
		// Index 0 is the later share and index 1 the earlier comment, so posts are read back
		// newest first.
		assertEquals("咖啡券十张 一起来团", weibo.WeiboStub.posts(1001).get(0).text);
		assertEquals("咖啡券十张", weibo.WeiboStub.posts(1001).get(1).text);
	}

	/** A guest meets the login step at 评论 (the Weibo gate); an ended deal shows 已过期 and can't be joined. */
	@Test
	public void endedDealCannotBeJoinedAndGuestsMustLogIn() {
		startApp();
		click("爱悦团");
		click("历史团购");
		click("火锅四人餐");
		waitForView(GroupBuyDetailsView.class);
		assertTrue(shows("剩余时间|已过期|"));
		click("评论");
		waitForView(PortalLoginView.class);
		assertEquals("请登录后再继续操作", toast());
		back();
		waitForView(GroupBuyDetailsView.class);
		click(views(PropertyTextButton.class).get(0));
		logIn("tom@example.com", "abc123");
		waitForView(GroupBuyDetailsView.class);
		click(views(PropertyTextButton.class).get(0));
		waitFor(() -> "参与失败！".equals(toast()));
	}

	/** In GroupBuyMain, Return from a sibling tab comes back to today's deals. */
	@Test
	public void groupBuyMainTabsReturnToToday() {
		start(GroupBuyMain.class);
		waitFor(() -> shows("川味双人套餐"));
		click("更多");
		waitFor(() -> shows("美甲套餐"));
		back();
		waitForView(GroupBuyTodayView.class);
		assertTrue(shows("川味双人套餐"));
	}

	/** Names of the deals in the visible one of the two lists of 我的团购. */
	private String shownItems() {
		StringBuilder b = new StringBuilder();
		// Each list sits in its own parent, and only the list whose parent is VISIBLE counts; deal
		// names are told apart from other texts by maxLines 2.
		for (ListView l : views(ListView.class))
			if (((View) l.getParent()).getVisibility() == View.VISIBLE)
				for (View v : all(l, v -> v instanceof TextView && ((TextView) v).getMaxLines() == 2))
					b.append(((TextView) v).getText());
		return b.toString();
	}
}
