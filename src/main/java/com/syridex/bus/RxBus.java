package com.syridex.bus;

import io.a.m.f;
import io.reactivex.Observable;

public class RxBus {

    private final f bus = io.a.m.c_2.P().aa();

    private volatile static RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object object) {
        bus.a_(object);
    }

    public <T> Observable<T> toObservable(Class<T> cls) {
        return bus.b(cls);
    }
}
