/*
 * Base for presenters. It holds the attached view and a CompositeSubscription that collects every
 * bus and network subscription, so detachView can cancel them together. attachView sets the view,
 * runs the onViewAttached hook, creates the subscription set, registers bus events and then checks
 * the app signature. Subclass methods that add to subscriptions work only after attachView.
 */
package com.drateza.comic.presenter;

import android.content.Context;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.ui.view.BaseView;
import com.drateza.comic.util.AppUtils;

import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<T extends BaseView> {
    protected T view;
    protected CompositeSubscription subscriptions;

    private static void checkSignature() {
        // If AppUtils.getSignatureMd5 returns anything other than the fixed string, including
        // null, the process ends through System.exit(0).
        String signature = AppUtils.getSignatureMd5(ComicApplication.instance);
        if (!"abf5f3c86df625ef6e43f1ad8a82066d".equals(signature)) System.exit(0);
    }

    /**
     * Every presenter reacts to bus type 133 by dismissing the view's banner and to type 122 by
     * applying a theme color. Subclasses override this method, call super and add their own types.
     */
    protected void subscribeEvents() {
        registerEvent(133, new rx.functions.Action1<BusEvent>() {
            @Override
            public void call(BusEvent ev) {
                if (view != null) {
                    view.dismissBanner();
                }
            }
        });
        // Assumes that the first event argument is an int color.
        registerEvent(122, new rx.functions.Action1<BusEvent>() {
            @Override
            public void call(BusEvent ev) {
                int color = (int) ev.getFirstArg();
                if (view != null) {
                    view.setThemeColor(color);
                }
            }
        });
    }

    protected void registerEvent(int type, rx.functions.Action1<BusEvent> action) {
        // RxBus delivers only events of the given type, and the subscription joins the set so that
        // detachView ends it.
        subscriptions.add(RxBus.getInstance()
                            .observeType(type)
                            .subscribe(action));
    }

    public void attachView(T view) {
        this.view = view;
        // onViewAttached runs before the subscription set exists, so an override that calls
        // registerEvent would hit a null set on the first attach.
        onViewAttached();
        subscriptions = new CompositeSubscription();
        // Events are registered only after the set is created, because registerEvent adds to it.
        subscribeEvents();
        checkSignature();
    }

    protected void onViewAttached() {
    }

    public void detachView() {
        if (subscriptions != null) subscriptions.unsubscribe();
        // The view is cleared after unsubscribing, and subclass callbacks check it for null before
        // use.
        view = null;
    }

    public Context getContext() {
        // Returns the application context, which is available even when no view is attached.
        return ComicApplication.instance;
    }
}
