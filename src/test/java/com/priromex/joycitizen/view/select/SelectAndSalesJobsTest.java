package com.priromex.joycitizen.view.select;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.SelectMain;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.view.login.PortalLoginView;
import com.priromex.joycitizen.view.salescampaign.SalesCampaignBrandList;
import com.priromex.joycitizen.view.salescampaign.SalesCampaignFloorList;
import com.priromex.joycitizen.view.salescampaign.SalesGoodsDetailsView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import weibo.WeiboStub;

/** Help me choose (帮我挑, SelectMain) and promotions (促销). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectAndSalesJobsTest extends AppTestBase {

	@Test
	public void looksListWithSupportRatesAndPages() {
		startApp();
		click("帮我挑");
		// Each row reads as title, user name, description and support rate.
		waitFor(() -> shows("这件风衣怎么样？|小悦|米色长款，适合通勤吗|80%"));
		assertTrue(shows("红色还是黑色？|莉莉|纠结这双鞋的颜色|"));
		// At least one 96-pixel placeholder must have loaded.
		waitFor(() -> !shown(96).isEmpty());
		click("获取更多消息");
		waitFor(() -> shows("帮我挑副眼镜|莉莉|圆框还是方框|50%"));
		click("刷新");
		waitFor(() -> shows("这件风衣怎么样？"));
	}

	@Test
	public void selectMainStartsOnTheLooksAndMoreComesBackHome() {
		start(SelectMain.class);
		waitFor(() -> shows("这件风衣怎么样？"));
		click("更多");
		waitForView(SelectMoreView.class);
		click("关于..");
		assertTrue(toast().startsWith("更多内容请登录我们的官方网站"));
		back();
		waitFor(() -> shows("这件风衣怎么样？"));
	}

	@Test
	public void lookDetailsShowPictureCommentsRotateAndLatestTab() {
		startApp();
		click("帮我挑");
		click("这件风衣怎么样？");
		waitFor(() -> shows("这件风衣怎么样？|80%|小悦|米色长款，适合通勤吗|刷新评论|汤姆|颜色再亮一点更好"));
		assertTrue(shows("莉莉|这件很衬你"));
		waitFor(() -> shown(96).size() == 3); // the big picture and two avatars
		List<Bitmap> loaded = shown(96);
		click("旋转图像");
		List<Bitmap> turned = shown(96);
		// Removing the bitmaps loaded before leaves only those the rotation made, so exactly one
		// picture changed.
		turned.removeAll(loaded);
		assertEquals(1, turned.size());
		click("旋转图像");
		// A second rotation gives back the list loaded before.
		assertEquals(loaded, shown(96));
		click("最新的外观");
		waitForView(SelectHomeView.class);
	}

	@Test
	public void voteAfterLoggingInChangesTheRate() {
		startApp();
		click("帮我挑");
		click("红色还是黑色？");
		waitFor(() -> shows("62%"));
		// As a guest the vote leads to logIn, which in this class first checks the login screen
		// and its toast.
		click("投票");
		click("我喜欢");
		logIn("demo@example.com", "123456");
		waitForView(SelectDetailsView.class);
		click("投票");
		tapFor("我喜欢", "投票成功！");
		click("投票");
		tapFor("我讨厌", "投票成功！");
		back();
		waitForView(SelectHomeView.class);
		click("刷新");
		waitFor(() -> shows("红色还是黑色？|莉莉|纠结这双鞋的颜色|60%"));
	}

	@Test
	public void uploadedLookHeadsTheListUnderTheUploadersName() throws Exception {
		startAppLoggedIn("demo@example.com", "123456", "1");
		click("帮我挑");
		click("上传看");
		waitForView(SelectUploadView.class);
		File png = File.createTempFile("pic", ".png");
		// A 200×100 PNG, so shown(200) can tell it from the 96-pixel placeholders.
		write(png, 200, 100);
		IntentForResult pick = choose("用户相册");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Answers the picker the way a gallery would, with the file's Uri as the result data.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor(() -> !shown(200).isEmpty());
		type(0, "配这条围巾吗");
		type(1, "绿色针织");
		tapFor("上传", "上传成功！");
		click("最新的外观");
		waitFor(() -> shows("刷新|配这条围巾吗|小悦|绿色针织|0%"));
		click("配这条围巾吗");
		waitFor(() -> !shown(200).isEmpty());
	}

	@Test
	public void uploadChecksPhotoAndTitleAndTakesACameraShot() throws Exception {
		// Mounted external storage and a provider under MediaStore.AUTHORITY are set up before the
		// app starts, for the camera choice.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		startAppLoggedIn("tom@example.com", "abc123", "3");
		start(SelectMain.class);
		click("上传看");
		// Nothing has been chosen yet, so the upload fails.
		tapFor("上传", "上传失败！");
		IntentForResult shot = choose("拍照");
		// The test writes the camera's picture itself into the file the app named in EXTRA_OUTPUT.
		write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 90);
		// a camera that answers with an Intent without extras
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> !shown(120).isEmpty());
		tapFor("上传", "上传失败！");
		back();
		waitForView(SelectHomeView.class);
	}

	@Test
	public void commentOnALookIsAWeiboPost() {
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("帮我挑");
		click("这个包值得买吗");
		click("评论");
		waitForView(SendBlogView.class);
		// The comment editor opens prefilled with the look's title, and that text is what gets
		// posted.
		assertEquals("这个包值得买吗", views(EditText.class).get(0).getText().toString());
		click("发送");
		waitFor(() -> "发送成功".equals(toast()));
		assertEquals("这个包值得买吗", WeiboStub.posts(1001).get(0).text);
	}

	@Test
	public void promotionsByBrandOnSiteAndByFloor() {
		startApp();
		click("促销");
		waitFor(() -> shows("刷新|午后咖啡|拿铁|"));
		assertTrue(shows("名品腕表|经典机械表|结束时间："));
		waitFor(() -> !shown(96).isEmpty());
		click("更多");
		waitFor(() -> shows("刷新|蜀香川菜|水煮鱼|"));
		click("现场促销");
		waitFor(() -> shows("刷新|悦美甲|法式美甲"));
		click("更多");
		waitFor(() -> shows("刷新|悦影城|2D电影票|"));
		// past the last page nothing comes, and 刷新 reloads the page shown
		tapFor("更多", "获取促销数据失败");
		ListView shown = views(ListView.class).get(0);
		click("刷新");
		// A reload builds a new ListView, which is how this wait tells the new list from the old
		// one.
		waitFor(() -> views(ListView.class).get(0) != shown && shows("刷新|悦影城|2D电影票|"));
		click("楼层");
		waitFor(() -> shows("刷新|1F 国际名品|经典机械表|"));
		// Opening a floor lists only that floor's goods.
		click("1F 国际名品");
		waitForView(SalesCampaignFloorList.class);
		waitFor(() -> shows("1F|刷新|经典机械表|结束时间："));
		assertTrue(shows("石英表") && !shows("法式美甲"));
	}

	@Test
	public void listRefreshRowAnswersARealTap() {
		startApp();
		click("促销");
		waitFor(() -> shows("刷新|午后咖啡"));
		ListView list = views(ListView.class).get(0);
		// The first child of the list is the 刷新 row.
		View refresh = list.getChildAt(0);
		assertEquals("刷新", ((TextView) refresh).getText());
		long t = SystemClock.uptimeMillis();
		// x is the middle of the row; y adds the row's top, so the point is in the list's
		// coordinates.
		float x = refresh.getWidth() / 2f, y = refresh.getTop() + refresh.getHeight() / 2f;
		// Down and up at the same point 50 ms apart make a raw tap, which the list's own item
		// handling has to answer.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> views(ListView.class).get(0) != list && shows("午后咖啡"));
	}

	@Test
	public void searchFindsGoodsByNameOrShopAndStartsAtPageOne() {
		startApp();
		click("促销");
		click("搜索");
		type(0, "表");
		click("搜索");
		waitFor(() -> shows("刷新|经典机械表|结束时间：") && shows("石英表"));
		tapFor("更多", "获取促销数据失败");
		// A new search starts again from page one, even after the failed 更多.
		type(0, "午后咖啡");
		click("搜索");
		waitFor(() -> shows("刷新|拿铁|"));
	}

	@Test
	public void itemDetailsShowEventShopAndCommentsAndCommentIsAWeiboPost() {
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("促销");
		click("经典机械表");
		waitForView(SalesGoodsDetailsView.class);
		assertTrue(shows("腕表季末特惠|开始时间：") && shows("活动名称：腕表季末特惠|经典款机械表限时特惠。"));
		click("商家介绍");
		assertTrue(shows("商家名称：名品腕表"));
		click("商品评论");
		waitFor(() -> shows("刷新|汤姆|款式多吗？") && shows("莉莉|折扣力度很大"));
		click("评论");
		waitForView(SendBlogView.class);
		click("发送");
		waitFor(() -> "发送成功".equals(toast()));
		assertEquals("经典机械表", WeiboStub.posts(1001).get(0).text);
	}

	@Test
	public void saveAfterLoggingInListAndRemoveSavedItems() {
		startApp();
		click("促销");
		click("跑步鞋");
		click("收藏");
		logIn("lily@example.com", "654321");
		waitForView(SalesGoodsDetailsView.class);
		tapFor("收藏", "收藏成功！");
		tapFor("收藏", "收藏失败！");
		back();
		click("四件套");
		tapFor("收藏", "收藏成功！");
		back();
		click("收藏");
		waitFor(() -> shows("刷新|四件套|结束时间：") && shows("跑步鞋"));
		click("跑步鞋");
		tapFor("取消收藏", "取消收藏成功！");
		// Switching to 品牌 and back reloads the saved list, now without 跑步鞋.
		click("品牌");
		click("收藏");
		waitFor(() -> shows("四件套") && !shows("跑步鞋"));
	}

	@Test
	public void brandHeaderOpensThatBrandsGoods() {
		startApp();
		click("促销");
		click("潮男衣橱");
		waitForView(SalesCampaignBrandList.class);
		waitFor(() -> shows("刷新|休闲衬衫|") && shows("修身西裤|"));
		assertFalse(shows("拿铁"));
		back();
		waitFor(() -> shows("午后咖啡"));
	}

	protected void logIn(String email, String password) {
		// Every login in this class starts from a guest action, so it first checks the login
		// screen and its prompt, then logs in as the base class does.
		waitForView(PortalLoginView.class);
		assertEquals("请登录后再继续操作", toast());
		super.logIn(email, password);
	}

	/** Taps the text and waits for a new toast saying what is expected. */
	private void tapFor(String text, String expected) {
		// Counting toasts before the tap stops an earlier toast with the same text from ending the
		// wait.
		int n = ShadowToast.shownToastCount();
		click(text);
		waitFor(() -> ShadowToast.shownToastCount() > n && expected.equals(toast()));
	}

	/** The pictures of that width on screen. */
	private List<Bitmap> shown(int width) {
		List<Bitmap> out = new ArrayList<>();
		// Only ImageViews holding a BitmapDrawable count; other drawables are skipped.
		for (ImageView v : views(ImageView.class))
			if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width)
				out.add(((BitmapDrawable) v.getDrawable()).getBitmap());
		return out;
	}

	private IntentForResult choose(String item) {
		// The first clickable ImageView on the screen opens the picture source menu.
		click(all(current(), v -> v instanceof ImageView && v.hasOnClickListeners()).get(0));
		click(item);
		// This is the intent the chosen menu item started for a result, or null if it started
		// none.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static void write(File f, int w, int h) throws Exception {
		// A solid green ARGB bitmap, compressed to PNG; PNG is lossless, so the quality 100 has no
		// effect.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
