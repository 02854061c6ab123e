/*
 * Drives four areas under Robolectric: the guide, which collects day, time, place, activity,
 * companion and condition and then lists matching shops; films in a CoverFlow with details and
 * comments; find-my-car voice and text notes; and idea-share lists with comments and a Weibo
 * repost. Views are found by text, by the drawable resource an ImageView was built from, or by
 * position. Pictures that did not come from app resources are counted as images loaded from the
 * server. Reflection reads private recorder and player fields, and resets the text-note singleton
 * to act like a new process.
 */
package com.priromex.joycitizen.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.view.blog.BlogDetailView;
import com.priromex.joycitizen.view.blog.SendBlogView;
import com.priromex.joycitizen.view.film.CoverFlow;
import com.priromex.joycitizen.view.film.FilmDetailsView;
import com.priromex.joycitizen.view.findcar.JoycityFindCar;
import com.priromex.joycitizen.view.findcar.TextData;
import com.priromex.joycitizen.view.findcar.TextEditerView;
import com.priromex.joycitizen.view.findcar.VoiceKeepView;
import com.priromex.joycitizen.view.groupbuy.GroupBuyTodayView;
import com.priromex.joycitizen.view.joyidea.*;
import com.priromex.joycitizen.view.login.PortalLoginView;
import com.priromex.joycitizen.view.navigation.*;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The guide (懒人指南), films (影讯), find my car (找车) and idea share (悦分享). */
public class GuideFilmCarIdeaJobsTest extends AppTestBase {

