/*
 * Searches the YouTube Data API for videos matching a comic's name when event 131 arrives, and
 * hands the results or the error to a SearchResultView. The request runs on the io scheduler, and
 * the result is delivered on the Android main thread. searchState gates the work: only the idle
 * state starts a search. Success moves it to done, so later 131 events no longer search. An error
 * moves it back to idle, so the next event retries.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.view.SearchResultView;
import com.drateza.comic.util.AppUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import rx.functions.Action1;

import java.io.IOException;
import java.util.List;

public class ComicVideoPresenter extends BasePresenter<SearchResultView>{
	// 0 = idle, 1 = searching, 2 = done
	volatile int searchState = 0;
	
	@Override
	protected void subscribeEvents() {
		registerEvent(131, new Action1<BusEvent>() {
			@Override
			public void call(BusEvent busEvent) {
				Comic comic = (Comic) busEvent.getFirstArg();
				// At 1 (in flight) or 2 (already shown), the event is ignored.
				if(searchState == 0){
					searchVideos(comic.name);
				}
			}
		});
	}
	
	public void searchVideos(final String query) {
		// Set before the request is built, so a second event arriving during the fetch is ignored.
		searchState = 1;
		view.showLoading();
		// Client for the YouTube Data API; every request carries the app's package and signing certificate.
		final YouTube youtube = new YouTube.Builder(new NetHttpTransport(), JacksonFactory
				.getDefaultInstance(), new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) throws IOException {
				// The initializer runs for each request, so the package name and signing hash are
				// read at send time, not when the client is built.
				String packageName = ComicApplication.instance.getPackageName();
				String fingerprint = AppUtils.getSignatureSha1(ComicApplication.instance);
			 
				request.getHeaders().set("X-Android-Package", packageName);
				request.getHeaders().set("X-Android-Cert", fingerprint);
			}
		}).setApplicationName("MangaMonster").setRootUrl(AppConfig.getYoutubeRootUrl()).build();
		subscriptions.add(rx.Observable
				.create(new rx.Observable.OnSubscribe<List<SearchResult>>() {
					@Override
					public void call(
							rx.Subscriber<? super List<SearchResult>> subscriber) {
						try {
							List<SearchResult> videos = null;
							// Define the API request for retrieving search results.
							YouTube.Search.List search = youtube
									.search()
										.list("id, snippet")
											.setMaxResults(20L);
							
							//Set Video Language
							search.setRelevanceLanguage(AppUtils.getAppLanguage());
							
							// The key is read when the request runs on the io thread, so it uses
							// the value of selectedApiKey at that moment.
							search.setKey(AppConfig.ApiKeyHolder.selectedApiKey);
							
							//Set Type
							search.setType("video");
							
							//Set Additional Parts
							search.setFields("items(id/videoId,snippet/title,snippet/thumbnails/high/url)");
							// setMaxResults(20) caps the list at 20 items. setFields trims each
							// item to the video id, title and high thumbnail URL.
							search.setQ(query);
							SearchListResponse searchResponse = search.execute();
							videos = searchResponse.getItems();
							// A search without matches has no item list; it is an empty result.
							if (videos == null) videos = new java.util.ArrayList<>();
							Logger.debug(ComicVideoPresenter.class.getSimpleName(), "result = %s", videos.size());
							subscriber.onNext(videos);
						} catch (IOException e) {
							e.printStackTrace();
							subscriber.onError(e);
						}
					}
				})
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<SearchResult>>() {
					@Override
					public void call(List<SearchResult> videos) {
						// With no view attached the result is dropped and searchState stays 1, so
						// further 131 events do nothing until a later search resets it.
						if(view!=null){
							searchState = 2;
							view.showSearchResults(videos);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						if(view!=null) {
							// Resetting to idle lets the next event for this comic try again.
							searchState = 0;
							view.showError(e);
						}
					}
				}));
	}
}
