/*
 * Connects the six view fields of a BaseRecordActivity to views found under the given root and
 * sets them back to null on unbind. The constructor throws, naming the field in the message, if
 * any id is missing or its view has another type.
 */
package com.drateza.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drateza.manga.R;

public class BaseRecordActivity_ViewBinding implements Unbinder {
    private BaseRecordActivity target;

    @UiThread
    public BaseRecordActivity_ViewBinding(BaseRecordActivity target, View source) {
        this.target = target;

        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.filters = Utils.findRequiredViewAsType(source, R.id.filters, "field 'filters'", RecyclerView.class);
        target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    }

    /**
     * A second call throws IllegalStateException because target is nulled on the first. Afterwards
     * all six view fields are null, so callbacks that touch them, such as showComics or
     * appendComics, must not run after unbinding.
     */
    @Override
    @CallSuper
    public void unbind() {
        BaseRecordActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swipeRefresh = null;
        target.mRecyclerView = null;
        target.progressBar = null;
        target.drawerLayout = null;
        target.filters = null;
        target.tips = null;
    }
}
