/*
 * Fetches one page of comics by page number from the API and passes it to ComicPageView, along
 * with a flag telling the view whether to add a footer. A 132 bus event restarts from page 1 with
 * the footer flag set. The request follows the same retry, io-thread and main-thread pattern as
 * the other API presenters.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.ui.view.ComicPageView;

import rx.functions.Action1;

public class ChapterPagePresenter extends BasePresenter<ComicPageView> {

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();

        registerEvent(132, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent ev) {
                // A reload always starts at page 1 with addFooter true, whatever page was shown
                // before.
                loadPages(true, 1);
            }
        });
    }

    /**
     * addFooter is not used here; it is passed unchanged to showPage with the result. A view must
     * be attached, because showLoading is called without a null check.
     */
    public void loadPages(boolean addFooter, int pageNumber) {
        view.showLoading();
        ComicService service = new ApiHostFilter().createService();
        subscriptions.add(
                service.getPage(pageNumber)
                        .retryWhen(new RetryPolicy(2, 3000))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ComicPage>() {
                            @Override
                            public void call(ComicPage page) {
                                if (view != null) {
                                    view.showPage(page, addFooter);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (view != null) {
                                    view.showError(throwable);
                                }
                            }
                        }));
    }
}
