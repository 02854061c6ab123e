package com.priromex.joycitizen.view.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.arch.ProgressView;
import com.priromex.joycitizen.common.widget.PropertyImageView;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.view.login.BindSinaView;
import com.priromex.joycitizen.view.login.PortalLoginView;

import java.util.Arrays;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The check-in jobs: check in, sync to Weibo, floor shops and the SMS request, badges. */
public class CheckInJobsTest extends AppTestBase {

	/** Gives the device this last known position, for every provider (the app asks for the best one). */
	private void at(double lat, double lng) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The provider name given here only labels the Location; the loop below stores this same
		// object under every provider the shadowed manager lists.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		for (String p : lm.getAllProviders())
			shadowOf(lm).setLastKnownLocation(p, l);
	}

	/** Opens 签到 from the portal and fills the form: stars, card, comment (null = leave empty). */
	private void form(int stars, String card, String text, boolean sync) {
		click("签到");
		waitForView(CheckInView.class);
		// Stars count from 1, so 3 taps the third PropertyImageView. A count of 0 taps none, which
		// is how formChecksAndThePrerequisitesOfTheSync reaches 请选择星级.
		if (stars > 0)
			click(views(PropertyImageView.class).get(stars - 1));
		// Index 0 takes the card number and index 1 the comment.
		if (card != null)
			type(0, card);
		if (text != null)
			type(1, text);
		// Tapping the first RadioButton turns the Weibo sync off; with sync true the form keeps
		// the choice it opens with.
		if (!sync)
			click(views(RadioButton.class).get(0));
	}


	/**
	 * Both conditions must hold at once, so a matching toast shown over the wrong screen does not
	 * end the wait.
	 */
	private void expect(String toast, Class<? extends View> view) {
		waitFor(() -> toast.equals(toast()) && view.isInstance(current()));
	}

	/**
	 * Takes the first FloorInfoItemView whose texts contain the shop name and taps the first
	 * PropertyTextButton inside it; get(0) throws when the shop is not on the floor shown.
	 */
	private void tick(String shop) {
		View row = all(current(), v -> v instanceof FloorInfoItemView && texts(v).contains(shop)).get(0);
		click(all(row, v -> v instanceof PropertyTextButton).get(0));
	}

	@Test
	public void checkInWithStarsCardAndCommentNearTheMallOnly() {
		startApp();
		// With no user yet, 签 到 leads to the login. Afterwards the view comes back holding the
		// filled form, which the later taps reuse without refilling it.
		form(3, "88880001", "环境不错", false);
		click("签 到");
		logIn("demo@example.com", "123456");
		expect("登录成功，请继续操作", CheckInView.class);
		// These coordinates lie outside the 1000 m limit named in the toast; the next ones are
		// next to the mall.
		at(39.9, 116.4);
		click("签 到");
		expect("您到此商户的距离超过1000米了，不能签到哦！", CheckInView.class);
		at(31.2446, 121.4672);
		click("签 到");
		expect("签到成功，请选择您喜欢的品牌，获取促销及活动短信。", CheckInStoresView.class);

		// the next start the same day: answered 已签到, and the card typed is kept for the SMS
		restartApp();
		form(3, "88880001", "再来", false);
		click("签 到");
		expect("当天已经签到，请选择您喜欢的品牌，获取促销及活动短信。", CheckInStoresView.class);
		// The shops must be loaded before tick, which fails on a missing row.
		waitFor(() -> shows("名品腕表"));
		tick("名品腕表");
		click("确定");
		expect("短信发送成功", CheckInStoresView.class);
	}

	@Test
	public void checkInIsPostedToWeiboAfterTheLogin() {
		startApp();
		// sync true leaves the Weibo sync on, so the check-in is also posted.
		form(5, "88880002", "周末来逛", true);
		click("签 到");
		logIn("weibo@example.com", "123456");
		waitForView(CheckInView.class);
		click("签 到");
		expect("同步微博状态成功", CheckInStoresView.class);
		// The expected post joins a fixed phrase, the 5 stars and the comment 周末来逛.
		assertEquals("我在示例商城签到啦！我给示例商城评5星周末来逛", weibo.WeiboStub.posts(1001).get(0).text);
	}

	@Test
	public void floorShopsAndTheirPromotionSms() {
		startAppLoggedIn("lily@example.com", "654321", "2");
		form(4, "88880002", "好逛", false);
		click("签 到");
		waitForView(CheckInStoresView.class);
		// The list opens on the floor holding 名品腕表 under 1F国际名品.
		waitFor(() -> shows("名品腕表") && shows("1F国际名品"));
		// 下一层 goes up to 第二层; two taps on 上一层 then reach 地下一层, and 下一层 returns to the starting
		// floor.
		click("下一层");
		waitFor(() -> shows("第二层") && shows("悦美甲") && !shows("名品腕表"));
		click("上一层");
		waitFor(() -> shows("名品腕表"));
		click("上一层");
		waitFor(() -> shows("地下一层") && shows("城中超市"));
		click("下一层");
		waitFor(() -> shows("名品腕表"));
		click("刷新");
		// Waiting until no ProgressView is left means the reload has finished before the next tap.
		waitFor(() -> views(ProgressView.class).isEmpty());
		// past the last page: the shops stay, and so do their ticks
		click("更多");
		waitFor(() -> views(ProgressView.class).isEmpty());
		tick("名品腕表");
		click("确定");
		expect("短信发送成功", CheckInStoresView.class);
		// SMS gathers entries from every server in this JVM, so the last entry is this request.
		// Only card, phone, shop id and text are compared, because the fifth field is the send
		// time.
		String[] sms = MallServer.SMS.get(MallServer.SMS.size() - 1);
		assertEquals(Arrays.asList("88880002", "13800000002", "1", "腕表全场九折，会员再享积分翻倍。"),
				Arrays.asList(sms).subList(0, 4));
	}

	@Test
	public void badgesEarnedByTheStoredCheckIns() {
		startAppLoggedIn("lily@example.com", "654321", "2");
		form(5, "88880002", "常来", false);
		click("签 到");
		waitForView(CheckInStoresView.class);
		click("我的徽章");
		waitFor(() -> shows("蜀香川菜的徽章：初来乍到") && shows("午后咖啡的徽章：常来常往"));
		assertTrue(!shows("商场达人"));
		click("刷新");
		click("蜀香川菜的徽章：初来乍到");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains("初来乍到"));
		ImageView badge = (ImageView) all(d.getWindow().getDecorView(), v -> v instanceof ImageView).get(0);
		// The dialog's picture must be a loaded one, not the default_image resource.
		assertNotEquals(R.drawable.default_image, shadowOf(badge.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void formChecksAndThePrerequisitesOfTheSync() {
		startAppLoggedIn("lily@example.com", "654321", "2");
		// Nothing is filled and sync is on. The checks then fail one by one, in this order: stars,
		// card, comment and finally the Weibo binding.
		form(0, null, null, true);
		click("签 到");
		expect("请选择星级", CheckInView.class);
		click(views(PropertyImageView.class).get(1));
		click("签 到");
		expect("请填写会员卡号", CheckInView.class);
		type(0, "88880002");
		click("签 到");
		expect("请填写评论内容", CheckInView.class);
		type(1, "同步");
		click("签 到");
		// With every field filled and sync on, a user with no Weibo binding is sent to
		// BindSinaView.
		expect("请绑定新浪微博", BindSinaView.class);
	}

	@Test
	public void refusalsOfTheServer() {
		// a user whose card is not linked to a phone
		startAppLoggedIn("tom@example.com", "abc123", "3");
		form(2, "88880003", "一般", false);
		click("签 到");
		expect("您的会员卡尚未和手机号绑定，请到会员中心办理", CheckInView.class);

		// the SMS request: nothing ticked, a shop with no promotion, a card not in the member table
		GlobalData.joycardno = "88880003";
		((FrameContainer) activity).getMainFrame().showViewFromUI(new CheckInStoresView(activity));
		waitFor(() -> shows("名品腕表"));
		click("确定");
		// Confirming with no shop ticked is refused.
		expect("请选择店铺", CheckInStoresView.class);
		click("下一层");
		waitFor(() -> shows("悦美甲"));
		tick("悦美甲");
		click("确定");
		expect("商家无促销短信", CheckInStoresView.class);
		GlobalData.joycardno = "99999999";
		click("确定");
		expect("卡号未绑定", CheckInStoresView.class);
	}
}
