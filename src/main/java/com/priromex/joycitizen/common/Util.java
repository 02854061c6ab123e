/*
 * Static helpers shared by the app. They look up settings in the bundled settings.properties,
 * where a system property can override a value, and they build storage paths from GlobalData's
 * directories. They also download, scale and JPEG-encode images with a quality taken from
 * ConfigData, and compare strings or format times. The login and Weibo-binding gates switch views
 * through the activity's MainFrame, so the Activity passed in must be a FrameContainer. The path
 * helpers return null until GlobalData's directories have been set.
 */
package com.priromex.joycitizen.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.arch.MainFrame;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.PictureTooLargeException;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.sinaapi.GetSinaUserProcessor;
import com.priromex.joycitizen.view.login.BindSinaView;
import com.priromex.joycitizen.view.login.PortalLoginView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 公用静态方法
 */
public class Util {

	// 选取的图片不能大于3M
	private static final int MAX_PICTURE_BYTES = 3145728;

	// 随应用发布的服务器地址(settings.properties)
	private static final Properties settings = new Properties();

	static {
		try {
			// The file is looked up in this class's package. If it is missing or fails to load,
			// the properties stay empty and getSetting returns null for any key that has no system
			// property.
			InputStream is = Util.class.getResourceAsStream("settings.properties");
			settings.load(is);
			is.close();
		} catch (Exception e) {
		}
	}

	private Util() {
	}

	/**
	 * The system property joycitizen.<key> overrides the value in settings.properties.
	 */
	public static String getSetting(String key) {
		// For example, if the system property joycitizen.url_base is set, getUrlBase returns it
		// and the url_base value in the file is ignored.
		String value = System.getProperty("joycitizen." + key);
		return value != null ? value : settings.getProperty(key);
	}

	/**
	 * SOAP 服务的基础地址，以"/"结尾
	 */
	public static String getUrlBase() {
		return getSetting("url_base");
	}

	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getSdCardDir() {
		// The trailing "/" lets callers append a file name directly, as with the other directory
		// helpers.
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * Null until AppInstance has set GlobalData.appFilesDir.
	 */
	public static String getAppStoreDir() {
		if (GlobalData.appFilesDir == null)
			return null;
		return GlobalData.appFilesDir.getPath() + "/";
	}

	/**
	 * Null when there is no SD card folder.
	 */
	public static String getDataStoreDir() {
		if (GlobalData.sdcardFilesDir == null)
			return null;
		return GlobalData.sdcardFilesDir.getPath() + "/";
	}

	/**
	 * Reads the whole stream and closes it. Above 3M it throws and leaves the stream to the caller.
	 */
	public static byte[] getBytesFromInputStream(InputStream is)
			throws IOException, PictureTooLargeException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 only at end of stream. The size check runs after each chunk, so up to
		// 8192 bytes beyond the limit can be buffered before the exception.
		int len = is.read(buf);
		while (len >= 0) {
			bos.write(buf, 0, len);
			if (bos.size() > MAX_PICTURE_BYTES)
				throw new PictureTooLargeException();
			len = is.read(buf);
		}
		// The stream is closed only on this success path.
		is.close();
		return bos.toByteArray();
	}

	/**
	 * Null for a blank url or any failure.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		if (url == null || url.trim().length() == 0)
			return null;
		try {
			HttpResponse response = HttpClient.getInstance().execute(
					new HttpGet(url.trim()));
			// 读完内容以释放连接
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			// The body is read into memory before the status check, so the response is drained for
			// error replies too. Bytes that BitmapFactory cannot decode also give null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
					|| data == null)
				return null;
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Trace.debug(e);
			return null;
		}
	}

	public static Drawable getDrawableFromUrl(String url) {
		Bitmap bm = getBitmapFromUrl(url);
		if (bm == null)
			return null;
		return new BitmapDrawable(bm);
	}

	/**
	 * A negative width or height keeps the aspect ratio from the other side.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int width, int height) {
		if (bm == null)
			return null;
		// Integer arithmetic truncates. For a 200x100 bitmap with width -1 and height 50, the
		// width becomes 200*50/100 = 100.
		if (width < 0)
			width = bm.getWidth() * height / bm.getHeight();
		if (height < 0)
			height = bm.getHeight() * width / bm.getWidth();
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * JPEG 质量取自设置中的上传图片质量: "3" 高, "2" 中, "1" 低
	 */
	private static int getImageQuality() {
		String quality = ConfigData.getInstance().getConfig(
				"update_image_quality");
		// An unset value or any other value falls through to 90.
		if ("1".equals(quality))
			return 50;
		if ("2".equals(quality))
			return 70;
		return 90;
	}

