/*
 * Draws eight translucent white dots that rise from bottom to top while swaying. One looping
 * ValueAnimator stores progress on each update and invalidates, and onDraw places every seed from
 * that progress. Nothing moves until start is called. Detaching from the window cancels the
 * animator.
 */
package com.syridex.wordcard.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Dandelion seeds drifting up across the view, over and over once started.
 */
public class DandelionView extends View {

    private static final int SEEDS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public DandelionView(Context context) {
        this(context, null);
    }

    public DandelionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xccffffff);
    }

    /**
     * Starts the drift; calls while it runs change nothing.
     */
    public void start() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // One full rise takes eight seconds and repeats forever, with linear timing so seeds move
        // at a constant speed.
        animator.setDuration(8000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After cancel the animator is no longer running, so a later start builds a new one.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < SEEDS; i++) {
            // Each seed has its own column and phase, and rises from the bottom to the top.
            float phase = (progress + i / (float) SEEDS) % 1f;
            // The sway makes two full sine waves per rise, with a reach of a third of a column;
            // e.g. w = 800 gives 100-wide columns centred at 50, 150 and so on, swaying up to
            // about 33 px.
            float x = w * (i + 0.5f) / SEEDS + (float) Math.sin(phase * Math.PI * 4) * w / (SEEDS * 3f);
            float y = h - phase * h;
            // The radius grows with height as h/60 but is never below 3 px.
            canvas.drawCircle(x, y, Math.max(3f, h / 60f), paint);
        }
    }
}
