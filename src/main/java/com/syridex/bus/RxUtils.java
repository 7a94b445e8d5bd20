package com.syridex.bus;

import io.a.f.g;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    public static <T> void runInBackground(Runnable runnable) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                runnable.run();
            }
        }, BackpressureStrategy.BUFFER)
                .c(AndroidSchedulers.mainThread())
                .N();
    }

    public static <T> void runInBackground(Runnable runnable, g consumer) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                runnable.run();
            }
        }, BackpressureStrategy.BUFFER)
                .c(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .k(consumer);
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static <T> Disposable subscribeEvent(Class clazz, boolean observeOnMainThread, g consumer) {
        return RxBus.getInstance()
                .toObservable(clazz)
                .a(observeOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.b())
                .j(consumer);
    }

    public static void post(Object o) {
        RxBus.getInstance().post(o);
    }
}
