package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.model.Category;
import com.drateza.comic.ui.view.CategoryView;

import e.c.b_2;
import e.e_2;

import java.util.List;

/**
 * Loads the category list, and loads it again on event 132.
 */
public class CategoryPresenter extends BasePresenter<CategoryView> {

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();
        registerEvent(132, new b_2<BusEvent>() {
            @Override
            public void a(BusEvent ev) {
                loadCategories();
            }
        });
    }

    public void loadCategories() {
        // Requires an attached view; the loading state is shown before the request starts.
        view.showLoading();
        ComicService service = new ApiHostFilter().createService();
        e_2<List<Category>> observable = service.getCategories();
        // Retries per RetryPolicy(2, 3000), subscribes in the background and emits on the main
        // thread; results are dropped if the view has detached.
        subscriptions.a(observable.e(new RetryPolicy(2, 3000))
                                .b(e.g.a_2.c())
                                .a(e.a.b.a_2.a())
                                .a(new b_2<List<Category>>() {
                                    @Override
                                    public void a(List<Category> categories) {
                                        if (view != null) {
                                            view.showCategories(categories);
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
