/*
 * Step button that shows one of three images for its state, dims while pressed and remembers where
 * it was last touched. setStateImages supplies the per-state drawables and setStepState picks one
 * of them. After setLast, the button uses fixed last-step images from then on. A one-shot frame
 * animation from the layout can be played on top. The whole view is scaled by DimenUtil.scale when
 * it is built.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syridex.base.util.DimenUtil;
import com.syridex.keep.R;

/**
 * 步骤操作按钮
 */
public class StepButton extends RelativeLayout
{
    private ImageView            buttonImage;
    private ImageView            animImage;
    // 1：该任务已完成
    private int                  state;
    /**
     * Once setLast sets this, it is never cleared, so every later setStepState uses the last-step
     * images.
     */
    private boolean              isLast;
    private int                  completedImageRes;
    private int                  activeImageRes;
    private int                  lockedImageRes;
    /**
     * Screen coordinates of the latest press. It is null until the first press.
     */
    private Point                touchPoint;

    protected AnimationDrawable  animation;

    /**
     * The iv_anim drawable in the layout must be an animation-list, because it is cast to
     * AnimationDrawable here.
     */
    public StepButton(Context context)
    {
        super(context);
        inflate(context, R.layout.ui_keep_button, this);
        buttonImage = (ImageView) findViewById(R.id.iv_keep_button);
        animImage = (ImageView) findViewById(R.id.iv_anim);
        animation = (AnimationDrawable) animImage.getDrawable();
        // One-shot: each start plays the frames once and stops on the last one.
        animation.setOneShot(true);

        // Scaling changes how the view is drawn, not the size it is laid out with.
        float scale = DimenUtil.scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Until this is called the three ids are 0, so call it before setStepState on a button that is
     * not the last.
     */
    public void setStateImages(int completedImageRes, int activeImageRes, int lockedImageRes)
    {
        this.completedImageRes = completedImageRes;
        this.activeImageRes = activeImageRes;
        this.lockedImageRes = lockedImageRes;
    }

    public void setStepState(int state)
    {
        if (isLast)
        {
            setLastState(state);
        }
        else
        {
            // 0 shows the active image and 1 the completed one. Any other value, negatives
            // included, shows the locked image.
            switch (state)
            {

                case 0: // 激活未开始
                    buttonImage.setImageResource(activeImageRes);
                    break;
                case 1: // 完成
                    buttonImage.setImageResource(completedImageRes);
                    break;
                default:
                    buttonImage.setImageResource(lockedImageRes);
                    break;
            }
            this.state = state;
        }
    }

    /**
     * Makes iv_anim visible and starts it. Nothing in this class hides it again after the frames
     * finish.
     */
    public void playAnimation()
    {
        animImage.setVisibility(VISIBLE);
        animation.start();
    }

    /**
     * Ignores the stored per-state images. States 0 and 1 share keep_button_last, and every other
     * value uses the last-lock image.
     */
    public void setLastState(int state)
    {
        switch (state)
        {
            case 0:
            case 1:
                buttonImage.setImageResource(R.drawable.keep_button_last);
                break;
            default:
                buttonImage.setImageResource(R.drawable.keep_button_last_lock);
                break;
        }
        this.state = state;
    }

    public void setLast(int state)
    {
        isLast = true;
        setLastState(state);
    }

    /**
     * Returns the same Point object each time, updated in place on each press.
     */
    public Point getPoint()
    {
        return touchPoint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Raw coordinates are relative to the screen, not to this view.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (touchPoint == null)
                {
                    touchPoint = new Point(x,y);
                }
                else
                    touchPoint.set(x,y);

                // Half transparency marks the pressed state until an up or cancel event restores
                // it.
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                setAlpha(1f);
                break;
        }

        // Returns the parent's result, so normal click handling keeps working.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        animImage.clearAnimation();
    }
}
