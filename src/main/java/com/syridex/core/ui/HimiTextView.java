/*
 * A TextView subclass that passes the three standard view constructors straight to TextView and
 * adds nothing else, so it draws like a plain TextView.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view (the system font here).
 */
public class HimiTextView extends TextView {

    public HimiTextView(Context context) {
        super(context);
    }

    public HimiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HimiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
