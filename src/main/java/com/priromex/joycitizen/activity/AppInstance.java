/*
 * Runs as the app's main portrait activity. onCreate prepares internal and SD-card directories,
 * tracing, the background drawable and settings, installs a MainFrame as content view and starts a
 * saved-login task. It then posts Init and GPSStarter to run on the UI thread and starts the
 * notification checker. Init records screen sizes in GlobalData, sets enteredMainPage and shows
 * StartView, which changes what the back key does. GPSStarter fills locationManager and criteria
 * for getLocation. startPicture and startPhoto keep a listener, launch a gallery or camera
 * activity, and onActivityResult decodes the image, narrows it to at most 600 pixels wide and
 * hands it to that listener.
 */
package com.priromex.joycitizen.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.priromex.joycitizen.common.ConfigData;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.NotifyChecker;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.MainFrame;
import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;
import com.priromex.joycitizen.common.arch.PictureTooLargeException;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.ShowEnterPortalTask;
import com.priromex.joycitizen.common.joycitizenapi.Test;
import com.priromex.joycitizen.task.DefaultLoginTask;
import com.priromex.joycitizen.view.blog.StartView;

import java.io.File;
import java.io.InputStream;

public class AppInstance extends Activity implements FrameContainer,GetPicture {

	/**
	 * MIME type given to the gallery picker; ArticleMain's startPicture uses it too.
	 */
	public static final String MIME_TYPE_IMAGE_JPEG="image/jpeg";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult;
	 * ArticleMain uses the same two values for its own requests.
	 */
	public static final int ACTIVITY_GET_IMAGE=31399;
	public static final int ACTIVITY_GET_PHOTO=31393;
	public static final int ACTIVITY_RESULT_IGNORE=32191;

	/**
	 * When true, Init runs the Test command and UI routines instead of showing StartView and
	 * running the portal task.
	 */
	private static boolean test=false;

	/**
	 * False until Init runs; while false, the back key ends the whole process instead of going to
	 * the current view.
	 */
	private boolean enteredMainPage=false;
	private MainFrame mainFrame;
	private Drawable background;
	private LocationManager locationManager;
	private Criteria criteria;
	private GPSListener gpsListener;
	/**
	 * -1 means not yet measured; the getters below fill these on first use and keep only a
	 * positive value.
	 */
	private int screenWidth=-1;
	private int screenHeight=-1;
	private int clientWidth=-1;
	private int clientHeight=-1;

	private View homepage;
	
	/**
	 * Set by startPhoto and startPicture and read in onActivityResult; each is cleared only when
	 * its own launch throws.
	 */
	private OnPhotoFinishedListener photolistener;
	private OnPhotoFinishedListener picturelistener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        	
		// Directories are stored in GlobalData before tracing or anything else starts, and are
		// created only when missing.
		GlobalData.appFilesDir=this.getFilesDir();
		if (!GlobalData.appFilesDir.exists())
			GlobalData.appFilesDir.mkdirs();
		GlobalData.appCacheDir=this.getCacheDir();
		if (!GlobalData.appCacheDir.exists())
			GlobalData.appCacheDir.mkdirs();
		
		// SD-card directories are assigned only when a card is present; otherwise GlobalData keeps
		// whatever it held before.
		if (Util.isSdCardExist())
		{
			GlobalData.sdcardFilesDir=new File(Util.getSdCardDir()+"joycitizen/applicationdata/files/");
			if (!GlobalData.sdcardFilesDir.exists())
				GlobalData.sdcardFilesDir.mkdirs();
			GlobalData.sdcardCacheDir=new File(Util.getSdCardDir()+"joycitizen/applicationdata/cache/");
			if (!GlobalData.sdcardCacheDir.exists())
				GlobalData.sdcardCacheDir.mkdirs();
		}
		
		// Tracing goes to joycitizentrace.log in GlobalData.TraceFileDir at level 1, not to
		// logcat; finish closes it.
		Trace.setFileOutputEnabled(true);
		Trace.setLogCatOutputEnabled(false);
		Trace.setTraceLevel(1);
		Trace.setLogCatTag("joycitizen");
		Trace.setTraceFile(GlobalData.TraceFileDir,"joycitizentrace.log");
		
