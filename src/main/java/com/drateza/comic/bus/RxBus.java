package com.drateza.comic.bus;

import e.e_2;
import e.h.c_2;
import e.h.d_2;

/**
 * 基于Rx实现的EventBus<br/>
 */
public class RxBus {

    /**
     * Lazily created singleton; the second null check inside the lock keeps two racing threads
     * from each building a bus.
     */
    private static RxBus instance;

    @SuppressWarnings("unchecked")
    private d_2<Object, Object> bus = new c_2<>(e.h.b_2.g());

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
    public e_2<BusEvent> observeType(final int type) {
        // Only BusEvent instances pass, and of those only ones whose type equals the requested
        // type.
        return bus.b(BusEvent.class)
                .b(new e.c.e_2<BusEvent, Boolean>() {
                    @Override
                    public Boolean a(BusEvent busEvent) {
                        return busEvent.getType() == type;
                    }
                })
                .e()
                .a(e.a.b.a_2.a());
    }

    /**
     * Delivers to every current subscriber; each one's own type filter decides whether it sees the
     * event.
     */
    public void post(BusEvent event) {
        bus.a_(event);
    }
}
