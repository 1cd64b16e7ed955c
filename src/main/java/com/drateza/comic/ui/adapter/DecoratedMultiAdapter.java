/*
 * Base for multi-type list adapters in which each subclass supplies its own RecyclerView item
 * decoration, and which can empty its data with one full redraw.
 */
package com.drateza.comic.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class DecoratedMultiAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseMultiItemQuickAdapter<T, K> {

    public DecoratedMultiAdapter(List<T> data) {
        super(data);
    }

    /**
     * NavMenuAdapter returns null here, so callers may receive no decoration.
     */
    public abstract RecyclerView.ItemDecoration createItemDecoration();

    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }
}
