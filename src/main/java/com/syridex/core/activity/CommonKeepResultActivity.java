/*
 * Result screen with decorative animations: two rings spin in opposite directions and five stars
 * fade out and back in one after another. The fades form a closed chain, star 1 to 2 to 5 to 3 to
 * 4 and back to 1, each starting when the previous one ends, so the stars cycle for as long as the
 * screen is open. The menu button finishes the activity, and finish posts a CodeEvent carrying the
 * intent's task id when one was passed.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.syridex.bus.RxUtils;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.R;
import com.syridex.core.listener.AnimationListenerAdapter;

public class CommonKeepResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_task_result);
        startAnimations();
    }


    private void startAnimations() {
        findView(R.id.iv_menu).setOnClickListener(this);

        // A direction of -1 gives a counterclockwise turn and 1 a clockwise one.
        Animation rotateToLeft = createRotateAnimation(-1);
        findView(R.id.phonics_iv_ring_1).startAnimation(rotateToLeft);
        Animation rotateToRight = createRotateAnimation(1);
        findView(R.id.phonics_iv_ring_3).startAnimation(rotateToRight);

        // Arguments are (duration, delay).
        final Animation star1Fade = createFadeAnimation(800, 1000);
        final Animation star2Fade = createFadeAnimation(2000, 1000);
        final Animation star3Fade = createFadeAnimation(1500, 1500);
        final Animation star4Fade = createFadeAnimation(800, 800);
        final Animation star5Fade = createFadeAnimation(1000, 1200);

        // The star fades chain into each other in an endless loop
        findView(R.id.phonics_iv_star_1).startAnimation(star1Fade);
        star1Fade.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R.id.phonics_iv_star_2).startAnimation(star2Fade);
            }
        });

        star2Fade.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R.id.phonics_iv_star_5).startAnimation(star5Fade);
            }
        });

        star3Fade.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R.id.phonics_iv_star_4).startAnimation(star4Fade);
            }
        });

        star4Fade.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R.id.phonics_iv_star_1).startAnimation(star1Fade);
            }
        });

        star5Fade.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R.id.phonics_iv_star_3).startAnimation(star3Fade);
            }
        });
    }

    private Animation createRotateAnimation(int direction) {
        // Rotates a full turn around the view's center every 8000 ms, repeating forever at
        // constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f * direction, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(8000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    private Animation createFadeAnimation(int duration, int delay) {
        // Goes from fully opaque to transparent; the reverse repeat brings the view back to
        // opaque.
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setRepeatCount(1);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The start offset is applied again each time the chain restarts this animation, so it
        // adds a pause before every fade.
        fadeAnimation.setStartOffset(delay);
        return fadeAnimation;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_menu == id) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        int task_id = getIntent().getIntExtra("task_id", 0);
        if (task_id != 0) {
            RxUtils.post(new CodeEvent(task_id));
        }

    }
}
