/*
 * Drives the app end to end under Robolectric through the microblog screens: binding a Weibo
 * account, the timeline, post details, composing, reposting and commenting. Each test logs in a
 * mall user through the AppTestBase helpers, clicks views by their visible text, and checks both
 * what is shown and what WeiboStub recorded. The two binding tests post the real sign-in form over
 * HTTP, then hand the answer page to the view's JavaScript bridge through signIn. The bound list
 * carries the mall users a test binds to seededState. Before and after each test, seededState
 * resets WeiboStub and sends each of those users a BindSina command with empty token, secret and
 * id.
 */
package com.priromex.joycitizen.view.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.view.Setting;
import com.priromex.joycitizen.view.login.BindSinaView;
import com.priromex.joycitizen.widget.blog.ContentView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import weibo.WeiboStub;

/**
 * The microblog: binding a Weibo account; the home timeline; reading, favouriting, writing, reposting and
 * commenting on posts, replying to comments. Mall user 4 is bound to Weibo user 1001 (小美).
 */
public class WeiboJobsTest extends AppTestBase {

	private final List<String> bound = new ArrayList<>();

	/** Each test starts from, and leaves, the seeded Weibo stand-in and the mall users unbound. */
	@Before
	@After
	public void seededState() throws Exception {
		// Restores WeiboStub's seeded users, posts, comments, favourites and messages, which the
		// tests below count on by id (for example posts 2, 3 and 5 and user 1001).
		WeiboStub.reset();
		// JUnit 4 builds a new test instance for each test, so in the @Before run this list is
		// empty and only the @After run sends commands.
		for (String uid : bound) {
			Command c = new Command();
			c.setCommandUrl(Util.getUrlBase() + "JoyUser.asmx");
			c.setAction("BindSina");
			c.addParameter("UserID", uid);
			c.addParameter("token", "");
			c.addParameter("tokensercet", "");
			c.addParameter("_id", "");
			// The command goes to JoyUser.asmx under Util.getUrlBase(), with blank token,
			// tokensercet and _id parameters for this user id.
			new SoapRequest().sendCommand(c);
		}
		// Emptied so that a second call of seededState on the same instance sends nothing twice.
		bound.clear();
	}

	@Test
	public void bindsAWeiboAccountFromTheSettings() throws Exception {
		startAppLoggedIn("demo@example.com", "123456", "1");
		bound.add("1");
		click("设置");
		waitForView(Setting.class);
		click("绑定");
		waitForView(BindSinaView.class);
		// Null means that after the bridge handled the answer page, the web view loaded nothing
		// beyond the injected script, and the flow went on to the settings screen.
		assertEquals(null, signIn("xiaomei", "mei123"));
		waitForView(Setting.class);
		assertEquals("小美", GlobalData.getInstance().getSinaUserInfo().getScreen_name());
		// the binding is kept by the mall: the next start logs in bound
		restartApp();
		click("设置");
		click("绑定");
		// The stored binding is detected, so the toast appears in place of a new sign-in page.
		assertEquals("已经绑定新浪微博", toast());
	}

	@Test
	public void fromThePortalAWrongPasswordAsksAgainThenBindingOpensTheTimeline() throws Exception {
		startAppLoggedIn("lily@example.com", "654321", "2");
		bound.add("2");
		click("微博");
		waitForView(BindSinaView.class);
		assertEquals("请绑定新浪微博", toast());
		// The authorize page URL is captured before signIn, so the reload after a refused password
		// can be compared with it.
		waitFor(() -> shadowOf(views(WebView.class).get(0)).getLastLoadedUrl() != null);
		String page = shadowOf(views(WebView.class).get(0)).getLastLoadedUrl();
		// the answer without 授权码 reloads the sign-in page, not the injected script
		assertEquals(page, signIn("lily", "wrong"));
		assertEquals("授权失败，请检查新浪微博帐号是否正确，然后重试", toast());
		signIn("lili", "li123");
		waitForView(BindUserFirstPageView.class);
		waitFor(() -> shows("电影《城市之光》本周五首映"));
		assertEquals("莉莉", GlobalData.getInstance().getSinaUserInfo().getScreen_name());
	}

