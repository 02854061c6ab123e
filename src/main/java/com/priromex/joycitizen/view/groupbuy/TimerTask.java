/*
 * Counts down a remaining time in a TextView once a second on a background thread.
 * setOriginDisTime splits a millisecond span into days, hours, minutes and seconds, doInBackground
 * decrements them with borrows and publishes the formatted text, and onProgressUpdate writes that
 * text to the view. The loop runs until cancel() sets the flag, and onPostExecute then hides the
 * view.
 */
package com.priromex.joycitizen.view.groupbuy;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

public class TimerTask extends AsyncTask<Void, String, Void> {
	private int days;
	private int hours;
	private int minutes;
	private int seconds;

	private TextView tv;

	private volatile boolean isCanceled = false;

	public TimerTask(TextView tv) {
		super();

		this.tv = tv;
		this.tv.setText("");
	}

	@Override
	protected void onPreExecute() {
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Call before execute so the loop starts from these values. For example, 90061000 ms gives 1
	 * day, 1 hour, 1 minute and 1 second.
	 */
	public void setOriginDisTime(long milliSecondRemain) {
		days = (int) (milliSecondRemain / (3600 * 24 * 1000));
		long temp = milliSecondRemain % (3600 * 24 * 1000);
		hours = (int) (temp / (3600 * 1000));
		minutes = (int) ((milliSecondRemain % (3600 * 1000)) / (60 * 1000));
		seconds = (int) ((milliSecondRemain % (60 * 1000)) / (1000));
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (!isCanceled) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// Borrows from the next larger unit. At 0d 0h 0m 0s the borrow chain resets everything
			// to zero, so the countdown stays at zero instead of wrapping round.
			if (seconds == 0) {
				seconds = 59;
				if (minutes == 0) {
					minutes = 59;
					if (hours == 0) {
						hours = 23;
						if (days == 0) {
							hours = 0;
							minutes = 0;
							seconds = 0;
						} else {
							days = days - 1;
						}
					} else {
						hours = hours - 1;
					}
				} else {
					minutes = minutes - 1;
				}
			} else {
				seconds = seconds - 1;
			}

			String progress = "";
			// Units that are zero are left out, so 1 hour 0 minutes 5 seconds shows only hours and
			// seconds; when all are zero, the expired label is shown.
			if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
				progress = "已过期";
			}
			if (days > 0) {
				progress += "" + days + "天";
			}
			if (hours > 0) {
				progress += "" + hours + "小时";
			}
			if (minutes > 0) {
				progress += "" + minutes + "分";
			}
			if (seconds > 0) {
				progress += "" + seconds + "秒";
			}
			publishProgress(progress);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Updates already queued when cancel() was called are dropped.
		if (!isCanceled) {
			String progress = values[values.length - 1];
			tv.setText(progress);
		}
	}

	/**
	 * Not AsyncTask.cancel(boolean): it only stops the loop after the current sleep, so the task
	 * ends normally and onPostExecute runs.
	 */
	public void cancel() {
		isCanceled = true;
	}

	@Override
	protected void onPostExecute(Void result) {
		tv.setVisibility(View.INVISIBLE);
	}
}
