/*
 * Presenter base holding a view and an Rx CompositeSubscription: attach sets the view, runs
 * onBeforeAttach, creates a fresh subscription set, then runs onAfterAttach; detach unsubscribes
 * everything and drops the view.
 */
package com.talvelor.presenter;

import com.talvelor.view.BaseLockView;

public abstract class BasePresenter<T extends BaseLockView> {

    protected T view;
    protected rx.subscriptions.CompositeSubscription subscription;

    protected void onBeforeAttach() {
    }

    public void attach(T view) {

        this.view = view;

        this.onBeforeAttach();

        subscription = new rx.subscriptions.CompositeSubscription();

        onAfterAttach();

    }

    protected void onAfterAttach() {
    }

    public void detach() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        view = null;
    }
}
