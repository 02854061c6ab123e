/*
 * Checks app start-up on the Robolectric base. The launcher must reach the portal, whose list rows
 * are counted and read, and the screen is then drawn to target/screen.png. Each other activity is
 * started in turn and must reach its first view. Native graphics mode lets the drawing produce
 * real pixels.
 */
package com.priromex.joycitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.ArticleMain;
import com.priromex.joycitizen.activity.GroupBuyMain;
import com.priromex.joycitizen.activity.LoginActivity;
import com.priromex.joycitizen.activity.SelectMain;
import com.priromex.joycitizen.view.article.ArticleHomeView;
import com.priromex.joycitizen.view.groupbuy.GroupBuyTodayView;
import com.priromex.joycitizen.view.login.PortalLoginView;
import com.priromex.joycitizen.view.select.SelectHomeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher to the portal (also the README's start command: it writes
 * target/screen.png and prints the rows' titles), and the other activities to their first views.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

	@Test
	public void launcherShowsThePortalWithItsTwelveRows() throws Exception {
		startApp();
		List<String> titles = new ArrayList<>();
		ListView list = views(ListView.class).get(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) all(list.getAdapter().getView(i, null, list), v -> v instanceof TextView).get(0))
					.getText().toString());
		System.out.println("Portal rows: " + titles);
		assertEquals(12, titles.size());
		assertTrue(titles.contains("签到") && titles.contains("设置"));

		View root = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size; a zero width or height would make
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist for the stream to open.
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void otherActivitiesStartOnTheirFirstViews() {
		// Each start replaces the base class's activity and controller, so each wait checks only
		// the newest activity's current view.
		start(ArticleMain.class);
		waitForView(ArticleHomeView.class);
		start(GroupBuyMain.class);
		waitForView(GroupBuyTodayView.class);
		start(SelectMain.class);
		waitForView(SelectHomeView.class);
		start(LoginActivity.class);
		waitForView(PortalLoginView.class);
	}
}
