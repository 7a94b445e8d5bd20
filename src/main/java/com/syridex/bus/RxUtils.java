/*
 * Helpers that run a Runnable on the main thread or an io thread with RxJava, subscribe to RxBus
 * events by class with a chosen thread, and post to or dispose from the bus.
 */
package com.syridex.bus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /**
     * The runnable runs on the Android main thread during subscription; the emitter never emits or
     * completes, and the Disposable is dropped.
     */
    public static <T> void runOnMainThread(Runnable runnable) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                runnable.run();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * The runnable runs on an io thread, and the runnable object itself is then passed to consumer
     * on the main thread; with no error consumer, an exception from runnable goes to RxJava's
     * global error handler.
     */
    public static <T> void runInBackground(Runnable runnable, Consumer consumer) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                runnable.run();
                emitter.onNext((T) runnable);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Accepts null and skips handles that are already disposed.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Events keep arriving until the returned Disposable is disposed, e.g. with dispose above;
     * passing false delivers them on an io thread.
     */
    public static <T> Disposable subscribeEvent(Class clazz, boolean observeOnMainThread, Consumer consumer) {
        return RxBus.getInstance()
                .toObservable(clazz)
                .observeOn(observeOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
                .subscribe(consumer);
    }

    public static void post(Object o) {
        RxBus.getInstance().post(o);
    }
}
