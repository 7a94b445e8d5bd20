package com.syridex.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco view, so ImageLoader can load urls into it.
 */
public class HimiImageView extends SimpleDraweeView {

    public HimiImageView(Context context) {
        super(context);
    }

    public HimiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