		Trace.debug("started");		
        
		// Background and settings are read from ConfigData into GlobalData before the MainFrame is
		// built.
		this.initBackgroundDrawable();
		this.initSettingData();
        	
		printCurScreenOrientation("onStart:");		
        	
		mainFrame=new MainFrame(this);
        setContentView(mainFrame);

		// Saved login info is loaded first; a DefaultLoginTask is executed only when a user id was
		// stored.
		GlobalData.loadLoginInfo();
		if (GlobalData.getInstance().getJoycitizenUserId()!=null)
		{
			GlobalData.defaultLoginTask=new DefaultLoginTask();
			GlobalData.defaultLoginTask.execute();
		}
        // Init is posted rather than called here, so it runs after onCreate returns and
        // initScreenInfo reads mainFrame's size later than this point.
        mainFrame.post(new Init(this));
        // GPSStarter is posted like Init, so its run() executes on the UI thread, whose Looper
        // requestLocationUpdates needs. NotifyChecker is one thread per process and starts once.
        mainFrame.post(new GPSStarter());
        if (NotifyChecker.getInstance(this).getState()==Thread.State.NEW)
        	startNotifyCheck();
	}
	
	@Override
	public MainFrame getMainFrame()
	{
		return this.mainFrame;
	}

	/**
	 * Reads the display width once; later calls return the cached value. Example: a 480-pixel-wide
	 * display caches 480 on the first call.
	 */
	public int getScreenWidth()
	{
		if (screenWidth>0)
			return screenWidth;
        DisplayMetrics dm = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;

        return this.screenWidth;
	}
	public int getScreenHeight()
	{
		if (screenHeight>0)
			return screenHeight;
        DisplayMetrics dm = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenHeight = dm.heightPixels;

        return this.screenHeight;	}
	/**
	 * Caches only a positive width, so a call before layout, when getWidth returns 0, returns 0
	 * and a later call measures again.
	 */
	public int getClientWidth()
	{
		if (clientWidth>0)
			return clientWidth;
		
		clientWidth=mainFrame.getWidth();
		return clientWidth;
	}
	public int getClientHeight()
	{
		if (clientHeight>0)
			return clientHeight;
		clientHeight=mainFrame.getHeight();
		return clientHeight;
	}

	/**
	 * Returns the last known fix of the best enabled provider as latitude and longitude joined by
	 * %2C, the URL-encoded comma: 31.2 and 121.5 give "31.2%2C121.5". The result is null before
	 * GPSStarter has set locationManager and criteria, or when no fix is known.
	 */
	public String getLocation()
	{
		String rt=null;
		
		Trace.debug("locationManager:"+locationManager);
		Trace.debug("criteria:"+criteria);
		if (locationManager!=null && criteria!=null)
		{
			String provider = locationManager.getBestProvider(criteria, true);
			Trace.debug("provider:"+provider);
			Location location = locationManager.getLastKnownLocation(provider);
			Trace.debug("location:"+location);
			if (location!=null)
			{
				rt=location.getLatitude()+"%2C"+location.getLongitude();
			}
			Trace.debug("rt:"+rt);
		}
		
		return rt;
	}

	/**
	 * 对象初始化任务
	 *
	 */
	private class Init extends Thread
	{
		private AppInstance appInstance;
		public Init(AppInstance appInstance)
		{
			this.appInstance=appInstance;
		}
		@Override
		public void run()
		{
			Trace.debug("init");			
			
			// Init is posted, not started, so this body runs on the UI thread and may touch views
			// directly.
			initScreenInfo();
			
			// From here on the back key goes to the current view's Returnable handler instead of
			// ending the process.
			enteredMainPage=true;
			
			if (!test)
			{
				// StartView is shown first, then ShowEnterPortalTask is executed with this
				// activity.
				StartView startView=new StartView(appInstance);
				mainFrame.showViewFromBackground(startView);
				Trace.debug("show start view");
				ShowEnterPortalTask showportalTask=new ShowEnterPortalTask(appInstance);
				showportalTask.execute();
			}
			else
			{
				
				// testCommand runs right away; testUI is posted so it runs on a later turn of the
				// UI queue.
				Test.testCommand(appInstance);
				mainFrame.post(new Runnable(){
					@Override
					public void run() {
						Test.testUI(appInstance);
					}
				});				

			}
			
		}
	}
	/**
	 * Callbacks are empty; fixes are read only through getLastKnownLocation in getLocation, and
	 * the instance is kept so onDestroy can unregister it.
	 */
	private class GPSListener implements LocationListener {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * 开启GPS
	 */
	private class GPSStarter extends Thread {
		

		public void run() {
			try {
				// Builds a fine-accuracy, low-power criteria that ignores altitude and bearing,
				// picks the best enabled provider and requests updates at least 5000 ms and 10 m
				// apart. Any exception is discarded, leaving set only the fields assigned before
				// it.
				String serviceName = Context.LOCATION_SERVICE;
				locationManager = (LocationManager) AppInstance.this.getSystemService(serviceName);
				criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);// fine accuracy of location.
				criteria.setAltitudeRequired(false);// not care the altitude of location.
				criteria.setBearingRequired(false);// not care the bearing.
				criteria.setCostAllowed(true);// allow to cost money to use GPS or WIFI
				criteria.setPowerRequirement(Criteria.POWER_LOW);// low power use.
				String provider = locationManager.getBestProvider(criteria,
						true);
				gpsListener=new GPSListener();
				locationManager.requestLocationUpdates(provider, 5000, 10,
						gpsListener);
			} catch (Exception e) {

			}
		}
	}

	private void startNotifyCheck()
	{
		// The interval is stored in minutes; when absent, "3" is written back so later reads find
		// it. The value must parse as an integer.
		String cfg=ConfigData.getInstance().getConfig("message_check_interval");
		if (cfg==null)
		{
			cfg="3";//默认3分钟检查通知一次
			ConfigData.getInstance().setConfig("message_check_interval", "3");
		}
		// Minutes to milliseconds: "3" gives 3*60*1000 = 180000.
		int interval=Integer.parseInt(cfg)*60*1000;
		
		GlobalData.getInstance().setCheckInterval(interval);
		
		NotifyChecker.getInstance(this).start();
	}
	
	private void initBackgroundDrawable()
	{
		// Index 0 to 6 selects one of these drawables; index 7 means a custom image file.
		int[] resids=new int[]{
				R.drawable.bg,
				R.drawable.bg_01,
				R.drawable.bg_02,
				R.drawable.bg_03,
				R.drawable.bg_04,
				R.drawable.bg_05,
				R.drawable.bg_06};
		
		String cfbg=ConfigData.getInstance().getConfig("sys_background");
		if (cfbg==null)
		{
			cfbg="0";
			ConfigData.getInstance().setConfig("sys_background", cfbg);
		}
		
		// A non-numeric stored value falls back to 0 and is rewritten so the next start reads 0.
		int index=0;
		try
		{
			index=Integer.parseInt(cfbg);
		}
		catch (NumberFormatException e)
		{
			index=0;
			ConfigData.getInstance().setConfig("sys_background", "0");
		}
		
		// Stored value 13 maps to 7, the custom image (ThemeView stores 7). Any other value above 7
		// resets to 0. 0 to 6 index resids directly.
		if (index==13)
		{
			index=7;
			ConfigData.getInstance().setConfig("sys_background", "7");
		}
		else if (index>7)
		{
			index=0;
			ConfigData.getInstance().setConfig("sys_background", "0");
		}
		if (index<7)
		{
			background=this.getResources().getDrawable(resids[index]);
		}
		else
		{
			// The custom image is sysbackground.jpg in the app store directory; a missing or
			// undecodable file falls back to R.drawable.bg without changing the stored index.
			String filename=Util.getAppStoreDir()+"sysbackground.jpg";
			File file=new File(filename);
			if (file.exists())
			{
				background=Drawable.createFromPath(filename);
				if (background==null)
				{
					background=this.getResources().getDrawable(R.drawable.bg);
				}
			}
			else
			{
				background=this.getResources().getDrawable(R.drawable.bg);
			}
		}
		
		// The chosen drawable is kept in GlobalData for other code to read.
		GlobalData.getInstance().setBackgroundDrawable(background);
	}
	
	public void initSettingData()
	{
		// Only the exact string "true" enables brief blog view; a missing key is written as
		// "false" and any other value also means false.
		String briefblog=ConfigData.getInstance().getConfig("brief_blog_view");
		//判断系统参数是否初始化
		if (briefblog==null)
		{
			ConfigData.getInstance().setConfig("brief_blog_view", "false");
			GlobalData.getInstance().setBriefblog(false);
		}
		else if (briefblog.equals("true"))
		{
			GlobalData.getInstance().setBriefblog(true);
		}
		else
		{
			GlobalData.getInstance().setBriefblog(false);
		}
		
	}
	
	private void initScreenInfo()
	{
		// Display size is read only while GlobalData still holds a negative width or height;
		// client size is re-read on every call.
		if (GlobalData.screenWidth<0 || GlobalData.screenHeight<0)
		{
			DisplayMetrics dm = new DisplayMetrics();
		    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    GlobalData.screenWidth = dm.widthPixels;
		    GlobalData.screenHeight = dm.heightPixels;
		}
	    GlobalData.clientWidth=mainFrame.getWidth();
	    GlobalData.clientHeight=mainFrame.getHeight();
	    
	    // screenType changes only while it is 1: a 320x480 display in either orientation becomes
	    // 2, any other positive size becomes 3. Example: 480 wide and 800 high gives 3.
	    if (GlobalData.screenType==1)
	    {
	    	int wd=GlobalData.screenWidth,hg=GlobalData.screenHeight;
	    	if ((wd==320 && hg==480) || (hg==320 && wd==480))
	    	{
	    		GlobalData.screenType=2;
	    	}
	    	else if (wd>0 && hg>0)
	    	{
	    		GlobalData.screenType=3;
	    	}
	    }
	    
	}
	
	/**
	 * Before Init sets enteredMainPage, back closes the trace, finishes and ends the process;
	 * afterwards it calls OnReturnClicked on the current view if that view is Returnable, and does
	 * nothing otherwise.
	 */
	public void onBackPressed()
	{
		if (enteredMainPage)
		{
			View view=mainFrame.getCurrentView();
		    if (view instanceof Returnable)
		    {
		    	Returnable returnable=(Returnable)view;
		    	returnable.OnReturnClicked();
		    }
		}
		else
		{
			Trace.close();
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Handles BACK the same way as onBackPressed and returns true so the framework takes no
	 * default action; other keys go to Activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (enteredMainPage)
			{
				View view=mainFrame.getCurrentView();
			    if (view instanceof Returnable)
			    {
			    	Returnable returnable=(Returnable)view;
			    	returnable.OnReturnClicked();
			    }
			}
			else
			{
				Trace.close();
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Closes the trace on every finish, including ones not started by the back key.
	 */
	public void finish()
	{
		Trace.close();
		super.finish();
	}

	/**
	 * Unregisters the listener added by GPSStarter; the null checks cover a GPSStarter that never
	 * ran or failed before assigning.
	 */
	@Override
	protected void onDestroy()
	{
		if (locationManager!=null && gpsListener!=null)
			locationManager.removeUpdates(gpsListener);
		super.onDestroy();
	}

	/**
	 * The new orientation is only logged; nothing is rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		printCurScreenOrientation("onConfigurationChanged:");
		
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			Trace.debug("ORIENTATION_LANDSCAPE");
		}
		if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			Trace.debug("ORIENTATION_PORTRAIT");
		}
		if (newConfig.orientation==Configuration.ORIENTATION_SQUARE)
		{
			Trace.debug("ORIENTATION_SQUARE");
		}
		if (newConfig.orientation==Configuration.ORIENTATION_UNDEFINED)
		{
			Trace.debug("ORIENTATION_UNDEFINED");
		}
	}
	
	/**
	 * Logs the requested orientation under the given title; the constants are distinct, so at most
	 * one line is written.
	 */
	private void printCurScreenOrientation(String title)
	{
		if (this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			Trace.debug(title+"SCREEN_ORIENTATION_LANDSCAPE");
		}
		if (this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			Trace.debug(title+"SCREEN_ORIENTATION_PORTRAIT");
		}
		if (this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR)
		{
			Trace.debug(title+"SCREEN_ORIENTATION_SENSOR");
		}
		if (this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_USER)
		{
			Trace.debug(title+"SCREEN_ORIENTATION_USER");
		}
		if (this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_BEHIND)
		{
			Trace.debug(title+"SCREEN_ORIENTATION_BEHIND");
		}
		if (this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
		{
			Trace.debug(title+"SCREEN_ORIENTATION_NOSENSOR");
		}
		if (this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
		{
			Trace.debug(title+"SCREEN_ORIENTATION_UNSPECIFIED");
		}
	}

	/**
	 * Opens a picker for openable JPEG content; when the launch throws, for example because no app
	 * handles the intent, picturelistener is cleared and false is returned.
	 */
	@Override
	public boolean startPicture(OnPhotoFinishedListener listener) {
		
		this.picturelistener=listener;
		try
		{
			Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
			mIntent.addCategory(Intent.CATEGORY_OPENABLE);
			mIntent.setType(AppInstance.MIME_TYPE_IMAGE_JPEG);
			this.startActivityForResult(mIntent, AppInstance.ACTIVITY_GET_IMAGE);
			return true;
		}
		catch (Exception e)
		{
			this.picturelistener=null;
			return false;
		}
		
	}

	@Override
	public boolean startPhoto(OnPhotoFinishedListener listener) {
		
		// An SD card is required because the camera writes its full image to a fixed file there.
		if (!Util.isSdCardExist())
		{
			Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		this.photolistener=listener;
		
		try
		{
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File dir=new File(Util.getSdCardDir()+"joycitizen/applicationdata/files/");
			if (!dir.exists())
			{
				dir.mkdirs();
			}

			File tmpImgFile=new File(Util.getSdCardDir()+"joycitizen/applicationdata/files/"+"cameratempimagefile.jpg");
			// The old temp file is deleted so that, in onActivityResult, an existing file means
			// the camera wrote a new photo.
			if (tmpImgFile.exists())
			{
				tmpImgFile.delete();
			}
			
			Uri mImageCaptureUri = Uri.fromFile(tmpImgFile);  
			// EXTRA_OUTPUT asks the camera to save the full image to tmpImgFile, which
			// onActivityResult reads back.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);  
	        this.startActivityForResult(intent, AppInstance.ACTIVITY_GET_PHOTO);
	        return true;
		}
		catch (Exception e)
		{
			this.photolistener=null;
			return false;
		}
	}
	

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 

      // Only RESULT_OK for the two request codes is handled; a cancelled pick or capture never
      // reaches a listener.
      if (resultCode == Activity.RESULT_OK) { 
    	  if (requestCode==this.ACTIVITY_GET_IMAGE
    		||requestCode==this.ACTIVITY_GET_PHOTO)
    	  {
    		  try
    		  {
    	        super.onActivityResult(requestCode, resultCode, data); 
    	        
    	        if (requestCode==this.ACTIVITY_GET_PHOTO)
    	        {
        			// Any thumbnail in the extras is recycled unused, since the full image is read
        			// from the temp file.
        			if (null != data && null != data.getExtras()) {
        				// PHOTO RESIZED
        				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        				if (null != bitmap) {
        					if (!bitmap.isRecycled()) {
        						bitmap.recycle();
        					}
        				}
        			}
        			String photoFile=Util.getSdCardDir()+"joycitizen/applicationdata/files/"+"cameratempimagefile.jpg";
        			File tmpImgFile=new File(photoFile);
        			if (tmpImgFile.exists())
        			{
        				Trace.debug("photo file size:"+tmpImgFile.length());
        				// 3145728 bytes is 3 x 1024 x 1024, the 3M limit named in the toast;
        				// larger photos are refused before decoding, with no listener call.
        				if (tmpImgFile.length()>3145728L)
        				{
        					Toast.makeText(this, "照片分辨率太高，请拍摄不大于3M的照片", Toast.LENGTH_SHORT).show();
        					return;
        				}
        			    // If decoding fails, tempbm is null and the next line throws, so the catch
        			    // below reports it through photolistener.onException.
        			    Bitmap tempbm = BitmapFactory.decodeFile(photoFile);
        				Trace.debug("raw photo width:"+tempbm.getWidth()
        						+" height:"+tempbm.getHeight());
        			    
        			    final int MaxWidth=600;
        			    
        			    int oldwidth=tempbm.getWidth();
        			    Bitmap outputbm;
        			    // Wider images are scaled by the same factor on both axes: 1200x1600 gives
        			    // 600/1200 = 0.5, so 600x800. The source bitmap is recycled once copied;
        			    // narrower ones pass through unchanged.
        			    if (oldwidth>MaxWidth)
        			    {
        			    	// 缩放图片的尺寸
        			    	float scaleWidth = ((float) MaxWidth / oldwidth);
        			    	float scaleHeight = scaleWidth;
        			    	Matrix matrix = new Matrix();
        			    	matrix.postScale(scaleWidth, scaleHeight);
        			    	
        			    	// 产生缩放后的Bitmap对象
        			    	Bitmap resizedBitMap = Bitmap.createBitmap(tempbm, 0, 0, tempbm.getWidth(),tempbm.getHeight(), matrix, true);
        			    	
        			    	if (!tempbm.isRecycled()) {
        			    		tempbm.recycle();
        					}
        			    	outputbm=resizedBitMap;
        				}
        				else
        				{
        					outputbm=tempbm;
        				}
        				Trace.debug("output photo width:"+outputbm.getWidth()
        						+" height:"+outputbm.getHeight());
    					if (photolistener!=null)
    						photolistener.onPhotoFinished(outputbm);
        			}
    	        }
    		  }
    		  catch (Exception e)
    		  {
    			  if (photolistener!=null)
  					photolistener.onException(e);
    		  }
    	        
    	        // Runs after the photo block; a gallery result is read fully into memory from its
    	        // content URI.
    	        if (requestCode==this.ACTIVITY_GET_IMAGE)
    	        {
    		        try
    		        {
						Uri originalUri = data.getData();
						ContentResolver resolver = this.getContentResolver();

						InputStream is = resolver.openInputStream(originalUri);

						byte[] mContent = null;
						try {
							// PictureTooLargeException shows a toast and returns without a
							// listener call; the finally block still closes the stream.
							mContent = Util.getBytesFromInputStream(is);
						} catch (PictureTooLargeException e) {
							Toast.makeText(this, "图片太大，请选择不大于3M的图片", Toast.LENGTH_SHORT).show();
							return;
						} finally {
							is.close();
						}
						// A null byte array ends without any callback, as does an image that fails
						// to decode.
						if (mContent == null) {
							return;
						}
						Bitmap tempbm = BitmapFactory.decodeByteArray(mContent,
								0, mContent.length);

						if (tempbm != null) {
							int oldwidth = tempbm.getWidth();
							Bitmap outputbm;
							final int MaxWidth = 600;
							// Same 600-pixel width rule and recycling as for camera photos.
							if (oldwidth > MaxWidth) {
								// 缩放图片的尺寸
								float scaleWidth = ((float) MaxWidth / oldwidth);
								float scaleHeight = scaleWidth;
								Matrix matrix = new Matrix();
								matrix.postScale(scaleWidth, scaleHeight);

								// 产生缩放后的Bitmap对象
								Bitmap resizedBitMap = Bitmap.createBitmap(tempbm,
										0, 0, tempbm.getWidth(),
										tempbm.getHeight(), matrix, true);
								if (!tempbm.isRecycled()) {
									tempbm.recycle();
								}
								outputbm = resizedBitMap;
								
							} else {
								outputbm = tempbm;
							}
							if (picturelistener!=null)
								picturelistener.onPhotoFinished(outputbm);
						}
    		        }
    		        catch (Exception e)
    		        {
    		        	if (picturelistener!=null)
    		        		picturelistener.onException(e);
    		        }
    	        }
    	        
    	  }
      } 
      
   } 
    
	public View getHomePage() {
		return this.homepage;
	}

	public void setHomePage(View homepage) {
		this.homepage=homepage;
	}
	
}
