/*
 * Covers the microblog's social screens: the message tabs, replying to and deleting direct
 * messages, profiles with their counts and edits, following, and user and post search. WeiboStub
 * is reset before and after each test. Some tests first act as other users through callAs, which
 * sends form requests to WeiboStub's HTTP API with another user's OAuth token before the app
 * starts. openTimeline logs in mall user 4 (bound to 1001) and waits for the seeded mention.
 * avatarOf, cell and tap then reach profiles and grid cells by their visible text.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.widget.blog.BlogItem;
import com.priromex.joycitizen.widget.blog.ScreenImage;
import com.priromex.joycitizen.widget.blog.ShortMessageItem;
import com.priromex.joycitizen.widget.blog.SummaryView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import weibo.WeiboStub;

/**
 * The microblog's messages, direct messages, profiles, follows and search. Mall user 4 is bound to Weibo
 * user 1001 (小美), who follows 大伟 (1002) and 城市广场 (1003); 大伟 follows 小美 and 城市广场.
 */
public class WeiboSocialJobsTest extends AppTestBase {

	@Before
	@After
	public void seededWeibo() throws Exception {
		WeiboStub.reset();
	}

	@Test
	public void messagesListMentionsCommentsAndReceivedDirectMessagesWithAvatars() {
		openTimeline();
		click("消息");
		waitForView(MessageView.class);
		waitFor(() -> shows("推荐给 @小美"));
		// pages start at 1: the only page held the one mention, the next is empty
		click("更多");
		waitFor(() -> "暂无数据".equals(toast()));
		assertTrue(shows("推荐给 @小美"));
		click("评论箱");
		waitFor(() -> shows("很好看！") && shows("好划算，周末一定去"));
		// 期待 is a comment on 1001's post 5, yet it does not appear in her comment box.
		assertFalse(shows("期待"));
		click("私信");
		waitFor(() -> shows("周六一起去逛街吗？"));
		// The 私信 tab shows only messages received, so 1001's own reply does not appear.
		assertFalse(shows("好呀，下午两点见"));
		ShortMessageItem row = views(ShortMessageItem.class).get(0);
		assertTrue(texts(row).startsWith("大伟|"));
		// The row shows the sender's name first, and its first child, the avatar, has a loaded
		// drawable.
		assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
	}

	@Test
	public void theRefreshedTimelineAndTheMentionsTabPageByFifteenWithoutRepeats() throws Exception {
		// Fifteen mentions by 莉莉 and twelve posts by 小美 are made before the app starts.
		for (int i = 1; i <= 15; i++) {
			callAs("AT1004lili", "statuses/update", "status=" + URLEncoder.encode("@小美 第" + i + "条", "UTF-8"));
			if (i <= 12)
				callAs("AT1001xiaomei", "statuses/update", "status=" + URLEncoder.encode("小美的第" + i + "条", "UTF-8"));
		}
		openTimeline();
		ListView before = views(ListView.class).get(0);
		// The first PropertyImageButton reloads the timeline; the new ListView and items show that
		// the reload is done.
		click(views(PropertyImageButton.class).get(0));
		waitFor(() -> !views(ListView.class).contains(before) && !views(BlogItem.class).isEmpty());
		// 1001's home timeline holds her 12 new posts plus the 4 seeded ones, 16 in all, so page
		// one shows 15.
		assertEquals(15, views(BlogItem.class).size());
		click("更多");
		// The second page holds only the one left over: the seeded 本周末全场满300减100, with no post
		// from page one repeated.
		waitFor(() -> views(BlogItem.class).size() == 1 && shows("本周末全场满300减100"));
		click("消息");
		waitForView(MessageView.class);
		waitFor(() -> shows("@小美 第15条"));
		ListView mentions = views(ListView.class).get(0);
		click("@我的");
		waitFor(() -> !views(ListView.class).contains(mentions) && !views(BlogItem.class).isEmpty());
		// Mentions are 15 new plus 1 seeded, 16 in all; after switching tabs, the first page again
		// holds 15.
		assertEquals(15, views(BlogItem.class).size());
	}

	@Test
	public void repliesToADirectMessageAndDeletesAnother() throws Exception {
		// The second message from 莉莉 is sent before the app starts, so it is listed next to the
		// seeded one from 大伟.
		sendAsLili("明天一起看电影吧");
		openTimeline();
		click("消息");
		click("私信");
		click("周六一起去逛街吗？");
		click("回复此私信");
		waitForView(ReplyShortMessageView.class);
		// The reply screen opens with the original message in its first field, which type(0, …)
		// then replaces.
		assertEquals("周六一起去逛街吗？", views(EditText.class).get(0).getText().toString());
		type(0, "好呀，我们两点见");
		click("发送");
		waitForView(BindUserFirstPageView.class);
		assertEquals("发送成功", toast());
		// The first entry of messages(1002) is taken as the newest message, the reply just sent.
		WeiboStub.Message m = WeiboStub.messages(1002).get(0);
		assertEquals("1001>1002 好呀，我们两点见", m.from + ">" + m.to + " " + m.text);
		click("消息");
		click("私信");
		click("明天一起看电影吧");
		click("删除此私信");
		waitFor(() -> !shows("明天一起看电影吧") && shows("周六一起去逛街吗？"));
		// After the delete, 莉莉 (1004) has no message left in WeiboStub.
		assertTrue(WeiboStub.messages(1004).isEmpty());
	}

