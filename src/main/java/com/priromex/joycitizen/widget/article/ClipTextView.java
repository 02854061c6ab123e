package com.priromex.joycitizen.widget.article;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * 多行文本,超出最大行数时截断,末尾显示省略符和"更多"文字
 */
public class ClipTextView extends TextView {

	private String ellipsis = "...";
	private String ellipsisMore = "";
	/** 截断前的完整文本 */
	private CharSequence fullText;
	private boolean clipping = false;

	public ClipTextView(Context context) {
		super(context);
	}

	public void setEllipsis(String ellipsis) {
		this.ellipsis = ellipsis;
	}

	public void setEllipsisMore(String ellipsisMore) {
		this.ellipsisMore = ellipsisMore;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!clipping) {
			fullText = text;
		}
		super.setText(text, type);
	}

	/**
	 * Lays the full text out at the measured width. When it needs more than maxLines lines, the
	 * text is cut so that the last kept line ends in ellipsis + ellipsisMore. The text is set only
	 * when it changes, so measuring again at the same width does not ask for another layout.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getCompoundPaddingLeft()
				- getCompoundPaddingRight();
		int max = getMaxLines();
		if (fullText == null || width <= 0 || max < 1) {
			return;
		}
		String text = fullText.toString();
		Layout layout = new StaticLayout(text, getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
				getLineSpacingExtra(), getIncludeFontPadding());
		if (layout.getLineCount() > max) {
			String tail = ellipsis + ellipsisMore;
			int start = layout.getLineStart(max - 1);
			int end = layout.getLineEnd(max - 1);
			// 去掉末行的换行符和放不下省略符的字符
			while (end > start
					&& (text.charAt(end - 1) == '\n' || getPaint().measureText(
							text.substring(start, end) + tail) > width)) {
				end--;
			}
			text = text.substring(0, end) + tail;
		}
		if (!text.equals(getText().toString())) {
			clipping = true;
			setText(text);
			clipping = false;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
