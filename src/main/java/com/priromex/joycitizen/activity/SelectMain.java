/*
 * Hosts a MainFrame view stack that opens on a SelectHomeView, and gets images for those views
 * either from a content picker or from the camera. startPicture and startPhoto store the caller's
 * listener and launch the external activity with a request code. onActivityResult matches that
 * code, reads the picked bytes or the camera's temp file, scales the bitmap down to at most 600
 * pixels wide, and calls onPhotoFinished or onException on the listener for that flow. The back
 * key on the home view ends the process; on other Returnable views it calls their OnReturnClicked.
 */
package com.priromex.joycitizen.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.MainFrame;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.PictureTooLargeException;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.view.select.SelectHomeView;

import java.io.File;
import java.io.InputStream;

public class SelectMain extends Activity implements FrameContainer, GetPicture

{
	/**
	 * 获取图片对应的activity标识参数
	 */
	public static final int ACTIVITY_GET_PHOTO = 0x7AA1;
	/**
	 * Request code for the picker flow; this and ACTIVITY_GET_PHOTO are the only codes
	 * onActivityResult acts on.
	 */
	public static final int ACTIVITY_GET_IMAGE = 0x7AA7;

	public static final int ACTIVITY_RESULT_IGNORE = 0x7DBF;

	/**
	 * Set as the picker intent's type, so the picker is asked only for JPEG content.
	 */
	public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";

	/**
	 * Listener for the picker flow: set by startPicture, cleared only when the launch throws, and
	 * read again when the result arrives.
	 */
	private OnPhotoFinishedListener picturelistener;
	/**
	 * Listener for the camera flow, set and cleared by startPhoto in the same way.
	 */
	private OnPhotoFinishedListener photolistener;

	private MainFrame mainFrame;