	@Test
	public void writesADirectMessageFromAProfile() {
		openTimeline();
		// The mention 推荐给 @小美 is by 大伟, so tapping its avatar opens his profile.
		avatarOf("推荐给 @小美");
		waitForView(UserOperationView.class);
		click("私信");
		waitForView(SendshortMessageView.class);
		type(0, "周末见");
		click("发送");
		waitForView(BindUserFirstPageView.class);
		assertEquals("发送成功", toast());
		WeiboStub.Message m = WeiboStub.messages(1002).get(0);
		assertEquals("1001>1002 周末见", m.from + ">" + m.to + " " + m.text);
	}

	@Test
	public void ownProfileShowsCountsAndEditsNameIntroAndAvatarButNoEmptyName() throws Exception {
		openTimeline();
		click("我的资料");
		waitForView(BindUserInfoView.class);
		String t = texts(current());
		// The profile's joined texts, with location, description and counts: 2 followees, 1 post,
		// 1 follower, 1 favourite.
		assertTrue(t, t.contains("|小美|地址：上海 黄浦区|帐号信息：爱逛街的上海姑娘|2|关注|1|微博|1|粉丝|1|收藏|收藏（1）|"));
		// The third PropertyImageButton opens the profile editor.
		click(views(PropertyImageButton.class).get(2));
		waitForView(EditUserInfoView.class);
		// an empty nickname is refused, and the account's profile stays as it was
		type(0, "");
		click("保存");
		waitFor(() -> "更新失败: 昵称不能为空".equals(toast()));
		// The refused save leaves the local user as it was, avatar included.
		UserInfo me = GlobalData.getInstance().getSinaUserInfo();
		assertEquals("小美", me.getScreen_name());
		assertNotNull(me.getDw_profile_image());
		// the gallery's part: a picture picked
		click("上传头像");
		click("用户相册");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://media/external/images/media/9");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		((AppInstance) activity).onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		type(0, "小美美");
		type(1, "爱逛街也爱看电影");
		click("保存");
		waitFor(() -> "更新完成".equals(toast()));
		WeiboStub.User u = WeiboStub.user(1001);
		assertEquals("小美美 爱逛街也爱看电影", u.screenName + " " + u.description);
		// The stored avatar name begins with "a1001_", and the local profile URL ends with that
		// same name.
		assertTrue(u.avatar.startsWith("a1001_"));
		me = GlobalData.getInstance().getSinaUserInfo();
		assertTrue(me.getProfile_image_url().endsWith("/" + u.avatar));
		assertNotNull(me.getDw_profile_image());
		back();
		waitForView(BindUserInfoView.class);
		// Tapping 我的资料 in the bottom bar reloads the profile, which now shows the new name and
		// description.
		tap(views(BottomBar.class).get(0), "我的资料");
		waitFor(() -> shows("帐号信息：爱逛街也爱看电影"));
		assertTrue(shows("|小美美|"));
	}

	@Test
	public void ownFolloweesAndFollowersOpenTheFavourites() {
		openTimeline();
		click("我的资料");
		waitForView(BindUserInfoView.class);
		cell("关注");
		waitForView(FolloweeView.class);
		// The bottom bar switches from followees to favourites without going back; 本周末全场满300减100
		// is 1001's one favourite.
		tap(views(BottomBar.class).get(0), "收藏");
		waitForView(FavorBlogListView.class);
		waitFor(() -> shows("本周末全场满300减100"));
		tap(views(BottomBar.class).get(0), "粉丝");
		waitForView(FollowerView.class);
		tap(views(BottomBar.class).get(0), "收藏");
		waitForView(FavorBlogListView.class);
	}

	@Test
	public void aFollowedUsersProfileUnfollowsFollowsAndMentions() {
		openTimeline();
		avatarOf("推荐给 @小美");
		waitForView(UserOperationView.class);
		assertTrue(shows("大伟|徐汇区|男|取消关注|@他|私信|"));
		click("取消关注");
		waitFor(() -> shows("|关注|@他|"));
		// After the unfollow, 1001 follows only 城市广场 (1003).
		assertEquals(List.of(1003L), WeiboStub.follows(1001));
		// back from his posts: one profile, as it now is
		cell("微博");
		waitForView(UserBlogListView.class);
		waitFor(() -> shows("刚在三楼吃了一家不错的日料"));
		back();
		waitForView(UserOperationView.class);
		// Coming back from his post list leaves one profile summary and no stale follow state.
		assertEquals(1, views(SummaryView.class).size());
		assertFalse(shows("取消关注"));
		click("关注");
		waitFor(() -> shows("|取消关注|@他|"));
		// Following again restores both followees, 1002 and 1003.
		assertEquals(List.of(1002L, 1003L), WeiboStub.follows(1001));
		click("@他");
		waitForView(SendBlogView.class);
		// @他 opens the compose screen with his name already filled in as a mention.
		assertEquals("@大伟", views(EditText.class).get(0).getText().toString());
	}

