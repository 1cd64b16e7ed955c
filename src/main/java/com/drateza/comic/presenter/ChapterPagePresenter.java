package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.ui.view.ComicPageView;

import e.c.b_2;

/**
 * Loads a page of comics and reloads it when event 132 arrives.
 */
public class ChapterPagePresenter extends BasePresenter<ComicPageView> {

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();

        registerEvent(132, new b_2<BusEvent>() {
            @Override
            public void a(BusEvent ev) {
                // The reload always asks for page id 1 and adds a footer.
                loadPages(true, 1);
            }
        });
    }

    /**
     * Fetches on the io scheduler, retrying per RetryPolicy(2, 3000), and delivers on the main
     * thread; the view must be attached when this is called.
     */
    public void loadPages(boolean addFooter, int comicId) {
        view.showLoading();
        ComicService service = new ApiHostFilter().createService();
        subscriptions.a(
                service.getPage(comicId)
                        .e(new RetryPolicy(2, 3000))
                        .b(e.g.a_2.c())
                        .a(e.a.b.a_2.a())
                        .a(new b_2<ComicPage>() {
                            @Override
                            public void a(ComicPage page) {
                                if (view != null) {
                                    view.showPage(page, addFooter);
                                }
                            }
                        }, new b_2<Throwable>() {
                            @Override
                            public void a(Throwable throwable) {
                                if (view != null) {
                                    view.showError(throwable);
                                }
                            }
                        }));
    }
}
