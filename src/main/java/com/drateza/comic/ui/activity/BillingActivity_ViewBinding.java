/*
 * Binds BillingActivity's fab and appbar fields to views looked up by id in a source view, and
 * clears them again on unbind. The constructor stores the target and fills both fields. unbind
 * nulls the fields and drops the target, so a second unbind call fails.
 */
package com.drateza.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.drateza.manga.R;

public class BillingActivity_ViewBinding implements Unbinder {
    private BillingActivity target;

    @UiThread
    public BillingActivity_ViewBinding(BillingActivity target, View source) {
        this.target = target;
        // findRequiredView throws if the id is absent from the source, so a layout missing either
        // view fails at bind time.
        target.fab = butterknife.internal.Utils.findRequiredView(source, R.id.fab, "field 'fab'");
        target.appbar = butterknife.internal.Utils.findRequiredView(source, R.id.appbar, "field 'appbar'");
    }

    @CallSuper
    @Override
    public void unbind() {
        BillingActivity target = this.target;
        // A null target means unbind already ran, and a repeat call is reported as an error.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.fab = null;
            target.appbar = null;
        }
    }
}
