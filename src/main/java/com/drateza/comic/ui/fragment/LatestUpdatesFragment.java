/*
 * Shows the latest comics in a three-column grid with a banner, pull-to-refresh and load-more at
 * the bottom. The first load and every refresh ask ComicListPresenter for page 1 as a fresh list,
 * and reaching the bottom asks for the next page to append. The presenter answers through
 * showLoading, showPage and showError, which toggle the swipe spinner. The last page received is
 * kept and decides whether more can be loaded. Tapping a comic opens its detail screen, or its
 * action URL in a browser.
 */
package com.drateza.comic.ui.fragment;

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
import com.drateza.comic.presenter.ComicListPresenter;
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

public class LatestUpdatesFragment extends BaseFragment implements ComicPageView, BaseQuickAdapter.OnItemClickListener {

    private static final String LOG_TAG = "LatestUpdatesFragment";

    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    /**
     * Holds DataItem rows; a fresh page replaces them all and later pages are appended.
     */
    ComicMultiAdapter adapter;
    /**
     * Null while initViews runs, because BaseFragment calls createPresenter afterwards; the
     * listeners only read it later, on user action.
     */
    private ComicListPresenter comicListPresenter;
    /**
     * Last page shown, null until the first page arrives, which keeps load-more off until then.
     */
    private ComicPage comicPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setThemeColor(int color) {

    }

    @Override
    protected boolean needsBanner() {
        return true;
    }

    @Override
    protected void initViews() {
        mSwipeRefresh.setColorSchemeResources(
                android.R.color.background_dark, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light
        );
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing reloads page 1 with fresh set to true, so showPage clears the list
                // first.
                comicListPresenter.loadComics(true, 1);
            }
        });
        // Three columns per row, using the application context.
        GridLayoutManager layoutManager = new GridLayoutManager(ComicApplication.instance, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ComicMultiAdapter();
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Direction 1 means downward, so false means the list is at its bottom.
                boolean canScrollVertically = ViewCompat.canScrollVertically(recyclerView, 1);
                if (!canScrollVertically && !mSwipeRefresh.isRefreshing()) {
                    if (comicPage != null) {
                        int currentPage = comicPage.currentPage;
                        // For example, with currentPage 3 and totalPage 3 only the no-more-data
                        // toast shows, while with currentPage 2 of 5 page 3 is requested.
                        if (currentPage == comicPage.totalPage) {
                            Toast.makeText(ComicApplication.instance, R.string.no_more_data, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // Scroll events can fire several times at the bottom before the reply
                        // arrives; the spinner stays on until then, so the page is asked for once.
                        comicListPresenter.loadComics(false, currentPage + 1);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load asks for page 1 as a fresh list.
        comicListPresenter.loadComics(true, 1);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Kept in a typed field for this class's own calls as well as returned to BaseFragment.
        comicListPresenter = new ComicListPresenter();
        comicListPresenter.attachView(this);
        return comicListPresenter;
    }

    @Override
    public void showLoading() {
        // Turning the spinner on also blocks load-more, since the scroll listener skips requests
        // while refreshing.
        mSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void showPage(ComicPage page, boolean fresh) {
        // With a null page, or while the ads flag is set, nothing is stored or added, and the
        // spinner is simply stopped.
        if (page != null) {
            if (!AppConfig.adsEnabled) {
                comicPage = page;
                List<DataItem> items = new ArrayList<>(comicPage.entries.size());
                for (Comic comic : comicPage.entries) {
                    // Each comic becomes a DataItem of item type 1.
                    items.add(new DataItem(1, comic));
                }
                // A fresh page clears the list and inserts at position 0, while a later page is
                // appended at the end.
                if (fresh) {
                    adapter.clearData();
                    adapter.addData(0, items);
                } else {
                    adapter.addData(items);
                }
                Logger.debug(MainActivity.class.getSimpleName(), "body = %s",
                        comicPage.currentPage);
            }
        }
        // The spinner stops in every case, which lets the next bottom scroll request again.
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void showError(Throwable throwable) {
        // comicPage is left unchanged, so the next scroll to the bottom asks for the same page
        // again.
        Logger.debug(MainActivity.class.getSimpleName(), "error = %s",
                throwable.getMessage());
        Toast.makeText(ComicApplication.instance, R.string.load_failed, Toast.LENGTH_SHORT)
                .show();
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter ad, View view, int position) {
        // Any failure in the cast or the launch is caught and printed rather than crashing on a
        // tap.
        try {
            DataItem item = (DataItem) adapter.getItem(position);
            if (item.getData() instanceof Comic) {
                Comic comic = (Comic) item.getData();
                // A null or empty actionUrl opens the in-app detail screen; otherwise the URL
                // opens in a browser.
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

}