	/**
	 * Index 0 is Sunday, the day Calendar numbers 1.
	 */
	private static final String[] DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	@Test
	public void guideTakesDayTimePlaceEventCompanionAndCondition() {
		startApp();
		click("懒人指南");
		NavigationMain nav = waitForView(NavigationMain.class);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Used as an index it lands one day
		// ahead, and % 7 wraps Saturday's 7 to 0. For example, Wednesday is 4, which gives
		// DAYS[4], 星期四.
		String day = DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7]; // tomorrow
		click("今天是");
		waitForView(ConstList.class);
		click(day);
		click("现在是");
		waitForView(ConstList.class);
		click("晚上");
		// The first tap on 上海大悦城 opens the place list; the second picks the entry in it.
		click("上海大悦城");
		waitForView(ConstList.class);
		click("上海大悦城");
		assertSame(nav, current());
		assertTrue(shows(day) && shows("晚上"));
		// The companion row stays hidden until an activity is chosen.
		assertEquals(View.GONE, row("和谁一起").getVisibility());
		click("您想做什么");
		waitForView(EventList.class);
		click("逛街购物");
		assertSame(nav, current());
		click("和谁一起");
		waitForView(ConditionList.class);
		waitFor(() -> shows("独自"));
		// At this step the list offers companions, not conditions.
		assertFalse(shows("打折"));
		click("闺蜜");
		assertEquals(View.VISIBLE, row("并且...").getVisibility());
		click("并且...");
		waitForView(ConditionList.class);
		click("打折");
		assertSame(nav, current());
		assertTrue(shows("逛街购物") && shows("闺蜜") && shows("打折"));
		// 我猜: the shops that suit shopping with a friend and on sale
		click(image(R.drawable.nav_iguess));
		waitForView(ShopList.class);
		waitFor(() -> shows("悦美甲"));
		// Only shops that fit both the companion and the condition are listed.
		assertTrue(shows("极速运动") && !shows("名品腕表") && !shows("午后咖啡") && !shows("潮男衣橱") && !shows("蜀香川菜"));
		// another activity clears the companion chosen for the last one and hides its condition
		back();
		click("逛街购物");
		click("亲子游玩");
		// With the companion cleared, the condition row is hidden again.
		assertEquals(View.GONE, row("打折").getVisibility());
		click(image(R.drawable.nav_iguess));
		waitFor(() -> shows("童趣玩具"));
		assertTrue(shows("欢乐童年乐园") && shows("城中超市"));
	}

	@Test
	public void guessShowsShopsTheirDetailsASurpriseAndTheDeals() {
		startApp();
		click("懒人指南");
		waitForView(NavigationMain.class);
		click(image(R.drawable.nav_iguess));
		waitForView(ShopList.class);
		click("蜀香川菜");
		waitForView(ShopDetails.class);
		assertTrue(shows("美食广场"));
		waitFor(() -> pictures() == 1);
		click(image(R.drawable.nav_back));
		waitForView(ShopList.class);
		// a shop opened again shows the picture it already has
		click("蜀香川菜");
		waitForView(ShopDetails.class);
		// No waiting: the picture must already be on screen.
		assertEquals(1, pictures());
		click(image(R.drawable.nav_back));
		waitForView(ShopList.class);
		click(image(R.drawable.nav_surprise));
		waitForView(ShopDetails.class);
		waitFor(() -> pictures() == 1);
		back();
		back();
		waitForView(NavigationMain.class);
		click(image(R.drawable.nav_groupbuy));
		waitForView(GroupBuyTodayView.class);
	}

	@Test
	public void filmsShowPostersDetailsCommentsAndACommentsWeiboPost() {
		// Account 4 is bound to Weibo, which lets a comment open its Weibo post.
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("影讯");
		waitForView(com.priromex.joycitizen.view.film.FilmMainList.class);
		CoverFlow flow = views(CoverFlow.class).get(0);
		waitFor(() -> flow.getAdapter() != null);
		// The server has three films, and every poster must be a bitmap it served.
		assertEquals(3, flow.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertTrue(fromServer(((ImageView) flow.getAdapter().getView(i, null, flow)).getDrawable()));
		flow.performItemClick(flow.getAdapter().getView(0, null, flow), 0, 0);
		waitForView(FilmDetailsView.class);
		waitFor(() -> shows("特效太震撼了"));
		assertTrue(shows("星际旅程") && shows("导演：王导") && shows("推荐IMAX厅") && shows("莉莉"));
		assertTrue(pictures() >= 3); // the poster and both commenters' avatars
		click("特效太震撼了");
		waitForView(BlogDetailView.class);
		waitFor(() -> shows("城市广场")); // post 1's author
	}

	@Test
	public void voiceNoteRecordsPlaysAndStopsOnLeaving() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports 60 seconds, so the player has something to play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		startApp();
		click("找车");
		waitForView(JoycityFindCar.class);
		click("语音存储");
		VoiceKeepView voice = waitForView(VoiceKeepView.class);
		List<TextView> buttons = views(TextView.class);
		// Position 1 is the timer text, 2 toggles recording and 3 plays.
		TextView tip = buttons.get(1), left = buttons.get(2), right = buttons.get(3);
		click(left);
		assertEquals("开始录音", toast());
		MediaRecorder recorder = field(voice, "mMediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertTrue(shadowOf(recorder).getOutputPath().endsWith("portcaraudio_record.3gp"));
		// The timer writes elapsed time into tip once a second.
		waitFor(() -> "00 : 01".contentEquals(tip.getText()));
		// the running timer holds up no other task
		AtomicBoolean ran = new AtomicBoolean();
		// AsyncTask's default executor runs tasks one at a time. If the timer occupied it, this
		// task would never run and waitFor would fail.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				ran.set(true);
				return null;
			}
		}.execute();
		waitFor(ran::get);
		click(left);
		assertEquals("停止录音", toast());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		click(right);
		assertEquals("开始播放", toast());
		MediaPlayer player = field(voice, "mediaPlayer");
		assertTrue(player.isPlaying());
		click(left); // recording again stops the playing
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Recording again created a new recorder, and leaving the screen must release that one.
		recorder = field(voice, "mMediaRecorder");
		back();
		waitForView(JoycityFindCar.class);
		assertEquals("停止录音", toast());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void textNoteIsSavedKeptAfterARestartAndDeleted() throws Exception {
		startApp();
		click("找车");
		click("文本存储");
		waitForView(TextEditerView.class);
		assertTrue(shows("停车在："));
		type(0, "B2层 C区 18号");
		click("存储");
		assertEquals("保存成功", toast());
		// Clears the private static instance, so the next getInstance must read the saved file.
		Field f = TextData.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null); // a new process: only the file remains
		restartApp();
		click("找车");
		click("文本存储");
		waitForView(TextEditerView.class);
		assertTrue(shows("B2层 C区 18号"));
		click("删除");
		// Deleting brings back the prompt and leaves no stored text.
		assertTrue(shows("停车在：") && !shows("18号"));
		assertNull(TextData.getInstance().getText());
	}

	@Test
	public void ideasSlogansAndWorksArePaged() {
		startApp();
		click("悦分享");
		waitForView(IdeaShareView.class);
		waitFor(() -> shows("屋顶花园音乐会"));
		assertTrue(shows("发布人：莉莉") && shows("亲子阅读角") && !shows("每一天都值得欢聚"));
		click("更多");
		// The next page is empty, and the first page stays on screen.
		waitFor(() -> "暂无数据".equals(toast()));
		assertTrue(shows("屋顶花园音乐会"));
		click("标语");
		waitForView(Watchword.class);
		waitFor(() -> shows("每一天都值得欢聚"));
		assertTrue(shows("悦享生活，城中之城") && !shows("屋顶花园音乐会"));
		click("作品");
		waitForView(Productions.class);
		waitFor(() -> shows("手绘吉祥物"));
		assertTrue(shows("商场夜景摄影") && shows("发布人：小悦"));
	}

	@Test
	public void commentsOfIdeasSlogansAndWorksShowAvatarsAndOneIsReposted() {
		startAppLoggedIn("weibo@example.com", "123456", "4");
		click("悦分享");
		waitFor(() -> shows("屋顶花园音乐会"));
		click("评  论");
		waitForView(PinglunIdea.class);
		waitFor(() -> shows("这个创意不错"));
		// Both comments show an avatar.
		assertTrue(shows("支持一下") && pictures() == 2);
		back();
		click("标语");
		waitForView(Watchword.class);
		waitFor(() -> shows("每一天都值得欢聚"));
		click("评  论");
		waitForView(PinglunWatchword.class);
		waitFor(() -> shows("口号朗朗上口"));
		assertEquals(1, pictures());
		back();
		click("作品");
		waitForView(Productions.class);
		waitFor(() -> shows("商场夜景摄影"));
		click(image(R.drawable.idea_pinglunbt));
		waitForView(PinglunProductions.class);
		waitFor(() -> shows("作品很有意思"));
		assertEquals(1, pictures());
		click("发布");
		waitForView(SendBlogView.class);
		click("发送");
		waitFor(() -> "发送成功".equals(toast()));
		// Account 1001 receives the post, and its text is the comment's.
		assertEquals("作品很有意思", weibo.WeiboStub.posts(1001).get(0).text);
	}

	@Test
	public void emptyNotesMissingRecordingsNoCommentsAndNoLoginAreTold() {
		startApp();
		click("找车");
		click("文本存储");
		waitForView(TextEditerView.class);
		type(0, "");
		click("存储");
		assertEquals("请填写停车地址", toast());
		back();
		click("语音存储");
		waitForView(VoiceKeepView.class);
		// Play when nothing has been recorded.
		click(views(TextView.class).get(3));
		assertEquals("当前没有录音文件", toast());
		back();
		back();
		click("影讯");
		CoverFlow flow = views(CoverFlow.class).get(0);
		waitFor(() -> flow.getAdapter() != null);
		// The third film has no comments.
		flow.performItemClick(flow.getAdapter().getView(2, null, flow), 2, 2);
		waitForView(FilmDetailsView.class);
		waitFor(() -> "暂无评论".equals(toast()));
		back();
		back();
		click("悦分享");
		waitFor(() -> shows("屋顶花园音乐会"));
		click("评  论");
		waitFor(() -> shows("这个创意不错"));
		click("发布");
		// Posting while logged out leads to the login screen.
		waitForView(PortalLoginView.class);
		assertEquals("请登录后再继续操作", toast());
	}

	/** The guide's condition row showing the text. */
	private View row(String text) {
		// get(0) throws when no row shows that text.
		return all(current(), v -> v instanceof ConditionItem && text.equals(((ConditionItem) v).getText())).get(0);
	}

	private View image(int resId) {
		// Matches on the resource id the drawable was built from; get(0) throws if none matches.
		return all(current(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == resId).get(0);
	}

	/** Pictures on screen that came from the stand-in, not from the app's resources. */
	private int pictures() {
		return all(current(), v -> v instanceof ImageView && fromServer(((ImageView) v).getDrawable())).size();
	}

	private static boolean fromServer(Drawable d) {
		// Drawables built from resources carry a positive id, and decoded bitmaps do not.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}
}
