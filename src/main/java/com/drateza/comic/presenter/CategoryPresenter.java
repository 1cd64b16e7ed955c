/*
 * Loads the category list from the comic API and shows it in the attached CategoryView, reloading
 * whenever bus event 132 arrives. Each load shows a loading state, wraps the call in
 * RetryPolicy(2, 3000), does the network work on the io scheduler and reports the categories or
 * the error on the main thread.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.model.Category;
import com.drateza.comic.ui.view.CategoryView;

import rx.functions.Action1;

import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryView> {

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();
        // A 132 bus event reruns loadCategories, in addition to the banner and theme events
        // registered by the base class.
        registerEvent(132, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent ev) {
                loadCategories();
            }
        });
    }

    public void loadCategories() {
        // A view must be attached here, because showLoading is called without a null check; the
        // async callbacks do check for a view that detachView has since cleared.
        view.showLoading();
        // A new service is built through ApiHostFilter on every load rather than kept between
        // calls.
        ComicService service = new ApiHostFilter().createService();
        // The subscription joins the presenter's set, so detachView cancels a request that is
        // still in flight.
        subscriptions.add(service.getCategories().retryWhen(new RetryPolicy(2, 3000))
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<Category>>() {
                                    @Override
                                    public void call(List<Category> categories) {
                                        if (view != null) {
                                            view.showCategories(categories);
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
