/*
 * Shows the chapters of the comic passed in the activity's "Comic" extra as a four-column grid. It
 * marks the last-read chapter from the SourceHistory table and opens ReaderActivity, starts
 * downloads and picks chapters, all in response to ChapterPresenter and DownloadView calls. The
 * adapter order can be flipped by reverseOrder, so openReader converts the tapped position and
 * list to a fixed order before starting the reader. The swipe layout only serves as a first-load
 * spinner: it is turned on in initViews and stopped and disabled by showComic or showError.
 */
package com.drateza.comic.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.dao.SourceHistoryDao;
import com.drateza.comic.dao.Task;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.ChapterPresenter;
import com.drateza.comic.service.DownloadService;
import com.drateza.comic.ui.activity.ChapterActivity;
import com.drateza.comic.ui.activity.DetailActivity;
import com.drateza.comic.ui.activity.ReaderActivity;
import com.drateza.comic.ui.adapter.ChapterAdapter;
import com.drateza.comic.ui.view.DownloadView;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChapterFragment extends BaseFragment implements DownloadView, BaseQuickAdapter.OnItemClickListener {
    private ChapterAdapter adapter;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipeRefreshLayout;
    private Comic comic;
    /**
     * Id of the comic as first received from the intent; it stays fixed while comic may be
     * replaced by showComic, and it goes to the reader as "OriginComicId".
     */
    private int comicId;
    /**
     * True means the adapter holds comic.chapters in reversed order; each reverseOrder call flips
     * this flag together with the adapter.
     */
    private boolean ascending = true;
    Activity activity;
    ChapterPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    protected void initViews() {
        // Requires the hosting activity's intent to carry a Comic under "Comic"; otherwise the
        // next line fails.
        comic = (Comic) getActivity().getIntent().getSerializableExtra("Comic");
        comicId = comic.comicId;
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChapterAdapter();
        adapter.setComicTitle(comic.name);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.createSpacingDecoration());
        // The spinner runs until showComic or showError stops it; loadData starts nothing here.
        swipeRefreshLayout.setRefreshing(true);
    }
    @Override
    public void setHighlightColor(int color){
        adapter.setHighlightColor(color);
    }
    @Override
    protected void loadData() {
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new ChapterPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setThemeColor(@ColorInt int color) {

    }


    @Override
    public void showComic(Comic body) {
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is disabled for good once the first result or error arrives.
        swipeRefreshLayout.setEnabled(false);
        if (body == null) {
            return;
        } else {
            comic = body;
            adapter.clearData();
            // The last-read marker is set before the chapters are added.
            updateHistoryPosition();
            adapter.addData(0, comic.chapters);
            // In ascending mode the list as delivered is shown reversed.
            if(ascending){
                adapter.reverseData();
            }
            Logger.debug(DetailActivity.class.getSimpleName(), "body = %s", comic.comicId);
        }

    }

    private void openReader(int clickPosition){
        Intent i = new Intent();
        i.setClass(ComicApplication.instance, ReaderActivity.getReaderClass());
        // Example with delivered order [c3, c2, c1]: ascending shows [c1, c2, c3] and a tap on
        // position 0 sends index 0 (c1); descending shows [c3, c2, c1], so a tap on 0 sends index
        // 3 - 1 - 0 = 2 into the reversed copy [c1, c2, c3], which is c3 again.
        if(ascending){
            i.putExtra("ChapterIndex", clickPosition);
            // comic.chapters is replaced with the adapter's list in its current order, so the
            // index above points into the list the reader receives.
            comic.chapters = (ArrayList<Chapter>) adapter.getData();
        }else{
            i.putExtra("ChapterIndex", adapter.getData().size() - 1 - clickPosition);
            ArrayList<Chapter> reversed = new ArrayList<Chapter>();
            reversed.addAll(adapter.getData());
            Collections.reverse(reversed);
            comic.chapters = reversed;
        }
        i.putExtra("Comic", comic);
        i.putExtra("OriginComicId", comicId);
        ComicApplication.startActivitySafely(activity, i);

    }

    @Override
    public void showError(Throwable e) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void continueReading() {
        //显示上次看到的位置
        SourceHistory sourceHistory = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(comicId),SourceHistoryDao.Properties.SourceId.eq(comic.comicId)).orderDesc(SourceHistoryDao.Properties.UpdateTime).limit(1).unique();
        // Only the newest history row for this original comic and source, by UpdateTime, is used;
        // with no row the reader starts at position 0.
        int chapterPosition = 0;
        if(sourceHistory != null){
            int id = sourceHistory.getIndex();
            chapterPosition = adapter.findPositionOfChapter(id);
            // Integer.MIN_VALUE means the stored chapter is no longer in the adapter, so reading
            // starts from position 0.
            if(chapterPosition == Integer.MIN_VALUE){
                chapterPosition = 0;
            }
        }
        // The value is an adapter position, so openReader converts it for the current order just
        // like a tap.
        openReader(chapterPosition);
    }

    @Override
    public void reverseOrder() {
        ascending = !ascending;
        adapter.reverseData();
    }

    @Override
    public void pickChaptersToDownload() {
        // Until chapters have loaded, only a toast is shown; otherwise the adapter's list, in its
        // displayed order, goes to ChapterActivity with request code 0.
        if (comic.chapters != null) {
            Intent intent = new Intent();
            intent.putExtra("COMIC_NAME", comic.name);
            intent.putParcelableArrayListExtra("CHAPTERS", (ArrayList<? extends Parcelable>) adapter.getData());
            ChapterActivity.start(getActivity(), intent, 0);
        } else {
            showToast(getString(R.string.load_chapter_list));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(ChapterFragment.class.getSimpleName(), "onDestroy");
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openReader(position);
    }

    private void markDownloadedChapters(List<Task> tasks){
        Set<String> set = new HashSet<>();
        for(Task task : tasks){
            // Task paths are compared as strings with each chapter's index, so a task whose path
            // is "12" marks the chapter with index 12.
            set.add(task.getPath());
        }
        for(Chapter chapter : (List<Chapter>) adapter.getData()){
            if(set.contains(String.valueOf(chapter.index))){
                chapter.isDownload = true;
            }
        }
    }

    @Override
    public void showTasks(ArrayList<Task> tasks) {
        // The download service is started first; the chapter flags and the toast follow.
        Intent intent = DownloadService.createIntent(getActivity(), tasks);
        getActivity().startService(intent);
        markDownloadedChapters(tasks);
        showToast(getString(R.string.task_add_success));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads the history, so a chapter read in the reader is marked on return.
        updateHistoryPosition();
    }

    private void updateHistoryPosition(){
        //显示上次看到的位置
        SourceHistory sourceHistory = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(comicId),SourceHistoryDao.Properties.SourceId.eq(comic.comicId)).orderDesc(SourceHistoryDao.Properties.UpdateTime).limit(1).unique();
        // -1 is passed when no history row exists for this comic and source.
        int id = -1;
        if(sourceHistory != null){
            id = sourceHistory.getIndex();
        }
        adapter.setSelectedIndex(id);
    }
}
