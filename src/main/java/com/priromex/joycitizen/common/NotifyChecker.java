package com.priromex.joycitizen.common;

import android.app.Activity;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.sinaapi.JsonResult;
import com.priromex.joycitizen.common.sinaapi.WeiboCommand;
import com.priromex.joycitizen.common.sinaapi.WeiboRequest;

import org.json.JSONObject;

public class NotifyChecker extends Thread {
	private Activity activity;
	private static NotifyChecker instance;

	private int nomsghome = R.drawable.main_page;
	private int nomsghome_high = R.drawable.main_page_high;
	private int msghome = R.drawable.notify;
	private int msghome_high = R.drawable.notify_high;
	private volatile boolean hasnotify = false;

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
			// 绑定的微博用户有未读的微博、评论、私信、@或新粉丝时，底部栏的首页图标显示notify
			if (GlobalData.getInstance().hasGotSinaUser()) {
				WeiboCommand command = new WeiboCommand();
				command.setAction(WeiboCommand.get_unread_count);
				JsonResult unread = new JsonResult();
				new WeiboRequest().sendCommand(command, unread);
				JSONObject json = unread.getJson();
				if (!unread.isError())
					hasnotify = json.optInt("new_status") + json.optInt("comments") + json.optInt("dm")
							+ json.optInt("mentions") + json.optInt("followers") > 0;
			}
		}
	}
}
