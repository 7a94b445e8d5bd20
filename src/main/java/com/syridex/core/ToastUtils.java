/*
 * Shows short toasts centered on the screen from any thread. Calls made off the main thread hand
 * the message to the main thread through a one-item Flowable observed on the Android main
 * scheduler, and main-thread calls show the toast right away.
 */
package com.syridex.core;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.syridex.base.util.ResUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ToastUtils {

    /**
     * Resolves the string resource and then follows the same rules as the String overload.
     */
    public static void showToast(int textId) {
        showToast(ResUtils.getString(textId));
    }

    public static void showToast(final String message) {
        // Null or empty messages are dropped and nothing is shown.
        if (!TextUtils.isEmpty(message)) {
            // The Looper check tells whether the caller is already on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Hand the message over to the main thread before showing it
                Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> e) throws Exception {
                        e.onNext(message);
                    }
                }, BackpressureStrategy.BUFFER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                makeToast(s);
                            }
                        });
            } else {
                makeToast(message);
            }
        }
    }

    private static void makeToast(String s) {
        // Uses the application context, so the toast does not depend on an activity still being
        // alive.
        Toast toast = Toast.makeText(CoreApplication.context, s, Toast.LENGTH_SHORT);
        centerToast(toast);
        toast.show();
    }

    /**
     * Accepts null and does nothing in that case.
     */
    public static void centerToast(Toast toast) {
        if (toast != null) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }
}
