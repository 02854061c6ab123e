/*
 * Drives the account screens under Robolectric against MallServer: register and log in from the
 * setting screen and from LoginActivity, auto-login from the stored userbind.info, deleting it,
 * editing the profile, changing the password, and picking, taking and uploading a head photo.
 * Tests act by tapping labelled views and filling labelled fields, then check toasts, GlobalData,
 * the stored file and the user record MallServer keeps. startAsNewUser registers a fresh account
 * over SOAP and keeps its id in userId, which the later record checks use.
 */
package com.priromex.joycitizen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.LoginActivity;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.ProgressView;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.view.login.BindSinaView;
import com.priromex.joycitizen.view.login.PortalLoginView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register, log in, auto-login, the stored account, profile, password, head photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestBase {

	/**
	 * Set only by startAsNewUser; tests that start otherwise must not read it.
	 */
	private String userId;

	@Test
	public void registerFromSettingStoresAndLogsInTheNewAccount() throws Exception {
		startApp();
		click("设置");
		click("绑定");
		waitForView(PortalLoginView.class);
		click("注册");
		// nanoTime makes the address unique, so registration never meets the already-registered
		// refusal.
		String mail = "new" + System.nanoTime() + "@example.com";
		fill("Email:", mail, "昵称:", "新会员", "密码:", "pw1", "确认密码:", "pw1");
		click("注  册");
		waitFor(() -> "注册成功".equals(toast()));
		assertTrue(GlobalData.getInstance().hasLogedin());
		// The stored file holds key=value text; the new email must be in it.
		assertTrue(stored().contains("joycitizenEmail=" + mail));
		Map<String, String> u = MallServer.storedUser(GlobalData.getInstance().getJoycitizenUserId());
		assertEquals(mail, u.get("Email"));
		assertEquals("新会员", u.get("DisplayName"));
	}

	@Test
	public void logInFromSettingThenAsksToBindWeibo() throws Exception {
		startApp();
		click("设置");
		click("绑定");
		waitForView(PortalLoginView.class);
		fill("Email:", "tom@example.com", "密码:", "abc123");
		click("登  录");
		waitForView(BindSinaView.class);
		assertTrue(ShadowToast.showedToast("请绑定新浪微博"));
		assertTrue(GlobalData.getInstance().hasLogedin());
		assertTrue(stored().contains("joycitizenUserId=3"));
	}

	@Test
	public void storedAccountLogsInAtStartAndShowsInAccountView() {
		startAppLoggedIn("demo@example.com", "123456", "1");
		assertNotNull(GlobalData.getInstance().getJoycitizenHeadImage());
		openAccountView();
		assertTrue(visible("小悦") && visible("demo@example.com"));
	}

	@Test
	public void loginActivityLogsInAndTheAppStartsLoggedIn() {
		start(LoginActivity.class);
		waitForView(PortalLoginView.class);
		fill("Email:", "lily@example.com", "密码:", "654321");
		click("登  录");
		waitFor(() -> GlobalData.getInstance().hasLogedin());
		// After the reset, the only way startApp can log in is from what LoginActivity stored.
		resetProcessState();
		startApp();
		assertTrue(GlobalData.getInstance().hasLogedin());
		assertEquals("莉莉", GlobalData.getInstance().getJoycitizenNickname());
	}

	@Test
	public void deleteForgetsTheStoredAccount() {
		startAppLoggedIn("lily@example.com", "654321", "2");
		openAccountView();
		click("删除");
		assertEquals("删除成功", toast());
		assertFalse(visible("lily@example.com"));
		// Deleting removes the file itself, so the restart below finds nothing to log in with.
		assertFalse(new File(Util.getAppStoreDir() + "userbind.info").exists());
		back();
		click("绑定");
		waitForView(PortalLoginView.class);
		restartApp();
		assertFalse(GlobalData.getInstance().hasLogedin());
	}

	@Test
	public void editProfileSendsBasicAndDetailedInformation() {
		startAsNewUser("pw1");
		openAccountSetting();
		fill("会员昵称:", "阿新", "出生日期:", "1995-01-02", "详细地址:", "上海市", "真实姓名:", "张新", "电话:", "13900000009",
				"身份证号:", "110101199501020011", "答案:", "张新", "个性签名:", "爱逛街");
		// The second radio button is the choice later read back as 女 in Sex.
		views(RadioButton.class).get(1).performClick();
		// the mall server can't be reached: nothing is kept, no success is shown
		String urlBase = System.getProperty("joycitizen.url_base");
		// Port 1 on localhost refuses connections, so the first 完成 fails. The finally restores the
		// real base so the second 完成 reaches MallServer.
		System.setProperty("joycitizen.url_base", "http://localhost:1/");
		try {
			click("完成");
			waitFor(() -> views(ProgressView.class).isEmpty());
		} finally {
			System.setProperty("joycitizen.url_base", urlBase);
		}
		assertFalse(ShadowToast.showedToast("基本信息修改成功"));
		// The nickname keeps the registered 新人, because the failed save changed nothing.
		assertEquals("新人", GlobalData.getInstance().getJoycitizenNickname());
		click("完成");
		waitFor(() -> ShadowToast.showedToast("基本信息修改成功") && ShadowToast.showedToast("详细信息修改成功！"));
		Map<String, String> u = MallServer.storedUser(userId);
		// Joining with | lets one assertion compare all basic fields and show every mismatch at
		// once.
		assertEquals("阿新|女|1995-01-02|上海市", u.get("DisplayName") + "|" + u.get("Sex") + "|" + u.get("Birthday") + "|" + u.get("Address"));
		// No question is chosen in the form, so the stored question is the one the form sends by
		// default.
		assertEquals("张新|13900000009|110101199501020011|你的姓名是什么？|张新|爱逛街", u.get("RealName") + "|" + u.get("Tel") + "|"
				+ u.get("IdNo") + "|" + u.get("Question") + "|" + u.get("Answer") + "|" + u.get("Sign"));
		assertEquals("阿新", GlobalData.getInstance().getJoycitizenNickname());
	}

	@Test
	public void changedPasswordIsUsedAtTheNextStart() {
		startAsNewUser("pw1");
		openAccountSetting();
		fill("密码:", "pw1", "新密码:", "pw2", "密码确认:", "pw2");
		click("设置密码");
		waitFor(() -> "密码修改成功".equals(toast()));
		assertEquals("pw2", MallServer.storedUser(userId).get("Password"));
		restartApp();
		assertTrue(GlobalData.getInstance().hasLogedin());
	}

	@Test
	public void pickOrTakeAHeadPhotoAndUploadIt() throws Exception {
		// Head-photo handling needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startAsNewUser("pw1");
		openAccountSetting();
		// 用户相册: the gallery hands back a content stream
		Uri uri = Uri.parse("content://media/external/images/1");
		// The resolver answers this uri with a red JPEG 700 px wide.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(Color.RED, 700)));
		IntentForResult pick = choose("用户相册");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		answer(pick, new Intent().setData(uri));
		// Pixel (35, 45) lies inside the shown photo. A red channel over 200 shows that the
		// gallery picture is displayed and not the default image.
		assertTrue(Color.red(shownPhoto().getPixel(35, 45)) > 200);
		assertTrue(field("修改").getText().toString().endsWith("article_comment_photo.png"));
		// 拍照: the camera writes the file it was given
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		IntentForResult take = choose("拍照");
		// The camera request names its output file through EXTRA_OUTPUT, and a blue JPEG is
		// written there as a camera would.
		File out = new File(((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(out.toPath(), jpeg(Color.BLUE, 800));
		answer(take, new Intent()); // given EXTRA_OUTPUT, the camera answers without extras
		assertTrue(Color.blue(shownPhoto().getPixel(35, 45)) > 200);
		click("上传");
		waitFor(() -> "上传成功！".equals(toast()));
		assertNotNull(MallServer.storedUser(userId).get("GravatraImage"));
		restartApp();
		Bitmap head = ((BitmapDrawable) GlobalData.getInstance().getJoycitizenHeadImage()).getBitmap();
		// After the restart the head image is 70 px wide whatever the source size. The 800×1028
		// JPEG scales to 70×90, so (35, 45) is its centre.
		assertEquals(70, head.getWidth());
		assertTrue(Color.blue(head.getPixel(35, 45)) > 200);
	}

	@Test
	public void loginAndRegistrationRefuseBadInput() {
		start(LoginActivity.class);
		waitForView(PortalLoginView.class);
		fill("Email:", "tom@example.com", "密码:", "wrong");
		click("登  录");
		// toast() is null until the server's answer is shown.
		waitFor(() -> toast() != null && "登录失败邮箱或密码错误".equals(toast()));
		assertFalse(GlobalData.getInstance().hasLogedin());
		click("注册");
		click("注  册");
		// With an empty form, the email check is the first to fail.
		assertEquals("请填写Email", toast());
		fill("Email:", "demo@example.com", "昵称:", "又一个", "密码:", "x1", "确认密码:", "x2");
		click("注  册");
		assertEquals("两次输入密码不同", toast());
		fill("确认密码:", "x1");
		click("注  册");
		waitFor(() -> "注册失败  该邮箱已被注册".equals(toast()));
		assertFalse(GlobalData.getInstance().hasLogedin());
	}

	@Test
	public void accountSettingRefusesBadPasswordsAndTooLargePictures() {
		startAsNewUser("pw1");
		openAccountSetting();
		fill("密码:", "pw1", "新密码:", "pw2", "密码确认:", "pw3");
		click("设置密码");
		assertEquals("两次密码输入不一致！", toast());
		fill("密码:", "bad", "密码确认:", "pw2");
		click("设置密码");
		waitFor(() -> "原密码不正确".equals(toast()));
		assertEquals("pw1", MallServer.storedUser(userId).get("Password"));
		Uri uri = Uri.parse("content://media/external/images/2");
		// 3 × 1024 × 1024 + 1 bytes, one over the limit.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[3 * 1024 * 1024 + 1]));
		answer(choose("用户相册"), new Intent().setData(uri));
		assertEquals("图片太大，请选择不大于3M的图片", toast());
	}

	/** A new account on the stand-in, stored as a login leaves it, then the app's start. */
	private void startAsNewUser(String pwd) {
		String email = "acct" + System.nanoTime() + "@example.com";
		Command c = new Command();
		c.setCommandUrl(Util.getUrlBase() + "JoyUser.asmx");
		c.setAction("RegUser");
		c.addParameter("displayName", "新人");
		c.addParameter("email", email);
		c.addParameter("password", pwd);
		// RegUserResult holds the id after a colon. Without a colon, indexOf gives −1 and the
		// whole string is taken.
		String r = new SoapRequest().sendCommand(c).getDomHelper().getSimpleValue("RegUserResult")[0];
		userId = r.substring(r.indexOf(':') + 1);
		startAppLoggedIn(email, pwd, userId);
	}

	private void openAccountView() {
		click("设置");
		click("帐号管理");
		waitForView(AccountView.class);
	}

	private void openAccountSetting() {
		openAccountView();
		click("编辑");
		waitForView(AcountSetting.class);
	}

	/** Taps 浏览 and the dialog's item; returns what the app asked the device for. */
	private IntentForResult choose(String item) {
		click("浏览");
		click(item);
		// The intent the app started for a result after the menu item was tapped.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The device's answer to that request. */
	private void answer(IntentForResult request, Intent result) {
		((AppInstance) activity).onActivityResult(request.requestCode, Activity.RESULT_OK, result);
		// Lets the main looper run the app's handling of the result before any assertion.
		idle();
	}

	private Bitmap shownPhoto() {
		// First ImageView holding a BitmapDrawable; get() throws if there is none.
		return ((BitmapDrawable) views(ImageView.class).stream().filter(v -> v.getDrawable() instanceof BitmapDrawable)
				.findFirst().get().getDrawable()).getBitmap();
	}

	private static byte[] jpeg(int color, int width) {
		// Height is width × 9 / 7: 700 gives 900 and 800 gives 1028.
		Bitmap bm = Bitmap.createBitmap(width, width * 9 / 7, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private boolean visible(String text) {
		// Needs the exact text, and isShown needs the view and every ancestor to be visible.
		return !all(current(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()).isEmpty();
	}

	private static String stored() throws Exception {
		return new String(Files.readAllBytes(new File(Util.getAppStoreDir() + "userbind.info").toPath()), "UTF-8");
	}
}
