/*
 * A selectable background choice that shows an image as its own background and overlays a badge,
 * which becomes visible when the item is selected. It can be built from a thumbnail resource,
 * which is shown while the full-size resource id is kept for getBgDrawable, or from a drawable
 * used for both purposes.
 */
package com.priromex.joycitizen.widget.blog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.arch.XYLayout;

public class BackgroundItem extends XYLayout {

    private Drawable img;
    private Activity activity;
    private int resid;
    private int index;
    private ImageView iv;

    public BackgroundItem(Activity activity, int resid, int thumbresid) {
        super(activity);
        this.activity = activity;
        this.resid = resid;
        setBackgroundResource(thumbresid);
        XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, XYLayout.LayoutParams.RIGHT, XYLayout.LayoutParams.BOTTOM);
        iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageResource(R.drawable.isauthed);
        // INVISIBLE rather than GONE keeps the badge's space reserved, so selecting an item does
        // not change its layout.
        iv.setVisibility(View.INVISIBLE);
        addView(iv, lp);
    }

    public BackgroundItem(Activity activity, Drawable img) {
        super(activity);
        this.activity = activity;
        this.img = img;
        setBackgroundDrawable(img);
        XYLayout.LayoutParams lp = new XYLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, XYLayout.LayoutParams.RIGHT, XYLayout.LayoutParams.BOTTOM);
        iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageResource(R.drawable.isauthed);
        iv.setVisibility(View.INVISIBLE);
        addView(iv, lp);
    }

    /**
     * A stored drawable wins. Otherwise the full-size image is loaded from resid on each call, not
     * the thumbnail shown as the background.
     */
    public Drawable getBgDrawable() {
        if (img == null) {
            return activity.getResources().getDrawable(resid);
        }
        return img;
    }

    public void setBgDrawable(Drawable img) {
        this.img = img;
        setBackgroundDrawable(img);
    }

    /**
     * Selection shows only through the badge. super is not called, so the view's own selected
     * state is left unchanged.
     */
    @Override
    public void setSelected(boolean flag) {
        if (flag) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
