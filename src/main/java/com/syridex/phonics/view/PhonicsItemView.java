/*
 * Shows one letter tile with overlays that track a download. setState() chooses which of the
 * download mark, the progress drawable and the percentage text are visible, and setProgress()
 * drains the progress drawable as the percentage rises. The drawable is set to its full level,
 * MAX_PROGRESS, when the layout is inflated.
 */
package com.syridex.phonics.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.phonics.R;

public class PhonicsItemView extends RelativeLayout {
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DONE = 3;
    public static final int MAX_PROGRESS = 10000;
    private TextView downloadIcon;
    private SimpleDraweeView abcImage;
    private ImageView progressIcon;
    private TextView progressText;
    /**
     * Holds one of the STATE_ constants. It starts at 0, which matches none of them, so the
     * overlays keep their inflated visibility until setState() is first called.
     */
    private int state;

    public PhonicsItemView(Context context) {
        super(context);
        initViews(context);
    }


    public PhonicsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PhonicsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = 21)
    public PhonicsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.phonics_item_abcs, this);
        abcImage = (SimpleDraweeView) findViewById(R.id.phonics_sdv_abc);
        progressIcon = (ImageView) findViewById(R.id.phonics_iv_progress_drawable);
        // Drawable levels run from 0 to MAX_PROGRESS, so the progress drawable starts out drawn in
        // full.
        progressIcon.getDrawable().setLevel(MAX_PROGRESS);
        progressText = (TextView) findViewById(R.id.phonics_tv_progress);
        downloadIcon = (TextView) findViewById(R.id.phonics_iv_download);
    }

    public void setImageUrl(Uri url) {
        abcImage.setImageURI(url);
    }

    public void setState(int state) {
        this.state = state;
        updateStateViews();
    }

    public int getState() {
        return state;
    }

    /**
     * Any value other than the three constants leaves every overlay as it was.
     */
    private void updateStateViews() {
        if (STATE_DONE == state) {
            progressIcon.setVisibility(GONE);
            downloadIcon.setVisibility(GONE);
            progressText.setVisibility(GONE);
        } else if (STATE_DOWNLOAD == state) {
            progressIcon.setVisibility(VISIBLE);
            progressText.setVisibility(GONE);
            downloadIcon.setVisibility(VISIBLE);
        } else if (STATE_DOWNLOADING == state) {
            progressIcon.setVisibility(VISIBLE);
            progressText.setVisibility(VISIBLE);
            downloadIcon.setVisibility(GONE);
        }
    }

    // progress is a percentage; the drawable level shrinks as it grows
    public void setProgress(int progress) {
        // Example: progress 30 gives level 10000 - 3000 = 7000 and the text "30%", and progress
        // 100 gives level 0.
        progressIcon.getDrawable().setLevel(MAX_PROGRESS - progress * 100);
        progressText.setText(TextUtils.concat(String.valueOf(progress), "%"));
    }
}
