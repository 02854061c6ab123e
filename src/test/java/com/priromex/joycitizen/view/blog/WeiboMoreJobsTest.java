/*
 * Exercises the microblog's 更多 page and the screens behind it: settings, theme, about, the plaza
 * with its public lists, Sina login and registration, users to follow, a post's comments and
 * topic, and the new-message notice. WeiboStub is reset before and after each test. The helpers
 * build on one another: openTimeline logs in mall user 4, openMore switches to 更多 in the bottom
 * bar, and openPlaza goes on to 上海滩, each waiting for its view before the next step. Results are
 * checked in the views and also in ConfigData, GlobalData and WeiboStub.
 */
package com.priromex.joycitizen.view.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.ConfigData;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ProgressView;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.widget.blog.BackgroundItem;
import com.priromex.joycitizen.widget.blog.BlogItem;
import com.priromex.joycitizen.widget.blog.FollowableItemView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weibo.WeiboStub;

/**
 * The microblog's 更多 page and its screens, the plaza, the users to follow, the comment and topic
 * lists of a post and the new-message notice. Mall user 4 is bound to Weibo user 1001 (小美).
 */
public class WeiboMoreJobsTest extends AppTestBase {

	@Before
	@After
	public void seededWeibo() throws Exception {
		WeiboStub.reset();
	}

	@Test
	public void morePageOpensEachScreenAndAboutShows() {
		openMore();
		// Each row pairs the label to click with the view class it must open; the loop goes back
		// after each and expects the 更多 page again.
		Object[][] rows = { { "设置", SettingView.class }, { "主题", ThemeView.class }, { "关于", AboutView.class },
				{ "上海滩", RegisterLoginView.class } };
		for (Object[] row : rows) {
			click((String) row[0]);
			// Unchecked cast: the table mixes strings and classes, so the class is read back as
			// Object.
			waitForView((Class<? extends View>) row[1]);
			if (current() instanceof AboutView)
				assertNotNull(views(ImageView.class).get(1).getDrawable());
			back();
			waitForView(MoreButtonView.class);
		}
	}

	@Test
	public void settingsKeepQualityCheckIntervalAndClearTheCache() throws Exception {
		openMore();
		click("设置");
		// Choosing 低 stores image quality "1".
		click("低");
		assertEquals("1", ConfigData.getInstance().getConfig("update_image_quality"));
		click("消息通知");
		click("每分钟检查一次");
		// The once-a-minute option gives a 60000 ms check interval in GlobalData and is stored as
		// "1".
		assertEquals(60000, GlobalData.getInstance().getCheckInterval());
		assertEquals("1", ConfigData.getInstance().getConfig("message_check_interval"));
		// A file is made in the cache directory, so emptying the cache can be seen to remove it.
		File cached = new File(activity.getCacheDir(), "pic.jpg");
		assertTrue(cached.createNewFile());
		click("清空图片缓存");
		waitFor(() -> "缓存已清空".equals(toast()));
		assertFalse(cached.exists());
	}

