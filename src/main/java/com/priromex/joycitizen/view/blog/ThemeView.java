/*
 * Builds the theme screen, where the user picks the app-wide background from seven bundled images
 * or from a photo taken with the camera or chosen from the album. The constructor lays out a top
 * bar with a back button. Below it sits a content column with the camera and album buttons above a
 * scrolling grid of background items. Picking an item or receiving a photo updates three things
 * together: the shared drawable in GlobalData, the "sys_background" config value (0 to 6 for
 * bundled images, 7 for the photo) and this view's own background. The photo is kept as
 * sysbackground.jpg in the app store directory and is read back from there whenever the grid is
 * built.
 */
package com.priromex.joycitizen.view.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.GetPicture;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.ConfigData;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.common.widget.PropertyTextButton;
import com.priromex.joycitizen.widget.blog.BackgroundItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Expects its activity to implement FrameContainer for back navigation to a previous view and
 * GetPicture for the camera and album buttons; the casts throw otherwise.
 */
public class ThemeView extends XYLayout implements Returnable {

	private Activity activity;
	
	/**
	 * Client width and height, read once at construction; they size the title, the content area
	 * and the row length, and they set the scaling of photos.
	 */
	private int scx;
	private int scy;
	
	private View previousView;
	
	/**
	 * Checked and cancelled by both back paths before navigating.
	 */
	private TaskManager opm = new TaskManager();
	
	/**
	 * Item currently highlighted; stays null when the stored choice matches no item, e.g. "7"
	 * while the photo file is missing or cannot be decoded.
	 */
	private BackgroundItem selectedbg;
	
	/**
	 * Slot for the user photo, created by buildBgView on every path and hidden when no photo could
	 * be loaded; OnPhotoFinished fills and shows it.
	 */
	private BackgroundItem photobg;
	
	/**
	 * Content column under the top bar; laid out again after a photo makes the hidden slot
	 * visible.
	 */
	private LinearLayout cntview;
	
	public ThemeView(Activity activity) {
		super(activity);
		this.activity = activity;
		
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		// Shows the current app-wide background, the same drawable the click and photo handlers
		// replace.
		this.setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		
		buildTopView();
		
		buildContentView();
	}
	
