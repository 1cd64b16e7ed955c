/*
 * Fetches one page of comics from the remote service and hands it to a ComicPageView. loadComics
 * shows the loading state, runs the request on an io thread with retries from RetryPolicy, and
 * delivers the page or the error on the main thread. Bus event 132 reloads page 1 with refresh set
 * to true.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.ui.view.ComicPageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ComicListPresenter extends BasePresenter<ComicPageView> {
    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();

        registerEvent(132, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                loadComics(true, 1);
            }
        });
    }

    /**
     * The request passes a fixed query asking for a sort on updated_date descending. refresh is
     * not used here and is handed unchanged to showPage with the result. The subscription is added
     * to the inherited subscriptions like every other request.
     */
    public void loadComics(final boolean refresh, int pageNumber) {
        view.showLoading();

        ComicService service = new ApiHostFilter().createService();
        subscriptions.add(service.getComicPage("comics?q[sorts]=updated_date%20desc", pageNumber)
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicPage>() {
                    @Override
                    public void call(ComicPage data) {
                        // The null check drops the result if the view went away while the request
                        // was in flight.
                        if (view != null)view.showPage(data, refresh);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null)view.showError(throwable);
                    }
                }));
    }
}
