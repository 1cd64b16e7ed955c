/*
 * Lists YouTube search results in a vertical list and opens a player activity with a result's
 * video id when it is tapped. ComicVideoPresenter drives the list through showLoading,
 * showSearchResults and showError. loadData sends no request here. After results or an error
 * arrive, the spinner stops and pull-to-refresh is disabled.
 */
package com.drateza.comic.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.SearchItem;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.ComicVideoPresenter;
import com.drateza.comic.ui.activity.YoutubePlayerActivity;
import com.drateza.comic.ui.adapter.VideoAdapter;
import com.drateza.comic.ui.view.SearchResultView;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.api.services.youtube.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements SearchResultView, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipeRefreshLayout;
    VideoAdapter adapter;
    ComicVideoPresenter videoPresenter;
    /**
     * Read from the host activity's "Comic" intent extra in initViews; it is null if the extra is
     * absent.
     */
    private Comic comic;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    protected void initViews() {
        comic = (Comic) getActivity().getIntent().getSerializableExtra("Comic");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when its items change.
        recyclerView.setHasFixedSize(true);
        // The adapter is not attached to the list here; showSearchResults attaches it when results
        // arrive.
        adapter = new VideoAdapter();
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected BasePresenter createPresenter() {
        videoPresenter = new ComicVideoPresenter();
        videoPresenter.attachView(this);
        return videoPresenter;
    }

    @Override
    public void showLoading() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void showError(Throwable throwable) {
        // An error only stops and disables the swipe layout; no message is shown.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter parameter hides the field, so the item comes from the adapter that was
        // clicked.
        SearchItem item = (SearchItem) adapter.getItem(position);
        // Only YouTube SearchResult content logs the click event and opens the player.
        if (item.getContent() instanceof SearchResult) {
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "Action_TV_Click");
            SearchResult result = (SearchResult) item.getContent();
            Intent intent = new Intent();
            intent.setClass(getActivity(), YoutubePlayerActivity.class);
            // The player gets only the result's video id, under the VIDEO_ID extra.
            intent.putExtra("VIDEO_ID", result.getId().getVideoId());
            startActivity(intent);
        }
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setThemeColor(int color) {

    }

    @Override
    public void showSearchResults(List<SearchResult> results) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        // Each result is wrapped as a YOUTUBE_RESULT SearchItem and appended; a null list throws
        // NullPointerException.
        List<SearchItem> items = new ArrayList<>(results.size());
        for (SearchResult result : results) {
            items.add(new SearchItem(SearchItem.YOUTUBE_RESULT, result));
        }
        adapter.addData(items);
        // The adapter is set again on every call, after the new items have been appended.
        recyclerView.setAdapter(adapter);
    }

}