	private static byte[] compress(Bitmap bm, int quality) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		return bos.toByteArray();
	}

	/**
	 * Base64 JPEG for the SOAP image parameters.
	 */
	public static String serializePicture(Bitmap bm) {
		// NO_WRAP keeps the Base64 text on one line inside the SOAP element.
		return Base64.encodeToString(compress(bm, getImageQuality()),
				Base64.NO_WRAP);
	}

	public static byte[] serializePictureToBytes(Bitmap bm) {
		return compress(bm, getImageQuality());
	}

	public static byte[] serializePictureWithoutCompress(Bitmap bm) {
		// The bitmap is still JPEG-encoded, but at quality 100 whatever the user's setting.
		return compress(bm, 100);
	}

	/**
	 * Null counts as the empty string.
	 */
	public static boolean isSameString(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	/**
	 * Formats a Sina created_at; text that does not parse is returned as it is.
	 */
	public static String convertTime(String time) {
		if (time == null)
			return "";
		try {
			// Locale.US is used because Sina's day and month names are English. The output is
			// formatted in the device's default time zone.
			SimpleDateFormat in = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(in
					.parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * Deletes the contents of dir; dir itself stays.
	 */
	public static void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Subdirectories are emptied first because File.delete fails on a directory that is
			// not empty.
			if (file.isDirectory())
				clearDir(file);
			file.delete();
		}
	}

	/**
	 * Login, then Weibo binding, then the Sina user lookup, as in CheckInView; targetView is
	 * shown once all three are done.
	 */
	public static void checkSinaBlogBind(Activity activity, TaskManager opm,
			XYLayout progressContainer, View currentView, View targetView) {
		// Throws ClassCastException if the activity is not a FrameContainer.
		MainFrame mainFrame = ((FrameContainer) activity).getMainFrame();
		// The checks run in order and only the first unmet one acts. Each branch forwards to
		// targetView, so the flow resumes there after the login or the binding.
		if (!GlobalData.getInstance().hasLogedin()) {
			PortalLoginView loginView = new PortalLoginView(activity);
			loginView.setPreviousView(currentView);
			loginView.setLoginForwardView(targetView);
			loginView.setNeedBindBlog(true);
			mainFrame.showViewFromUI(loginView);
			Toast.makeText(activity, "请登录后再继续操作", Toast.LENGTH_LONG).show();
		} else if (!GlobalData.getInstance().hasBindBlog()) {
			BindSinaView bindView = new BindSinaView(activity);
			bindView.setPreviousView(currentView);
			bindView.setBindForwardView(targetView);
			mainFrame.showViewFromUI(bindView);
			Toast.makeText(activity, "请绑定新浪微博", Toast.LENGTH_LONG).show();
		} else if (!GlobalData.getInstance().hasGotSinaUser()) {
			ManagedTask oldtask = opm.getTask("getsinauser");
			// A getsinauser task that is still running is left alone, so repeated calls do not
			// start a second lookup.
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				ManagedTask task = new ManagedTask(activity, opm);
				task.setProgressContainer(progressContainer);
				task.setTaskListener(new GetSinaUserProcessor(activity, targetView));
				Toast.makeText(activity, "已经绑定新浪微博，开始验证新浪微博帐号",
						Toast.LENGTH_LONG).show();
				opm.addOperationTask("getsinauser", task);
			}
		} else {
			mainFrame.showViewFromUI(targetView);
		}
	}

	/**
	 * True when logged in; otherwise opens the login view and returns false. A null
	 * loginForwardView brings the user back to currentView.
	 */
	public static boolean checkJoyCitizenLogin(Activity activity,
			View currentView, View loginForwardView) {
		if (GlobalData.getInstance().hasLogedin())
			return true;
		PortalLoginView loginView = new PortalLoginView(activity);
		loginView.setPreviousView(currentView);
		loginView.setLoginForwardView(loginForwardView);
		// Unlike checkSinaBlogBind, this login does not ask for a Weibo binding.
		loginView.setNeedBindBlog(false);
		((FrameContainer) activity).getMainFrame().showViewFromUI(loginView);
		Toast.makeText(activity, "请登录后再继续操作", Toast.LENGTH_LONG).show();
		return false;
	}
}
