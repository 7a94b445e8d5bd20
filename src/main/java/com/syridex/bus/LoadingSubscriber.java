/*
 * Reactive-streams subscriber that requests every item up front. When showLoading is set, it
 * brackets the request with ShowLoadingEvent and HideLoadingEvent posts on RxBus. Server errors
 * become a toast, and any other error only prints a stack trace.
 */
package com.syridex.bus;

import com.syridex.bus.event.HideLoadingEvent;
import com.syridex.bus.event.ShowLoadingEvent;
import com.syridex.core.ToastUtils;
import com.syridex.net.error.ServerException;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class LoadingSubscriber<T> implements Subscriber<T> {

    private boolean showLoading;

    @Override
    public void onSubscribe(Subscription s) {
        // Requesting Long.MAX_VALUE turns off backpressure, so each item is delivered as soon as
        // it is emitted.
        s.request(Long.MAX_VALUE);
        if (showLoading) {
            RxBus.getInstance().post(new ShowLoadingEvent());
        }
    }

    @Override
    public void onNext(T t) {
        // A hide event is posted on each item and again on completion or error, so listeners may
        // see several hide events for one show.
        if (showLoading) {
            RxBus.getInstance().post(new HideLoadingEvent());
        }
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable t) {
        if (showLoading) {
            RxBus.getInstance().post(new HideLoadingEvent());
        }
        if (t instanceof ServerException) {
            ToastUtils.showToast(((ServerException) t).getMessage());
        } else {
            t.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        if (showLoading) {
            RxBus.getInstance().post(new HideLoadingEvent());
        }
    }

    /**
     * Returns this so it can be chained on an anonymous subclass; the flag is read in onSubscribe,
     * so it has to be set before subscribing.
     */
    public LoadingSubscriber<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }
}
