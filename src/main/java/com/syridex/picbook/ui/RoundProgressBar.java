/*
 * A circular progress view that draws a ring, an optional centred percent label, and a progress
 * arc or filled wedge starting at the top. Colours, sizes, max, the label flag and the style are
 * read from XML attributes in the constructor; after that, only max and progress change, through
 * synchronized setters. setProgress requests a redraw with postInvalidate, so it can be called
 * from any thread. onDraw uses only the width: both centre coordinates are half of it.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.syridex.picbook.R;

public class RoundProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint paint = new Paint();

    /**
     * 圆环的颜色
     */
    private int roundColor;
    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;
    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;
    /**
     * 中间进度百分比的字符串的字号
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 最大进度
     */
    private int max;
    /**
     * 当前进度
     */
    private int progress;
    /**
     * 是否显示中间的进度
     */
    private boolean textIsDisplayable;
    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    /**
     * Both shorter constructors chain to the three-argument one, so the attributes are always
     * read.
     */
    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        // These defaults apply when an attribute is absent. textSize 15 and roundWidth 5 are raw
        // pixels.
        roundColor = arr.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
        roundProgressColor = arr.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        textColor = arr.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);
        textSize = arr.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = arr.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = arr.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = arr.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = arr.getInt(R.styleable.RoundProgressBar_style, STYLE_STROKE);

        arr.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The radius subtracts half the stroke so the ring stays inside the view. A width of 100
        // with roundWidth 5 gives centre 50 and radius 47, since 50 - 2.5 = 47.5 is truncated.
        int center = getWidth() / 2;
        int radius = (int) (center - roundWidth / 2);


        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Float division comes before scaling: progress 42 of max 100 gives 42. The cast
        // truncates, so 2 of 3 gives 66.
        int percent = (int) (((float) progress / max) * 100);
        float textWidth = paint.measureText(percent + "%");

        if (textIsDisplayable && style == STYLE_STROKE) {
            // The baseline sits half the text size below the centre, which centres the digits only
            // roughly. The label is skipped in fill style.
            canvas.drawText(percent + "%", center - textWidth / 2, center + textSize / 2, paint);
        }

        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);

        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
        switch (style) {
            case STYLE_STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // The arc starts at 270 degrees, the top, and sweeps clockwise. 360 * progress /
                // max uses integer math, so 1 of 3 sweeps 120 degrees and 1 of 7 sweeps 51.
                canvas.drawArc(oval, 270, 360 * progress / max, false, paint);
                break;
            }
            case STYLE_FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true draws a pie wedge; at progress 0 nothing is drawn.
                if (progress != 0)
                    canvas.drawArc(oval, 270, 360 * progress / max, true, paint);
                break;
            }
            default:break;
        }

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // onDraw divides by max, so it must be above 0.
        if (max <= 0) {
            throw new IllegalArgumentException("max not less than 1");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Clamps progress into 0..max: with max 100, -5 stores 0 and 150 stores 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

}
