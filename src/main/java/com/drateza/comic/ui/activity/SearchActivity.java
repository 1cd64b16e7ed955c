package com.drateza.comic.ui.activity;

import android.support.v7.widget.GridLayoutManager;

import com.drateza.comic.ui.adapter.ComicMultiAdapter;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Results of the search screen's query (the `query` extra), paged as BaseQueryActivity loads them.
 */
public class SearchActivity extends BaseQueryActivity {

    @Override
    protected void initViews() {
        // The grid is set after super.initViews(), so it replaces any layout manager set there.
        super.initViews();
        // displayMode starts at 1, the grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplication(), 3));
    }

    @Override
    protected DecoratedMultiAdapter<DataItem, BaseViewHolder> createAdapter() {
        // Made once and then reused, so repeated calls return the same adapter.
        if (adapter == null)
            adapter = new ComicMultiAdapter();

        return adapter;
    }
}
