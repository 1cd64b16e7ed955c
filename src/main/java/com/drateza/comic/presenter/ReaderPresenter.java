/*
 * Drives the comic reader. openComic wraps the comic's chapters in a ChapterNavigator and loads
 * the start chapter. loadNextChapter and loadPrevChapter fetch a neighbour's pages only while
 * loadState is idle, and the result turns into page items that are appended or shown first.
 * Finished chapters come from the local ComicLoader, others from the API with retries. saveHistory
 * records progress in two tables, one row per comic plus one per comic and source. The area
 * methods split the screen into thirds. openComic must run before any other call, since comic and
 * navigator are set there.
 */
package com.drateza.comic.presenter;

import android.content.res.Configuration;
import android.graphics.RectF;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.HistoryDao;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.dao.SourceHistoryDao;
import com.drateza.comic.core.ComicLoader;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ImageUrl;
import com.drateza.comic.ui.adapter.ChapterNavigator;
import com.drateza.comic.ui.adapter.item.DataItemPlain;
import com.drateza.comic.ui.view.ReaderView;
import com.drateza.comic.util.AppUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ReaderPresenter extends BasePresenter<ReaderView>{
    private Comic comic;
    private ChapterNavigator navigator;

    //Flags
    private boolean hasNextChapter = true;
    /**
     * Both flags start true and are only ever set to false, once the navigator has no chapter left
     * on that side.
     */
    private boolean hasPrevChapter = true;
    // 0 = idle, 1 = opening, 2 = loading previous chapter, 3 = loading next chapter
    private int loadState = 1;

    private rx.Observable<Chapter> fetchChapter(Chapter chapter){
        // The host comes from ApiHostFilter, and the chapter is requested by its comicId and
        // index. RetryPolicy decides re-attempts before an error reaches the subscriber.
        return new ApiHostFilter().select().chapter(chapter.comicId, chapter.index).retryWhen(new RetryPolicy(2, 3000));
    }

    private rx.Observable<Chapter> fetchCachedChapter(final Comic comic, final Chapter chapter){
        // Used when the chapter is marked complete, so its pages come from the loader instead of
        // the network.
        return ComicLoader.fetchCompleteChapter(comic, chapter);
    }

    private void showChapter(Chapter chapter, boolean isNext){
        view.showChapter(chapter);
    }

    /**
     * Keeps one row per pair of comic id and source id, where chapter.comicId serves as the source
     * id. An existing row keeps its creation time; a new one gets it now.
     */
    private void saveSourceHistory(Chapter chapter, int comicId, int chapterIndex, int pageIndex){
        SourceHistoryDao sourceHistoryDao = DatabaseMaster.instance().getSourceHistoryDao();
        SourceHistory history = sourceHistoryDao.queryBuilder().where
                (
                        SourceHistoryDao.Properties.ComicId.eq(comicId),
                        SourceHistoryDao.Properties.SourceId.eq(chapter.comicId)
                ).limit(1).unique();
        if (history == null){
            history = new SourceHistory();
            history.setCreateTime(System.currentTimeMillis());
        }
        history.setComicId(comicId);
        history.setSourceId(chapter.comicId);
        history.setSourceName(comic.source);
        history.setIndex(chapter != null ? chapter.index : chapterIndex);
        history.setPage(pageIndex);
        history.setTitle(chapter != null ? chapter.getShortName(comic.name) : comic.name);
        history.setUpdateTime(System.currentTimeMillis());
        history.setComicUpdateTime(comic.updateAt);
        // insertOrReplace writes the reused row back over itself, or adds the new one.
        sourceHistoryDao.insertOrReplace(history);
    }

    /**
     * A null chapter saves nothing. Otherwise one History row per comic is reused and refreshed,
     * and the source row is updated after it.
     */
    public void saveHistory(Chapter chapter, int comicId, int chapterIndex, int pageIndex){
        if (chapter == null){
            return;
        }
        HistoryDao historyDao = DatabaseMaster.instance().getHistoryDao();
        History history = historyDao.queryBuilder().where
                (
                    HistoryDao.Properties.ComicId.eq(comicId)
                ).unique();
        if (history == null){
            history = new History();
            history.setComicId(comicId);
            //maximum history records in database is 25
            List<History> histories = historyDao.loadAll();
            // Only a new comic can push the count past the cap. At 25 rows, the row read longest
            // ago (the oldest updateTime) is deleted before the insert.
            if (histories != null && histories.size() >= 25) {
                // Example: with 25 rows, a new comic deletes the row with the smallest updateTime,
                // and the insert brings the count back to 25.
                History delete = Collections.min(histories,
                        (history1, history2) -> history1.getUpdateTime().compareTo(history2.getUpdateTime()));
                historyDao.delete(delete);
            }
        }
        history.setCoverUrl(comic.cover);
        history.setTitle(comic.name);
        history.setAuthor(comic.author);
        history.setIndex(chapter != null ? chapter.index : chapterIndex);
        history.setDesc(comic.description);
        history.setGenre(comic.genre);
        history.setStatus(comic.status);
        history.setTrackUrl(comic.trackUrl);
        history.setTags(AppUtils.joinStrings(",", comic.tags));
        history.setScore(comic.ratings);
        history.setIndex(chapter != null ? chapter.index : chapterIndex);
        history.setComicUpdateTime(comic.updateAt);
        // A fresh updateTime makes this comic the newest row, so it is the last to be evicted by
        // the cap above.
        history.setUpdateTime(System.currentTimeMillis());
        historyDao.insertOrReplace(history);
        saveSourceHistory(chapter, comicId, chapterIndex, pageIndex);
    }

    /**
     * Copies pages and ad from the result onto the passed chapter, then builds one DataItemPlain
     * per page. If the result has no pages, nothing is shown. Every answer, a failure too, sets
     * loadState back to idle.
     */
    private void loadChapterPages(final Comic comic, final Chapter chapter) {
        // isComplete picks the local copy over a network fetch.
        rx.Observable<Chapter> chapterObservable = chapter.isComplete ?
                fetchCachedChapter(comic, chapter) : fetchChapter(chapter);
        subscriptions.add(chapterObservable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(chapterRes -> {
                    // The chapter passed in is the same object held in comic.chapters and the
                    // navigator's array, so the fetched pages stay attached to it.
                    chapter.pages = chapterRes.pages;
                    chapter.ad = chapterRes.ad;
                    if (chapter != null && chapter.pages != null && chapter.pages.size() > 0) {

                        int maxLenght = chapter.pages.size();
                        List<DataItemPlain> imageList = new LinkedList<>();
                        for (int i=0; i<maxLenght; i++) {
                            // Page numbers start at 1: a three-page chapter yields ImageUrl
                            // numbers 1, 2 and 3, each tagged with the chapter index.
                            imageList.add(new DataItemPlain(1,
                                    new ImageUrl(i+1, chapter.pages.get(i).url,false,
                                            chapter.index)));
                        }

                        // State 2 comes from loadPrevChapter, which peeks the navigator's next
                        // side, so the same side is taken here. States 1 and 3 take the previous
                        // side. State 2 puts the previous chapter before the shown pages
                        // (showPages); 3 and 1 add theirs after them.
                        switch (loadState) {
                            case 2:
                                navigator.takeNext();
                                if (view != null) {
                                    view.showPages(imageList);
                                }
                                break;
                            case 3:
                                navigator.takePrevious();
                                if (view != null) {
                                    view.appendPages(imageList);
                                }
                                break;
                            case 1:
                                navigator.takePrevious();
                                if (view != null) {
                                    view.showChapter(chapterRes);
                                    view.appendPages(imageList);
                                }
                                break;
                            default:
                        }
                    }
                    // Back to idle, as after a failure: loadNextChapter and loadPrevChapter act
                    // only at 0.
                    loadState = 0;
                }, throwable -> {
                    // The retry view is hidden and the state goes back to idle, so loadNextChapter
                    // or loadPrevChapter can try the same chapter again.
                    loadState = 0;
                    if (view != null){
                        view.hideRetryView();
                    }
                }));

    }

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();
        // Argument 0 carries the ImageUrl and argument 1 the Semaphore, both passed through to the
        // view.
        registerEvent(121, busEvent -> {
            view.loadImage((ImageUrl)busEvent.getFirstArg(), (Semaphore)busEvent.getArg(1));
        });
    }

    public void openComic(Comic comic, int indexFrom){
        this.comic = comic;
        // indexFrom must lie in 0 to size-1. An out-of-range index, or an empty chapter list,
        // throws at the array access below. The field's starting loadState of 1 makes this first
        // result take the opening branch.
        Chapter [] chapters = this.comic.chapters.toArray(new Chapter[this.comic.chapters.size()]);
        navigator = new ChapterNavigator(chapters, indexFrom);
        loadChapterPages(this.comic, chapters[indexFrom]);
    }

    public void loadNextChapter() {
            Logger.debug("ReaderPresenter", "loadNext");
            // Example: at idle, peekPrevious gives chapter C, the state becomes 3 and C is
            // fetched. Its result takes the previous side and appends pages, then the state
            // returns to 0. Calls made while 3 is set are ignored.
            if (loadState == 0 && hasNextChapter) {
                Chapter chapter = navigator.peekPrevious();
                if (chapter != null) {
                    loadState = 3;
                    loadChapterPages(comic, chapter);
                    if (view != null){
                        view.showEmptyView();
                    }
                } else {
                    // With no chapter on that side, the flag stays false, so later calls do
                    // nothing and only the retry view is shown.
                    hasNextChapter = false;
                    if (view != null){
                        view.showRetryView();
                    }
                }
            }
    }

    /**
     * Mirror of loadNextChapter on the navigator's next side. hasPrevChapter also stays false once
     * set.
     */
    public void loadPrevChapter() {
        if (loadState == 0 && hasPrevChapter) {
            Chapter chapter = navigator.peekNext();
            if (chapter != null) {
                // State 2 sends the result down the branch that takes the next side and calls
                // showPages.
                loadState = 2;
                loadChapterPages(comic, chapter);
                if (view != null){
                    view.showLoading();
                }
            } else {
                hasPrevChapter = false;
                if (view != null){
                    view.hideLoading();
                }
            }
        }
    }

    public void toNextChapter(){
        Logger.debug("ReaderPresenter", "toNextChapter");
        // The navigator's previous side is the reading-forward direction, as in loadNextChapter. A
        // null result means the end was reached, and nothing is shown. loadState is not checked
        // here.
        Chapter chapter = navigator.movePrevious();
        if (chapter != null) {
            showChapter(chapter, true);
        }
    }

    public void toPrevChapter(){
        // Moves the other way; at the edge, moveNext returns null and the view is left as it is.
        Chapter chapter = navigator.moveNext();
        if (chapter != null){
            showChapter(chapter, false);
        }
    }

    /**
     * The middle third on both axes. Integer maths multiplies before dividing: a 1080x1920 screen
     * gives left 360, top 640, right 720, bottom 1280. When the orientation is undefined, width
     * and height swap roles.
     */
    public RectF centerArea() {
        int left;
        int top;
        int right;
        int bottom;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            left = AppUtils.getScreenHeight(getContext()) * 1 / 3;
            top = AppUtils.getScreenWidth(getContext()) * 1 / 3;
            right = AppUtils.getScreenHeight(getContext()) * 2 / 3;
            bottom = AppUtils.getScreenWidth(getContext()) * 2 / 3;
        } else {
            left = AppUtils.getScreenWidth(getContext()) * 1 / 3;
            top = AppUtils.getScreenHeight(getContext()) * 1 / 3;
            bottom = AppUtils.getScreenHeight(getContext()) * 2 / 3;
            right = AppUtils.getScreenWidth(getContext()) * 2 / 3;
        }

        return new RectF(left,top, right,bottom);
    }

    /**
     * The right third at full height: 1080x1920 gives left 720, top 0, right 1080, bottom 1920.
     */
    public RectF rightArea() {
        int top;
        int right;
        int left;
        int bottom;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            top = 0;
            left = AppUtils.getScreenHeight(getContext()) * 2 / 3;
            bottom = AppUtils.getScreenWidth(getContext());
            right = AppUtils.getScreenHeight(getContext());
        } else {
            left = AppUtils.getScreenWidth(getContext()) * 2 / 3;
            top = 0;
            right = AppUtils.getScreenWidth(getContext());
            bottom = AppUtils.getScreenHeight(getContext());
        }

        return new RectF(left,top, right,bottom);
    }

    /**
     * The left third at full height: 1080x1920 gives 0, 0, 360, 1920.
     */
    public RectF leftArea() {
        int top;
        int left;
        int right;
        int bottom;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            top = 0;
            left = 0;
            right = AppUtils.getScreenHeight(getContext()) * 1 / 3;
            bottom = AppUtils.getScreenWidth(getContext());
        } else {
            left = 0;
            top = 0;
            right = AppUtils.getScreenWidth(getContext()) * 1 / 3;
            bottom = AppUtils.getScreenHeight(getContext());
        }

        return new RectF(left,top, right,bottom);
    }
}
