/*
 * Builds, at construction, one row of a status feed, laid out as a chat bubble beside the author's
 * avatar. When the author's id equals the bound uid in GlobalData, the bubble comes first with
 * RightDialogDrawable and the avatar sits on the right. Any other author gets the avatar on the
 * left and LeftDialogDrawable. Both branches fill the bubble the same way: a header row with
 * nickname, image marker and converted date, then the status text, then a divider and the
 * retweeted text when there is one. Click handlers are attached afterwards through the two
 * setters, which act on the views built here.
 */
package com.priromex.joycitizen.widget.blog;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.drawable.LeftDialogDrawable;
import com.priromex.joycitizen.common.drawable.RightDialogDrawable;
import com.priromex.joycitizen.common.sinaapi.BlogInfo;

public class BlogItem extends LinearLayout {

    private Activity activity;
    private BlogInfo bloginfo;
    private TextView dateview;
    private NickName nicknameview;
    /**
     * Avatar view. Both branches assign it, so setPhotoClickListener always has a target after
     * construction.
     */
    private ScreenImage ivhead;
    private TextView signview;
    private LinearLayout blogInfoView;
    /**
     * Client width from GlobalData, read once before buildView runs. Later width changes do not
     * resize the row.
     */
    private int scx;
    private OnClickListener photolistener;
    private OnClickListener bloglistener;

    public BlogItem(Activity activity, BlogInfo bloginfo) {
        super(activity);
        this.activity = activity;
        this.scx = GlobalData.getClientWidth();
        this.bloginfo = bloginfo;
        setPadding(0, 10, 0, 10);
        setOrientation(LinearLayout.HORIZONTAL);
        // buildView runs last, after activity, scx and bloginfo are set, because it reads all
        // three.
        buildView();
    }

    private void buildView() {
        LayoutParams lllp = null;

        // Wrapper with 10-px horizontal padding around the bubble and the avatar column. That
        // padding plus the 48-px avatar column make up the 68 px subtracted from the bubble width.
        LinearLayout wraper = new LinearLayout(activity);
        lllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(wraper, lllp);
        wraper.setPadding(10, 5, 10, 5);

        // Precondition: getUser() and its id must be non-null. A matching id marks the current
        // user's own status, which is drawn mirrored with the avatar on the right.
        if (bloginfo.getUser().getId()
                .equals(GlobalData.getInstance().getBindUid())) {
            blogInfoView = new LinearLayout(activity);
            // Width scx - 68 fills the row exactly: with scx 480 the bubble is 412 px, plus 48 for
            // the avatar and 10 + 10 for the wrapper padding.
            lllp = new LayoutParams(scx - 68,
                    LayoutParams.WRAP_CONTENT);
            wraper.addView(blogInfoView, lllp);
            blogInfoView.setOrientation(LinearLayout.VERTICAL);
            // The wider 15-px padding is on the side facing the avatar. The other branch mirrors
            // it, with 15 on the left.
            blogInfoView.setPadding(5, 0, 15, 0);
            blogInfoView.setBackgroundDrawable(new RightDialogDrawable());
            if (bloglistener != null) {
                blogInfoView.setOnClickListener(bloglistener);
            }

            LinearLayout leftfirst = new LinearLayout(activity);
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            blogInfoView.addView(leftfirst, lllp);

            nicknameview = new NickName(activity, bloginfo.getUser()
                    .isVerified());
            // Weight 1 lets the nickname take the header width left over by the marker and the
            // date, which pushes the date to the row's end.
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1);
            leftfirst.addView(nicknameview, lllp);
            nicknameview.setSingleLine(true);
            nicknameview.setText(bloginfo.getUser().getScreen_name());
            nicknameview.setTextColor(Color.argb(255, 0, 0, 0));

            // getThumbnail_pic() must not be null. An empty string means the status has no
            // picture, and no marker is added.
            if (bloginfo.getThumbnail_pic().length() > 0) {
                ImageView hasiv = new ImageView(activity);
                lllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                leftfirst.addView(hasiv, lllp);
                hasiv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                hasiv.setImageResource(R.drawable.has_img);
            }

            dateview = new TextView(activity);
            lllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            leftfirst.addView(dateview, lllp);
            dateview.setSingleLine();
            dateview.setText(Util.convertTime(bloginfo.getCreated_at()));
            dateview.setTextColor(Color.argb(255, 30, 30, 30));

            TextView blogview = new TextView(activity);
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            blogInfoView.addView(blogview, lllp);
            // The brief-mode flag in GlobalData sets end ellipsizing on the status text. The same
            // flag governs the retweeted text below.
            if (GlobalData.getInstance().isBriefblog()) {
                blogview.setEllipsize(TextUtils.TruncateAt.END);
            }
            blogview.setText(bloginfo.getText());
            blogview.setTextColor(Color.argb(255, 30, 30, 30));
            blogview.setPadding(0, 5, 0, 5);

            // Only a retweet gets the 2-px gray divider and the retweeted text, so signview stays
            // null otherwise.
            if (bloginfo.getRetweeted_status() != null) {
                View div = new View(activity);
                lllp = new LayoutParams(LayoutParams.FILL_PARENT, 2);
                blogInfoView.addView(div, lllp);
                div.setBackgroundColor(Color.argb(255, 200, 200, 200));

                signview = new TextView(activity);
                lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
                blogInfoView.addView(signview, lllp);
                if (GlobalData.getInstance().isBriefblog()) {
                    signview.setEllipsize(TextUtils.TruncateAt.END);
                }
                signview.setText(bloginfo.getRetweeted_status().getText());
                signview.setTextColor(Color.argb(255, 50, 50, 50));
                signview.setPadding(0, 5, 0, 5);
            }

            LinearLayout rightView = new LinearLayout(activity);
            lllp = new LayoutParams(48, LayoutParams.WRAP_CONTENT);
            wraper.addView(rightView, lllp);
            // TOP gravity keeps the avatar aligned with the bubble's top when the bubble grows
            // taller than 48 px.
            rightView.setGravity(Gravity.TOP);
            rightView.setBackgroundColor(Color.TRANSPARENT);

            LinearLayout imgwraper = new LinearLayout(activity);
            lllp = new LayoutParams(48, 48);
            rightView.addView(imgwraper, lllp);

            ivhead = new ScreenImage(activity, bloginfo.getUser().isVerified());
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            // The avatar view fills a fixed 48x48 wrapper, which keeps the avatar column the same
            // size in every row.
            imgwraper.addView(ivhead, lllp);

            ivhead.setImageDrawable(bloginfo.getUser().getDw_profile_image());

            if (photolistener != null) {
                ivhead.setOnClickListener(photolistener);
            }
        } else {
            // Other authors get the avatar column first and then the bubble, in the mirror order
            // of the branch above.
            LinearLayout leftView = new LinearLayout(activity);
            lllp = new LayoutParams(48, LayoutParams.WRAP_CONTENT);
            wraper.addView(leftView, lllp);
            leftView.setGravity(Gravity.TOP);

            LinearLayout imgwraper = new LinearLayout(activity);
            lllp = new LayoutParams(48, 48);
            leftView.addView(imgwraper, lllp);

            ivhead = new ScreenImage(activity, bloginfo.getUser().isVerified());
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            imgwraper.addView(ivhead, lllp);

            ivhead.setImageDrawable(bloginfo.getUser().getDw_profile_image());

            if (photolistener != null) {
                ivhead.setOnClickListener(photolistener);
            }

            blogInfoView = new LinearLayout(activity);
            // Same scx - 68 width as above, so both layouts give the bubble equal room.
            lllp = new LayoutParams(scx - 68,
                    LayoutParams.WRAP_CONTENT);
            wraper.addView(blogInfoView, lllp);
            blogInfoView.setOrientation(LinearLayout.VERTICAL);
            blogInfoView.setPadding(15, 0, 5, 0);
            blogInfoView.setBackgroundDrawable(new LeftDialogDrawable());
            if (bloglistener != null) {
                blogInfoView.setOnClickListener(bloglistener);
            }

            LinearLayout rightfirst = new LinearLayout(activity);
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            blogInfoView.addView(rightfirst, lllp);

            nicknameview = new NickName(activity, bloginfo.getUser()
                    .isVerified());
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1);
            rightfirst.addView(nicknameview, lllp);
            nicknameview.setSingleLine(true);
            nicknameview.setText(bloginfo.getUser().getScreen_name());
            nicknameview.setTextColor(Color.argb(255, 0, 0, 0));

