package com.talvelor.presenter;

import com.talvelor.view.BaseLockView;

public abstract class BasePresenter<T extends BaseLockView> {

    protected T view;
    protected e.i.b_2 subscription;

    protected void onBeforeAttach() {
    }

    public void attach(T v) {

        this.view = v;

        this.onBeforeAttach();

        subscription = new e.i.b_2();

        onAfterAttach();

    }

    protected void onAfterAttach() {
    }

    public void detach() {
        if (subscription != null) {
            subscription.q_();
        }
        view = null;
    }
}
