package com.priromex.joycitizen.widget.blog;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.priromex.joycitizen.view.blog.BlogDetailView;

/**
 * 显示微博正文和缩略图,点击缩略图打开原图
 */
public class ContentView extends WebView {

	public ContentView(Activity activity, BlogDetailView owner) {
		super(activity);
	}

	/**
	 * 显示微博
	 * 
	 * @param text
	 *            微博正文
	 * @param thumbnailUrl
	 *            缩略图地址,没有图片时为""
	 * @param originalUrl
	 *            原图地址
	 */
	public void setContent(String text, String thumbnailUrl, String originalUrl) {
		String html = TextUtils.htmlEncode(text);
		if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
			// Without a WebViewClient, a tap on the link hands the original picture to the
			// system's browser.
			html += "<br/><a href=\"" + TextUtils.htmlEncode(originalUrl)
					+ "\"><img src=\"" + TextUtils.htmlEncode(thumbnailUrl)
					+ "\"/></a>";
		}
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

}
