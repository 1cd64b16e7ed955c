/*
 * Shows a three-column grid of wallpapers for one query, fetched page by page through the
 * presenter. loadData takes the query from the fragment arguments or, failing that, from the host
 * activity's intent, then requests page 1 with reset. Pull-to-refresh reloads page 1 and replaces
 * the list; stopping at the bottom requests the next page and appends it. The swipe layout's
 * refreshing flag also guards against overlapping loads: loadPage sets it, and showWallpaperPage
 * and showError clear it. Tapping a wallpaper opens its preview.
 */
package com.ralmevia.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.log.Logger;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.ui.activity.BaseActivity;
import com.drateza.comic.ui.fragment.BaseFragment;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralmevia.ads.VideoPreviewLauncher;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.model.WallpaperPage;
import com.ralmevia.presenter.WallpaperPresenter;
import com.ralmevia.ui.adapter.WallpaperAdapter;
import com.ralmevia.ui.item.TypedContentItemAlt;
import com.ralmevia.ui.view.MoreView;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, MoreView {

    private final static String TAG = "MoreFragment";

    /**
     * Filled in by MoreFragment_ViewBinding; null before binding and after unbind.
     */
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    @BindView(R.id.swipe) SwipeRefreshLayout swipe;

    private WallpaperAdapter adapter;
    private WallpaperPresenter presenter;

    /**
     * The last non-empty page received; its currentPage and totalPage drive paging, and while it
     * is null, scroll paging stays off.
     */
    private WallpaperPage wallpaperPage;

    private String query;

    @Override
    public ComicApplication getComicApplication() {
        return null;
    }

    @Override
    public void setThemeColor(int color) {

    }

    @Override
    public void showWallpaperPage(WallpaperPage wallpaperPage, boolean isReset) {
        // Cleared first, so a further load can start even when this result is empty.
        swipe.setRefreshing(false);

        // A null or empty page leaves both the list and wallpaperPage unchanged and shows a toast.
        if (wallpaperPage != null && wallpaperPage.entries.size() > 0) {
            this.wallpaperPage = wallpaperPage;
            List<TypedContentItemAlt> items = new ArrayList<>();
            for (Wallpaper wallpaper : this.wallpaperPage.entries) {
                items.add(new TypedContentItemAlt(1, wallpaper));
            }
            // Reset (first load or refresh) replaces the list; otherwise the page is appended.
            if (isReset) {
                adapter.clearData();
                adapter.addData(0, items);
            } else {
                adapter.addData(items);
            }
        } else {
            showToast("Not found");
        }
    }

    @Override
    public void showError(Throwable e) {
        swipe.setRefreshing(false);
    }

    /**
     * Sets the refreshing flag before the request, which blocks the scroll listener from firing a
     * second load.
     */
    void loadPage(boolean reset, String query, int page) {
        swipe.setRefreshing(true);
        presenter.loadPage(reset, query, page);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    protected void initViews() {
        // Refresh always goes back to page 1 with reset.
        swipe.setOnRefreshListener(() -> loadPage(true, query, 1));

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only after the first page has arrived and no page is loading, once
                // scrolling stops and the list cannot scroll further down.
                if (wallpaperPage != null && !swipe.isRefreshing() && newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // bottom of list!
                    int currentPage = wallpaperPage.currentPage;
                    // For example, currentPage 3 of totalPage 3 shows "no more data", while 2 of 5
                    // requests page 3 to append.
                    if (currentPage == wallpaperPage.totalPage) {
                        Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    } else {
                        loadPage(false, query, currentPage + 1);
                    }
                }
            }
        });

        int cols = 3;
        final GridLayoutManager manager = new GridLayoutManager(getContext(), cols);

        recyclerView.setLayoutManager(manager);
        adapter = new WallpaperAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        Bundle arguments = getArguments();
        // An argument takes precedence; the intent is used only when no argument supplied a query,
        // and the query can still end up null.
        if (arguments != null) {
            query = arguments.getString("KEY_QUERY");
        }
        if (query == null) {
            query = getActivity().getIntent().getStringExtra("KEY_QUERY");
        }
        Logger.debug(TAG, "initData query key = %s", query);

        loadPage(true, query, 1);
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new WallpaperPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes this fragment's own adapter; items whose data is not a Wallpaper
        // are ignored.
        final TypedContentItemAlt typedContentItem = (TypedContentItemAlt) this.adapter.getItem(position);
        if (typedContentItem.getData() instanceof Wallpaper) {
            final Wallpaper wallpaper = (Wallpaper) typedContentItem.getData();
            VideoPreviewLauncher.launch((BaseActivity) getActivity(), wallpaper, true);
        }
    }
}
