/*
 * Keeps each flake's x, y, radius and speed in parallel arrays indexed by flake. start seeds every
 * flake and posts a Runnable that moves the flakes, invalidates and reposts itself every FRAME_MS
 * while running is set. stop clears the flag and removes the queued post, and detaching from the
 * window calls stop. onDraw draws only while running, so a stopped view is blank.
 */
package com.syridex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Snowflakes falling over the view, each at its own size and speed; they start again at the top
 * once they leave the bottom.
 */
public class SnowflakeView extends View {

    private static final int COUNT = 40;
    /**
     * This gives about 33 frames a second. A flake falls by its speed in pixels each frame, so
     * speeds of 2 to 7 mean roughly 67 to 233 pixels a second.
     */
    private static final long FRAME_MS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] x = new float[COUNT];
    private final float[] y = new float[COUNT];
    private final float[] size = new float[COUNT];
    private final float[] speed = new float[COUNT];
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            invalidate();
            // Rechecked every frame, so the loop ends after stop even if a frame was already
            // running.
            if (running) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public SnowflakeView(Context context) {
        this(context, null);
    }

    public SnowflakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /**
     * Starts the snowfall; calling it again while it runs changes nothing.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        for (int i = 0; i < COUNT; i++) {
            // Before layout getHeight is 0, so the max with 1 puts every flake between 0 and 1 and
            // they all start at the top.
            reset(i, random.nextFloat() * Math.max(getHeight(), 1));
        }
        post(frame);
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    private void reset(int i, float top) {
        x[i] = random.nextFloat() * Math.max(getWidth(), 1);
        y[i] = top;
        size[i] = 2 + random.nextFloat() * 6;
        speed[i] = 2 + random.nextFloat() * 5;
    }

    private void step() {
        for (int i = 0; i < COUNT; i++) {
            y[i] += speed[i];
            // A flake is recycled only once its top edge (y minus radius) is below the view. It
            // restarts at -size, so it slides in from above.
            if (y[i] > getHeight() + size[i]) {
                reset(i, -size[i]);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        for (int i = 0; i < COUNT; i++) {
            canvas.drawCircle(x[i], y[i], size[i], paint);
        }
    }
}
