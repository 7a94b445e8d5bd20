package com.syridex.english.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syridex.english.R;
import com.syridex.english.bean.KeepBoatStatus;

/**
 * The keep boat: a button on the home screen whose label shows the running plan and its steps.
 */
public class KeepStatusUI extends TextView {

    public KeepStatusUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.english_keep_boat_no_plan);
    }

    public void setKeepBoatStatus(KeepBoatStatus status) {
        if (status == null || !status.has_plan) {
            setText(R.string.english_keep_boat_no_plan);
        } else {
            setText(getContext().getString(R.string.english_keep_boat_plan, status.name,
                    status.finish_step_count, status.all_step_count));
        }
    }
}
