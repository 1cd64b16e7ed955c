/*
 * Turns a list of chapter/flag pairs into the list of chapters whose flag is true and hands it to
 * ChapterListView. The work runs on the computation scheduler and the result arrives on the main
 * thread. The subscription joins the presenter's set, so detaching cancels it.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Pair;
import com.drateza.comic.ui.view.ChapterListView;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class ChapterSelectionPresenter extends BasePresenter<ChapterListView> {
    public void filterSelectedChapters(List<Pair<Chapter, Boolean>> chapters) {
        // Order is kept: the pairs (A,true), (B,false), (C,true) give [A, C].
        subscriptions.add(rx.Observable.from(chapters).filter(new rx.functions.Func1<Pair<Chapter, Boolean>, Boolean>() {
            @Override
            public Boolean call(Pair<Chapter, Boolean> pair) {
                return pair.second;
            }
        }).toList().map(new rx.functions.Func1<List<Pair<Chapter, Boolean>>, ArrayList<Chapter>>() {
            @Override
            public ArrayList<Chapter> call(List<Pair<Chapter, Boolean>> chapterBooleanPairs) {
                // The capacity is the number of selected pairs, since the input has already been
                // filtered.
                ArrayList<Chapter> result = new ArrayList<>(chapterBooleanPairs.size());
                for (Pair<Chapter, Boolean> pair : chapterBooleanPairs) {
                    result.add(pair.first);
                }
                return result;
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                             .subscribe(new Action1<ArrayList<Chapter>>() {
                                 @Override
                                 public void call(ArrayList<Chapter> chapters) {
                                     if (view != null) {
                                         view.showChapters(chapters);
                                     }
                                 }
                             }, new Action1<Throwable>() {
                                 @Override
                                 public void call(Throwable throwable) {
                                     // An error only prints a stack trace; the view is not told.
                                     throwable.printStackTrace();
                                 }
                             }));
    }
}
