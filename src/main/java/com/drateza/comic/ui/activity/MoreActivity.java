/*
 * Shows a comic list screen on top of BaseQueryActivity, laid out as a three-column grid. It adds
 * a filter panel of sort and display options and sorts each page it receives, using the inherited
 * sortOrder and sortField, before the base class shows it. The list is backed by a single
 * ComicMultiAdapter.
 */
package com.drateza.comic.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.ui.adapter.ComicMultiAdapter;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.ui.adapter.item.IndexedDataItem;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MoreActivity extends BaseQueryActivity{
    @BindView(R.id.banner_container)
    LinearLayout adContainer;

    // item types: 1 = group header, 3 = sort option, 5 = divider, 4 = display option
    @Override
    protected List<IndexedDataItem> createFilterItems() {
        List<IndexedDataItem> items = new ArrayList<>();
        items.add(new IndexedDataItem(1, getString(R.string.action_sort)));
        items.add(new IndexedDataItem(3, 0, new IndexedDataItem.CycleItem
                (0, 1, getString(R.string.sort_mode_alpha))));
        items.add(new IndexedDataItem(3, 0, new IndexedDataItem.CycleItem
                (0, 2, getString(R.string.sort_mode_last_updated))));
        items.add(new IndexedDataItem(3, 0, new IndexedDataItem.CycleItem
                (0, 3, getString(R.string.sort_mode_hot))));

        items.add(new IndexedDataItem(5, null));

        items.add(new IndexedDataItem(1, getString(R.string.action_display)));
        items.add(new IndexedDataItem(4, 1,
                new IndexedDataItem.ToggleItem(1, getString(R.string.action_display_grid), true)));
        items.add(new IndexedDataItem(4, 1,
                new IndexedDataItem.ToggleItem(0, getString(R.string.action_display_list))));

        return items;
    }

    @Override
    protected void showPage(ComicPage page, boolean refresh) {
        // Null or empty pages skip sorting but are still passed to the base showPage. Sorting
        // works in place on page.entries, so the base class receives the reordered list.
        if (page != null && page.entries.size() > 0)
            sortEntries(page.entries, sortOrder, sortField);

        super.showPage(page, refresh);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advanced_recycler;
    }

    // sort_by: 1 = name, 2 = update time; sort_order: 1 = ascending, 2 = descending
    public void sortEntries(List<Comic> comics, final int sort_order, final int sort_by) {
        // An order of 0 leaves the list exactly as received.
        if (sort_order == 0) return;

        // Any sort_by other than 1 or 2, or an order other than 1 or 2, makes every comparison
        // return 0; Collections.sort is stable, so the list then keeps its incoming order.
        // Ascending by name puts "Apple" before "banana", because the comparison ignores case.
        Collections.sort(comics, new Comparator<Comic>() {
            @Override
            public int compare(Comic comic, Comic comic2) {
                int order = 0;
                if(sort_by == 1) {
                    if (sort_order == 1)
                        order = comic.name.compareToIgnoreCase(comic2.name);
                    else if (sort_order == 2)
                        order = comic2.name.compareToIgnoreCase(comic.name);
                }
                else if (sort_by == 2) {
                    if (sort_order == 1)
                        order = Long.compare(comic.updateAt, comic2.updateAt);
                    else if (sort_order == 2)
                        order = Long.compare(comic2.updateAt, comic.updateAt);
                }
                return order;
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Sets a three-column grid after the base setup has run.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplication(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected DecoratedMultiAdapter<DataItem, BaseViewHolder> createAdapter() {
        // The adapter is created once; later calls return the same instance.
        if(adapter == null)
            adapter = new ComicMultiAdapter();

        return adapter;
    }
}
