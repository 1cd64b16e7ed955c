/*
 * Base single-layout list adapter that adds two whole-list operations, emptying the data and
 * reversing its order, each followed by a full redraw.
 */
package com.drateza.comic.ui.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;

public abstract class BaseClearableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public BaseClearableAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }


    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }

    public void reverseData() {
        // Reverses the backing list in place, so every later position refers to the reversed
        // order.
        Collections.reverse(mData);
        notifyDataSetChanged();
    }

}
