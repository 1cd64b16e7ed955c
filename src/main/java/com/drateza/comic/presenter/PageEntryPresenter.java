/*
 * Fetches the comics for a set of ids from the API in one request and appends the entries of the
 * returned page to ComicListView. It uses the shared retry, io-thread and main-thread pattern, but
 * unlike the other API presenters it shows no loading state first.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.ui.view.ComicListView;

import rx.functions.Action1;

public class PageEntryPresenter extends BasePresenter<ComicListView> {
    public void loadEntries(int[] ids) {
        ComicService service = new ApiHostFilter().createService();
        // The ids array goes to getComics unchanged, and the call is wrapped in RetryPolicy(2,
        // 3000).
        subscriptions.add(service.getComics(ids)
                                .retryWhen(new RetryPolicy(2, 3000))
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ComicPage>() {
                                    @Override
                                    public void call(ComicPage page) {
                                        if (view != null) {
                                            // Only page.entries is passed on; the rest of the
                                            // ComicPage is not used.
                                            view.appendComics(page.entries);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (view != null) {
                                            // Errors reach the view only while it is still
                                            // attached.
                                            view.showError(throwable);
                                        }
                                    }
                                }));
    }
}
