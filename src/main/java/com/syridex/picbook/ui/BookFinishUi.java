/*
 * A full-screen overlay, inflated from a layout onto a fixed background, that can show a gold
 * count and spins two icon animations while it is visible. Visibility drives the animations:
 * setting VISIBLE attaches and starts both, and any other value clears them, so callers show and
 * hide it through setVisibility. It consumes every touch, so taps do not reach views beneath it.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.picbook.R;

public class BookFinishUi extends RelativeLayout {

    private View starRight;
    private View starLeft;
    /**
     * Both animations are loaded once in initView and reused on each show; the linear interpolator
     * keeps their speed constant from start to end.
     */
    private Animation innerAnim;
    private Animation outerAnim;
    private TextView goldText;
    private View innerIcon;
    private View outerIcon;
    private View goldLayout;

    public BookFinishUi(Context context) {
        super(context);
        initView(context);
    }

    public BookFinishUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookFinishUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.pb_ui_book_finish, this);

        setBackgroundResource(R.drawable.pb_book_finish_bg);

        starRight = findViewById(R.id.star_right);
        starLeft = findViewById(R.id.star_left);

        goldLayout = findViewById(R.id.rl_gold);
        goldText = (TextView) findViewById(R.id.tv_gold);

        innerAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pb_anim_inner);
        outerAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pb_anim_outter);
        innerAnim.setInterpolator(new LinearInterpolator());
        outerAnim.setInterpolator(new LinearInterpolator());

        innerIcon = findViewById(R.id.iv_inner);
        outerIcon = findViewById(R.id.iv_outter);
    }

    /**
     * A num of 5 shows the gold row with "x 5". Zero or a negative value hides the row with
     * INVISIBLE, which keeps its layout space.
     */
    public void setGold(int num) {
        if (num > 0) {
            goldLayout.setVisibility(View.VISIBLE);
            goldText.setText("x " + num);
        } else {
            goldLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returning true consumes every touch, so the overlay blocks clicks on whatever lies behind
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * GONE and INVISIBLE both stop the animations; only VISIBLE restarts them, from their
     * beginning.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startAnimations();
        } else {
            stopAnimations();
        }
    }

    private void stopAnimations() {
        innerIcon.clearAnimation();
        outerIcon.clearAnimation();
    }

    private void startAnimations() {
        innerIcon.setAnimation(innerAnim);
        outerIcon.setAnimation(outerAnim);
        innerAnim.start();
        outerAnim.start();
    }
}
