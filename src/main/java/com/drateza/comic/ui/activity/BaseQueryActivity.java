/*
 * Shows a paged list of comics for a search string taken from the launching intent, requesting
 * pages on the IO scheduler and handling the results on the main thread. Pull-to-refresh reloads
 * page 1 and replaces the items. Scrolling to the bottom while idle appends the next page until
 * currentPage reaches totalPage. A side drawer of filter items can sort the shown list in place,
 * or switch between a three-column grid and a list built from a fresh SwipedComicAdapter filled
 * with the grid adapter's items. Taps open a comic's detail screen or its action URL, or an ad's
 * tracking URL.
 */
package com.drateza.comic.ui.activity;

import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.api.ApiClient;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Ad;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.ui.adapter.NavMenuAdapter;
import com.drateza.comic.ui.adapter.SwipedComicAdapter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.ui.adapter.item.IndexedDataItem;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses supply the adapter through createAdapter and may override requestPage,
 * createFilterItems and showPage.
 */
public abstract class BaseQueryActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Search string read from the "query" intent extra in initData and passed unchanged to every
     * page request; it is null if the extra is absent.
     */
    private String query;
    private NavMenuAdapter filterAdapter;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * Last page shown; its currentPage is the base for the next page number when scrolling.
     */
    ComicPage page;
    /**
     * Sort state copied from the drawer: sortOrder 0 keeps the order, 1 sorts ascending and 2
     * descending; sortField 1 sorts by name, 2 by update time and 3 by hot.
     */
    int sortOrder = 0;
    int sortField = 0;
    /**
     * 1 selects the grid and 0 the list in switchDisplayMode; it changes only when a display
     * toggle is clicked.
     */
    int displayMode = 1;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.filters)
    RecyclerView filters;
    /**
     * Receives every loaded page and is attached in grid mode; list mode fills its own adapter
     * from this one's data.
     */
    DecoratedMultiAdapter<DataItem, BaseViewHolder> adapter;

    /**
     * Sets the swipe spinner before requesting, which also keeps the scroll listener from starting
     * a second load; both success and failure clear it. refresh=true makes showPage replace the
     * items, false appends them. On failure the message is logged and a load_failed toast shown,
     * with page left unchanged, so the next scroll retries the same page number.
     */
    private void loadPage(final boolean refresh, int numPage) {
        mSwipeRefresh.setRefreshing(true);
        // Views may only be touched on the main thread, so results are observed there.
        requestPage(query, numPage).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ComicPage>() {
                    @Override
                    public void call(ComicPage page) {
                        mSwipeRefresh.setRefreshing(false);
                        showPage(page, refresh);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Logger.warn("BaseQueryActivity", "error = %s", error.getMessage());
                        Toast.makeText(getApplication(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                        mSwipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Default source: asks the API service for the given page and hands any error to RetryPolicy
     * through retryWhen, which decides whether to resubscribe.
     */
    protected Observable<ComicPage> requestPage(String query, int numPage) {
        return new ApiClient().getService().queryComics(query, numPage)
                .retryWhen(new RetryPolicy(2, 3000));
    }

    /**
     * Returns an empty list by default, so the drawer shows no filters unless a subclass adds
     * items.
     */
    protected List<IndexedDataItem> createFilterItems() {
        List<IndexedDataItem> list = new ArrayList<>();
        return list;
    }

    /**
     * Binds the drawer list. A subType 0 item is a sort cycle: each click advances its state,
     * which becomes sortOrder, while its id becomes sortField. updateOthers then gets the position
     * and subtype, and the adapter now attached is re-sorted. A subType 1 item is a display toggle
     * whose id becomes displayMode.
     */
    private void initFilters() {
        this.filters.setLayoutManager(new LinearLayoutManager(this));
        this.filterAdapter = new NavMenuAdapter();
        filterAdapter.addData(createFilterItems());
        filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IndexedDataItem item = (IndexedDataItem) adapter.getItem(position);
                int subType = item.getSubType();
                if (subType == 0) {
                    IndexedDataItem.CycleItem cycleItem = (IndexedDataItem.CycleItem) item.getData();
                    cycleItem.toggle();
                    sortOrder = cycleItem.getState();
                    sortField = cycleItem.getId();
                    filterAdapter.updateOthers(position, subType);
                    filterAdapter.notifyDataSetChanged();

                    // Sorts the data of whichever adapter is attached, grid or list, not both.
                    DecoratedMultiAdapter shown = (DecoratedMultiAdapter) mRecyclerView.getAdapter();
                    sortComics(shown.getData(), sortOrder, sortField);
                    shown.notifyDataSetChanged();
                } else if (subType == 1) {
                    IndexedDataItem.ToggleItem toggleItem = (IndexedDataItem.ToggleItem) item.getData();
                    // A click on the toggle already checked is ignored, so the layout isn't
                    // rebuilt for the mode already shown.
                    if (!toggleItem.isChecked()) {
                        toggleItem.toggle();
                        displayMode = toggleItem.getId();
                        filterAdapter.updateOthers(position, subType);
                        filterAdapter.notifyDataSetChanged();
                        switchDisplayMode(displayMode);
                    }
                }
            }
        });
        filters.setAdapter(filterAdapter);
    }

    /**
     * A null or empty page only shows the no_fount toast and leaves page and the items as they
     * were, so paging continues from the previous page. Otherwise each comic is wrapped as a
     * type-1 DataItem.
     */
    protected void showPage(ComicPage page, boolean refresh) {
        if (page == null || page.entries.size() <= 0) {
            this.showToastResource(R.string.no_fount);
            return;
        }
        this.page = page;
        List<DataItem> list = new ArrayList<>();
        for (Comic comic : this.page.entries) {
            list.add(new DataItem(1, comic));
        }
        // On refresh the old items are cleared before the new page goes in at index 0. In list
        // mode the list shown holds a copy of the grid's data, so it takes the page as well.
        DecoratedMultiAdapter shown = (DecoratedMultiAdapter) mRecyclerView.getAdapter();
        if (refresh) {
            adapter.clearData();
            adapter.addData(0, list);
        } else {
            adapter.addData(list);
        }
        if (shown != adapter) {
            if (refresh) shown.clearData();
            shown.addData(list);
        }
        Logger.debug(MainActivity.class.getSimpleName(), "body = %s", this.page.currentPage);
    }

    protected void onPostLoad() {

    }

    /**
     * Sorts list in place; sortOrder 0 returns at once. For a field or order outside the handled
     * values two Comics compare equal, and Collections.sort is stable, so they keep their order.
     * Example: names "b" and "A" with sortField 1 and sortOrder 1 come out as "A", "b", because
     * compareToIgnoreCase ignores case.
     */
    public void sortComics(List<DataItem> list, final int sortOrder, final int sortField) {
        if (sortOrder == 0) {
            return;
        }
        Collections.sort(list, new Comparator<DataItem>() {
            @Override
            public int compare(DataItem o1, DataItem o2) {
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
                    // A non-Comic item compares lower than a Comic; two non-Comic items count as
                    // equal.
                    return Boolean.compare(o1.getData() instanceof Comic, o2.getData() instanceof Comic);
                }
                // Reached when sortField or sortOrder matches none of the branches above.
                return 0;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advanced_recycler;
    }

    /**
     * Pull-to-refresh reloads page 1 as a refresh. The RecyclerView starts with a linear layout
     * and the adapter from createAdapter, with this activity handling its item clicks; the filter
     * drawer is set up last.
     */
    @Override
    protected void initViews() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true, 1);
            }
        });
        // Item changes do not resize the RecyclerView itself, so it can skip a full relayout when
        // they happen.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // page stays null until the first load succeeds, so no paging happens before that,
                // nor while a request runs. Once currentPage equals totalPage, reaching the bottom
                // only shows a toast.
                if (page != null && newState == RecyclerView.SCROLL_STATE_IDLE && !mSwipeRefresh.isRefreshing()) {      //当前状态为停止滑动
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {// 已滑动到底部
                        int currentPage = page.currentPage;
                        if (currentPage == page.totalPage) {
                            Toast.makeText(getApplication(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        } else {
                            // Appends the next page; the spinner set in loadPage stops this branch
                            // from firing again until the request finishes.
                            loadPage(false, currentPage + 1);
                        }
                    }
                }
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(getApplication());
        mRecyclerView.setLayoutManager(lm);
        BaseMultiItemQuickAdapter adapter = createAdapter();
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        initFilters();

    }

    protected abstract DecoratedMultiAdapter<DataItem, BaseViewHolder> createAdapter();

    /**
     * Removes the first item decoration if there is one, since only list mode adds one. Mode 1
     * installs a 3-column grid with the adapter field. Mode 0 builds a new SwipedComicAdapter with
     * its own decoration and this activity as click listener, filled with the grid adapter's
     * items. Any other value leaves the layout and adapter unchanged, apart from the removed
     * decoration.
     */
    public void switchDisplayMode(int displayMode) {
        if (mRecyclerView.getItemDecorationCount() > 0)
            mRecyclerView.removeItemDecorationAt(0);
        if (displayMode == 1) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 3);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(adapter);
        } else if (displayMode == 0) {
            SwipedComicAdapter adapter = new SwipedComicAdapter();
            adapter.setOnItemClickListener(this);
            mRecyclerView.addItemDecoration(adapter.createItemDecoration());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
            adapter.addData(this.adapter.getData());
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * The query must be read before the first load, which fetches page 1 as a refresh.
     */
    @Override
    protected void initData() {
        super.initData();
        query = getIntent().getStringExtra("query");
        loadPage(true, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_more, menu);
        return true;
    }

    /**
     * Shared by the grid and list adapters. A Comic without an actionUrl opens DetailActivity,
     * otherwise its URL opens in the browser. An Ad opens its trackUrl and logs a Search_Ad_click
     * event through MobclickAgent. Any exception, such as a failed cast on an unexpected item, is
     * printed and the click dropped.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            DataItem item = (DataItem) adapter.getItem(position);
            Object data = item.getData();
            if (data instanceof Comic) {
                final Comic comic = (Comic) data;
                if (TextUtils.isEmpty(comic.actionUrl)) {
                    DetailActivity.start(view.getContext(), comic);
                } else {
                    AppUtils.openInBrowser(view.getContext(), comic.actionUrl);
                }
            } else if (data instanceof Ad) {
                Ad ad = (Ad) data;
                AppUtils.openInBrowser(view.getContext(), ad.trackUrl);
                com.umeng.analytics.MobclickAgent.onEvent(ComicApplication.instance, "Search_Ad_click");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
