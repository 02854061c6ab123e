package com.priromex.joycitizen.common.arch;

import android.graphics.Bitmap;

/**
 * Receives the finished bitmap, or the exception that stopped it.
 */
public interface OnPhotoFinishedListener {
	
	public void onPhotoFinished(Bitmap bm);
	
	public void onException(Exception e);

}
