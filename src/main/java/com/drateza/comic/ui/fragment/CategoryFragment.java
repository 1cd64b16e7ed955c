/*
 * Shows the category list in a three-column grid that is filled by CategoryPresenter. Both the
 * first load and pull-to-refresh replace the whole list. The presenter reports through
 * showCategories, showError and showLoading, which toggle the swipe spinner. A tap either opens
 * MoreActivity with the category's query or opens its actionUrl in a browser.
 */
package com.drateza.comic.ui.fragment;

import android.content.Intent;
import android.support.annotation.ColorInt;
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
import com.drateza.comic.model.Category;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.CategoryPresenter;
import com.drateza.comic.ui.activity.MainActivity;
import com.drateza.comic.ui.activity.MoreActivity;
import com.drateza.comic.ui.adapter.BaseClearableAdapter;
import com.drateza.comic.ui.adapter.CategoryAdapter;
import com.drateza.comic.ui.view.CategoryView;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CategoryFragment extends BaseFragment implements CategoryView, BaseQuickAdapter.OnItemClickListener {
    private final static String LOG_TAG = CategoryFragment.class.getSimpleName();
    /**
     * Declared as the clearable base type but set to a CategoryAdapter in initViews; onItemClick
     * reads items from it.
     */
    BaseClearableAdapter<Category, BaseViewHolder> adapter;
    CategoryPresenter presenter;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Both the first load and pull-to-refresh fetch the categories.
     */
    private void refresh() {
        presenter.loadCategories();
    }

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
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Three categories per grid row; no page loading is set up, so one call returns the whole
        // list.
        GridLayoutManager layoutManager = new GridLayoutManager(ComicApplication.instance,3);

        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter();
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        refresh();
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new CategoryPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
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
    public void showCategories(List<Category> body) {
        // A non-null list replaces everything shown; when AppConfig.adsEnabled is true the list is
        // left as it is, but the spinner below is still stopped.
        if (body != null && !AppConfig.adsEnabled) {
            adapter.clearData();
            adapter.addData(0, body);
        }
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            Category c = this.adapter.getItem(position);
            // With no actionUrl, the category's query is handed to MoreActivity under the "query"
            // key; otherwise the URL opens in a browser. Exceptions, such as a null item, are only
            // printed.
            if (TextUtils.isEmpty(c.actionUrl)) {
                Intent intent = new Intent();
                intent.putExtra("query", c.query);
                intent.setClass(view.getContext(), MoreActivity.class);
                ComicApplication.startActivitySafely(view.getContext(), intent);
            } else {
                AppUtils.openInBrowser(view.getContext(), c.actionUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
