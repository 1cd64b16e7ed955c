/*
 * Connects the four view fields of a BaseQueryActivity to views found under the given root and
 * sets them back to null on unbind.
 */
package com.drateza.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drateza.manga.R;

public class BaseQueryActivity_ViewBinding implements Unbinder {
    private BaseQueryActivity target;

    @UiThread
    public BaseQueryActivity_ViewBinding(BaseQueryActivity target, View source) {
        this.target = target;

        // Each lookup throws with the quoted field name if the id is missing or the view has
        // another type.
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.filters = Utils.findRequiredViewAsType(source, R.id.filters, "field 'filters'", RecyclerView.class);
    }

    /**
     * A second call throws IllegalStateException, because target is nulled on the first; the
     * fields are released once only.
     */
    @Override
    @CallSuper
    public void unbind() {
        BaseQueryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.drawerLayout = null;
        target.mRecyclerView = null;
        target.mSwipeRefresh = null;
        target.filters = null;
    }
}
