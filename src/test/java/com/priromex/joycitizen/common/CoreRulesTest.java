/*
 * Checks common classes directly on the Robolectric application context. The tests cover
 * ConfigData values across a process reset, row clicks routed by ListViewItemClickListener to the
 * listener ListItemAdapter stored for that row, the 3 MB limit of Util.getBytesFromInputStream,
 * and where XYLayout places absolute and centred children inside its padding.
 */
package com.priromex.joycitizen.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.priromex.joycitizen.AppTestBase;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.PictureTooLargeException;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.ListItemAdapter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules of the common classes that the screens rest on. */
public class CoreRulesTest extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void settingsSurviveARestart() {
		// ConfigData reads its file from this directory. It is set again after resetProcessState,
		// so the new instance looks in the same place.
		GlobalData.appFilesDir = ctx.getFilesDir();
		ConfigData before = ConfigData.getInstance();
		before.setConfig("key", "a=b");
		resetProcessState();
		GlobalData.appFilesDir = ctx.getFilesDir();
		// A new instance after the reset shows that the value comes back from the file, not from
		// memory.
		assertNotSame(before, ConfigData.getInstance());
		assertEquals("a=b", ConfigData.getInstance().getConfig("key"));
		assertNull(ConfigData.getInstance().getConfig("never"));
	}

	@Test
	public void rowClickReachesItsListenerOnly() {
		List<View> clicked = new ArrayList<>();
		ListItemAdapter adapter = new ListItemAdapter(null);
		View first = new View(ctx), second = new View(ctx);
		adapter.addView(first);
		// Only second gets a listener. first is added without one, so its click must not add
		// anything.
		adapter.addView(second, clicked::add);
		ListView list = new ListView(ctx);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListViewItemClickListener());
		list.performItemClick(first, 0, 0);
		list.performItemClick(second, 1, 1);
		assertEquals(List.of(second), clicked);
	}

	@Test
	public void picturesUpToThreeMegabytesAreRead() throws Exception {
		// 3 << 20 is 3 × 1,048,576 = 3,145,728 bytes, the largest size accepted; one byte more
		// throws PictureTooLargeException.
		assertEquals(3 << 20, Util.getBytesFromInputStream(new ByteArrayInputStream(new byte[3 << 20])).length);
		try {
			Util.getBytesFromInputStream(new ByteArrayInputStream(new byte[(3 << 20) + 1]));
			fail("one byte over 3 MB must be refused");
		} catch (PictureTooLargeException expected) {
		}
	}

	@Test
	public void xyLayoutPlacesAbsoluteAndCentredChildren() {
		XYLayout layout = new XYLayout(ctx);
		layout.setPadding(10, 5, 0, 0);
		View abs = new View(ctx), centred = new View(ctx);
		// Read with the asserted result: a 40×20 child at x 100, y 30 is offset by the padding.
		// Left is 10 + 100 = 110, top is 5 + 30 = 35, right is 150 and bottom is 55.
		layout.addView(abs, new XYLayout.LayoutParams(40, 20, 100, 30));
		int c = XYLayout.LayoutParams.CENTER;
		layout.addView(centred, new XYLayout.LayoutParams(100, 50, c, c));
		layout.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		layout.layout(0, 0, 320, 200);
		assertArrayEquals(new int[] { 110, 35, 150, 55 },
				new int[] { abs.getLeft(), abs.getTop(), abs.getRight(), abs.getBottom() });
		// Centring uses the space inside the padding. Left is 10 + (320 − 10 − 100) / 2 = 115. Top
		// is 5 + (200 − 5 − 50) / 2 = 5 + 72 = 77, because integer division drops the half.
		assertArrayEquals(new int[] { 115, 77 }, new int[] { centred.getLeft(), centred.getTop() });
	}
}
