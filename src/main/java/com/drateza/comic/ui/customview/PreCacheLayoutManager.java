/*
 * Linear layout manager that lays out extra space beyond the viewport, so items just off screen
 * are bound ahead of time. A count of 0, the default, or any negative count adds nothing.
 */
package com.drateza.comic.ui.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PreCacheLayoutManager extends LinearLayoutManager {
    private int preCacheCount = 0;

    public PreCacheLayoutManager(Context context) {
        super(context);
    }

    public PreCacheLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setPreCacheCount(int preCacheCount) {
        this.preCacheCount = preCacheCount;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (preCacheCount > 0){
            if (getOrientation() == HORIZONTAL){
                // Example: a count of 2 on a horizontal list 1080 px wide requests 2160 px of
                // extra space. Vertical lists multiply by the height instead.
                return preCacheCount * getWidth();
            } else {
                return preCacheCount * getHeight();
            }
        } else {
            return 0;
        }
    }
}
