package com.priromex.joycitizen.common;

import android.app.Activity;

import com.priromex.joycitizen.activity.R;

public class NotifyChecker extends Thread {
	private Activity activity;
	private static NotifyChecker instance;

	private int nomsghome = R.drawable.main_page;
	private int nomsghome_high = R.drawable.main_page_high;
	private int msghome = R.drawable.notify;
	private int msghome_high = R.drawable.notify_high;
	private boolean hasnotify = false;

	private NotifyChecker(Activity activity) {
		this.activity = activity;
	}

	public static NotifyChecker getInstance(Activity activity) {
		if (instance == null) {
			instance = new NotifyChecker(activity);
		}
		return instance;
	}

	public int getHomeImage() {
		if (hasnotify)
			return msghome;
		else
			return nomsghome;
	}

	public int getHomeImageHigh() {
		if (hasnotify)
			return msghome_high;
		else
			return nomsghome_high;
	}

	@Override
	public void run() {
		while (true) {
			int intervl = GlobalData.getInstance().getCheckInterval();
			if (intervl < 15000) {
				intervl = 15000;
			}
			try {
				sleep(intervl);
			} catch (InterruptedException e) {
			}
		}
	}
}