	@Test
	public void aChosenBackgroundAndAPhotoOfOnesOwnHoldAfterARestart() throws Exception {
		openMore();
		// a photo chosen once whose file has since gone
		ConfigData.getInstance().setConfig("sys_background", "7");
		new File(Util.getAppStoreDir() + "sysbackground.jpg").delete();
		click("主题");
		// The fourth background item (index 3) is stored as "2", replacing the "7" whose photo
		// file was deleted.
		click(views(BackgroundItem.class).get(3));
		assertEquals("2", ConfigData.getInstance().getConfig("sys_background"));
		// the gallery's part: a picture picked
		click("相册");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// A 120×150 PNG is registered for the picked URI; its width is checked after the restart.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(120, 150)));
		((AppInstance) activity).onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
				Activity.RESULT_OK, new Intent().setData(uri));
		// Runs posted work, so the picked photo is saved and the config is updated before the
		// checks.
		idle();
		assertEquals("7", ConfigData.getInstance().getConfig("sys_background"));
		assertTrue(new File(Util.getAppStoreDir() + "sysbackground.jpg").exists());
		restartApp();
		assertEquals("7", ConfigData.getInstance().getConfig("sys_background"));
		// A width of 120 shows that, after the restart, the background was decoded from the saved
		// photo and not from a built-in background.
		assertEquals(120, GlobalData.getInstance().getBackgroundDrawable().getIntrinsicWidth());
	}

	@Test
	public void plazaListsPublicAndHotPostsButARowNeedsASinaLogin() {
		openPlaza();
		// Each pair holds a plaza list label and a text expected in that list's first BlogItem.
		String[][] lists = { { "滚动报道", "电影《城市之光》本周五首映" }, { "热门转发", "#周末促销# 本周末全场满300减100" },
				{ "热门评论", "新买的裙子好看吗？" }, { "随便看看", "电影《城市之光》本周五首映" } };
		for (String[] list : lists) {
			click(list[0]);
			// The list loads without blocking, so the test waits until at least one item exists.
			waitFor(() -> !views(BlogItem.class).isEmpty());
			// The label is the failure message, which names the list that did not match.
			assertTrue(list[0], texts(views(BlogItem.class).get(0)).contains(list[1]));
			back();
			waitForView(RegisterLoginView.class);
		}
		click("滚动报道");
		click("电影《城市之光》本周五首映");
		// Without a Sina login, opening a plaza row is refused with a toast and no detail screen.
		assertEquals("未登录用户不能执行此操作", toast());
	}

	@Test
	public void signsInWithASinaAccountAfterAWrongPassword() {
		openPlaza();
		click("登录");
		waitForView(LoginView.class);
		// Field 0 takes the account, field 1 the password; retyping field 1 is enough for the
		// second try.
		type(0, "dawei");
		type(1, "wrong");
		click("登录");
		waitFor(() -> "认证失败".equals(toast()));
		type(1, "wei123");
		click("登录");
		waitForView(BindUserFirstPageView.class);
		waitFor(() -> shows("大伟") && shows("新买的裙子好看吗？"));
		// the plaza's rows now open
		back();
		back();
		click("滚动报道");
		click("电影《城市之光》本周五首映");
		waitForView(BlogDetailView.class);
	}

	@Test
	public void registersWithAPhoneNumberAndCompletesTheProfile() {
		openPlaza();
		click("注册帐号");
		waitForView(RegisterView.class);
		type(0, "13800138000");
		click("注册");
		// With no code requested yet, 注册 is refused and a prompt for the SMS code is shown.
		assertTrue(toast().startsWith("请填写获取的短信验证码"));
		click("点击获取验证码");
		waitFor(() -> "验证码已发送到您的手机".equals(toast()));
		// The code is read from WeiboStub, which keeps the one sent to this phone number.
		String code = WeiboStub.code("13800138000");
		// Appending "0" makes a code that cannot match, so the registration stays on RegisterView.
		type(1, code + "0");
		type(2, "pw1234");
		type(3, "pw1234");
		click("注册");
		waitFor(() -> "验证码错误".equals(toast()));
		assertTrue(current() instanceof RegisterView);
		type(1, code);
		click("注册");
		waitForView(CompleteUserInfoView.class);
		type(0, "新朋友");
		click("女");
		click("保存");
		waitForView(BindUserFirstPageView.class);
		WeiboStub.User u = WeiboStub.user(Long.parseLong(GlobalData.getInstance().getBindUid()));
		// All four stored fields are joined into one string; 女 is saved as gender "f".
		assertEquals("13800138000 pw1234 新朋友 f", u.login + " " + u.password + " " + u.screenName + " " + u.gender);
		assertEquals("true", ConfigData.getInstance().getConfig("binduser_has_logedin"));
	}

	@Test
	public void suggestsAndListsStarsToFollowAndUnfollow() {
		openMore();
		click("猜你喜欢");
		waitForView(InterestPersonListView.class);
		waitFor(() -> shows("莉莉"));
		// 大伟, whom 1001 follows (as the unfollow below shows), is not among the suggestions.
		assertFalse(shows("大伟"));
		back();
		click("名人堂");
		// The hall of fame shows three followable users once loaded.
		waitFor(() -> views(FollowableItemView.class).size() == 3);
		click(button("莉莉", "关注"));
		// 莉莉 is user 1004; the follow is checked in WeiboStub first, then in the row's button
		// label.
		waitFor(() -> WeiboStub.follows(1001).contains(1004L));
		waitFor(() -> texts(row("莉莉")).contains("取消关注"));
		click(button("大伟", "取消关注"));
		waitFor(() -> !WeiboStub.follows(1001).contains(1002L));
		// Once unfollowed, 大伟's row ends with a plain 关注 button again.
		waitFor(() -> texts(row("大伟")).endsWith("|关注|"));
	}

	@Test
	public void aPostOpensItsCommentsAndItsTopic() {
		openTimeline();
		click("电影《城市之光》本周五首映");
		waitForView(BlogDetailView.class);
		click("查看评论");
		waitForView(CommentListView.class);
		waitFor(() -> shows("期待"));
		back();
		click("#周末促销#");
		waitForView(TopicBlogListView.class);
		// The topic list holds two posts tagged #周末促销#.
		waitFor(() -> views(BlogItem.class).size() == 2);
		assertTrue(shows("#周末促销#|") && shows("本周末全场满300减100"));
		// the follow icon follows the topic, then unfollows it by its id
		ImageView follow = (ImageView) all(current(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.favor).get(0);
		click(follow);
		// The wait ends when no ProgressView remains, that is, when the follow request has
		// finished.
		waitFor(() -> views(ProgressView.class).isEmpty());
		// Topic list and icon are joined into one string: after following, 1001 has 周末促销 and the
		// icon turns fav_high; after unfollowing, both go back.
		assertEquals("[周末促销] " + R.drawable.fav_high, WeiboStub.topics(1001) + " " + shadowOf(follow.getDrawable()).getCreatedFromResId());
		click(follow);
		waitFor(() -> views(ProgressView.class).isEmpty());
		assertEquals("[] " + R.drawable.favor, WeiboStub.topics(1001) + " " + shadowOf(follow.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theHomeIconShowsNotifyWhenSomethingIsNew() throws Exception {
		openTimeline();
		// The checker is a single instance tied to the activity; with nothing new, its home image
		// is R.drawable.main_page.
		NotifyChecker checker = NotifyChecker.getInstance(activity);
		assertEquals(R.drawable.main_page, checker.getHomeImage());
		// 莉莉 (1004) writes 小美 a direct message; the checker's sleep is cut short
		URL url = new URL("http://" + System.getProperty("joycitizen.weibo_host") + "/direct_messages/new.json");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestProperty("Authorization", "OAuth oauth_token=\"AT1004lili\"");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("user_id=1001&text=hi".getBytes());
		}
		// A non-200 answer means the message was not stored, and the checker would find nothing.
		assertEquals(200, c.getResponseCode());
		checker.interrupt();
		waitFor(() -> checker.getHomeImage() == R.drawable.notify);
		tapBar("更多");
		waitForView(MoreButtonView.class);
		// The 首页 label is found in the bottom bar; its icon is the first child of the same parent.
		View home = all(views(BottomBar.class).get(0), v -> v instanceof TextView && "首页".contentEquals(((TextView) v).getText())).get(0);
		ImageView icon = (ImageView) ((ViewGroup) home.getParent()).getChildAt(0);
		assertEquals(R.drawable.notify, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private void openTimeline() {
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("微博");
		waitForView(BindUserFirstPageView.class);
		// Waits only for any BlogItem to appear, not for a particular post.
		waitFor(() -> !views(BlogItem.class).isEmpty());
	}

	private void openMore() {
		openTimeline();
		tapBar("更多");
		waitForView(MoreButtonView.class);
	}

	private void openPlaza() {
		openMore();
		click("上海滩");
		waitForView(RegisterLoginView.class);
	}

	private void tapBar(String text) {
		// Taps the first TextView in the bottom bar whose text equals the label; contentEquals
		// compares the CharSequence text without converting it.
		click(all(views(BottomBar.class).get(0), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).get(0));
	}

	/**
	 * Finds the followable row whose joined texts start with the name and a '|', so a name that is
	 * only a prefix of another does not match; failing that, it throws an AssertionError naming
	 * the user.
	 */
	private FollowableItemView row(String name) {
		for (FollowableItemView v : views(FollowableItemView.class))
			if (texts(v).startsWith(name + "|"))
				return v;
		throw new AssertionError(name);
	}

	private View button(String name, String label) {
		// The button is searched only inside that user's row, so each of the identical 关注 labels
		// on the page is told apart.
		return all(row(name), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText())).get(0);
	}

	/**
	 * An all-black RGB PNG of the given size, encoded by ImageIO.
	 */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
