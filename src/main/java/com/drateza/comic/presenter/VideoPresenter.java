/*
 * Searches YouTube for videos and loads the feature page for a FeaturePageView. searchVideos
 * builds a YouTube Data API client on each call, runs a video search on an io thread and delivers
 * the results on the main thread. loadFeaturePage fetches the page from the comic service with
 * retries. Bus event 132 re-runs loadFeaturePage.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.FeaturePage;
import com.drateza.comic.ui.view.FeaturePageView;
import com.drateza.comic.util.AppUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

public class VideoPresenter extends BasePresenter<FeaturePageView> {

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();

        registerEvent(132, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                loadFeaturePage();
            }
        });
    }

    /**
     * A new client is built on every call, with its root URL taken from AppConfig. Its initializer
     * runs for each HTTP request the client sends.
     */
    public void searchVideos(final String query) {
        // YouTube client used for the Data API search request; it sends the app's package and signature.
        final YouTube youtube = new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) throws IOException {
                        String packageName = ComicApplication.instance.getPackageName();
                        // The package name and the SHA-1 of the signing certificate let the Google
                        // API check a key restricted to Android apps against this app.
                        String sig = AppUtils.getSignatureSha1(ComicApplication.instance);
                        request.getHeaders().set("X-Android-Package", packageName);
                        request.getHeaders().set("X-Android-Cert", sig);
                    }
                }).setApplicationName("MangaMonster").setRootUrl(AppConfig.getYoutubeRootUrl()).build();

        subscriptions.add(Observable.create(new Observable.OnSubscribe<List<SearchResult>>() {
            @Override
            public void call(Subscriber<? super List<SearchResult>> subscriber) {
                // search.execute blocks on the network, so the whole body runs inside an
                // Observable subscribed on the io thread. An IOException from building or
                // executing the request goes to onError.
                try {
                    // The part list asks for ids and snippets, with at most 50 results per
                    // request, and setType limits the hits to videos.
                    YouTube.Search.List search = youtube.search()
                            .list("id, snippet")
                            .setMaxResults(50L);
                    // The key is read from AppConfig.ApiKeyHolder when the request is built, so
                    // the key selected at that moment is the one used.
                    search.setKey(AppConfig.ApiKeyHolder.selectedApiKey);
                    search.setType("video");
                    // The fields mask trims each item to its video id, title, description and high
                    // thumbnail URL. Only these values are filled in the returned SearchResult
                    // objects.
                    search.setFields("items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/high/url)");
                    search.setQ(query);
                    // Call the API.
                    SearchListResponse searchResponse = search.execute();
                    // getItems is null when nothing is returned, which is an empty result.
                    List<SearchResult> result = searchResponse.getItems();
                    if (result == null) result = new java.util.ArrayList<>();

                    Logger.debug(VideoPresenter.class.getSimpleName(), "result = %s", result.size());
                    subscriber.onNext(result);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    subscriber.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchResult>>() {
                    @Override
                    public void call(List<SearchResult> searchResults) {
                        if (view != null)view.showSearchResults(searchResults);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Search failures are reported through showLoadMoreError, while
                        // feature-page failures use showError.
                        if (view != null)view.showLoadMoreError(throwable);
                    }
                }));
    }

    public void loadFeaturePage() {
        // The loading state is shown on the calling thread before the request starts.
        view.showLoading();

        ComicService service = new ApiHostFilter().createService();
        subscriptions.add(service.getFeaturePage()
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeaturePage>() {
                    @Override
                    public void call(FeaturePage featurePage) {
                        if (view != null)view.showFeaturePage(featurePage);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null)view.showError(throwable);
                    }
                }));
    }
}
