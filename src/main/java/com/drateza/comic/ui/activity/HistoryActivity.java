/*
 * Lists reading history by building on BaseRecordActivity and delegating loading and removal to a
 * HistoryPresenter. createPresenter creates and attaches the presenter and stores it in a field,
 * which initData and deleteComic then use. After the base class handles a tap, the comic's update
 * time is copied from the adapter's cached comic, the row is redrawn, and the matching History
 * record is updated.
 */
package com.drateza.comic.ui.activity;

import android.view.View;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.dao.History;
import com.drateza.comic.data.HistoryRepository;
import com.drateza.comic.model.Comic;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.HistoryPresenter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * History list. Through deleteComic, a confirmed long press removes that comic from history via the
 * presenter.
 */
public class HistoryActivity extends BaseRecordActivity {

    @Override
    public ComicApplication getComicApplication() {
        // Returns the application's static singleton.
        return ComicApplication.instance;
    }

    HistoryPresenter historyPresenter;

    @Override
    protected BasePresenter createPresenter() {
        historyPresenter = new HistoryPresenter();
        historyPresenter.attachView(this);
        return historyPresenter;
    }

    @Override
    protected void deleteComic(Comic comic) {
        historyPresenter.removeHistory(comic);
    }

    @Override
    protected void initData() {
        super.initData();
        historyPresenter.loadHistories();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tips.setText("History");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Only items whose data is a Comic are refreshed; other items get just the base handling.
        DataItem dataItem = recordAdapter.getItem(position);
        if(dataItem.getData() instanceof Comic){
            Comic comic =(Comic) dataItem.getData();

            // The cached copy is looked up by comic id; when there is none, nothing is changed or
            // saved.
            Comic comicCache = recordAdapter.getComic(comic.comicId);
            if(comicCache != null) {
                comic.updateAt = comicCache.updateAt;
                // Redraws the tapped row so it shows the copied update time.
                recordAdapter.notifyItemChanged(position);
                History history = HistoryRepository.getInstance().findHistory(comic.comicId);
                if(history != null){
                    // Writing the time to the History row keeps the stored record consistent with
                    // the list.
                    history.setComicUpdateTime(comicCache.updateAt);
                    HistoryRepository.getInstance().update(history);
                }
            }

        }
    }
}