	private void buildTopView() {
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		PropertyImageButton back = new PropertyImageButton(activity);
		back.setImage(R.drawable.back_high, R.drawable.back);
		back.setOnClickListener(new BackClick());
		
		TextView title = new TextView(activity);
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 255, 255, 255));
		title.setGravity(Gravity.CENTER);
		title.setText("主题");
		
		// Back button is 50 by 30 near the left edge; the title starts at 55 and its width scx -
		// 105 leaves a 50-wide margin on the right, so the text sits about centred on screen.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(50, 30, 5, 10);
		topview.addView(back, lp);
		lp = new XYLayout.LayoutParams(scx - 105, 50, 55, 0);
		topview.addView(title, lp);
		
		lp = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT, 50, 0, 0);
		this.addView(topview, lp);
		
	}
	
	private void buildContentView() {
		cntview = new LinearLayout(activity);
		// Placed at y 50 with height scy - 50, so it fills the client area below the 50-high top
		// bar.
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT, 
				scy - 50, 0, 50);
		this.addView(cntview, lp);
		cntview.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout btnview = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cntview.addView(btnview, lllp);
		btnview.setGravity(Gravity.CENTER);
		btnview.setPadding(0, 10, 0, 10);
		
		PropertyTextButton photo = new PropertyTextButton(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnview.addView(photo, lllp);
		photo.setText("拍照");
		photo.setPadding(15, 5, 15, 5);
		photo.setOnClickListener(new CameraClick());
		
		View padding = new View(activity);
		lllp = new LinearLayout.LayoutParams(20, LayoutParams.FILL_PARENT);
		btnview.addView(padding, lllp);
		
		PropertyTextButton picture = new PropertyTextButton(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnview.addView(picture, lllp);
		picture.setText("相册");
		picture.setPadding(15, 5, 15, 5);
		picture.setOnClickListener(new PhotoBookClick());
		
		buildBgView();
		
	}
	
	private void buildBgView() {
		ScrollView sc = new ScrollView(activity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		cntview.addView(sc, lllp);
		
		LinearLayout cnt = new LinearLayout(activity);
		ViewGroup.LayoutParams slp = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		sc.addView(cnt, slp);
		cnt.setGravity(Gravity.CENTER);
		cnt.setOrientation(LinearLayout.VERTICAL);

		// Parallel arrays: entry i gives the full image and the thumbnail of bundled background i,
		// and i is also the value stored in "sys_background".
		int[] resids = new int[7];
		int[] thumbids = new int[7];
		resids[0] = R.drawable.bg;
		thumbids[0] = R.drawable.bg_thumb;
		resids[1] = R.drawable.bg_01;
		thumbids[1] = R.drawable.bg_01_thumb;
		resids[2] = R.drawable.bg_02;
		thumbids[2] = R.drawable.bg_02_thumb;
		resids[3] = R.drawable.bg_03;
		thumbids[3] = R.drawable.bg_03_thumb;
		resids[4] = R.drawable.bg_04;
		thumbids[4] = R.drawable.bg_04_thumb;
		resids[5] = R.drawable.bg_05;
		thumbids[5] = R.drawable.bg_05_thumb;
		resids[6] = R.drawable.bg_06;
		thumbids[6] = R.drawable.bg_06_thumb;
		
		// Items per row: 4, or 3 on screens narrower than 320.
		int linecount = 4;
		if (scx < 320) {
			linecount = 3;
		}
		
		// Normalizes the stored value to "0".."7": missing or "default" becomes "0", "file"
		// becomes "7", numbers above 7 become "0". Any other non-numeric text makes
		// Integer.parseInt throw.
		String selected = ConfigData.getInstance().getConfig("sys_background");
		if (selected == null) {
			selected = "0";
			ConfigData.getInstance().setConfig("sys_background", "0");
		} else if (selected.equals("default")) {
			selected = "0";
			ConfigData.getInstance().setConfig("sys_background", "0");
		} else if (selected.equals("file")) {
			selected = "7";
			ConfigData.getInstance().setConfig("sys_background", "7");
		} else {
			if (Integer.parseInt(selected) > 7) {
				selected = "0";
				ConfigData.getInstance().setConfig("sys_background", "0");
			}
		}
		
		BackgroundItem bg;
		int index = 0;
		
		BackgroundClick listener = new BackgroundClick();
		
		LinearLayout line = new LinearLayout(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cnt.addView(line, lllp1);
		line.setGravity(Gravity.CENTER);
		
		// Set to true on both paths below, so the loop always treats the first row as holding the
		// photo slot.
		boolean hasfilebg = false;
		String filename = Util.getAppStoreDir() + "sysbackground.jpg";
		File f = new File(filename);
		if (f.exists()) {
			hasfilebg = true;
			// createFromPath gives null when the file cannot be decoded; the slot is then still
			// added but hidden, so a later photo can use it.
			Drawable background = Drawable.createFromPath(filename);
			if (background != null) {
				bg = new BackgroundItem(activity, background);
				bg.setIndex(7);
				bg.setOnClickListener(listener);
				
				// Only a decoded photo can become the selected item for the stored value "7".
				if (selected.equals("7")) {
					selectedbg = bg;
					bg.setSelected(true);
				} else {
					bg.setSelected(false);
				}
				
				photobg = bg;
				
				lllp1 = new LinearLayout.LayoutParams(60, 90);
				line.addView(bg, lllp1);
			} else {
				photobg = new BackgroundItem(activity, background);
				photobg.setVisibility(View.GONE);
				photobg.setOnClickListener(listener);
				
				lllp1 = new LinearLayout.LayoutParams(60, 90);
				line.addView(photobg, lllp1);
			}
			
			View padding = new View(activity);
			lllp1 = new LinearLayout.LayoutParams(20, LayoutParams.FILL_PARENT);
			line.addView(padding, lllp1);
		} else {
			hasfilebg = true;
			// No photo yet: an empty, hidden slot keeps its place in the first row and gives
			// OnPhotoFinished somewhere to show a photo.
			photobg = new BackgroundItem(activity, null);
			photobg.setVisibility(View.GONE);
			photobg.setOnClickListener(listener);
			
			lllp1 = new LinearLayout.LayoutParams(60, 90);
			line.addView(photobg, lllp1);
			
			View padding = new View(activity);
			lllp1 = new LinearLayout.LayoutParams(20, LayoutParams.FILL_PARENT);
			line.addView(padding, lllp1);
		}
		
		// the photo slot, shown or hidden, is background 7
		photobg.setIndex(7);
		// the first row also holds the photo slot, so it takes one built-in background less
		while(true) {
			for (int i = 0; i < linecount; i++) {
				bg = new BackgroundItem(activity, resids[index], thumbids[index]);
				bg.setIndex(index);
				bg.setOnClickListener(listener);
				
				if (selected.equals(Integer.toString(index))) {
					selectedbg = bg;
					bg.setSelected(true);
				} else {
					bg.setSelected(false);
				}
				
				lllp1 = new LinearLayout.LayoutParams(60, 90);
				line.addView(bg, lllp1);
				
				// While the first row is still being filled (index < linecount), a gap follows
				// only items before position linecount - 2, because that row ends one item early;
				// other rows add a gap after every position but the last.
				if ((hasfilebg) && (index < linecount)) {
					if (i < (linecount - 2)) {
						View padding = new View(activity);
						lllp1 = new LinearLayout.LayoutParams(20, LayoutParams.FILL_PARENT);
						line.addView(padding, lllp1);
					}
				} else {
					if (i < (linecount - 1)) {
						View padding = new View(activity);
						lllp1 = new LinearLayout.LayoutParams(20, LayoutParams.FILL_PARENT);
						line.addView(padding, lllp1);
					}
				}
				
				index++;
				// Index 6 is the last bundled background; placing it ends both loops.
				if (index > 6) {
					break;
				} else {
					// Trace with linecount 4: the first row becomes photo slot, gap, bg 0, gap, bg
					// 1, gap, bg 2, and breaks at index 3 with no trailing gap; the second row
					// holds bg 3 to bg 6.
					if (hasfilebg && (index == (linecount - 1))) {
						break;
					}
				}
			}
			
			if (index > 6) {
				break;
			}
			
			// A 20-high gap goes before each further row.
			if ((index > 0) && (index <= 6)) {
				View padding = new View(activity);
				lllp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 20);
				cnt.addView(padding, lllp1);
			}
			
			line = new LinearLayout(activity);
			lllp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			cnt.addView(line, lllp1);
			line.setGravity(Gravity.CENTER);
		}
		
	}
	
	/**
	 * Cancels unfinished tasks and navigates in the same click, unlike OnReturnClicked.
	 */
	private class BackClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!(opm.isAllTasksFinished())) {
				opm.cancelAllTasks();
			}
			
			// Without a previous view the activity is finished; otherwise the activity, cast to
			// FrameContainer, shows that view again.
			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}
	
	/**
	 * Shared by every background item, including the photo slot; the clicked view must be a
	 * BackgroundItem.
	 */
	private class BackgroundClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			BackgroundItem bg = (BackgroundItem)v;
			
			if (selectedbg != null) {
				selectedbg.setSelected(false);
			}
			
			bg.setSelected(true);
			
			selectedbg = bg;
			
			Drawable background;
			// An item with no drawable falls back to the default bg resource.
			if (selectedbg.getBgDrawable() == null) {
				background = activity.getResources().getDrawable(R.drawable.bg);
			} else {
				background = selectedbg.getBgDrawable();
			}

			// The global drawable, the stored config value and this view's background change
			// together. The index saved is 0 to 6, or 7 for the photo slot, matching what
			// buildBgView reads back.
			GlobalData.getInstance().setBackgroundDrawable(background);
			
			ConfigData.getInstance().setConfig("sys_background", 
					Integer.toString(selectedbg.getIndex()));
			
			setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
		}
		
	}
	
	private class CameraClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The result comes back through OnPhotoFinished; PhotoBookClick does the same through
			// the album.
			GetPicture getPicture = (GetPicture)activity;
			getPicture.startPhoto(new OnPhotoFinished());
		}
		
	}
	
	private class PhotoBookClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			GetPicture getPicture = (GetPicture)activity;
			getPicture.startPicture(new OnPhotoFinished());
		}
		
	}
	
	private class OnPhotoFinished implements OnPhotoFinishedListener {

		@Override
		public void onPhotoFinished(Bitmap bitmap) {
			// A null bitmap is ignored.
			if (bitmap != null) {
				Bitmap finalbm;
				int w = bitmap.getWidth();
				// Only bitmaps wider than the client are scaled, and then to exactly scx by scy
				// with separate factors, so the aspect ratio can change. For example, an 800 by
				// 600 photo on a 320 by 480 client gets factors 0.4 and 0.8. Narrower bitmaps are
				// kept as they are, whatever their height.
				if (w > scx) {
					float scalew = (float)scx / (float)w;
					float scaleh = (float)scy / (float)bitmap.getHeight();
					// create a matrix for the manipulation
					Matrix matrix = new Matrix();
					// resize the bit map
					matrix.postScale(scalew, scaleh);
					finalbm = Bitmap.createBitmap(bitmap, 0, 0, 
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// The original is freed once the scaled copy exists; from here on only finalbm
					// is used.
					if (!(bitmap.isRecycled())) {
						bitmap.recycle();
					}
				} else {
					finalbm = bitmap;
				}
				
				File dir = new File(Util.getAppStoreDir());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// Replaces any older photo file; failures to create it are swallowed and caught by
				// the exists check below.
				File file = new File(Util.getAppStoreDir() + "sysbackground.jpg");
				if (file.exists()) {
					file.delete();
					try {
						file.createNewFile();
					} catch (IOException e) {
						;
					}
				} else {
					try {
						file.createNewFile();
					} catch (IOException e) {
						;
					}
				}
				
				// The slot, the selection, the config value and the backgrounds are updated only
				// after the JPEG is written and closed, so the stored "7" points to a file that
				// was just written.
				if (file.exists()) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						// Quality 100 on the 0 to 100 scale.
						finalbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
				    	fos.close();
						
						Drawable bg = new BitmapDrawable(finalbm);
						
						photobg.setBgDrawable(bg);
						photobg.setVisibility(View.VISIBLE);
						
						if (selectedbg != null) {
							selectedbg.setSelected(false);
						}
						photobg.setSelected(true);
						selectedbg = photobg;
						// The slot may have been GONE, so the column is laid out again to make
						// room for it.
						cntview.requestLayout();
						ConfigData.getInstance().setConfig("sys_background", "7");
						
						GlobalData.getInstance().setBackgroundDrawable(bg);
						setBackgroundDrawable(GlobalData.getInstance().getBackgroundDrawable());
					} catch (FileNotFoundException e) {
						;
					} catch (IOException e) {
						e.printStackTrace();
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e2) {
								;
							}
						}
					}
				}
			}
		}

		/**
		 * Errors from the picture source are ignored, and nothing on the screen changes.
		 */
		@Override
		public void onException(Exception ex) {
			;
		}
		
	}

	/**
	 * Unlike BackClick, a press while tasks are unfinished only cancels them; a later press
	 * navigates.
	 */
	@Override
	public void OnReturnClicked() {
		if (!(opm.isAllTasksFinished())) {
			opm.cancelAllTasks();
		} else {
			if (previousView == null) {
				activity.finish();
			} else {
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
		
	}

	/**
	 * Target for both back paths; null makes them finish the activity.
	 */
	@Override
	public void setPreviousView(View view) {
		previousView = view;
		
	}
	
}