            if (bloginfo.getThumbnail_pic().length() > 0) {
                ImageView hasiv = new ImageView(activity);
                lllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                rightfirst.addView(hasiv, lllp);
                hasiv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                hasiv.setImageResource(R.drawable.has_img);
            }

            dateview = new TextView(activity);
            lllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rightfirst.addView(dateview, lllp);
            dateview.setSingleLine();
            dateview.setText(Util.convertTime(bloginfo.getCreated_at()));
            dateview.setTextColor(Color.argb(255, 30, 30, 30));

            TextView blogview = new TextView(activity);
            lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            blogInfoView.addView(blogview, lllp);
            if (GlobalData.getInstance().isBriefblog()) {
                blogview.setEllipsize(TextUtils.TruncateAt.END);
            }
            blogview.setText(bloginfo.getText());
            blogview.setTextColor(Color.argb(255, 30, 30, 30));
            blogview.setPadding(0, 5, 0, 5);

            if (bloginfo.getRetweeted_status() != null) {
                View div = new View(activity);
                lllp = new LayoutParams(LayoutParams.FILL_PARENT, 2);
                blogInfoView.addView(div, lllp);
                div.setBackgroundColor(Color.argb(255, 200, 200, 200));

                signview = new TextView(activity);
                lllp = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
                blogInfoView.addView(signview, lllp);
                if (GlobalData.getInstance().isBriefblog()) {
                    signview.setEllipsize(TextUtils.TruncateAt.END);
                }
                signview.setText(bloginfo.getRetweeted_status().getText());
                signview.setTextColor(Color.argb(255, 50, 50, 50));
                signview.setPadding(0, 5, 0, 5);
            }
        }
    }

    public BlogInfo getBlogInfo() {
        return bloginfo;
    }

    /**
     * Replaces any listener on the avatar. It can be used right after construction because
     * buildView has already created ivhead.
     */
    public void setPhotoClickListener(OnClickListener listener) {
        ivhead.setOnClickListener(listener);
    }

    /**
     * Attaches the listener to blogInfoView, so the whole bubble, including the header and any
     * retweet, responds to clicks.
     */
    public void setBlogClickListener(OnClickListener listener) {
        blogInfoView.setOnClickListener(listener);
    }

}
