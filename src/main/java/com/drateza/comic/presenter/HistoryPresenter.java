/*
 * Lists reading history as Comic objects, most recently updated first, and deletes a comic's
 * history. loadHistories reads all history rows on the calling thread, then sorts and maps them on
 * an io thread and shows them on the main thread. The repository is obtained in onViewAttached, so
 * the view must be attached before either method is called.
 */
package com.drateza.comic.presenter;

import android.text.TextUtils;

import com.drateza.comic.dao.History;
import com.drateza.comic.data.HistoryRepository;
import com.drateza.comic.model.Comic;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenter extends PageEntryPresenter {

    /**
     * Assigned in onViewAttached; both public methods dereference it, so they fail with a null
     * field before that.
     */
    HistoryRepository historyManager;

    /**
     * Both the history and its source history for the comic are deleted before the view is told the
     * delete succeeded.
     */
    public void removeHistory(Comic comic) {
        historyManager.deleteHistory(comic.comicId);
        historyManager.deleteSourceHistory(comic.comicId);
        if (view != null)view.showDeleteSuccess();
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();

        historyManager = HistoryRepository.getInstance();
    }

    public void loadHistories() {
        // The rows are fetched as soon as loadHistories runs; subscribeOn moves only the sort and
        // the mapping to the io thread.
        subscriptions.add(Observable.from(historyManager.getAllHistories())
                .toSortedList(new Func2<History, History, Integer>() {

                    @Override
                    public Integer call(History history, History history2) {
                        // The reversed comparison puts the latest updateTime first.
                        return history2.getUpdateTime().compareTo(history.getUpdateTime());
                    }
                })
                .map(new Func1<List<History>, List<Comic>>() {

                    @Override
                    public List<Comic> call(List<History> histories) {
                        List<Comic> comics = new ArrayList<>();
                        for (History history : histories) {
                            Comic comic = new Comic();
                            comic.pkId = history.getId();
                            comic.comicId = history.getComicId();
                            comic.description = history.getDesc();
                            comic.author = history.getAuthor();
                            comic.name = history.getTitle();
                            comic.cover = history.getCoverUrl();
                            comic.status = history.getStatus();
                            comic.cover = history.getCoverUrl();
                            comic.genre = history.getGenre();
                            comic.ratings = history.getScore();
                            // A null update time becomes 0, and the value is unboxed only when it
                            // is present.
                            comic.updateAt = history.getComicUpdateTime() == null ? 0 : history.getComicUpdateTime();
                            // Tags are stored as one comma-joined string: "action,drama" becomes
                            // ["action", "drama"]. A null or empty string leaves tags null rather
                            // than producing an array that holds one empty entry.
                            comic.tags = TextUtils.isEmpty(history.getTags()) ? null : history.getTags().split(",");
                            comic.trackUrl = history.getTrackUrl();
                            comics.add(comic);
                        }
                        return comics;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Comic>>() {
                    @Override
                    public void call(List<Comic> comics) {
                        if (view != null)view.showComics(comics);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Sort or mapping failures go to showLoadMoreError.
                        if (view != null)view.showLoadMoreError(throwable);
                    }
                }));
    }
}
