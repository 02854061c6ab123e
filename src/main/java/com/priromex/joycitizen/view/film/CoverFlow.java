/*
 * A Gallery with only a code constructor; all scrolling and selection is Gallery's own.
 */
package com.priromex.joycitizen.view.film;

import android.content.Context;
import android.widget.Gallery;

/**
 * FilmMainList的海报画廊：横向滚动的Gallery，选中项居中。
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}
}
