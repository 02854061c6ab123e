/*
 * Builds a screen that records microphone audio into one 3GP file in the app's data-store
 * directory and plays that file back. The constructor builds the title bar and then the content
 * area, and it remembers a recording left from an earlier visit so it can be played at once. Two
 * click handlers toggle recording and playback, and each one stops the other before it starts. The
 * recordStarted and playStarted flags and the shared timer field hold the state: every successful
 * start creates a TimerTask bound to the tip label, and every stop cancels it. onUnShow stops
 * whatever is still running when the page is left.
 */
package com.priromex.joycitizen.view.findcar;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Trace;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.Showable;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.widget.PropertyImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 语音存储
 * 用来record当前用户的语音并且存储到SD卡上
 */
public class VoiceKeepView extends LinearLayout implements Returnable, Showable {

	/**
	 * Host activity, used for toasts and view creation; on back navigation with previousView set
	 * it is cast to FrameContainer, so that path requires the activity to be one.
	 */
	private Activity activity;
	/**
	 * View to return to; while null, both back paths finish the activity instead.
	 */
	private View previousView;
	
	/**
	 * Tip label that starts invisible; it is only handed to each TimerTask.
	 */
	private TextView tiptv;
	private TextView title;
	private TextView left;
	private TextView right;
	
	/**
	 * The click handlers and onUnShow read these flags to choose between start and stop; only the
	 * start and stop methods and the playback completion listener change them.
	 */
	private boolean recordStarted = false;
	private boolean playStarted = false;
	
	/**
	 * Client size read in the constructor before any view is built, because the layout math below
	 * uses it.
	 */
	private int scx;
	private int scy;
	
	/**
	 * Replaced on each successful start of recording or playback and cancelled by both stop
	 * methods and by playback completion.
	 */
	private TimerTask timer;
	
	/**
	 * Null whenever no prepared player exists; startPlay then builds a fresh one through
	 * initializeMediaPlayer.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set to null after stopping, so each recording normally runs on a new recorder.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * The single recording file; null means there is nothing to play yet.
	 */
	private File mRecAudioFile;
	
	public VoiceKeepView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOrientation(VERTICAL);
		
		scx = GlobalData.getClientWidth();
		scy = GlobalData.getClientHeight();
		
		buildTopView();
		buildView();
		
