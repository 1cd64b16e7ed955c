/*
 * Fetches one page of wallpapers for a query and page number through the comic API, off the main
 * thread. It passes the page with the reset flag, or the error, to the view if one is still
 * attached.
 */
package com.ralmevia.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.presenter.BasePresenter;
import com.ralmevia.model.WallpaperPage;
import com.ralmevia.ui.view.MoreView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads pages of wallpapers for a query such as "wallpapers?q[tags_name_in][]=City".
 */
public class WallpaperPresenter extends BasePresenter<MoreView> {

    /**
     * reset is passed through to showWallpaperPage so the view can replace its list instead of
     * appending.
     */
    public void loadPage(final boolean reset, String query, int page) {
        // A new service is created on each call. Unlike loadFeaturePage, no loading state is shown
        // first, so the view need not be attached when the request starts.
        ComicService service = new ApiHostFilter().createService();
        subscriptions.add(service.queryWallpapers(query, page)
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WallpaperPage>() {
                    @Override
                    public void call(WallpaperPage data) {
                        // reset is final so the anonymous callback can capture it; the page
                        // arrives here on the main thread.
                        if (view != null) view.showWallpaperPage(data, reset);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) view.showError(throwable);
                    }
                }));
    }
}
