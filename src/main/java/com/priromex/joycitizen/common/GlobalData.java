/*
 * Holds the app's process-wide state in static fields: user profile values, the Sina binding and
 * access token, UI drawables, trace paths, screen metrics and login flags. Every instance accessor
 * reads or writes those statics, so the object from getInstance is only a handle and any instance
 * sees the same values. Six values (email, password, user id, access token and secret, bindUid)
 * are stored as key=value lines in userbind.info under the app store directory. loadLoginInfo
 * fills those fields from the file, and the setters for the bind uid, the token pair and the user
 * info rewrite the whole file after updating memory.
 */
package com.priromex.joycitizen.common;

import android.graphics.drawable.Drawable;

import com.priromex.joycitizen.common.sinaapi.RequestToken;
import com.priromex.joycitizen.common.sinaapi.UserInfo;
import com.priromex.joycitizen.task.DefaultLoginTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class GlobalData {

	// ================== 全局参数区域 开始 ====================================//
	private static String joycitizenEmail;
	private static String joycitizenPwd;
	private static String joycitizenUserId;
	private static String joycitizenUsername;
	private static String joycitizenQuest;
	private static String joycitizenAnswer;
	private static String joycitizenNo;
	private static String joycitizenNickname;
	private static String joycitizenuserType;
	private static String joycitizensex;
	private static String joycitizenbirthday;
	private static String joycitizenaddress;
	private static String joycitizenTelephone;
	private static String joycitizenSign;

	private static Drawable joycitizenHeadImage;
	private static Drawable joycitizenHeadImg;
	private static Drawable backgroundDrawable;

	private static String accessToken;
	private static String accessTokenSercet;
	private static String bindUid;
	private static String bindNickName;

	// for Trace
	public static File appCacheDir;
	public static File appFilesDir;
	public static File sdcardFilesDir;
	public static File sdcardCacheDir;
	public static final String TraceLogcatTag = "joycitizen";
	public static final String TraceFileName = "joycitizentrace.log";
	/**
	 * Computed once when the class is initialized, by appending a fixed relative path to what
	 * Util.getSdCardDir returns; being static final, it never changes afterwards.
	 */
	public static final String TraceFileDir = new StringBuilder().append(
			Util.getSdCardDir()).append("joycitizen/applicationdata/files/")
			.toString();

	public static String joycardno;

	public static DefaultLoginTask defaultLoginTask = null;
	// ================== 全局参数区域 结束 ====================================//

	// ================== 应用参数区域 开始 ====================================//
	// 检测时间间隔(毫秒)
	private static int checkInterval;
	private static boolean briefblog;
	/**
	 * These flags start as false and change only through their setters; nothing in this class
	 * derives them from the stored login data.
	 */
	private static boolean hasLogedin;
	private static boolean hasBindBlog;
	private static boolean hasGotSinaUser;

	private static RequestToken requestToken;
	private static String requestTokenUrl;
	private static UserInfo sinaUserInfo;
	// ================== 应用参数区域 结束 ====================================//

	// ================== 设备参数区域 开始 ====================================//
	public static final int INVALID_SCREEN = 1;
	public static final int HVGA_SCREEN = 2;
	public static final int OTHER_SCREEN = 3;

	/**
	 * Device metrics start at -1 and no code in this class assigns them, so a reader gets -1 until
	 * something outside sets them.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	public static int clientWidth = -1;
	public static int clientHeight = -1;
	/**
	 * Starts as INVALID_SCREEN; setScreenType moves it away from that value at most once.
	 */
	public static int screenType = 1;

	public static final int HVGA_WIDTH = 320;
	public static final int HVGA_HEIGHT = 480;

	// ================== 设备参数区域 结束 ====================================//

	// ================== 参数获取设置区域 开始 ================================//
	private static GlobalData mInstance = null;

	private GlobalData() {
	}

	/**
	 * Lazily creates the handle on the first call and returns the same one afterwards; because all
	 * data is static, the handle carries no state of its own.
	 */
	public static GlobalData getInstance() {
		if (mInstance == null)
			mInstance = new GlobalData();

		return mInstance;
	}

	public static int getClientWidth() {
		return clientWidth;
	}

	public static int getClientHeight() {
		return clientHeight;
	}

	/**
	 * Classifies the screen only while screenType is still INVALID_SCREEN, so the first call with
	 * usable sizes fixes the type. Since && binds tighter than ||, 320x480 or 480x320 gives
	 * HVGA_SCREEN. Any other pair with both sides positive, e.g. 480x800, gives OTHER_SCREEN. A
	 * zero or negative side leaves the type invalid, so a later call can still classify it.
	 */
	public void setScreenType(int w, int h) {
		if (screenType == INVALID_SCREEN) {
			if (w == HVGA_WIDTH && h == HVGA_HEIGHT || h == HVGA_WIDTH
					&& w == HVGA_HEIGHT) {
				screenType = HVGA_SCREEN;
			} else if (w > 0 && h > 0) {
				screenType = OTHER_SCREEN;
			}
		}
	}

	/**
	 * Reads userbind.info line by line. For each line that starts with a known key, it stores the
	 * text after the first '=' with surrounding whitespace trimmed, e.g. 'bindUid= 12345 ' sets
	 * bindUid to 12345. Lines with unknown keys are skipped, and a repeated key keeps the last
	 * value. A missing file returns without touching any field. Any exception while reading is
	 * caught and dropped, so fields parsed before the failure keep their new values.
	 */
	public static void loadLoginInfo() {
		String dir = Util.getAppStoreDir();
		File fdir = new File(dir);
		if (!fdir.exists()) {
			fdir.mkdirs();
		}
		// The file name is appended directly to the directory string from Util.getAppStoreDir.
		File flogininfo = new File(dir + "userbind.info");
		if (!flogininfo.exists())
			return;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		String line;
		try {
			is = new FileInputStream(flogininfo);
			isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);
			line = reader.readLine();
			while (line != null) {
				String tmpline = line;
				// Each line is tested against every key rather than stopping at the first match,
				// so keys must not be prefixes of one another.
				if (tmpline.startsWith("joycitizenEmail")) {
					joycitizenEmail = tmpline.substring(
							tmpline.indexOf("=") + 1).trim();
				}
				if (tmpline.startsWith("joycitizenPwd")) {
					joycitizenPwd = tmpline.substring(tmpline.indexOf("=") + 1)
							.trim();
				}
				if (tmpline.startsWith("joycitizenUserId")) {
					joycitizenUserId = tmpline.substring(
							tmpline.indexOf("=") + 1).trim();
				}
				// the "=" keeps the accessTokenSercet line from matching here
				if (tmpline.startsWith("accessToken=")) {
					accessToken = tmpline.substring(tmpline.indexOf("=") + 1)
							.trim();
				}
				if (tmpline.startsWith("accessTokenSercet")) {
					accessTokenSercet = tmpline.substring(
							tmpline.indexOf("=") + 1).trim();
				}
				if (tmpline.startsWith("bindUid")) {
					bindUid = tmpline.substring(tmpline.indexOf("=") + 1).trim();
				}
				line = reader.readLine();
			}
		} catch (Exception e) {

		} finally {
			// Each reader and stream is closed in its own try, so a failure closing one does not
			// stop the others from being closed.
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
			try {
				if (isr != null)
					isr.close();
			} catch (Exception e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the six stored fields to a temporary file first, then deletes the old userbind.info
	 * and renames the temporary file into its place. Values are joined with string concatenation,
	 * so a null field becomes the text null, and loadLoginInfo reads it back as that text.
	 * Failures are logged through Trace and the caller receives no exception or return value.
	 */
	public void writeLoginInfo() {
		FileOutputStream fos = null;
		PrintWriter pw = null;
		try {
			String dir = Util.getAppStoreDir();
			File fdir = new File(dir);
			if (!fdir.exists()) {
				fdir.mkdirs();
			}
			File tempFile = new File(dir + "tmpuserbind.info");
			if (tempFile.exists()) {
				tempFile.delete();
			}
			tempFile.createNewFile();
			fos = new FileOutputStream(tempFile);
			pw = new PrintWriter(fos, true);
			pw.println("joycitizenEmail=" + joycitizenEmail);
			pw.println("joycitizenPwd=" + joycitizenPwd);
			pw.println("joycitizenUserId=" + joycitizenUserId);
			pw.println("accessToken=" + accessToken);
			pw.println("accessTokenSercet=" + accessTokenSercet);
			pw.println("bindUid=" + bindUid);
			// The writer and stream are closed before the rename. The finally block closes them
			// again only when an exception skipped this point.
			pw.flush();
			pw.close();
			fos.close();
			File cfgFile = new File(dir + "userbind.info");
			// The old file is removed before the rename. If the rename then fails, only the
			// temporary file holds the saved values.
			if (cfgFile.exists()) {
				cfgFile.delete();
			}
			if (!tempFile.renameTo(cfgFile)) {
				Trace.error("Failed to save login info");
			}
		} catch (Exception err) {
			Trace.error(TraceLogcatTag, "Failed to save login info", err);
		} finally {
			try {
				if (pw != null) {
					pw.close();
					pw = null;
				}
			} catch (Exception ex) {
			}
			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Updates the field and immediately rewrites userbind.info, which also saves the current
	 * email, password, user id and token pair.
	 */
	public void setBindUid(String bindUid) {
		GlobalData.bindUid = bindUid;
		writeLoginInfo();
	}

	public String getBindUid() {
		return GlobalData.bindUid;
	}

	/**
	 * Unlike bindUid, the nickname lives only in memory and is never written to the file.
	 */
	public void setBindNickName(String bindNickName) {
		GlobalData.bindNickName = bindNickName;
	}

	public String getBindNickName() {
		return GlobalData.bindNickName;
	}

	public void setCheckInterval(int checkInterval) {
		GlobalData.checkInterval = checkInterval;
	}

	public int getCheckInterval() {
		return GlobalData.checkInterval;
	}

	public void setBriefblog(boolean briefblog) {
		GlobalData.briefblog = briefblog;
	}

	public boolean isBriefblog() {
		return GlobalData.briefblog;
	}

	public void setSinaUserInfo(UserInfo sinaUserInfo) {
		GlobalData.sinaUserInfo = sinaUserInfo;
	}

	public UserInfo getSinaUserInfo() {
		return GlobalData.sinaUserInfo;
	}

	public void setHasLogedin(boolean hasLogedin) {
		GlobalData.hasLogedin = hasLogedin;
	}

	public boolean hasLogedin() {
		return GlobalData.hasLogedin;
	}

	public String getJoycitizenEmail() {
		return GlobalData.joycitizenEmail;
	}

	public void setJoycitizenEmail(String joycitizenEmail) {
		GlobalData.joycitizenEmail = joycitizenEmail;
	}

	public String getJoycitizenPwd() {
		return GlobalData.joycitizenPwd;
	}

	public void setJoycitizenPwd(String joycitizenPwd) {
		GlobalData.joycitizenPwd = joycitizenPwd;
	}

	public void setJoycitizenNickname(String joycitizenNickname) {
		GlobalData.joycitizenNickname = joycitizenNickname;
	}

	public String getJoycitizenNickname() {
		return GlobalData.joycitizenNickname;
	}

	public String getJoycitizenuserType() {
		return GlobalData.joycitizenuserType;
	}

	public void setJoycitizenuserType(String joycitizenuserType) {
		GlobalData.joycitizenuserType = joycitizenuserType;
	}

	public String getJoycitizensex() {
		return GlobalData.joycitizensex;
	}

	public void setJoycitizensex(String joycitizensex) {
		GlobalData.joycitizensex = joycitizensex;
	}

	public String getJoycitizenbirthday() {
		return GlobalData.joycitizenbirthday;
	}

	public void setJoycitizenbirthday(String joycitizenbirthday) {
		GlobalData.joycitizenbirthday = joycitizenbirthday;
	}

	public String getJoycitizenaddress() {
		return GlobalData.joycitizenaddress;
	}

	public void setJoycitizenaddress(String joycitizenaddress) {
		GlobalData.joycitizenaddress = joycitizenaddress;
	}

	public void setJoycitizenHeadImage(Drawable joycitizenHeadImage) {
		GlobalData.joycitizenHeadImage = joycitizenHeadImage;
	}

	public Drawable getJoycitizenHeadImage() {
		return GlobalData.joycitizenHeadImage;
	}

	public void setJoycitizenHeadImg(Drawable joycitizenHeadImg) {
		GlobalData.joycitizenHeadImg = joycitizenHeadImg;
	}

	public Drawable getJoycitizenHeadImg() {
		return GlobalData.joycitizenHeadImg;
	}

	/**
	 * Both values are assigned before the single rewrite of userbind.info, so this call never
	 * stores a new token next to an old secret.
	 */
	public void setAccessTokenAndSercet(String accessToken,
			String accessTokenSercet) {
		GlobalData.accessToken = accessToken;
		GlobalData.accessTokenSercet = accessTokenSercet;
		writeLoginInfo();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenSercet() {
		return accessTokenSercet;
	}

	/**
	 * Sets the three login values together and saves them with one file rewrite.
	 */
	public void setJoycitizenUserInfo(String joycitizenEmail,
			String joycitizenPwd, String joycitizenUserId) {
		GlobalData.joycitizenEmail = joycitizenEmail;
		GlobalData.joycitizenPwd = joycitizenPwd;
		GlobalData.joycitizenUserId = joycitizenUserId;
		writeLoginInfo();
	}

	public String getJoycitizenUsername() {
		return joycitizenUsername;
	}

	public void setJoycitizenUsername(String joycitizenUsername) {
		GlobalData.joycitizenUsername = joycitizenUsername;
	}

	public String getJoycitizenTelephone() {
		return joycitizenTelephone;
	}

	public void setJoycitizenTelephone(String joycitizenTelephone) {
		GlobalData.joycitizenTelephone = joycitizenTelephone;
	}

	public String getJoycitizenNo() {
		return joycitizenNo;
	}

	public void setJoycitizenNo(String joycitizenNo) {
		GlobalData.joycitizenNo = joycitizenNo;
	}

	public String getJoycitizenQuest() {
		return joycitizenQuest;
	}

	public void setJoycitizenQuest(String joycitizenQuest) {
		GlobalData.joycitizenQuest = joycitizenQuest;
	}

	public String getJoycitizenAnswer() {
		return joycitizenAnswer;
	}

	public void setJoycitizenAnswer(String joycitizenAnswer) {
		GlobalData.joycitizenAnswer = joycitizenAnswer;
	}

	public String getJoycitizenSign() {
		return joycitizenSign;
	}

	public void setJoycitizenSign(String joycitizenSign) {
		GlobalData.joycitizenSign = joycitizenSign;
	}

	/**
	 * Static, and unlike setJoycitizenUserInfo it does not rewrite userbind.info. The new id
	 * reaches the file only when a later saving setter runs.
	 */
	public static void setJoycitizenUserId(String joycitizenUserId) {
		GlobalData.joycitizenUserId = joycitizenUserId;
	}

	public String getJoycitizenUserId() {
		return joycitizenUserId;
	}

	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		GlobalData.backgroundDrawable = backgroundDrawable;
	}

	public Drawable getBackgroundDrawable() {
		return GlobalData.backgroundDrawable;
	}

	public void setHasBindBlog(boolean hasBindBlog) {
		GlobalData.hasBindBlog = hasBindBlog;
	}

	public boolean hasBindBlog() {
		return GlobalData.hasBindBlog;
	}

	public void setHasGotSinaUser(boolean hasGotSinaUser) {
		GlobalData.hasGotSinaUser = hasGotSinaUser;
	}

	public boolean hasGotSinaUser() {
		return GlobalData.hasGotSinaUser;
	}

	/**
	 * The request token and its URL are static and are kept only in memory; writeLoginInfo does
	 * not store them.
	 */
	public static void setRequestToken(RequestToken requestToken) {
		GlobalData.requestToken = requestToken;
	}

	public static RequestToken getRequestToken() {
		return GlobalData.requestToken;
	}

	public static void setRequestTokenUrl(String requestTokenUrl) {
		GlobalData.requestTokenUrl = requestTokenUrl;
	}

	public static String getRequestTokenUrl() {
		return GlobalData.requestTokenUrl;
	}
	// ================== 参数获取设置区域 结束 ================================//
}
