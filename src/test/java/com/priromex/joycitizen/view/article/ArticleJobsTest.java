/*
 * Drives the article screens under Robolectric, starting from the portal or straight in
 * ArticleMain. It covers type lists, paged article lists, hot lists, details with paged comments
 * that open Weibo posts, favourites, and a Weibo comment with a picture. Results are read from
 * visible text, loaded list pictures, the HTML given to WebViews, toasts, and the server's records
 * fetched over SOAP by soap and favourites.
 */
package com.priromex.joycitizen.view.article;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.ArticleMain;
import com.priromex.joycitizen.activity.GetPicture;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ProgressView;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.view.PortalView;
import com.priromex.joycitizen.view.blog.BlogDetailView;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.view.login.PortalLoginView;
import com.priromex.joycitizen.widget.article.ArticleHomeItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import weibo.WeiboStub;

/** Articles (portal 时尚博文 and ArticleMain) and office news (portal 官方消息), against the stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleJobsTest extends AppTestBase {

	@Test
	public void typesAndPagedArticlesWithPicturesInBothSets() {
		startApp();
		click("时尚博文");
		waitFor(() -> shows("美食天地"));
		assertTrue(shows("时尚潮流") && !shows("官方消息"));
		click("时尚潮流");
		waitFor(() -> shows("春季流行色指南"));
		// Five rows of the first page have loaded pictures.
		assertEquals(5, pictures());
		click("获取更多消息");
		waitFor(() -> shows("换季衣橱整理术"));
		// The next page replaces the list instead of adding to it.
		assertFalse(shows("春季流行色指南"));
		back();
		back();
		waitForView(PortalView.class);
		click("官方消息");
		waitFor(() -> shows("官方消息·活动预告"));
		assertFalse(shows("时尚潮流"));
		click("官方消息·活动预告");
		waitFor(() -> shows("周末亲子手工活动"));
		assertEquals(1, pictures());
	}

	@Test
	public void hotListInArticleMainAndOfficeNews() {
		start(ArticleMain.class);
		click("热榜");
		waitFor(() -> shows("周末亲子手工活动"));
		String hot = texts(current());
		// texts joins the screen's text, so a smaller index means higher in the hot list.
		assertTrue(hot.indexOf("周末亲子手工活动") < hot.indexOf("七楼新开的川菜馆"));
		// 刷新 asks for pages of 10: all nine published articles, the draft not among them
		click("刷新");
		waitFor(() -> shows("换季衣橱整理术"));
		assertFalse(shows("未发布的草稿"));
		back();
		waitForView(ArticleHomeView.class);

		startApp();
		click("官方消息");
		waitFor(() -> shows("官方消息·活动预告"));
		click("热榜");
		waitForView(com.priromex.joycitizen.view.officenews.ArticleHotView.class);
		waitFor(() -> shows("国庆假期营业时间调整"));
		// The office-news hot list opens with its own title.
		assertTrue(texts(current()).startsWith("官方消息|"));
	}

	@Test
	public void articleWithPagedCommentsThatOpenTheirWeiboPosts() {
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("时尚博文");
		click("时尚潮流");
		click("春季流行色指南");
		waitFor(() -> shows("期待夏季篇"));
		// The article body is given to a WebView as HTML.
		assertTrue(html().contains("薄荷绿、珊瑚橙"));
		// Only the first page of comments is shown at first; this older one comes with the next
		// page.
		assertFalse(shows("薄荷绿真的好看！"));
		click("获取更多消息");
		waitFor(() -> shows("薄荷绿真的好看！"));
		assertFalse(shows("期待夏季篇"));
		back();
		back();
		back();
		waitForView(PortalView.class);
		click("官方消息");
		waitFor(() -> shows("官方消息·活动预告"));
		// The first office-news home item must be opened before a title can be picked.
		click(views(ArticleHomeItem.class).get(0));
		click("国庆假期营业时间调整");
		waitFor(() -> shows("终于可以晚点逛了"));
		click("终于可以晚点逛了");
		waitForView(BlogDetailView.class);
		waitFor(() -> html().contains("刚在三楼吃了一家不错的日料"));
		back();
		waitForView(com.priromex.joycitizen.view.officenews.ArticleDetailsView.class);
	}

	@Test
	public void favouriteAfterTheLoginStepOnlyOnce() {
		start(ArticleMain.class);
		click("时尚潮流");
		click("通勤包怎么选");
		waitForView(ArticleDetailsView.class);
		click("收藏");
		// Logged out, 收藏 leads to the login step. The app then returns to the details, and the tap
		// has to be repeated.
		logIn("lily@example.com", "654321");
		waitForView(ArticleDetailsView.class);
		click("收藏");
		waitFor(() -> "收藏成功！".equals(toast()));
		// the same article again is refused
		click("收藏");
		waitFor(() -> "收藏失败！".equals(toast()));
		// User 2 is lily, and two taps stored one favourite.
		assertEquals(List.of("通勤包怎么选"), favourites("2"));
	}

	@Test
	public void favouritesListedOpenedAndDeleted() {
		// Seeds user 3's favourites over SOAP before the app starts.
		soap("AddFavorite_Article", "ArticleID", "8", "UserID", "3");
		soap("AddFavorite_Article", "ArticleID", "9", "UserID", "3");
		startAppLoggedIn("tom@example.com", "abc123", "3");
		click("官方消息");
		waitFor(() -> shows("官方消息·活动预告"));
		click("收藏");
		waitForView(com.priromex.joycitizen.view.officenews.ArticleFavoriteView.class);
		waitFor(() -> shows("周末亲子手工活动") && shows("国庆假期营业时间调整"));
		click("国庆假期营业时间调整");
		click("查看详情");
		waitFor(() -> shows("终于可以晚点逛了"));
		back();
		click("周末亲子手工活动");
		click("删除收藏");
		waitFor(() -> "删除成功！".equals(toast()));
		assertEquals(List.of("国庆假期营业时间调整"), favourites("3"));
		click("刷新");
		waitFor(() -> !shows("周末亲子手工活动"));
		// deleting the last one in 时尚博文's favourites empties that list on 刷新
		back();
		waitForView(PortalView.class);
		click("时尚博文");
		click("收藏");
		waitForView(ArticleFavoriteView.class);
		click("国庆假期营业时间调整");
		click("删除收藏");
		// No toast is shown here, so the end of the progress view marks the deletion as done.
		waitFor(() -> views(ProgressView.class).isEmpty());
		assertEquals(List.of(), favourites("3"));
		click("刷新");
		waitFor(() -> views(ProgressView.class).isEmpty());
		assertFalse(shows("国庆假期营业时间调整"));
	}

	@Test
	public void commentThroughWeiboWithAPictureFromArticleMain() {
		start(ArticleMain.class);
		click("时尚潮流");
		click("春季流行色指南");
		waitFor(() -> shows("期待夏季篇"));
		click("评论");
		logIn("weibo@example.com", "123456");
		waitForView(SendBlogView.class);
		assertTrue(shows("春季流行色指南"));
		type(0, "春季流行色指南 薄荷绿最好看");
		// The fourth property button opens the picture menu.
		click(views(PropertyTextButton.class).get(3));
		click("用户相册");
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/7");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(700)));
		((GetPicture) activity).onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
		assertFalse(shows("用户相册")); // the picture came: the menu closed
		click("发送");
		waitFor(() -> "发送成功".equals(toast()));
		waitForView(ArticleDetailsView.class);
		// The newest post of account 1001 is the one just sent.
		WeiboStub.Status post = WeiboStub.posts(1001).get(0);
		assertEquals("春季流行色指南 薄荷绿最好看", post.text);
		assertNotNull(post.pic);
	}

	@Test
	public void loggedOutFavouritesAreEmptyAndAShortPageHasNoMoreRow() {
		startApp();
		click("时尚博文");
		click("美食天地");
		waitFor(() -> shows("七楼新开的川菜馆"));
		assertFalse(shows("未发布的草稿"));
		View more = all(current(), v -> v instanceof android.widget.TextView
				&& "获取更多消息".contentEquals(((android.widget.TextView) v).getText())).get(0);
		// A page shorter than a full page hides the row holding 获取更多消息.
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
		click("收藏");
		waitForView(ArticleFavoriteView.class);
		waitFor(() -> views(ProgressView.class).isEmpty());
		// Logged out, the favourites screen shows only its own labels.
		assertEquals("时尚博文|刷新|获取更多消息|首页|热榜|收藏|", texts(current()));
	}

	/** Loaded pictures in the list rows (the stand-in's are 96 px wide). */
	private int pictures() {
		int n = 0;
		// Counts only bitmaps 96 px wide, so resource icons are not counted.
		for (ImageView v : views(ImageView.class))
			if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 96)
				n++;
		return n;
	}

	private String html() {
		StringBuilder sb = new StringBuilder();
		for (WebView v : views(WebView.class))
			if (shadowOf(v).getLastLoadDataWithBaseURL() != null)
				sb.append(shadowOf(v).getLastLoadDataWithBaseURL().data);
		return sb.toString();
	}

	private static DomHelper soap(String action, String... params) {
		Command c = new Command();
		c.setCommandUrl(Util.getUrlBase() + "JoyArticleAPI.asmx");
		c.setAction(action);
		// params come in name/value pairs, so an odd count throws on params[i + 1].
		for (int i = 0; i < params.length; i += 2)
			c.addParameter(params[i], params[i + 1]);
		return new SoapRequest().sendCommand(c).getDomHelper();
	}

	/** Titles of the user's favourites as the stand-in stores them. */
	private static List<String> favourites(String userId) {
		List<String> titles = new ArrayList<>();
		// The first result struct holds the Jc_Article rows. With no favourites the lookup gives
		// null, and the loop adds nothing.
		DomHelper[] rows = soap("GetAllArticleByUserIDandFavoriteType", "UserID", userId)
				.getStructValue("GetAllArticleByUserIDandFavoriteTypeResult")[0].getStructValue("Jc_Article");
		for (int i = 0; rows != null && i < rows.length; i++)
			titles.add(rows[i].getSimpleValue("Title")[0]);
		return titles;
	}

	private static byte[] jpeg(int width) {
		// A square green JPEG at quality 90.
		Bitmap bm = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
