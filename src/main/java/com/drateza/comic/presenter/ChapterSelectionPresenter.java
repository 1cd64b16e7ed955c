package com.drateza.comic.presenter;

import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Pair;
import com.drateza.comic.ui.view.ChapterListView;

import e.c.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reduces pairs of chapter and flag to the chapters whose flag is true, keeping their order.
 */
public class ChapterSelectionPresenter extends BasePresenter<ChapterListView> {
    public void filterSelectedChapters(List<Pair<Chapter, Boolean>> chapters) {
        e.e_2<Pair<Chapter, Boolean>> chapterObservable = e.e_2.a(chapters);
        subscriptions.a(chapterObservable.b(new e.c.e_2<Pair<Chapter, Boolean>, Boolean>() {
            @Override
            public Boolean a(Pair<Chapter, Boolean> pair) {
                // Acts as a filter predicate; a null flag would fail when unboxed.
                return pair.second;
            }
        }).f().d(new e.c.e_2<List<Pair<Chapter, Boolean>>, ArrayList<Chapter>>() {
            @Override
            public ArrayList<Chapter> a(List<Pair<Chapter, Boolean>> chapterBooleanPairs) {
                ArrayList<Chapter> result = new ArrayList<>(chapterBooleanPairs.size());
                for (Pair<Chapter, Boolean> pair : chapterBooleanPairs) {
                    result.add(pair.first);
                }
                return result;
            }
        }).b(e.g.a_2.b()).a(e.a.b.a_2.a())
                             .a(new b_2<ArrayList<Chapter>>() {
                                 @Override
                                 public void a(ArrayList<Chapter> chapters) {
                                     if (view != null) {
                                         view.showChapters(chapters);
                                     }
                                 }
                             }, new b_2<Throwable>() {
                                 @Override
                                 public void a(Throwable throwable) {
                                     com.google.b.a.a.a.a.a_2.a(throwable);
                                 }
                             }));
    }
}
