/*
 * Base screen that sets a shared layout holding a content container and a loading overlay;
 * subclasses add their own layout into the container. It listens on the RxBus for logout events to
 * finish the screen, and for show and hide loading events that toggle the overlay. The loading
 * listeners are active from creation until pause and again after each resume. It also hides the
 * system bars on devices with a navigation bar, reports resume and pause to Umeng analytics, and
 * blocks a second activity launch until the screen resumes or gets a result back.
 */
package com.syridex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.HideLoadingEvent;
import com.syridex.bus.event.LogoutEvent;
import com.syridex.bus.event.ShowLoadingEvent;
import com.syridex.core.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BaseActivity extends Activity {

    protected View loadingView;
    protected Animatable loadingAnimation;

    protected FrameLayout contentContainer;

    private View decorView;

    /**
     * Guards against double launches. Each startActivity call that gets through clears it, and
     * onResume and onActivityResult set it again, so a quick double tap starts only one screen.
     */
    private boolean canStartActivity = true;

    private Disposable finishSubscription;

    private Disposable showLoadingSubscription;
    private Disposable hideLoadingSubscription;
    /**
     * Stops subscribeEvents from making a second pair of subscriptions when onResume follows
     * onCreate with no pause in between.
     */
    private boolean subscribed;

    protected boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initLoadingViews();
        // Kept until onDestroy rather than onPause, so a LogoutEvent also reaches screens paused
        // in the back stack; onFinishRequested decides what they do.
        finishSubscription = RxBus.getInstance().toObservable(LogoutEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LogoutEvent>() {
                    @Override
                    public void accept(LogoutEvent event) throws Exception {
                        onFinishRequested();
                    }
                });
        subscribeEvents();

        // Cached for applyImmersiveMode, which onStart calls only after onCreate has set this
        // field.
        decorView = getWindow().getDecorView();
    }

    @Override
    protected void onStart() {
        applyImmersiveMode();
        super.onStart();
    }

    /**
     * 设置沉浸式
     */
    protected void applyImmersiveMode() {
        // The flags are set only on KitKat or later, where IMMERSIVE_STICKY exists, and only when
        // a navigation bar is detected. Devices with hardware keys keep their normal system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasNavigationBar()) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            ); //设置状态栏
        }
    }

    /**
     * 判断是否存在虚拟按键
     */
    public boolean hasNavigationBar() {
        boolean hasSoftwareKeys = false;
        Resources resources = getResources();
        // Looks up the framework's config_showNavigationBar boolean by name. An id of 0 means it
        // does not exist, which leaves the default of false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasSoftwareKeys = resources.getBoolean(id);
        }

        // 系统属性 qemu.hw.mainkeys 可覆盖上面的结果
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasSoftwareKeys = false;
            } else if ("0".equals(navBarOverride)) {
                hasSoftwareKeys = true;
            }
        } catch (Exception ignored) {
        }

        return hasSoftwareKeys;

    }

    private void initLoadingViews() {
        // These views come from R.layout.activity_base, so setContentView must run first. The
        // drawable must be an AnimationDrawable, or the cast throws.
        loadingView = findView(R.id.loading_layout);
        loadingAnimation = (AnimationDrawable) ((ImageView) findView(R.id.loading_view)).getDrawable();
        contentContainer = (FrameLayout) findView(R.id.content);

        // Returning true consumes every touch, so while the overlay is visible no tap reaches the
        // content beneath it.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    protected ViewGroup addContent(View view) {
        contentContainer.addView(view);
        return contentContainer;
    }

    protected ViewGroup inflateContent(int layoutId) {
        // Inflating with the container as parent but not attaching applies the container's layout
        // params to the layout's root. The view is then added explicitly, and the method returns
        // the container, not the new view.
        View content = LayoutInflater.from(this).inflate(layoutId, contentContainer, false);
        contentContainer.addView(content);
        return contentContainer;
    }

    private void subscribeEvents() {
        if (!subscribed) {
            subscribed = true;
            showLoadingSubscription = RxBus.getInstance().toObservable(ShowLoadingEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ShowLoadingEvent>() {
                        @Override
                        public void accept(ShowLoadingEvent event) throws Exception {
                            showLoading();
                        }
                    });
            hideLoadingSubscription = RxBus.getInstance().toObservable(HideLoadingEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HideLoadingEvent>() {
                        @Override
                        public void accept(HideLoadingEvent event) throws Exception {
                            hideLoading();
                        }
                    });
        }
    }

    private void unsubscribeEvents() {
        subscribed = false;
        RxUtils.dispose(showLoadingSubscription);
        RxUtils.dispose(hideLoadingSubscription);
    }

    /**
     * Safe to call from any thread: on the main looper it acts at once, otherwise it posts the
     * work to the main thread through RxUtils.
     */
    protected void showLoading() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showLoadingView();
        } else {
            RxUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingView();
                }
            });
        }
    }

    protected void hideLoading() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            hideLoadingView();
        } else {
            RxUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                }
            });
        }
    }

    /**
     * The null check covers calls made before initLoadingViews. The animation runs only while the
     * overlay is shown.
     */
    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

	/**
	 * Default response to a LogoutEvent; subclasses override it to react differently.
	 */
	protected void onFinishRequested() {
		finish();
	}

    public void blockStartActivity() {
        canStartActivity = false;
    }

    public void allowStartActivity() {
        canStartActivity = true;
    }

    public boolean canStartActivity() {
        return canStartActivity;
    }

    @Override
    public void startActivity(Intent intent) {
        // When launches are blocked, the request is dropped rather than queued.
        if (canStartActivity()) {
            super.startActivity(intent);
            blockStartActivity();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (canStartActivity()) {
            super.startActivityForResult(intent, requestCode);
            blockStartActivity();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        allowStartActivity();
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        subscribeEvents();
        allowStartActivity();
        isResumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // On pause the overlay is hidden and the loading subscriptions are dropped, so events
        // posted while another screen is in front don't show the overlay here. onResume subscribes
        // again.
        super.onPause();
        isResumed = false;
        hideLoadingView();
        unsubscribeEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // By this point only the logout subscription is left, because onPause already dropped the
        // loading ones.
        RxUtils.dispose(finishSubscription);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected <T extends View> T findView(int viewId) {
        return findViewById(viewId);
    }

    protected <T extends View> T findViewIn(View parent, int childId) {
        return parent.findViewById(childId);
    }

}
