/*
 * HorizontalScrollView subclass with the three standard view constructors, usable from code or
 * XML. It adds no behaviour of its own.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动控件
 */
public class StepHorizontalScrollView extends HorizontalScrollView
{
    private StepMenuView stepHelper;

    public StepHorizontalScrollView(Context context)
    {
        super(context);
    }

    public StepHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StepHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Passes every event straight to the parent class, so scrolling works as in a plain
     * HorizontalScrollView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