	@Test
	public void aProfileListsFolloweesFollowersAndPosts() {
		openTimeline();
		avatarOf("推荐给 @小美");
		waitForView(UserOperationView.class);
		cell("关注");
		waitForView(FolloweeView.class);
		// 大伟 follows 小美 and 城市广场, so both show up in his followee list.
		waitFor(() -> shows("小美") && shows("城市广场"));
		click("城市广场");
		waitForView(UserOperationView.class);
		assertTrue(shows("城市广场|静安区|男|取消关注|"));
		back();
		waitForView(FolloweeView.class);
		back();
		waitForView(UserOperationView.class);
		cell("粉丝");
		waitForView(FollowerView.class);
		waitFor(() -> shows("爱逛街的上海姑娘"));
		// 城市广场 does not follow 大伟, so only 小美 is among his followers.
		assertFalse(shows("城市广场"));
		back();
		waitForView(UserOperationView.class);
		cell("微博");
		waitForView(UserBlogListView.class);
		waitFor(() -> shows("刚在三楼吃了一家不错的日料"));
		// His post list holds only his own posts, not 小美's.
		assertFalse(shows("新买的裙子好看吗？"));
	}

	@Test
	public void searchesUsersAndPostsButNotWithoutAKeyword() {
		openTimeline();
		click("搜索");
		waitForView(SearchView.class);
		click("用户搜索");
		waitForView(GoToSearchView.class);
		// Searching with an empty keyword still opens the result view, but only shows a prompt.
		click("搜索");
		waitForView(SearchResultView.class);
		waitFor(() -> "请输入搜索关键字".equals(toast()));
		back();
		waitForView(GoToSearchView.class);
		type(0, "莉莉");
		click("搜索");
		waitFor(() -> shows("喜欢看电影"));
		assertTrue(shows("用户搜索结果"));
		click("莉莉");
		waitForView(UserOperationView.class);
		assertTrue(shows("莉莉|朝阳区|女|关注|@她|"));
		back();
		// Three backs leave the profile, the result list and the search form, returning to the
		// search menu.
		back();
		back();
		waitForView(SearchView.class);
		click("微博搜索");
		waitForView(GoToSearchView.class);
		type(0, "周末促销");
		click("搜索");
		// A post search for 周末促销 finds both tagged posts and leaves out the others.
		waitFor(() -> shows("本周末全场满300减100") && shows("会员购票八折"));
		assertTrue(shows("微博搜索结果"));
		assertFalse(shows("新买的裙子好看吗？"));
	}

	private void openTimeline() {
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("微博");
		waitForView(BindUserFirstPageView.class);
		waitFor(() -> shows("推荐给 @小美"));
	}

	/** Taps the avatar on the timeline row of the post. */
	private void avatarOf(String post) {
		// Only the first timeline row whose text holds the post is used; its first ScreenImage is
		// the avatar.
		for (BlogItem item : views(BlogItem.class))
			if (texts(item).contains(post)) {
				click(all(item, v -> v instanceof ScreenImage).get(0));
				return;
			}
		throw new AssertionError("no post " + post);
	}

	/** Taps a cell of the profile's counts grid. */
	private void cell(String label) {
		// Only the first SummaryView on the screen is searched, which is the profile's counts
		// grid.
		tap(views(SummaryView.class).get(0), label);
	}

	private void tap(View root, String text) {
		// Taps the first TextView under the root whose text equals the given text; a missing one
		// fails with an index error.
		click(all(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).get(0));
	}

	/** 莉莉 (1004) writes 小美 a direct message, through the stand-in's API. */
	private static void sendAsLili(String text) throws Exception {
		// The text is URL-encoded, so Chinese text and spaces arrive unchanged in the form body.
		callAs("AT1004lili", "direct_messages/new", "user_id=1001&text=" + URLEncoder.encode(text, "UTF-8"));
	}

	/** An action of the stand-in's API, called by the user of the access token as another client would. */
	private static void callAs(String token, String action, String form) throws Exception {
		// The action name and ".json" make up the path on the joycitizen.weibo_host host; the
		// token goes into an OAuth Authorization header.
		URL url = new URL("http://" + System.getProperty("joycitizen.weibo_host") + "/" + action + ".json");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestProperty("Authorization", "OAuth oauth_token=\"" + token + "\"");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Any answer but 200 fails the test at once, so later steps never run on a state that was
		// not set up.
		assertEquals(200, c.getResponseCode());
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 60×60 all-black RGB PNG, used as the avatar upload.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
