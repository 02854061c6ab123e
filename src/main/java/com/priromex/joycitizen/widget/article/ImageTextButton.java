/*
 * Reuses the common widget's icon-over-text layout and pressed-look swap unchanged, under the
 * article package.
 */
package com.priromex.joycitizen.widget.article;

import android.app.Activity;

/**
 * 文章工具栏按钮:图标在上、文字在下
 */
public class ImageTextButton extends
		com.priromex.joycitizen.common.widget.ImageTextButton {

	public ImageTextButton(Activity activity, int imgresid, String text) {
		super(activity, imgresid, text);
	}

}
