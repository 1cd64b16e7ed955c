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

import e.c.b_2;

import java.io.IOException;
import java.util.List;

/**
 * Event 131 starts a search only at state 0. Success sets 2, so later events do not search again;
 * an error resets to 0 so the next event retries. Both changes happen only if a view is attached
 * at delivery.
 */
public class VideoPresenter2 extends BasePresenter<SearchResultView>{
	// 0 = idle, 1 = searching, 2 = done
	volatile int searchState = 0;
	
	@Override
	protected void subscribeEvents() {
		registerEvent(131, new b_2<BusEvent>() {
			@Override
			public void a(BusEvent busEvent) {
				Comic comic = (Comic) busEvent.getFirstArg();
				if(searchState == 0){
					searchVideos(comic.name);
				}
			}
		});
	}
	
	/**
	 * view must be attached, because showLoading runs before any check. The search asks for up to
	 * 20 videos, returning only the id, title and high thumbnail URL.
	 */
	public void searchVideos(final String query) {
		searchState = 1;
		view.showLoading();
		// Client for the YouTube Data API; every request carries the app's package and signing certificate.
		final YouTube youtube = new YouTube.Builder(new NetHttpTransport(), JacksonFactory
				.getDefaultInstance(), new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) throws IOException {
				String packageName = ComicApplication.instance.getPackageName();
				String fingerprint = AppUtils.getSignatureSha1(ComicApplication.instance);
			 
				request.getHeaders().set("X-Android-Package", packageName);
				request.getHeaders().set("X-Android-Cert", fingerprint);
			}
		}).setApplicationName("MangaMonster").build();
		subscriptions.add(e.e_2
				.a(new e.e_2.a_2<List<SearchResult>>() {
					@Override
					public void a(
							e.k<? super List<SearchResult>> subscriber) {
						try {
							List<SearchResult> videos = null;
							// Define the API request for retrieving search results.
							YouTube.Search.List search = youtube
									.search()
										.list("id, snippet")
											.setMaxResults((long)20);
							
							//Set Video Language
							search.setRelevanceLanguage(AppUtils.getAppLanguage());
							
							search.setKey(AppConfig.GoogleApi.KEY);
							
							//Set Type
							search.setType("video");
							
							//Set Additional Parts
							search.setFields("items(id/videoId,snippet/title,snippet/thumbnails/high/url)");
							search.setQ(query);
							SearchListResponse searchResponse = search.execute();
							videos = searchResponse.getItems();
							Logger.debug(VideoPresenter2.class.getSimpleName(), "result = %s", videos.size());
							subscriber.a_(videos);
						} catch (IOException e) {
							e.printStackTrace();
							// An IOException goes to the error callback, which resets searchState
							// to 0.
							subscriber.a(e);
						}
					}
				})
				.b(e.g.a_2.c())
				.a(e.a.b.a_2.a())
				.a(new b_2<List<SearchResult>>() {
					@Override
					public void a(List<SearchResult> busEvent) {
						if(view!=null){
							searchState = 2;
							view.showSearchResults(busEvent);
						}
					}
				}, new b_2<Throwable>() {
					@Override
					public void a(Throwable e) {
						if(view!=null) {
							searchState = 0;
							view.showError(e);
						}
					}
				}));
	}
}