	/**
	 * 重载要求必须的方法实现
	 * 
	 * @param savedInstanceState
	 */

	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		// The frame must exist before getMainFrame, onBackPressed or onKeyDown run, since they use
		// it without a null check.
		mainFrame = new MainFrame(this);
		this.setContentView(mainFrame);
		SelectHomeView homeView = new SelectHomeView(this);
		// 上传看/更多 的返回键回到首页（首页自己的返回键由本 activity 处理）
		homeView.setPreviousView(homeView);
		mainFrame.showViewFromUI(homeView);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Uri originalUri;
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result returns here, so neither listener gets a call of any kind.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode != ACTIVITY_GET_IMAGE
				&& requestCode != ACTIVITY_GET_PHOTO)
			return;

		// Target width for both flows: a 1200-pixel-wide image gets scale 600/1200 = 0.5.
		int simpleSize = 600;
		try {
			super.onActivityResult(requestCode, resultCode, data);

			if (requestCode == ACTIVITY_GET_PHOTO) {
				if (data != null && data.getExtras() != null) {
					// Only the small bitmap in the "data" extra is dropped here; the full image is
					// read from the file startPhoto passed as EXTRA_OUTPUT.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}

				// This path must match the one startPhoto gives the camera, or the capture is
				// never found.
				String photoFilePath = Util.getSdCardDir()
						+ "joycitizen/applicationdata/files/"
						+ "cameratempimagefile.jpg";

				File photoFile = new File(photoFilePath);
				if (photoFile.exists()) {
					Trace.debug("photo file size:" + photoFile.length());
					// 3 * 1024 * 1024 = 3145728 bytes; a larger file shows a toast and the
					// listener is not called.
					if (photoFile.length() > 3 * 1024 * 1024) {
						Toast.makeText(this, "照片分辨率太高，请拍摄不大于3M的照片",
								Toast.LENGTH_SHORT).show();
					} else {
						Bitmap photoBitmap;
						photoBitmap = BitmapFactory
								.decodeFile(photoFilePath);
						Trace.debug("raw photo width:"
								+ photoBitmap.getWidth() + " height:"
								+ photoBitmap.getHeight());
						int originalSize = photoBitmap.getWidth();
						Bitmap outputPhoto;
						// Only the width is compared, and both axes use the same factor, so
						// 2400x1800 becomes 600x450 while a 600-wide image passes through
						// unchanged.
						if (originalSize > simpleSize) {
							float scale = (float) simpleSize
									/ (float) originalSize;

							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale); // 长和宽放大缩小的比例
							// The last argument turns on filtering while the matrix scales the
							// whole source bitmap.
							Bitmap resizeBmp = Bitmap.createBitmap(
									photoBitmap, 0, 0,
									photoBitmap.getWidth(),
									photoBitmap.getHeight(), matrix, true);
							// The source is recycled only after the scaled copy exists; the
							// listener gets just the copy.
							if (!photoBitmap.isRecycled()) {
								photoBitmap.recycle();
							}
							outputPhoto = resizeBmp;
						} else {
							outputPhoto = photoBitmap;
						}
						Trace.debug("output photo width:"
								+ outputPhoto.getWidth() + " height:"
								+ outputPhoto.getHeight());
						if (photolistener != null) {
							photolistener.onPhotoFinished(outputPhoto);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception from the camera branch, including one from decoding or scaling, is
			// passed to the camera listener.
			if (photolistener != null) {
				photolistener.onException(ex);
			}
		}

		// Runs apart from the camera try block; a picker result never reaches photolistener.
		if (requestCode == ACTIVITY_GET_IMAGE) {
			try {

				originalUri = data.getData(); // 获得图片的uri
				ContentResolver cr = this.getContentResolver();
				InputStream fs = cr.openInputStream(originalUri);
				byte[] mContent;
				try {
					// The size limit lives in Util.getBytesFromInputStream, which signals it by
					// throwing PictureTooLargeException; a null result ends the method with no
					// callback.
					mContent = Util.getBytesFromInputStream(fs);
					if (mContent == null)
						return;
				} catch (PictureTooLargeException e) {
					fs.close();

					Toast.makeText(this, "图片太大，请选择不大于3M的图片",
							Toast.LENGTH_SHORT).show();

					return;
				} finally {
					// The finally block closes the stream on every path, including the early
					// returns above.
					try {
						if (fs != null)
							fs.close();
					} catch (Exception ignored) {
					}
				}
				// If the bytes can't be decoded, mBitmap is null and no listener is called.
				Bitmap mBitmap = BitmapFactory.decodeByteArray(mContent, 0,
						mContent.length);
				if (mBitmap != null) {
					int originalSize = mBitmap.getWidth();
					Bitmap outputPhoto;
					if (originalSize > simpleSize) {
						float scale = (float) simpleSize
								/ (float) originalSize;

						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale); // 长和宽放大缩小的比例
						Bitmap resizeBmp = Bitmap.createBitmap(mBitmap, 0, 0,
								mBitmap.getWidth(), mBitmap.getHeight(), matrix,
								true);
						if (!mBitmap.isRecycled()) {
							mBitmap.recycle();
						}
						outputPhoto = resizeBmp;
					} else {
						outputPhoto = mBitmap;
					}
					if (picturelistener != null) {
						picturelistener.onPhotoFinished(outputPhoto);
					}
				}
			} catch (Exception ex) {
				// Failures opening the URI or reading and scaling the image go to the picker
				// listener.
				if (picturelistener != null) {
					picturelistener.onException(ex);
				}
			}

		}
	}

	/**
	 * 重载开始获取图片的方法
	 * 
	 * @param listener
	 */
	public boolean startPicture(OnPhotoFinishedListener listener) {
		// Stored before launching so onActivityResult can reach it; if the launch throws, it is
		// cleared and false is returned.
		picturelistener = listener;
		try {
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);

			getAlbum.addCategory(Intent.CATEGORY_OPENABLE);

			getAlbum.setType(MIME_TYPE_IMAGE_JPEG);

			startActivityForResult(getAlbum, ACTIVITY_GET_IMAGE);
		} catch (Exception ex) {
			picturelistener = null;
			return false;
		}

		return true;
	}

	/**
	 * 重载开始获取相片的方法
	 * 
	 * @param listener
	 */
	public boolean startPhoto(OnPhotoFinishedListener listener) {
		// The camera writes into external storage, so without mounted storage only a toast is
		// shown and false returned.
		if (isSdCardExist()) {
			photolistener = listener;
			try {

				Intent photoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				File cameraTempFileDir = new File(Util.getSdCardDir()
						+ "joycitizen/applicationdata/files/");

				if (!cameraTempFileDir.exists()) {
					cameraTempFileDir.mkdirs();
				}

				File determinedCameraPhotoFile = new File(Util.getSdCardDir()
						+ "joycitizen/applicationdata/files/"
						+ "cameratempimagefile.jpg");
				// Removes an earlier capture so that, if the camera writes nothing,
				// onActivityResult finds no file and calls no listener.
				if (determinedCameraPhotoFile.exists()) {
					determinedCameraPhotoFile.delete();
				}

				Uri mImageCaptureUri = Uri
						.fromFile(determinedCameraPhotoFile);
				// EXTRA_OUTPUT makes the camera write its full image to this file instead of
				// returning it in the result.
				photoIntent
						.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

				startActivityForResult(photoIntent, ACTIVITY_GET_PHOTO);
			} catch (Exception ex) {
				photolistener = null;
				return false;
			}

			return true;
		} else {
			Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * 重载返回主视图类的方法
	 */

	@Override
	public MainFrame getMainFrame() {
		return mainFrame;
	}

	/*
	 * 
	 * 用户按后退按钮,或键盘的hard后退按钮
	 */
	@Override
	public void onBackPressed() {
		// Same back logic as the KEYCODE_BACK branch of onKeyDown.
		View cur_view = mainFrame.getCurrentView();
		if (cur_view instanceof SelectHomeView) {
			Trace.close();
			finish();
			// After closing the trace and finishing, the whole process is terminated.
			System.exit(0);
		} else if (cur_view instanceof Returnable) {
			((Returnable) cur_view).OnReturnClicked();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// The back key is always reported as handled; other keys use the default handling.
		boolean bt = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			View cur_view = mainFrame.getCurrentView();

			if (cur_view instanceof SelectHomeView) {
				Trace.close();
				finish();
				System.exit(0);
			} else if (cur_view instanceof Returnable) {
				((Returnable) cur_view).OnReturnClicked();
			}
		} else {
			bt = super.onKeyDown(keyCode, e);
		}
		return bt;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean isSdCardExist() {
		// Only the MEDIA_MOUNTED state counts; any other state, such as read-only, returns false.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
}
