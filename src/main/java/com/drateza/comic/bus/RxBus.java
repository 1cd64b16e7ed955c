/*
 * Process-wide event bus: post pushes each BusEvent into one shared subject, and observeType hands
 * subscribers only events of one type, delivered on the Android main thread. Because the subject
 * is a PublishSubject, a subscriber sees only events posted after it subscribed.
 */
package com.drateza.comic.bus;

import rx.Observable;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 基于Rx实现的EventBus<br/>
 */
public class RxBus {

    private static RxBus instance;

    @SuppressWarnings("unchecked")
    private Subject<Object, Object> bus = new SerializedSubject<>(rx.subjects.PublishSubject.create());

    private RxBus() {}

    /**
     * 单例RxBus
     */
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

    /**
     * 返回特定类型的被观察者
     */
    public Observable<BusEvent> observeType(final int type) {
        // ofType drops anything that is not a BusEvent, then the filter keeps matching types;
        // buffering before observeOn keeps events queued while the main thread lags behind.
        return bus.ofType(BusEvent.class)
                .filter(new rx.functions.Func1<BusEvent, Boolean>() {
                    @Override
                    public Boolean call(BusEvent busEvent) {
                        return busEvent.getType() == type;
                    }
                })
                .onBackpressureBuffer()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void post(BusEvent event) {
        bus.onNext(event);
    }
}
