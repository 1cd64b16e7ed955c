/*
 * Exercises the comic API client that ApiHostFilter builds, the way presenters call it: lookups of
 * one comic and of one chapter, a batch lookup, and the HTTP 404 a lookup ends in when the id is
 * unknown. ids reduces a returned page to its comic ids, and notFound blocks until a call
 * terminates and reports the status code of its first error.
 */
package com.drateza.comic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateza.comic.AppTest;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ComicPage;

import org.junit.Test;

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

    /**
     * If the call completes without an error, the error list is empty and get(0) throws. An error
     * other than HttpException fails the cast. Either way the test fails.
     */
    private static int notFound(Observable<?> call) {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        call.subscribe(subscriber);
        subscriber.awaitTerminalEvent();
        return ((HttpException) subscriber.getOnErrorEvents().get(0)).code();
    }

    @Test
    public void lookupsByIdAndNotFound() {
        ComicService service = new ApiHostFilter().createService();
        Comic comic = service.getComic(3).toBlocking().single();
        assertEquals("Dragon Academy", comic.name);
        assertTrue(comic.chapters.size() > 1);
        assertTrue(service.chapter(3, 2).toBlocking().single().pages.size() > 0);
        // Sets ignore order and duplicates, so asking for {12, 3} passes whether the page lists 3
        // or 12 first.
        assertEquals(new TreeSet<>(Arrays.asList(3, 12)), new TreeSet<>(ids(service.getComics(new int[]{12, 3}).toBlocking().single())));

        assertEquals(404, notFound(service.getComic(999)));
        // This is one past the chapter count the comic reports: with 5 chapters it asks for
        // chapter 6.
        assertEquals(404, notFound(service.chapter(3, comic.chapters.size() + 1)));
    }
}
