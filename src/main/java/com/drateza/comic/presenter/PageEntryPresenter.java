package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.ui.view.ComicListView;

import e.c.b_2;

/**
 * Loads comic entries by id list and appends them to the list view.
 */
public class PageEntryPresenter extends BasePresenter<ComicListView> {
    public void loadEntries(int[] ids) {
        ComicService service = new ApiHostFilter().createService();
        // Same pipeline as the other list presenters: retry, fetch in the background, deliver on
        // the main thread.
        subscriptions.a(service.getComics(ids)
                                .e(new RetryPolicy(2, 3000))
                                .b(e.g.a_2.c())
                                .a(e.a.b.a_2.a())
                                .a(new b_2<ComicPage>() {
                                    @Override
                                    public void a(ComicPage page) {
                                        if (view != null) {
                                            view.appendComics(page.entries);
                                        }
                                    }
                                }, new b_2<Throwable>() {
                                    @Override
                                    public void a(Throwable throwable) {
                                        // Unlike the success path, this assumes the view is still
                                        // attached.
                                        view.showError(throwable);
                                    }
                                }));
    }
}
