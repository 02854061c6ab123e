/*
 * Hosts the group-buy screens in a MainFrame, starting on GroupBuyTodayView, and supplies images
 * to those views on request. startPicture opens a picker for JPEG content, and startPhoto opens
 * the camera, which writes to a fixed temporary file on the SD card. Each call keeps its listener
 * in a field that onActivityResult reads later, so a start call must come before the matching
 * result. That method decodes the image, scales it to at most 600 pixels wide, and hands the
 * bitmap to onPhotoFinished, or any exception to onException. Back presses end the process from
 * the today view and otherwise go to a Returnable current view.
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

import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.MainFrame;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.PictureTooLargeException;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.view.groupbuy.GroupBuyTodayView;

import java.io.File;
import java.io.InputStream;

public class GroupBuyMain extends Activity  implements FrameContainer,GetPicture{
	
	/**
	 * The request codes tell onActivityResult which listener and which decoding path a result
	 * belongs to.
	 */
	public final static int ACTIVITY_GET_PHOTO=31393;
	public final static int ACTIVITY_GET_IMAGE=31399;
	
	public final static int ACTIVITY_RESULT_IGNORE=32191;
	
	public final static String MIME_TYPE_IMAGE_JPEG="image/jpeg";
	/**
	 * This is set by startPicture and cleared only when launching the picker fails, so a later
	 * result still reaches the last listener given.
	 */
	private OnPhotoFinishedListener picturelistener;
	/**
	 * This is set by startPhoto and cleared only when launching the camera fails.
	 */
	private OnPhotoFinishedListener photolistener;

    private MainFrame mainFrame;  
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
				
		mainFrame = new MainFrame(this);
		
		setContentView(mainFrame);
		// 进度框按客户区大小居中摆放（AppInstance 在布局后设置；这里尚未布局，取屏幕大小）
		GlobalData.clientWidth=getResources().getDisplayMetrics().widthPixels;
		GlobalData.clientHeight=getResources().getDisplayMetrics().heightPixels;
		
		GroupBuyTodayView groupBuyHomeView = new GroupBuyTodayView(this);
		// 我的团购/历史团购/更多 的返回键回到首页（首页自己的返回键由本 activity 处理）
		groupBuyHomeView.setPreviousView(groupBuyHomeView);
		mainFrame.showViewFromUI(groupBuyHomeView);		
	}  
	
	@Override
	public MainFrame getMainFrame() {
		return this.mainFrame;
	}

	@Override
	public void onBackPressed() {
		// 优先由当前View对返回按键做出响应
		View currentView = mainFrame.getCurrentView();
		// The today view is the root screen, so back there closes the trace output, finishes and
		// exits the process. Back on a view that is neither the root nor Returnable does nothing,
		// because super.onBackPressed is never called.
		if (currentView instanceof GroupBuyTodayView) {
			Trace.close();
			finish();
			System.exit(0);
		} else if (currentView instanceof Returnable) {
			Returnable r = (Returnable) currentView;
			r.OnReturnClicked();
		}
	}

	@Override
	public boolean startPicture(OnPhotoFinishedListener listener) {
		picturelistener=listener;
		try{
			// CATEGORY_OPENABLE limits the choice to content that can be read as a stream, which
			// onActivityResult needs for openInputStream.
			Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
			mIntent.addCategory(Intent.CATEGORY_OPENABLE);
			mIntent.setType(MIME_TYPE_IMAGE_JPEG);
			// If no app handles the intent, the exception is caught and false tells the caller
			// nothing was started.
			this.startActivityForResult(mIntent, ACTIVITY_GET_IMAGE);
			return true;
		}catch(Exception e){
			picturelistener=null;
			return false;
		}
	}
	
	@Override
	public boolean startPhoto(OnPhotoFinishedListener listener) {
		// The camera output file lives on the SD card, so without one the user is told and the
		// listener is not stored.
		if (!Util.isSdCardExist()){
			Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			photolistener=listener;
			try{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				File dir = new File(Util.getSdCardDir() + "joycitizen/applicationdata/files/");
				if (!dir.exists()){
					dir.mkdirs();
				}
				
				// Any earlier capture is deleted so that the file checked in onActivityResult can
				// only come from this capture.
				File tmpImgFile = new File(Util.getSdCardDir() + "joycitizen/applicationdata/files/" + "cameratempimagefile.jpg");
				if(tmpImgFile.exists()){
					tmpImgFile.delete();
				}
				Uri mImageCaptureUri = Uri.fromFile(tmpImgFile);				
				// EXTRA_OUTPUT makes the camera write its full image to this file, and that path
				// must match the one read back in onActivityResult.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);		
				this.startActivityForResult(intent, ACTIVITY_GET_PHOTO);
				return true;
			}catch(Exception e){
				photolistener=null;
				return false;
			}
		}
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without telling either listener.
        if (resultCode == RESULT_OK) {
        	if (requestCode == ACTIVITY_GET_IMAGE || requestCode == ACTIVITY_GET_PHOTO){
        		// For example, a 2400x1800 image gets scale 600/2400 = 0.25 and comes out 600x450,
        		// keeping the aspect ratio.
        		final int RESIZE_WIDTH=600;
		        try {
		            super.onActivityResult(requestCode, resultCode, data);
		            
		            if (requestCode==ACTIVITY_GET_PHOTO){
		            	if (data!=null){
		            		// The full image is read from the file, so any bitmap the camera also
		            		// returns under the "data" extra is recycled at once to free its
		            		// memory.
		            		Bundle bundleExtras = data.getExtras();
		            		if (bundleExtras!=null){
		            			Bitmap bitmap = (Bitmap) bundleExtras.get("data");
		            			if (bitmap!=null && (!bitmap.isRecycled())){
		            				bitmap.recycle();
		            			}
		            		}
		            	}
		            	
		            	File tmpImgFile = new File(Util.getSdCardDir() + "joycitizen/applicationdata/files/" + "cameratempimagefile.jpg");
		            	// If the camera left no file, the listener is not called.
		            	if (tmpImgFile.exists()){
		            		Trace.debug("photo file size:"+tmpImgFile.length());
		            		// 3M
		            		if (tmpImgFile.length()>3145728L){
		            			Toast.makeText(this, "照片分辨率太高，请拍摄不大于3M的照片", Toast.LENGTH_SHORT).show();
		            			return;
		            		}
		            		Bitmap tempbm = BitmapFactory.decodeFile(tmpImgFile.getPath());
		            		Trace.debug("raw photo width:"+tempbm.getWidth()+" height:"+tempbm.getHeight());
		            		Bitmap outputbm = null;
		            		if (tempbm.getWidth()>RESIZE_WIDTH){
		            			float nWidth = RESIZE_WIDTH;
		            			float oWidth = tempbm.getWidth();
		            			
		            			float scalelevel = nWidth/oWidth;
		            			// 计算缩放比例
			        			float scaleWidth = scalelevel;
			        			float scaleHeight = scalelevel;
			        			// 取得想要缩放的matrix参数
			        			Matrix matrix = new Matrix();
			        			matrix.postScale(scaleWidth, scaleHeight);
			        			// The filtered copy is a new bitmap, so the full-size source is
			        			// recycled afterwards to release its pixels before the result is
			        			// handed on.
			        			Bitmap resizedBitmap = Bitmap.createBitmap(tempbm, 0, 0, tempbm.getWidth(), tempbm.getHeight(), matrix,true);
			        			
			        			if (tempbm!=null && (!tempbm.isRecycled())){
			        				tempbm.recycle();
			        				tempbm=null;
			        			}
			        			
			        			outputbm=resizedBitmap;
			        		}else{
			        			// Images 600 pixels wide or narrower are passed on unscaled.
			        			outputbm=tempbm;
			        		}
		            		
			        		Trace.debug("output photo width:"+outputbm.getWidth()+" height:"+outputbm.getHeight());
		            		
			        		if (photolistener!=null){
			            		photolistener.onPhotoFinished(outputbm);
			            	}
		            	}
		            	
		            }
		    	} catch (Exception e) {
		    		// This catch only covers the camera path, because for a picker result the try
		    		// block does nothing but call super.
		    		if (photolistener!=null){
		    			photolistener.onException(e);
		    		}
		    	}
		    	
		    	if (requestCode == ACTIVITY_GET_IMAGE){
		    		try{
		            	Uri originalUri = data.getData();
		            	ContentResolver cr = this.getContentResolver();
		            	InputStream is = cr.openInputStream(originalUri);
		            	byte[] mContent = null;
		            	try{
		            		// A null result or PictureTooLargeException ends handling without
		            		// calling the listener, and the finally block closes the stream on
		            		// every path.
		            		mContent = Util.getBytesFromInputStream(is);
		            		if (mContent == null) return;
		            	}catch(PictureTooLargeException te){
		            		Toast.makeText(this, "图片太大，请选择不大于3M的图片", Toast.LENGTH_SHORT).show();
		            		return;
		            	}finally{
		            		is.close();
		            	}

		            	Bitmap tempbm = BitmapFactory.decodeByteArray(mContent, 0, mContent.length);
		            	// decodeByteArray returns null for bytes it cannot decode, and in that
		            	// case nothing is reported.
		            	if(tempbm != null){
		            		Bitmap outputbm = null;
		            		if (tempbm.getWidth()>RESIZE_WIDTH){
		            			float nWidth = RESIZE_WIDTH;
		            			float oWidth = tempbm.getWidth();
		            			
		            			float scalelevel = nWidth/oWidth;
		            			// 计算缩放比例
			        			float scaleWidth = scalelevel;
			        			float scaleHeight = scalelevel;
			        			// 取得想要缩放的matrix参数
			        			Matrix matrix = new Matrix();
			        			matrix.postScale(scaleWidth, scaleHeight);
			        			Bitmap resizedBitmap = Bitmap.createBitmap(tempbm, 0, 0, tempbm.getWidth(), tempbm.getHeight(), matrix,true);
			        			
			        			if (tempbm!=null && (!tempbm.isRecycled())){
			        				tempbm.recycle();
			        				tempbm=null;
			        			}
			        			
			        			outputbm=resizedBitmap;
			        		}else{
			        			outputbm=tempbm;
			        		}
		            		
		            		if (picturelistener!=null){
			            		// The bitmap handed over is either the scaled copy or the original
			            		// when no scaling was needed.
			            		picturelistener.onPhotoFinished(outputbm);
			            	}
		            	}
		            	
		            }catch(Exception e){
		            	if (picturelistener!=null){
		            		picturelistener.onException(e);
		            	}
		            }
		    	}
        	}
        }
    }
    
    /**
     * This repeats the back handling of onBackPressed but returns true for the back key, so the
     * key counts as handled here. Every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back key
			// 优先由当前View对返回按键做出响应
			View currentView = mainFrame.getCurrentView();
			if (currentView instanceof GroupBuyTodayView) {
				Trace.close();
				finish();
				System.exit(0);
			} else if (currentView instanceof Returnable) {
				Returnable r = (Returnable) currentView;
				r.OnReturnClicked();
			}
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

	}
}
