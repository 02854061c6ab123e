package com.priromex.joycitizen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.priromex.joycitizen.activity.AppInstance;
import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.common.ConfigData;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
import com.priromex.joycitizen.common.arch.Showable;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.view.PortalView;
import com.priromex.joycitizen.view.login.PortalLoginView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-ins of stubs/, started once on free localhost
 * ports; the app finds them through its settings (system properties joycitizen.*).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Classes whose static state is the process's: restored between tests and at a restart. */
	private static final Class<?>[] PROCESS_STATE = { GlobalData.class, ConfigData.class, NotifyChecker.class,
			WeiboRequest.class };
	private static final Map<Field, Object> initial = new HashMap<>();
	/** Rows of the lists seen, with their list and position, whether on screen or not. */
	private static final Map<View, Object[]> rows = new IdentityHashMap<>();

	static {
		// Each Robolectric sandbox (class loader) has stand-ins of its own, so a test reads the state
		// of the very stand-in its app talks to.
		try {
			System.setProperty("joycitizen.weibo_host", "localhost:" + weibo.WeiboStub.start(0));
			System.setProperty("joycitizen.weibo_ssl", "false");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		for (Class<?> c : PROCESS_STATE)
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					try {
						initial.put(f, f.get(null));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
	}

	protected Activity activity;
	protected ActivityController<? extends Activity> controller;

	/** Each test class starts on freshly seeded stand-ins. */
	@BeforeClass
	public static void freshStandIns() throws java.io.IOException {
		System.setProperty("joycitizen.url_base", "http://localhost:" + mall.MallServer.start(0) + "/");
		weibo.WeiboStub.reset();
	}

	@Before
	public void freshProcess() {
		resetProcessState();
	}

	/** Leaves the screen, as the app's end does, so that no loop of it (a countdown) runs into the next test. */
	@After
	public void leaveScreen() {
		if (activity != null && current() instanceof Showable)
			((Showable) current()).onUnShow();
	}

	/** What a new process would have: the static state as first loaded (the files stay). */
	protected static void resetProcessState() {
		for (Map.Entry<Field, Object> e : initial.entrySet())
			try {
				e.getKey().set(null, e.getValue());
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
	}

	/** Starts an activity and runs it until its first view is shown. */
	protected <T extends Activity> T start(Class<T> cls) {
		controller = Robolectric.buildActivity(cls).setup();
		activity = controller.get();
		idle();
		return cls.cast(activity);
	}

	/** Starts the app from its launcher and waits for the portal. */
	protected AppInstance startApp() {
		AppInstance app = start(AppInstance.class);
		waitFor(() -> current() instanceof PortalView);
		return app;
	}

	/**
	 * Starts the app with an account stored as a login leaves it (userbind.info), so that the
	 * app's own auto-login logs it in (and, for an account bound to Weibo, fetches the Weibo user).
	 */
	protected AppInstance startAppLoggedIn(String email, String password, String userId) {
		GlobalData.appFilesDir = RuntimeEnvironment.getApplication().getFilesDir();
		GlobalData.getInstance().setJoycitizenEmail(email);
		GlobalData.getInstance().setJoycitizenPwd(password);
		GlobalData.setJoycitizenUserId(userId);
		GlobalData.getInstance().writeLoginInfo();
		resetProcessState();
		AppInstance app = startApp();
		if (!GlobalData.getInstance().hasLogedin())
			throw new AssertionError("auto-login failed");
		return app;
	}

	/** Ends the process (as Back on the home view does) and starts the app again. */
	protected AppInstance restartApp() {
		controller.pause().stop().destroy();
		resetProcessState();
		return startApp();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Runs the UI thread while background tasks work, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; screen shows: " + texts(current()));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected <V extends View> V waitForView(Class<V> cls) {
		waitFor(() -> cls.isInstance(current()));
		return cls.cast(current());
	}

	protected View current() {
		return ((FrameContainer) activity).getMainFrame().getCurrentView();
	}

	protected static List<View> all(View root, Predicate<View> p) {
		List<View> out = new ArrayList<>();
		collect(root, p, out);
		return out;
	}

	private static void collect(View v, Predicate<View> p, List<View> out) {
		if (v == null)
			return;
		if (p.test(v))
			out.add(v);
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() instanceof ListItemAdapter) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				rows.put(row, new Object[] { list, i });
				collect(row, p, out);
			}
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), p, out);
	}

	/** All texts shown in the view's tree, in order. */
	protected static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		for (View v : all(root, v -> v instanceof TextView))
			sb.append(((TextView) v).getText()).append('|');
		return sb.toString();
	}

	protected boolean shows(String text) {
		return texts(current()).contains(text);
	}

	protected <V extends View> List<V> views(Class<V> cls) {
		List<V> out = new ArrayList<>();
		for (View v : all(current(), cls::isInstance))
			out.add(cls.cast(v));
		return out;
	}

	/** Taps the text's view: its nearest clickable ancestor, or its row when it is in a list. */
	protected void click(String text) {
		waitFor(() -> shows(text));
		List<View> found = all(current(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
		if (found.isEmpty())
			found = all(current(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
		click(found.get(0));
	}

	protected void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (rows.containsKey(c)) {
				AdapterView<?> list = (AdapterView<?>) rows.get(c)[0];
				int pos = (Integer) rows.get(c)[1];
				list.performItemClick(c, pos, pos);
				idle();
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				c.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("nothing to tap at " + v);
	}

	protected void type(int index, String text) {
		views(EditText.class).get(index).setText(text);
	}

	protected void back() {
		activity.onBackPressed();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on the login screen that the app shows. */
	protected void logIn(String email, String password) {
		waitForView(PortalLoginView.class);
		type(0, email);
		type(1, password);
		click("登  录");
	}

	/** Types each value into the field beside its label. */
	protected void fill(String... labelsAndValues) {
		for (int i = 0; i < labelsAndValues.length; i += 2)
			field(labelsAndValues[i]).setText(labelsAndValues[i + 1]);
	}

	protected EditText field(String label) {
		View l = all(current(), v -> v instanceof TextView && !(v instanceof EditText) && label.contentEquals(((TextView) v).getText())).get(0);
		return (EditText) all((View) l.getParent(), v -> v instanceof EditText).get(0);
	}

	/**
	 * The device's media scanner, asked by Android about the camera's output file (register it with
	 * Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY)).
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return b;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