	@Test
	public void homeTimelineShowsFolloweesPostsRefreshesAndPages() {
		openTimeline();
		String t = texts(current());
		// Position checks in the joined texts of the current screen: the first requires the film
		// post to be present (index 0 or more), and a later post that is missing gives -1 and
		// fails the following comparison.
		assertTrue(0 <= t.indexOf("电影《城市之光》") && t.indexOf("电影《城市之光》") < t.indexOf("新买的裙子好看吗？"));
		assertTrue(t.indexOf("新买的裙子好看吗？") < t.indexOf("推荐给 @小美"));
		assertTrue(t.indexOf("推荐给 @小美") < t.indexOf("本周末全场满300减100"));
		// only the posts with a picture (1 and 3) carry the picture mark
		assertEquals(2, all(current(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.has_img).size());
		// The old list is kept so the wait can tell that 刷新 replaced it with a new ListView rather
		// than reusing it.
		ListView before = views(ListView.class).get(0);
		click("刷新");
		waitFor(() -> views(ListView.class).get(0) != before && shows("新买的裙子好看吗？"));
		// page 1 held all four posts: the next page is empty
		click("更多");
		// The toast is polled because the page request finishes off the main thread.
		waitFor(() -> "暂无数据".equals(toast()));
		assertTrue(shows("新买的裙子好看吗？"));
	}

	@Test
	public void readsAPostFavouritesItAndSeesTheFavourites() {
		openTimeline();
		click("新买的裙子好看吗？");
		BlogDetailView detail = waitForView(BlogDetailView.class);
		assertTrue(shows("小美"));
		// The post body is rendered as HTML through loadDataWithBaseURL, so its text and picture
		// path are checked in that data, not in TextViews.
		String html = shadowOf(views(ContentView.class).get(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("新买的裙子好看吗？") && html.contains("/images/p3.png"));
		click("收藏");
		waitForView(FavorBlogListView.class);
		assertEquals("收藏成功", toast());
		waitFor(() -> shows("新买的裙子好看吗？") && shows("本周末全场满300减100"));
		// Post 3, just favourited, is listed ahead of post 1, which 1001 already had.
		assertEquals(List.of(3L, 1L), WeiboStub.favourites(1001));
		click("更多");
		waitFor(() -> "暂无数据".equals(toast()));
		// a second favourite of the same post is refused
		click("返回");
		// 返回 shows the same detail instance again, not a new one, so its post is still loaded for
		// the second 收藏.
		assertTrue(current() == detail);
		click("收藏");
		waitFor(() -> "收藏失败: 已经收藏过此微博".equals(toast()));
	}

	@Test
	public void writesAPostWithTextPictureAndLocation() throws Exception {
		openTimeline();
		compose();
		type(0, "周末的城市广场");
		// The GPS provider is enabled and given a last known fix before the location button is
		// tapped, so the post carries 31.23 and 121.47.
		LocationManager lm = activity.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The compose toolbar buttons are picked by position: index 2 is tapped with the fix in
		// place, and index 3 opens the picture choice.
		List<PropertyTextButton> buttons = views(PropertyTextButton.class);
		click(buttons.get(2));
		// the gallery's part: a picture picked
		click(buttons.get(3));
		click("用户相册");
		// The gallery pick started for result is taken from the shadow activity, so its intent can
		// be answered directly.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The PNG bytes are registered under the picked URI, so the app's read through the content
		// resolver gets a decodable image.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Runs the main looper until it is idle, so work posted by the result handler is done
		// before 发送.
		idle();
		click("发送");
		waitForView(BindUserFirstPageView.class);
		assertEquals("发送成功", toast());
		// The first entry of posts(1001) is taken as the newest post, the one just sent.
		WeiboStub.Status s = WeiboStub.posts(1001).get(0);
		assertEquals("周末的城市广场", s.text);
		// The picture is stored under a name beginning with "p", as the seeded /images/p3.png is.
		assertTrue(s.pic != null && s.pic.startsWith("p"));
		// Both coordinates are joined into one string, so a single assertion checks latitude and
		// longitude as text.
		assertEquals("31.23,121.47", s.lat + "," + s.lng);
		click("刷新");
		waitFor(() -> shows("周末的城市广场"));
	}

	@Test
	public void anEmptyPostIsRefusedAndPlainTextIsPosted() {
		openTimeline();
		// The timeline instance is kept: after a successful plain post, the app returns to this
		// same view.
		View timeline = current();
		compose();
		click("发送");
		assertEquals("微博内容不能为空，请填写微博内容", toast());
		type(0, "只有文字");
		click("发送");
		waitFor(() -> current() == timeline);
		assertEquals("只有文字", WeiboStub.posts(1001).get(0).text);
		// With no picture chosen, the stored post has no pic at all.
		assertEquals(null, WeiboStub.posts(1001).get(0).pic);
	}

	@Test
	public void repostsAPostWithAComment() {
		openTimeline();
		click("推荐给 @小美");
		waitForView(BlogDetailView.class);
		click("转发");
		waitForView(ForwardBlogView.class);
		type(0, "收藏了");
		// Ticks the first option of the repost form; the comment on post 2 asserted below depends
		// on it.
		click(views(RadioButton.class).get(0));
		click("发送");
		waitForView(BindUserFirstPageView.class);
		assertEquals("发送成功", toast());
		WeiboStub.Status s = WeiboStub.posts(1001).get(0);
		// rt holds the id of the reposted post: post 2, the one that reads 推荐给 @小美.
		assertEquals(2L, s.rt);
		assertEquals("收藏了", s.text);
		// The repost text also reaches post 2 as a comment.
		assertEquals("收藏了", WeiboStub.comments(2).get(0).text);
		click("刷新");
		waitFor(() -> shows("收藏了"));
	}

	@Test
	public void commentsOnAPostAndRepliesToAComment() {
		openTimeline();
		click("电影《城市之光》本周五首映");
		waitForView(BlogDetailView.class);
		click("评论");
		waitForView(AddCommentView.class);
		type(0, "一定去看");
		click("同时作为一条微博发布");
		click("发送");
		waitForView(BindUserFirstPageView.class);
		assertEquals("发送成功", toast());
		assertEquals("一定去看", WeiboStub.comments(5).get(0).text);
		// ticked, the same text is also reposted
		assertEquals("一定去看 5", WeiboStub.posts(1001).get(0).text + " " + WeiboStub.posts(1001).get(0).rt);
		// 消息 → 评论箱: 大伟's comment on 小美's post, answered
		click("消息");
		waitForView(MessageView.class);
		click("评论箱");
		click("很好看！");
		click("回复此评论");
		waitForView(ReplyCommentView.class);
		type(0, "谢谢夸奖");
		click("同时作为一条微博发布");
		click("发送");
		waitForView(BindUserFirstPageView.class);
		WeiboStub.Comment c = WeiboStub.comments(3).get(0);
		assertEquals("谢谢夸奖", c.text);
		// replyTo holds the id of the comment answered, 2, which is 很好看！ on post 3.
		assertEquals(2L, c.replyTo);
		// The reply is also reposted as a post of 1001, with rt 3.
		assertEquals("谢谢夸奖 3", WeiboStub.posts(1001).get(0).text + " " + WeiboStub.posts(1001).get(0).rt);
	}

	@Test
	public void aPostOpenedByIdIsFetchedAndAnUnknownIdIsReported() {
		openTimeline();
		View timeline = current();
		// A detail view built from a post id alone must fetch post 5 itself; setPreviousView gives
		// it a screen to return to.
		BlogDetailView byId = new BlogDetailView(activity, "5");
		byId.setPreviousView(timeline);
		((FrameContainer) activity).getMainFrame().showViewFromUI(byId);
		waitFor(() -> shows("城市广场"));
		assertTrue(shadowOf(views(ContentView.class).get(0)).getLastLoadDataWithBaseURL().data.contains("会员购票八折"));
		((FrameContainer) activity).getMainFrame().showViewFromUI(new BlogDetailView(activity, "999"));
		waitFor(() -> "微博不存在".equals(toast()));
		// with no post to repost, 转发 leaves the screen as it is
		click("转发");
		assertTrue(current() instanceof BlogDetailView);
	}

	@Test
	public void readsAPostsCommentsAndTheBackButtonLooksAsBeforeAfterATap() {
		openTimeline();
		click("新买的裙子好看吗？");
		BlogDetailView detail = waitForView(BlogDetailView.class);
		click("查看评论");
		waitForView(CommentListView.class);
		waitFor(() -> shows("很好看！"));
		// The first PropertyImageButton on the comment list is the back button.
		PropertyImageButton back = (PropertyImageButton) all(current(), v -> v instanceof PropertyImageButton).get(0);
		// A down and an up at (1,1), 100 ms apart, make one tap that goes through the button's
		// touch handling, not just performClick.
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		back.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		// After the press and release, the drawable is R.drawable.back again, and the tap still
		// leads back to the same detail view.
		assertEquals(R.drawable.back, shadowOf(back.getDrawable()).getCreatedFromResId());
		waitFor(() -> current() == detail);
	}

	private void openTimeline() {
		// Mall user 4 is the one bound to Weibo user 1001; the wait for a seeded post makes sure
		// the first page has loaded.
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("微博");
		waitForView(BindUserFirstPageView.class);
		waitFor(() -> shows("新买的裙子好看吗？"));
	}

	private void compose() {
		// The second PropertyImageButton of the timeline opens the compose screen.
		click(all(current(), v -> v instanceof PropertyImageButton).get(1));
		waitForView(SendBlogView.class);
	}

	/**
	 * The browser's part of the binding: signs in on the authorize page the view loaded, finishes the
	 * answer page (the view injects its script) and hands its HTML to the bridge, on a bridge thread.
	 * Returns the page the view loads afterwards, or null when it loads none.
	 */
	private String signIn(String user, String pwd) throws Exception {
		WebView web = views(WebView.class).get(0);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The URL is split at its '?': the part before it is the form's POST target, and the query
		// becomes the form body with the credentials added, so "a?b" posts "b&userId=…&passwd=…"
		// to "a".
		String url = shadowOf(web).getLastLoadedUrl(), post = url.substring(0, url.indexOf('?'));
		String html = http(post, url.substring(url.indexOf('?') + 1) + "&userId=" + user + "&passwd=" + pwd);
		// Reporting the finished page makes the view load its javascript: script, which the next
		// lines check.
		shadowOf(web).getWebViewClient().onPageFinished(web, post);
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:"));
		// The bridge object registered as "Methods" is reached by reflection, and setAccessible
		// covers a getHTML that is not public.
		Object js = shadowOf(web).getJavascriptInterface("Methods");
		Method getHTML = js.getClass().getDeclaredMethod("getHTML", String.class);
		getHTML.setAccessible(true);
		Exception[] failed = new Exception[1];
		// getHTML runs on its own thread, as a WebView bridge call would; the lambda cannot throw
		// checked exceptions, so a failure is kept in the array and rethrown after join.
		Thread bridge = new Thread(() -> {
			try {
				// The page body is wrapped in a head element before it reaches the bridge.
				getHTML.invoke(js, "<head>" + html + "</head>");
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		bridge.start();
		bridge.join();
		if (failed[0] != null)
			throw failed[0];
		// Lets the main looper run whatever the bridge posted, such as a new page load or a screen
		// change.
		idle();
		String now = shadowOf(web).getLastLoadedUrl();
		// If the last loaded URL is still the script, nothing was loaded afterwards.
		return now.equals(script) ? null : now;
	}

	/**
	 * setDoOutput makes the connection send a POST; the form is written as UTF-8, and the response
	 * body is read back as UTF-8.
	 */
	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A 40×30 all-black RGB image encoded as PNG by ImageIO: just enough for the app to decode a
	 * picture.
	 */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
