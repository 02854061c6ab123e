/*
 * Hosts the article section as its own activity: onCreate installs a MainFrame, sets GlobalData's
 * files directory and client size from the display, and shows ArticleHomeView as its own previous
 * view. Back on the home view ends the process; on other Returnable views it calls
 * OnReturnClicked. Gallery and camera requests store one listener per request code, and
 * onActivityResult decodes the returned image, scales widths over 600 with Util.scaleBitmap and
 * hands the bitmap to that listener.
 */
package com.priromex.joycitizen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.MainFrame;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.PictureTooLargeException;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.view.article.ArticleHomeView;

import java.io.File;
import java.io.InputStream;

// GetPicture: 文章评论（SendBlogView）的相册/拍照按钮把 activity 当作 GetPicture 使用
public class ArticleMain extends Activity implements FrameContainer,GetPicture{

	/**
	 * Same values as AppInstance; onActivityResult chooses picturelistener or photolistener by
	 * them.
	 */
	public final static int ACTIVITY_GET_PHOTO=31393;
	public final static int ACTIVITY_GET_IMAGE=31399;
	private OnPhotoFinishedListener picturelistener;
	private OnPhotoFinishedListener photolistener;
	private MainFrame mainFrame;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainFrame=new MainFrame(this);
        setContentView(mainFrame);
		
		// 登录信息写入 userbind.info 需要此目录（AppInstance 同样设置）
		GlobalData.appFilesDir=this.getFilesDir();
		// 菜单框按客户区大小摆放（AppInstance 在布局后设置；这里尚未布局，取屏幕大小）
		GlobalData.clientWidth=getResources().getDisplayMetrics().widthPixels;
		GlobalData.clientHeight=getResources().getDisplayMetrics().heightPixels;
		
		ArticleHomeView articleHomeView=new ArticleHomeView(this);
		// 热榜/收藏 的返回键回到首页（首页自己的返回键由本 activity 处理）
		articleHomeView.setPreviousView(articleHomeView);
		mainFrame.showViewFromUI(articleHomeView);
	}
	
	@Override
	public MainFrame getMainFrame()
	{
		return this.mainFrame;
	}

	/**
	 * There is no startup phase here: the current view alone decides between ending the process
	 * and forwarding to OnReturnClicked.
	 */
	public void onBackPressed()
	{
		View view=mainFrame.getCurrentView();
		if (view instanceof ArticleHomeView)
		{
			Trace.close();
			finish();
			System.exit(0);
		}
		else if (view instanceof Returnable)
		{
			Returnable returnable=(Returnable)view;
		    returnable.OnReturnClicked();
		}
	}
	
	/**
	 * Mirrors onBackPressed and consumes BACK by returning true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			View view=mainFrame.getCurrentView();
			if (view instanceof ArticleHomeView)
			{
				Trace.close();
				finish();
				System.exit(0);
			}
			else if (view instanceof Returnable)
			{
				Returnable returnable=(Returnable)view;
			    returnable.OnReturnClicked();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * As in GroupBuyMain: the gallery's or the camera's picture, at most 600 pixels wide, goes to
	 * the listener; false when the picker or camera cannot be started.
	 */
	public boolean startPicture(OnPhotoFinishedListener listener)
	{
		picturelistener=listener;
		try{
			Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(AppInstance.MIME_TYPE_IMAGE_JPEG);
			startActivityForResult(intent, ACTIVITY_GET_IMAGE);
			return true;
		}catch(Exception e){
			picturelistener=null;
			return false;
		}
	}

	public boolean startPhoto(OnPhotoFinishedListener listener)
	{
		if (!Util.isSdCardExist()){
			Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		photolistener=listener;
		try{
			// The folder is created if needed and any old temp file removed, so a file existing
			// afterwards means a new photo.
			File tmpImgFile=cameraFile();
			tmpImgFile.getParentFile().mkdirs();
			tmpImgFile.delete();
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpImgFile));
			startActivityForResult(intent, ACTIVITY_GET_PHOTO);
			return true;
		}catch(Exception e){
			photolistener=null;
			return false;
		}
	}

	/**
	 * Single path shared by startPhoto and onActivityResult, rebuilt on each call from the SD-card
	 * directory.
	 */
	private static File cameraFile()
	{
		return new File(Util.getSdCardDir()+"joycitizen/applicationdata/files/cameratempimagefile.jpg");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Non-OK results and other request codes return without notifying any listener.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode!=RESULT_OK || (requestCode!=ACTIVITY_GET_IMAGE && requestCode!=ACTIVITY_GET_PHOTO))
			return;
		OnPhotoFinishedListener listener=requestCode==ACTIVITY_GET_IMAGE ? picturelistener : photolistener;
		try{
			Bitmap bm;
			if (requestCode==ACTIVITY_GET_IMAGE){
				InputStream is=getContentResolver().openInputStream(data.getData());
				byte[] content;
				try{
					// Oversized picks throw PictureTooLargeException, answered below with a toast;
					// the stream is closed either way.
					content=Util.getBytesFromInputStream(is);
				}finally{
					is.close();
				}
				bm=BitmapFactory.decodeByteArray(content, 0, content.length);
			}else{
				if (!cameraFile().exists())
					return;
				// 3145728 bytes is 3 x 1024 x 1024, the 3M in the toast; larger photos are refused
				// before decoding.
				if (cameraFile().length()>3145728L){
					Toast.makeText(this, "照片分辨率太高，请拍摄不大于3M的照片", Toast.LENGTH_SHORT).show();
					return;
				}
				bm=BitmapFactory.decodeFile(cameraFile().getPath());
			}
			// A failed decode gives no callback. Example: an 800-wide bitmap is passed through
			// Util.scaleBitmap with 600, while a 600-wide one is delivered as is.
			if (bm!=null && listener!=null)
				listener.onPhotoFinished(bm.getWidth()>600 ? Util.scaleBitmap(bm, 600, -1) : bm);
		}catch(PictureTooLargeException e){
			Toast.makeText(this, "图片太大，请选择不大于3M的图片", Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			// Other failures, including a missing data URI, go to the chosen listener's
			// onException.
			if (listener!=null)
				listener.onException(e);
		}
	}

	/**
	 * Only delegates to Activity; nothing is rebuilt.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
