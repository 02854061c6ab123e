/*
 * A WebView that renders an HTML string given to it.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;
import android.webkit.WebView;

import com.priromex.joycitizen.common.Util;

/**
 * 显示文章正文(HTML)
 */
public class ContentView extends WebView {

	public ContentView(Activity activity) {
		super(activity);
	}

	/**
	 * 显示正文
	 * 
	 * @param html
	 *            HTML格式的正文,相对地址按服务器地址解析
	 */
	public void setContent(String html) {
		// The content is always treated as UTF-8 text/html, with no history URL.
		loadDataWithBaseURL(Util.getUrlBase(), html, "text/html", "utf-8", null);
	}

}
