/*
 * Starts gallery or camera image requests; onActivityResult, also an Activity method, delivers the
 * bitmap to the listener.
 */
package com.priromex.joycitizen.activity;

import android.content.Intent;

import com.priromex.joycitizen.common.arch.OnPhotoFinishedListener;

public interface GetPicture {

	public boolean startPicture(OnPhotoFinishedListener listener);
	public boolean startPhoto(OnPhotoFinishedListener listener);

	abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
