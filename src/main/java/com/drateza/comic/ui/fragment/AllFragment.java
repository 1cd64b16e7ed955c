/*
 * Shows a paged three-column grid of comics, which grows by one page each time the list is
 * scrolled to its bottom and is reset to page 1 on pull-to-refresh. ChapterPagePresenter is
 * created in createPresenter and does the loading. It reports back through showPage, showError and
 * showLoading, and these toggle the swipe spinner that the scroll listener uses as a busy flag.
 * comicPage holds the last page received and gives the current and total page numbers that paging
 * needs. A tap opens the comic's detail screen, or its actionUrl in a browser when one is set.
 */
package com.drateza.comic.ui.fragment;

import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.ChapterPagePresenter;
import com.drateza.comic.ui.activity.DetailActivity;
import com.drateza.comic.ui.activity.MainActivity;
import com.drateza.comic.ui.adapter.ComicMultiAdapter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.ui.view.ComicPageView;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllFragment extends BaseFragment implements ComicPageView, BaseQuickAdapter.OnItemClickListener {
    private final static String LOG_TAG = AllFragment.class.getSimpleName();
    ComicMultiAdapter adapter;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefresh;
    /**
     * Last page delivered to showPage; it stays null until the first page arrives, and while it is
     * null the scroll listener requests nothing.
     */
    private ComicPage comicPage;
    private ChapterPagePresenter presenter;
    @Override
    protected boolean needsBanner() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    protected void initViews() {
        mSwipeRefresh.setColorSchemeResources(android.R.color.background_dark,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh asks for page 1 with reset true, so showPage replaces the list instead
        // of appending to it.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadPages(true, 1);
            }
        });
        // Three items per grid row.
        GridLayoutManager layoutManager = new GridLayoutManager(ComicApplication.instance,3);

        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ComicMultiAdapter();
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires on every scroll event once the bottom is reached; while a page is still
                // loading (the spinner is on) no other page is requested.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && comicPage != null && !mSwipeRefresh.isRefreshing()) {
                    // Example: with currentPage 3 and totalPage 5 this requests page 4 with reset
                    // false; at 5 of 5 it shows the no-more-data toast instead.
                    int page = comicPage.currentPage;
                    if (page == comicPage.totalPage) {
                        Toast.makeText(ComicApplication.instance, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    } else {
                        presenter.loadPages(false, page + 1);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        presenter.loadPages(true, 1);
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new ChapterPagePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void showPage(ComicPage body, boolean reset) {
        // If body is null or AppConfig.adsEnabled is true, the list and comicPage stay unchanged,
        // but the spinner below is still cleared.
        if (body != null && !AppConfig.adsEnabled) {
            comicPage = body;
            List<Comic> list = comicPage.entries;
            List<DataItem> data = new ArrayList<>(list.size());
            for (Comic comic : list) {
                // Each Comic is wrapped in a DataItem with the same tag 1 before it reaches the
                // multi-type adapter.
                data.add(new DataItem(1, comic));
            }
            // Reset (refresh or first load) clears the adapter and inserts the page at position 0;
            // otherwise the page is appended after the items already shown.
            if (reset) {
                adapter.clearData();
                adapter.addData(0, data);
            } else {
                adapter.addData(data);
            }
            Logger.debug(MainActivity.class.getSimpleName(), "body = %s", comicPage.currentPage);

        }
        // Clearing the spinner on every path is what lets the scroll listener request the next
        // page again.
        mSwipeRefresh.setRefreshing(false);

    }


    @Override
    public void showError(Throwable e) {
        Logger.debug(MainActivity.class.getSimpleName(), "error = %s", e.getMessage());
        Toast.makeText(ComicApplication.instance, R.string.load_failed, Toast.LENGTH_SHORT).show();
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        mSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void setThemeColor(@ColorInt int color) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // Reads from the field adapter, not the parameter; any failure here, such as a bad
            // cast or a null item, is caught below and only printed.
            DataItem item = (DataItem) this.adapter.getItem(position);
            if (item.getData() instanceof Comic) {
                Comic c = (Comic) item.getData();
                // A null or empty actionUrl opens the in-app detail screen; any other value is
                // opened in a browser.
                if (TextUtils.isEmpty(c.actionUrl)) {
                    DetailActivity.start(view.getContext(), c);

                } else {
                    AppUtils.openInBrowser(view.getContext(), c.actionUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
