/*
 * Shows a stored list of comics that a presenter supplies through the ComicListView callbacks, in
 * a swipeable list or a three-column grid, with pull-to-refresh turned off. showComics keeps the
 * list and asks the PageEntryPresenter for entries by comic id. appendComics passes those entries
 * to recordAdapter keyed by id, then rebuildAdapterData adds the stored comics, each carrying the
 * chapter count found for its id. The filter drawer sorts the shown items or switches layout. A
 * long press asks for confirmation, then removes the comic and hands it to the subclass's
 * deleteComic.
 */
package com.drateza.comic.ui.activity;

import android.app.AlertDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.model.Comic;
import com.drateza.comic.presenter.PageEntryPresenter;
import com.drateza.comic.ui.adapter.ComicMultiAdapter;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.ui.adapter.NavMenuAdapter;
import com.drateza.comic.ui.adapter.SwipedComicAdapter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.ui.adapter.item.IndexedDataItem;
import com.drateza.comic.ui.view.ComicListView;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses implement deleteComic; presenter must be a PageEntryPresenter, since showComics casts
 * it to one.
 */
public abstract class BaseRecordActivity extends BaseActivity
        implements ComicListView, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.filters)
    RecyclerView filters;
    /**
     * List-mode adapter created in initData; it also holds the entries by comic id and supplies
     * the grid's items.
     */
    SwipedComicAdapter recordAdapter;
    @BindView(R.id.tips)
    TextView tips;
    /**
     * Sort state copied from the drawer: sortOrder 0 keeps the order, 1 ascending, 2 descending;
     * sortField 1 name, 2 update time, 3 hot.
     */
    int sortOrder = 0;
    int sortField = 0;
    /**
     * Starts at 0, the list, which matches the list toggle built pre-checked and the adapter
     * attached in initData.
     */
    int displayMode = 0;
    private NavMenuAdapter filterAdapter;
    /**
     * Comics last given to showComics; null until then, in which case rebuildAdapterData adds
     * nothing.
     */
    private List<Comic> comics;

    /**
     * Sort cycle items (subType 0) update sortOrder and sortField and re-sort the attached
     * adapter's data in place; display toggles (subType 1) switch layout only when not already
     * checked.
     */
    private void initFilters() {
        this.filters.setLayoutManager(new LinearLayoutManager(this));
        this.filterAdapter = new NavMenuAdapter();
        filterAdapter.addData(createFilterItems());
        filterAdapter.setOnItemClickListener((adapter, view, position) -> {
            IndexedDataItem item = (IndexedDataItem) adapter.getItem(position);
            int subType = item.getSubType();
            if (subType == 0) {
                IndexedDataItem.CycleItem cycleItem = (IndexedDataItem.CycleItem) item.getData();
                cycleItem.toggle();
                sortOrder = cycleItem.getState();
                sortField = cycleItem.getId();
                filterAdapter.updateOthers(position, subType);
                filterAdapter.notifyDataSetChanged();

                DecoratedMultiAdapter shown = (DecoratedMultiAdapter) mRecyclerView.getAdapter();
                sortComics(shown.getData(), sortOrder, sortField);
                shown.notifyDataSetChanged();
            } else if (subType == 1) {
                IndexedDataItem.ToggleItem toggleItem = (IndexedDataItem.ToggleItem) item.getData();
                if (!toggleItem.isChecked()) {
                    toggleItem.toggle();
                    displayMode = toggleItem.getId();
                    filterAdapter.updateOthers(position, subType);
                    filterAdapter.notifyDataSetChanged();
                    switchDisplayMode(displayMode);
                }
            }
        });
        filters.setAdapter(filterAdapter);
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected abstract void deleteComic(Comic comic);

    /**
     * Hides the progress bar, then still adds the stored comics, each with the chapter count from
     * any entries already loaded, or 0.
     */
    @Override
    public void showError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        rebuildAdapterData();
    }

    /**
     * For a non-empty list, collects each comic's id in order and asks the presenter for their
     * entries, hiding the tips view. An empty list only hides the progress bar and adds no items.
     * Example: comics with ids 7 and 9 lead to loadEntries([7, 9]).
     */
    @Override
    public void showComics(List<Comic> comics) {
        this.comics = comics;
        int len = comics.size();
        if (len > 0) {
            int[] comicIds = new int[len];
            for (int i = 0; i < len; i++) {
                comicIds[i] = comics.get(i).comicId;
            }
            ((PageEntryPresenter) presenter).loadEntries(comicIds);
            tips.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the drawer: a sort header, three sort cycles for name, last update and hot, a type-5
     * item with null data, a display header, and grid and list toggles. The list toggle is passed
     * true, matching the starting displayMode of 0.
     */
    protected List<IndexedDataItem> createFilterItems() {
        List<IndexedDataItem> list = new ArrayList<>();
        list.add(new IndexedDataItem(1, getString(R.string.action_sort)));
        list.add(new IndexedDataItem(3, 0, new IndexedDataItem.CycleItem(0, 1, getString(R.string.sort_mode_alpha))));
        list.add(new IndexedDataItem(3, 0, new IndexedDataItem.CycleItem(0, 2, getString(R.string.sort_mode_last_updated))));
        list.add(new IndexedDataItem(3, 0, new IndexedDataItem.CycleItem(0, 3, getString(R.string.sort_mode_hot))));

        list.add(new IndexedDataItem(5, null));
        list.add(new IndexedDataItem(1, getString(R.string.action_display)));
        list.add(new IndexedDataItem(4, 1, new IndexedDataItem.ToggleItem(1, getString(R.string.action_display_grid))));
        list.add(new IndexedDataItem(4, 1, new IndexedDataItem.ToggleItem(0, getString(R.string.action_display_list), true)));

        return list;
    }

    @Override
    public void showDeleteSuccess() {
        showToast(getString(R.string.delete_success));
    }

    /**
     * Shows the throwable's message as a toast without changing the items.
     */
    @Override
    public void showLoadMoreError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        showToast(throwable.getMessage());
    }

    public void sortComics(List<DataItem> list, final int sortOrder, final int sortField) {
        // sortOrder 0 keeps the current order, 1 sorts ascending and 2 descending. A non-Comic
        // item compares lower than a Comic; two non-Comic items compare equal.
        if (sortOrder == 0) {
            return;
        }
        // For a field or order pair outside the branches two Comics compare equal, and
        // Collections.sort is stable, so they keep their order. Example: hot values 10 and 4 with
        // sortOrder 2 give 4 - 10 = -6, so the 10 sorts first.
        Collections.sort(list, (o1, o2) -> {
            if ((o1.getData() instanceof Comic) && o2.getData() instanceof Comic) {
                Comic c1 = (Comic) o1.getData();
                Comic c2 = (Comic) o2.getData();
                if (sortField == 1) {
                    if (sortOrder == 1)
                        return c1.name.compareToIgnoreCase(c2.name);
                    else if (sortOrder == 2)
                        return c2.name.compareToIgnoreCase(c1.name);
                } else if (sortField == 2) {
                    if (sortOrder == 1)
                        return Long.compare(c1.updateAt, c2.updateAt);
                    else if (sortOrder == 2)
                        return Long.compare(c2.updateAt, c1.updateAt);
                } else if (sortField == 3) {
                    if (sortOrder == 1)
                        return c1.hot - c2.hot;
                    else if (sortOrder == 2)
                        return c2.hot - c1.hot;
                }
            } else {
                return Boolean.compare(o1.getData() instanceof Comic, o2.getData() instanceof Comic);
            }
            return 0;
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advanced_recycler;
    }

    /**
     * Indexes the entries by comicId, so with a duplicate id the last entry wins. The map goes to
     * recordAdapter, then the list is rebuilt so each stored comic picks up its chapter count.
     */
    @Override
    public void appendComics(List<Comic> comics) {
        progressBar.setVisibility(View.GONE);
        SparseArray<Comic> comicSparseArray = new SparseArray<>(comics.size());
        for (Comic comic : comics) {
            comicSparseArray.put(comic.comicId, comic);
        }
        recordAdapter.setComics(comicSparseArray);
        rebuildAdapterData();
    }

    /**
     * Pull-to-refresh is turned off. The progress bar stays visible until showError, appendComics,
     * showLoadMoreError or an empty showComics hides it. Adapters are attached later, in initData.
     */
    @Override
    protected void initViews() {
        swipeRefresh.setEnabled(false);
        LinearLayoutManager lm = new LinearLayoutManager(getApplication());
        mRecyclerView.setLayoutManager(lm);
        progressBar.setVisibility(View.VISIBLE);
        initFilters();
    }

    /**
     * Removes the first decoration. Mode 1 builds a new ComicMultiAdapter from recordAdapter's
     * comic items on a 3-column grid, with a click handler but no long-press delete. Mode 0
     * reattaches recordAdapter with its decoration and a linear layout. Other values return after
     * the decoration is removed, leaving the current adapter.
     */
    public void switchDisplayMode(int displayMode) {
        DecoratedMultiAdapter adapter;
        if (mRecyclerView.getItemDecorationCount() > 0)
            mRecyclerView.removeItemDecorationAt(0);
        if (displayMode == 1) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 3);
            ComicMultiAdapter gridAdapter = new ComicMultiAdapter();
            adapter = gridAdapter;
            gridAdapter.setOnItemClickListener(this);
            gridAdapter.addData(recordAdapter.getComicItems());
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (displayMode == 0) {
            adapter = recordAdapter;
            mRecyclerView.addItemDecoration(recordAdapter.createItemDecoration());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        } else {
            return;
        }
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Creates recordAdapter with click and long-click handlers and attaches it with its
     * decoration, so the screen starts in list mode.
     */
    @Override
    protected void initData() {
        super.initData();
        recordAdapter = new SwipedComicAdapter();
        recordAdapter.setOnItemClickListener(this);
        recordAdapter.setOnItemLongClickListener(this);
        recordAdapter.setOnItemLongClickListener(this);
        mRecyclerView.addItemDecoration(recordAdapter.createItemDecoration());
        mRecyclerView.setAdapter(recordAdapter);
        AdBlocker.init();
    }

    /**
     * Sets each stored comic's chaptersCount from recordAdapter's entry with the same id, or 0 if
     * there is none, so the Comic objects themselves change. Each comic is wrapped as a type-1
     * DataItem. The items are appended with addData, not swapped in.
     */
    void rebuildAdapterData() {
        if (comics != null && comics.size() > 0) {
            List<DataItem> dataItems = new ArrayList<>(comics.size());
            for (Comic comic : comics) {
                Comic c = recordAdapter.getComic(comic.comicId);
                comic.chaptersCount = c != null ? c.chaptersCount : 0;
                dataItems.add(new DataItem(1, comic));
            }
            recordAdapter.addData(dataItems);
        }
    }

    /**
     * Removes ads from the list adapter before the base class runs its own handling.
     */
    @Override
    public void dismissBanner() {
        recordAdapter.removeAds();
        super.dismissBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_more, menu);
        return true;
    }

    /**
     * Only Comic items react: without an actionUrl the detail screen opens, otherwise the URL
     * opens in the browser. Any exception is printed and the click dropped.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            DataItem item = (DataItem) adapter.getItem(position);
            if (item.getData() instanceof Comic) {
                final Comic comic = (Comic) item.getData();
                if (TextUtils.isEmpty(comic.actionUrl)) {
                    DetailActivity.start(view.getContext(), comic);
                } else {
                    AppUtils.openInBrowser(view.getContext(), comic.actionUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the item from recordAdapter by position, not from the adapter passed in. On confirm,
     * the row at that position is removed from the list before deleteComic receives the comic.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        DataItem item = recordAdapter.getItem(position);
        if (item.getData() instanceof Comic) {
            final Comic comic = (Comic) item.getData();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.tips)
                    .setMessage(R.string.confirm_to_delete)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        recordAdapter.remove(position);
                        deleteComic(comic);
                        dialog.dismiss();
                    }).setNegativeButton(R.string.cancel,
                    (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = alert.create();
            dialog.show();
            // Consumed, so the press does not also open the comic as a tap.
            return true;
        }
        // Non-comic items leave the press unconsumed.
        return false;
    }

    /**
     * The filter action opens the drawer at the end edge; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            drawerLayout.openDrawer(GravityCompat.END);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
