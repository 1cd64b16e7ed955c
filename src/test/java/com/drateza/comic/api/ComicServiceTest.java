package com.drateza.comic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateza.comic.AppTest;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ComicPage;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import retrofit2.HttpException;
import rx.Observable;
import rx.observers.TestSubscriber;

/** The comic API as the presenters call it, against the comic server replacement. */
public class ComicServiceTest extends AppTest {

    private static List<Integer> ids(ComicPage page) {
        List<Integer> ids = new ArrayList<>();
        for (Comic comic : page.entries) {
            ids.add(comic.comicId);
        }
        return ids;
    }

    private static int notFound(Observable<?> call) {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        call.subscribe(subscriber);
        subscriber.awaitTerminalEvent();
        return ((HttpException) subscriber.getOnErrorEvents().get(0)).code();
    }

    @Test
    public void queriesFilterSortAndPage() throws Exception {
        ComicService service = new ApiHostFilter().createService();
        // SearchPresenter.searchByName and AdvancedSearchActivity build these queries.
        assertEquals(Arrays.asList(14), ids(service.queryComics(
                "comics?q[name_cont]=" + URLEncoder.encode("PIECE of", "UTF-8"), 1).toBlocking().single()));
        ComicPage filtered = service.queryComics("comics?q[status_eq]=Completed&q[tags_name_in][]="
                + URLEncoder.encode("Slice of Life", "UTF-8") + "&q[tags_name_in][]=Mystery", 1).toBlocking().single();
        assertEquals(new TreeSet<>(Arrays.asList(2, 5, 7, 10, 12)), new TreeSet<>(ids(filtered)));

        // ComicListPresenter's latest updates: newest first, and page 2 goes on where page 1 ended.
        List<Comic> latest = new ArrayList<>();
        for (int page = 1; page <= 2; page++) {
            latest.addAll(service.getComicPage("comics?q[sorts]=updated_date%20desc", page).toBlocking().single().entries);
        }
        assertEquals(14, latest.size());
        for (int i = 1; i < latest.size(); i++) {
            assertTrue(latest.get(i - 1).updateAt >= latest.get(i).updateAt);
        }

        ComicService client = new ApiClient().getService();
        ComicPage first = client.getPage(1).toBlocking().single();
        ComicPage second = client.getPage(2).toBlocking().single();
        assertEquals(Arrays.asList(2, 14, 10), Arrays.asList(first.totalPage, first.totalCount, first.entries.size()));
        assertEquals(Arrays.asList(11, 12, 13, 14), ids(second));
        assertTrue(client.getPage(3).toBlocking().single().entries.isEmpty());
    }

    @Test
    public void lookupsByIdAndNotFound() {
        ComicService service = new ApiHostFilter().createService();
        Comic comic = service.getComic(3).toBlocking().single();
        assertEquals("Dragon Academy", comic.name);
        assertTrue(comic.chapters.size() > 1);
        assertTrue(service.chapter(3, 2).toBlocking().single().pages.size() > 0);
        assertEquals(new TreeSet<>(Arrays.asList(3, 12)), new TreeSet<>(ids(service.getComics(new int[]{12, 3}).toBlocking().single())));

        assertEquals(404, notFound(service.getComic(999)));
        assertEquals(404, notFound(service.chapter(3, comic.chapters.size() + 1)));
    }
}
