/*
 * Connects the wallpaper home screen to the bus and the API. Two bus events forward a tapped
 * wallpaper or subject to the attached view. loadFeaturePage fetches the feature page off the main
 * thread and hands the page, or the error, back to the view. Each callback checks view for null,
 * because an answer can arrive after the view is gone. Each request's subscription is added to
 * subscriptions.
 */
package com.ralmevia.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.model.FeaturePage;
import com.drateza.comic.model.Subject;
import com.drateza.comic.presenter.BasePresenter;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.ui.view.HomeView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter for the wallpaper home feed; bus event 135 (a wallpaper cell) opens the wallpaper and
 * 136 (a header cell) opens the subject.
 */
public class HomePresenter extends BasePresenter<HomeView> {

    @Override
    protected void subscribeEvents() {
        // Calling super first keeps whatever events the base presenter subscribes; these two are
        // added on top.
        super.subscribeEvents();

        registerEvent(135, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                // The event's first argument is cast to Wallpaper, so a 135 event posted with
                // another type throws ClassCastException here.
                if (view != null) view.openWallpaper((Wallpaper) busEvent.getFirstArg());
            }
        });
        registerEvent(136, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                if (view != null) view.openSubject((Subject) busEvent.getFirstArg());
            }
        });
    }

    /**
     * Loads the wallpaper feature page; view must be attached.
     */
    public void loadFeaturePage() {
        // showLoading runs before any null check, so calling this while no view is attached throws
        // NullPointerException.
        view.showLoading();

        ComicService service = new ApiHostFilter().createService();
        // retryWhen with RetryPolicy(2, 3000) may resubscribe a failing request before the error
        // reaches showError. The request runs on the io scheduler and both callbacks run on the
        // main thread.
        subscriptions.add(service.getWallpaperFeaturePage()
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeaturePage>() {
                    @Override
                    public void call(FeaturePage featurePage) {
                        if (view != null) view.showFeaturePage(featurePage);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) view.showError(throwable);
                    }
                }));
    }
}