		// Probes the same file name that startRecord writes, so a recording from a previous visit
		// can be played without recording again.
		if ( GlobalData.sdcardFilesDir != null ) {
			String dir = Util.getDataStoreDir();
			File tmpFile = new File(dir + "portcaraudio_record.3gp");
			if ( tmpFile.exists() ) {
				mRecAudioFile = tmpFile;
			}
		}
	}

	private void buildView() {
		
		XYLayout contentView = new XYLayout(activity);
		contentView.setPadding(0, 0, 0, 0);
		contentView.setBackgroundResource(R.drawable.findcar_voice_bg);
		// Weight 1.0 lets the content area take the height left under the title bar.
		LayoutParams lllp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		this.addView(contentView, lllp);
		
		LinearLayout iconline = new LinearLayout(activity);
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 20); 
		contentView.addView(iconline, lp);
		iconline.setGravity(Gravity.CENTER);
		ImageView iconview = new ImageView(activity);
		LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(90, 
				120);
		iconline.addView(iconview, lllp1);
		iconview.setImageResource(R.drawable.findcar_p);
		
		tiptv = new TextView(activity);
		lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, 180); 
		contentView.addView(tiptv, lp);
		tiptv.setGravity(Gravity.CENTER);
		tiptv.setVisibility(View.INVISIBLE);
		
		LinearLayout buttonsView = new LinearLayout(activity);
		buttonsView.setPadding(0, 0, 0, 0);
		// Offset computed from the client height, for example 800 - 120 = 680.
		lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, scy - 120);
		contentView.addView(buttonsView, lp);
		buttonsView.setGravity(Gravity.CENTER);
		
		left = new TextView(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		buttonsView.addView(left, lllp);
		left.setBackgroundResource(R.drawable.findcar_startrecord);
		left.setOnClickListener(new RecordClick());
		left.setPadding(0, 0, 0, 0);
		
		View padding = new View(activity);
		// Gap between the two buttons: 40 px normally, 10 px when the width is under 300, for
		// example scx 240 gives 10.
		int paddinglen = 40;
		if ( scx < 300 )
			paddinglen = 10;
		lllp = new LinearLayout.LayoutParams(paddinglen, LayoutParams.FILL_PARENT); 
		buttonsView.addView(padding, lllp);
		
		right = new TextView(activity);
		lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		buttonsView.addView(right, lllp);
		right.setBackgroundResource(R.drawable.findcar_startplay);
		right.setOnClickListener(new PlayClick());
		right.setPadding(0, 0, 0, 0);
		
		// Trace is configured during construction, so the Trace.debug calls in the error paths
		// below write both to logcat and to a file under the SD-card trace directory.
		Trace.setLogCatTag("luyin");
		Trace.setTraceFile(Util.getSdCardDir() + "trace/", "luyin.trace");
		Trace.setFileOutputEnabled(true);
		Trace.setLogCatOutputEnabled(true);
		Trace.setTraceLevel(5);
	}
	
	private void buildTopView() {
		XYLayout topview = new XYLayout(activity);
		topview.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_back));
		
		title = new TextView(activity);
		title.setText("语音存储");
		title.setTextSize(24);
		title.setTextColor(Color.argb(255, 0, 0, 0));
		title.setGravity(Gravity.CENTER);
		
		PropertyImageButton back = new PropertyImageButton(activity, R.drawable.btn_return, R.drawable.btn_return);
		back.setOnClickListener(new BackClick());
		
		XYLayout.LayoutParams lp = new XYLayout.LayoutParams(48, 29, 5, 10);
		topview.addView(back, lp);
		
		// Title width shrinks with the screen, for example 480 - 110 = 370.
		lp = new XYLayout.LayoutParams(scx - 110, 50, 50, 0);
		topview.addView(title, lp);
		
		lp = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT, 50, 0, 0);
		this.addView(topview, lp);
	}
	
	/**
	 * Same navigation as OnReturnClicked, wired to the on-screen back button.
	 */
	private class BackClick implements OnClickListener {
		public void onClick(View v) {
			if ( previousView == null )
				activity.finish();
			else {
				FrameContainer frameContainer = (FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(previousView);
			}
		}
	}

	/**
	 * Toggle: playback is stopped before recording starts, so the player and the recorder are not
	 * running at the same time through these buttons.
	 */
	private class RecordClick implements OnClickListener {
		public void onClick(View v) {
			if ( !recordStarted ) {
				if ( playStarted )
					stopPlay();
				startRecord();
			}
			else {
				stopRecord();
			}
		}
	}

	/**
	 * Mirror of RecordClick: an active recording is stopped first, which also finishes the file
	 * before it is read.
	 */
	private class PlayClick implements OnClickListener {
		public void onClick(View v) {
			if ( !playStarted ) {
				if ( recordStarted )
					stopRecord();
				startPlay();
			}
			else {
				stopPlay();
			}
		}
	}

	/**
	 * Builds and prepares a player for mRecAudioFile. On any exception, a partly built player is
	 * stopped, released and set to null, so startPlay sees null and does not call start.
	 */
	private void initializeMediaPlayer()
    {
		if ( mRecAudioFile != null ) {
			try {
				Trace.debug("mRecAudioFile != null");

				FileInputStream fis = new FileInputStream(mRecAudioFile);
				// The input stream is closed right after setDataSource; the player keeps its own
				// use of the descriptor, so closing here does not cut off playback.
				try {
	            
	            mediaPlayer = new MediaPlayer();
	            //如果音频只加载一次则设置false，如果想一遍又一遍的播放，可以设为true或者使用MediaPlayer.setLooping()切换
	            mediaPlayer.setLooping(false);
	            //获取音频文件的FileDescriptor
	            mediaPlayer.setDataSource(fis.getFD()); 
				}
				finally {
					fis.close();
				}
	            //设置播放的音频类型
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            // At the end of playback the player is released and set to null, and the flag and
	            // button are reset, because a released player cannot be reused and the next play
	            // click must prepare a new one.
	            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					public void onCompletion(MediaPlayer mp) {
						try {
							mediaPlayer.release();
						}
						catch ( Exception e ) {
							Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
				    		Trace.debug(e);
						}
						mediaPlayer = null;
						playStarted = false;
						right.setBackgroundResource(R.drawable.findcar_startplay);
						if ( timer != null ) {
							timer.cancel();
						}
					}
	            });
	            // Synchronous prepare, so once this returns, startPlay can call start directly.
	            mediaPlayer.prepare();
			} 
			catch (FileNotFoundException e) {
				if ( mediaPlayer != null ) {			
		        	try {
		    			mediaPlayer.stop();
		    		}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}
		        	try {
			    		mediaPlayer.release();
		        	}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}
					mediaPlayer = null;
				}
				Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
				Trace.debug(e);
			}
	        catch (IllegalArgumentException e) {
	        	if ( mediaPlayer != null ) {
		        	try {
		    			mediaPlayer.stop();
		    		}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}
		        	try {
		    			mediaPlayer.release();
		        	}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}		    		
					mediaPlayer = null;
				}
				Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
				Trace.debug(e);
			} 
	        catch (IllegalStateException e) {
	        	if ( mediaPlayer != null ) {
		        	try {
		    			mediaPlayer.stop();
		    		}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}
		        	try {
		    			mediaPlayer.release();
		        	}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}		    		
					mediaPlayer = null;
				}
				Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
				Trace.debug(e);
			}
	        catch (IOException e) {
	        	if ( mediaPlayer != null ) {
		        	try {
		    			mediaPlayer.stop();
		    		}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}
		        	try {
		    			mediaPlayer.release();
		        	}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}		    		
					mediaPlayer = null;
				}
				Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
				Trace.debug(e);
			}
	        catch ( Exception e ) {
	        	if ( mediaPlayer != null ) {
		        	try {
		    			mediaPlayer.stop();
		    		}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}
		        	try {
		    			mediaPlayer.release();
		        	}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    			Trace.debug(e);
		    		}		    		
					mediaPlayer = null;
				}
				Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
				Trace.debug(e);
			}
		}    	
    }

	private void startRecord() {
		try {
			// Without an SD card the method returns early, leaving the flags and button unchanged.
			if ( !Util.isSdCardExist() ) {
				Toast.makeText(activity, "请插入SD卡", Toast.LENGTH_LONG).show();
				return;
			}
			
			/*
			 * 启用MediaRecorder录制音频
			 * 1.设置音频的来源
			 * 2.设置输出格式
			 * 3.设置音频编码器
			 * 4.指定写的文件
			 */
			String dir = Util.getDataStoreDir();
			File fdir = new File(dir);
			if ( !fdir.exists() ) {
				// Creates the data-store directory on first use so that the file can be created
				// inside it.
				fdir.mkdirs();
			}
			String filefullname = dir + "portcaraudio_record.3gp";
			mRecAudioFile = new File(filefullname);
			// An existing file is deleted and recreated, so each new recording replaces the last
			// one and only one is ever kept.
			if (!mRecAudioFile.exists()) {
				mRecAudioFile.createNewFile();
			} 
			else {
				mRecAudioFile.delete();
				mRecAudioFile.createNewFile();
			}
			
			if (mMediaRecorder == null) {
				mMediaRecorder = new MediaRecorder();     
			}   	     
			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start; calling the steps out of order throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);     
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);     
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);     
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());     
			mMediaRecorder.prepare();     
			mMediaRecorder.start();     
			
			// Set only after start succeeds, so a failure leaves the flag false and the button
			// showing record.
			recordStarted = true;
			
			left.setBackgroundResource(R.drawable.findcar_stoprecord);
		}
		catch ( Exception e ) {
			// Failure cleanup: the recorder is stopped, released and set to null, and the method
			// returns before any timer is started.
			if ( mRecAudioFile != null ) {
				try {
	    			mMediaRecorder.stop();
	    		}
	    		catch ( Exception e2 ) {
	    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    		Trace.debug(e);
	    		}
				try {
					mMediaRecorder.release();
				}
	    		catch ( Exception e2 ) {
	    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
		    		Trace.debug(e);
	    		}
				mMediaRecorder = null;
			}
			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
    		Trace.debug(e);
    		return;
		}
		
		Toast.makeText(activity, "开始录音", Toast.LENGTH_SHORT).show();

		// A timer runs only after recording has actually started.
		timer = new TimerTask(tiptv);
		timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void stopRecord() {
		// Stop finalises the file before release; the recorder is then set to null so startRecord
		// builds a new one.
		if ( mRecAudioFile != null ) {
			try {
    			mMediaRecorder.stop();
    		}
    		catch ( Exception e ) {
    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
	    		Trace.debug(e);
    		}
			try {
	        	mMediaRecorder.release();
	        	
			}
    		catch ( Exception e ) {
    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
	    		Trace.debug(e);
    		}
        	mMediaRecorder = null;
		}
		// The flag, toast, button and timer are reset even when no recorder was active.
		recordStarted = false;
		Toast.makeText(activity, "停止录音", Toast.LENGTH_SHORT).show();
		
		left.setBackgroundResource(R.drawable.findcar_startrecord);

		if ( timer != null ) {
			timer.cancel();
		}
	}

	private void startPlay() {
		// With no recording file, the user gets a notice and nothing else changes.
		if ( mRecAudioFile == null ) {
	        Toast.makeText(activity, "当前没有录音文件", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Built lazily, so a player released on completion or stop is rebuilt from the current
		// file, which picks up any newer recording.
		if ( mediaPlayer == null ) {
			initializeMediaPlayer();
		}
		// Still null here means initializeMediaPlayer failed and has already shown its error, so
		// playback is skipped.
		if ( mediaPlayer != null ) {
			try {
				mediaPlayer.start();

				playStarted = true;
				
				right.setBackgroundResource(R.drawable.findcar_stopplay);
			}
			catch ( Exception e ) {
				// If start fails, the player is torn down and the method returns, so the flag
				// stays false and no timer starts.
				if ( mediaPlayer != null ) {
		        	try {
		    			mediaPlayer.stop();
		    		}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
			    		Trace.debug(e);
		    		}
		        	try {
		    			mediaPlayer.release();
		        	}
		    		catch ( Exception e2 ) {
		    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
			    		Trace.debug(e);
		    		}		    		
					mediaPlayer = null;
				}
				Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
	    		Trace.debug(e);
	    		return;
			}
			if (mediaPlayer != null) {
				Toast.makeText(activity, "开始播放", Toast.LENGTH_SHORT).show();
				timer = new TimerTask(tiptv);
				timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}	
	}
	
	/**
	 * The player is released and set to null rather than paused, so the next play starts from the
	 * beginning of the file.
	 */
	private void stopPlay() {
		if (mediaPlayer != null) {
        	try {
    			mediaPlayer.stop();
    		}
    		catch ( Exception e ) {
    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
	    		Trace.debug(e);
    		}
        	try {
        		mediaPlayer.release();
        	}
    		catch ( Exception e ) {
    			Toast.makeText(activity, "Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
	    		Trace.debug(e);
    		}
    		mediaPlayer = null;
		}
		// The state is reset even if the player was already gone, for example after the completion
		// listener ran.
		playStarted = false;
		Toast.makeText(activity, "停止播放", Toast.LENGTH_SHORT).show();
		
		right.setBackgroundResource(R.drawable.findcar_startplay);

		if ( timer != null ) {
			timer.cancel();
		}
	}
	
	/**
	 * Returnable callback with the same navigation rule as BackClick: finish when there is no
	 * previous view, otherwise show it in the main frame.
	 */
	public void OnReturnClicked() {
		if ( previousView == null )
			activity.finish();
		else {
			FrameContainer frameContainer = (FrameContainer)activity;
			frameContainer.getMainFrame().showViewFromUI(previousView);
		}
	}

	/**
	 * Must be called before back navigation for the screen to return to a view instead of
	 * finishing the activity.
	 */
	public void setPreviousView(View view) {
		previousView = view;
	}

	// 离开本页时停止录音和播放
	public void onUnShow() {
		// The checks on the flags mean only a running recording or playback is stopped, so no
		// stray stop notices appear.
		if ( recordStarted )
			stopRecord();
		if ( playStarted )
			stopPlay();
	}
}
