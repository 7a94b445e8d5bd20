package com.syridex.keep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of a task download, progress 0 to 100 (may be set from any thread).
 */
public class KeepDownloadProgress extends ProgressBar {

    public KeepDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
